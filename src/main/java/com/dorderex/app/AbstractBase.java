/*
 * Declares an empty abstract base type with no members.
 */
package com.dorderex.app;

public abstract class AbstractBase {
}
