/*
 * Final Handler2 implementation that carries no state or behaviour.
 */
package com.dorderex.app;

public final class DefaultHandler implements Handler2 {
}
