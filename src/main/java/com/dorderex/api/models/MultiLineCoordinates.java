/*
 * Geometry subclass with no fields or constructor of its own.
 */
package com.dorderex.api.models;

public class MultiLineCoordinates extends Geometry {

}
