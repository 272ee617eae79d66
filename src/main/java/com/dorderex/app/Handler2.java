/*
 * Empty marker interface with no members, implemented by DefaultHandler.
 */
package com.dorderex.app;

public interface Handler2 {

}
