/*
 * Three spot colors, in the order GREEN, YELLOW, RED.
 */
package com.dorderex.api.models;

public enum ParkingSpotColor {
   GREEN,
   YELLOW,
   RED
}
