/*
 * createVariable returns a new EquationVariable with the index as its id on every call, so equal
 * indexes still give distinct objects.
 */
package com.dorderex.app;

/**
 * Creates the variables of a linear equation system.
 */
public class EquationSystem {

    public EquationVariable createVariable(int index) {
        return new EquationVariable(index);
    }

    /**
     * A row of the system: a key variable defined by a sum of variable terms.
     */
    public interface Row {
        void clear();

        EquationVariable chooseEntering(boolean[] bans);

        void addSingleVariable(EquationVariable variable);

        void copyFrom(Row row);

        EquationVariable getKey();
    }
}
