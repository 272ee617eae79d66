/*
 * Immutable setting holding one enabled flag fixed at construction.
 */
package com.dorderex.app;

public final class ToggleSetting implements Settings2 {
    protected final boolean enabled;
    public ToggleSetting(boolean enabled){
        this.enabled = enabled;
    }
}
