/*
 * Empty marker interface implemented by setting holders such as ToggleSetting.
 */
package com.dorderex.app;

public interface Settings2 {
}
