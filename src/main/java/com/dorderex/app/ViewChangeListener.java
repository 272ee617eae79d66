package com.dorderex.app;

/**
 * An InjectionTarget under the name the rule fragments use.
 */
public interface ViewChangeListener extends InjectionTarget {
}
