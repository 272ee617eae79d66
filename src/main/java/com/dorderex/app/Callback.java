/*
 * Empty interface with no members, implemented by DefaultCallback.
 */
package com.dorderex.app;

public interface Callback {
}
