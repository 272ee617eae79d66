/*
 * Adds a single variable the way LinearRow does, then lowers that variable's usageCount by one.
 */
package com.dorderex.app;

public final class DecrementingCounter extends LinearRow {
    public DecrementingCounter(ObjectPool objectPool) {
        super(objectPool);
    }

    @Override
    public final void addSingleVariable(EquationVariable variable) {
        super.addSingleVariable(variable);
        variable.usageCount--;
    }
}
