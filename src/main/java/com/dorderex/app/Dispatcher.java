/*
 * Empty interface with no members; it serves only as a type.
 */
package com.dorderex.app;

public interface Dispatcher {
}
