/*
 * Empty marker interface implemented by configuration holders such as HttpConfig.
 */
package com.dorderex.app;

public interface Configurable {
}
