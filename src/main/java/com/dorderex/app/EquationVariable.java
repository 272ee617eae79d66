/*
 * Carries an id, a public strength starting at 1 and a usage count starting at 0, and toString
 * prints v followed by the id, such as v3.
 */
package com.dorderex.app;

/**
 * A variable of an equation system, with its strength level and the number of rows using it.
 */
public class EquationVariable {

    final int id;
    public int strength = 1;
    public int usageCount = 0;

    public EquationVariable(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "v" + id;
    }
}
