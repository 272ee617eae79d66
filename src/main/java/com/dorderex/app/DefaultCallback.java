/*
 * Final Callback implementation that carries no state or behaviour.
 */
package com.dorderex.app;

public final class DefaultCallback implements Callback {
}
