/*
 * Holds one row of a linear equation system in the form key = constant + sum of coefficient times
 * variable, as toString prints it, with coefficients kept in a VariableList bound to this row and
 * an ObjectPool. The create methods put coefficients for two to four variables, set or keep the
 * constant and return this for chaining; replaceKey then solves the row for a chosen variable by
 * dividing through, and clear resets the row for refilling.
 */
package com.dorderex.app;

/**
 * A row of a linear equation system.
 * Tracks a key, variables, and a constant.
 */
public class LinearRow implements EquationSystem.Row {
    EquationVariable key = null;
    public float constant = 0;
    boolean isKnown = false;
    public final VariableList variables;
    public boolean isEnabled = false;

    public LinearRow(ObjectPool pool) {
        this.variables = new VariableList(this, pool);
    }

    /**
     * Resets variables, key and constant, but leaves isKnown and isEnabled as they were.
     */
    @Override
    public final void clear() {
        this.variables.clear();
        this.key = null;
        this.constant = 0;
    }

    /**
     * A margin of 0 keeps the current constant and the normal signs; a nonzero margin becomes the
     * constant as its absolute value, and a negative one flips all three signs, so margin 3 gives
     * a -1, b +1, slack -1 while margin -3 gives constant 3 with a +1, b -1, slack +1.
     */
    public LinearRow createRowDifference(EquationVariable variableA, EquationVariable variableB, EquationVariable slack, int margin) {
        boolean reverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                reverse = true;
            }
            this.constant = margin;
        }
        if (!reverse) {
            this.variables.put(variableA, -1);
            this.variables.put(variableB, 1);
            this.variables.put(slack, -1);
        } else {
            this.variables.put(variableA, 1);
            this.variables.put(variableB, -1);
            this.variables.put(slack, 1);
        }
        return this;
    }

    /**
     * Same margin handling as createRowDifference, but the slack takes the sign of b: margin -2
     * gives constant 2 with a +1, b -1, slack -1.
     */
    public LinearRow createRowSum(EquationVariable variableA, EquationVariable variableB, EquationVariable slack, int margin) {
        boolean reverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                reverse = true;
            }
            this.constant = margin;
        }
        if (!reverse) {
            this.variables.put(variableA, -1);
            this.variables.put(variableB, 1);
            this.variables.put(slack, 1);
        } else {
            this.variables.put(variableA, 1);
            this.variables.put(variableB, -1);
            this.variables.put(slack, -1);
        }
        return this;
    }

    /**
     * Puts 1 on the variable from the first source.createVariable(index) call and -1 on the one
     * from the second, leaving the constant unchanged.
     */
    public LinearRow createRowFromSource(EquationSystem source, int index) {
        this.variables.put(source.createVariable(index),1);
        this.variables.put(source.createVariable(index),-1);
        return this;
    }

    /**
     * Leaves the constant as it is; weight 2 puts 2 on slack and -2 on strength, besides -1 on
     * varA and +1 on varB.
     */
    public LinearRow createRowWeighted(EquationVariable varA, EquationVariable varB, EquationVariable slack, EquationVariable strength, float weight) {
        this.variables.put(varA, -1);
        this.variables.put(varB, 1);
        this.variables.put(slack, weight);
        this.variables.put(strength, -weight);
        return this;
    }

    /**
     * Read with a null key, 0 = -weight + (v3 + slack - v1 - v2) / 2, so v3 + slack = v1 + v2 + 2
     * * weight; weight 4 gives v3 + slack = v1 + v2 + 8.
     */
    public LinearRow createRowMidpoint(EquationVariable v1,EquationVariable v2,EquationVariable v3,EquationVariable slack,float weight) {
        this.variables.put(v3,.5f);
        this.variables.put(slack,.5f);
        this.variables.put(v1,-.5f);
        this.variables.put(v2,-.5f);
        this.constant = -weight;
        return this;
    }

    // Makes the given variable the key and divides the row by its former coefficient.
    final void replaceKey(EquationVariable key) {
        // A current key is moved back into the variables with coefficient -1 before the new key
        // takes its place.
        if (this.key != null) {
            this.variables.put(this.key, -1);
            this.key = null;
        }
        // What variables.remove returns for the new key is negated and becomes the divisor: a
        // returned 2 gives amount -2, turning a constant of 6 into -3; an amount of 1 skips the
        // division.
        float amount = this.variables.remove(key , true) * -1;
        this.key = key;
        if (amount == 1)
            return;
        this.constant /= amount;
        VariableList var = this.variables;
        int current = var.head;
        int position = 0;
        // Walks the linked entries from head through next, stopping at the end marker -1 or after
        // currentSize entries, whichever comes first.
        while (current != -1 && position < var.currentSize) {
            var.values[current] /= amount;
            current = var.next[current];
            position++;
        }
    }

    @Override
    public final EquationVariable chooseEntering(boolean[] bans) {
        return this.variables.chooseVariable(bans, null);
    }

    /**
     * Maps strength levels 2 to 5 to 1000, 1e6, 1e9 and 1e12; any other level, such as 0 or 6,
     * keeps 1. The 1e12 long widens to the nearest float, so it is not stored exactly.
     */
    @Override
    public void addSingleVariable(EquationVariable v) {
        float strength = 1;
        if (v.strength != 1) {
            if (v.strength == 2) {
                strength = 1000;
            } else if (v.strength == 3) {
                strength = 1000000;
            } else if (v.strength == 4) {
                strength = 1000000000;
            } else if (v.strength == 5) {
                strength = 1000000000000L;
            }
        }
        this.variables.put(v,strength);
    }

    @Override
    public final void copyFrom(EquationSystem.Row a) {
        // Only another LinearRow is copied and any other Row leaves this one untouched; the key
        // becomes null, this row keeps its own constant, and each variable and value is added by
        // index.
        if (a instanceof LinearRow) {
            LinearRow row = (LinearRow) a;
            this.key = null;
            this.variables.clear();
            for (int i = 0; i < row.variables.currentSize; i++) {
                EquationVariable var = row.variables.getVariable(i);
                float value = row.variables.getValue(i);
                this.variables.add(var,value,true);
            }
        }
    }

    @Override
    public final EquationVariable getKey() {
        return this.key;
    }

    /**
     * Prints the key, or 0 when it is null, then " = ", the constant when nonzero and signed
     * terms, skipping null variables and zero coefficients and omitting a coefficient of 1:
     * constant 0, x with 1 and y with -2 give "0 = x - 2.0 y", and with nothing to add the text
     * ends in "0.0".
     */
    @Override
    public String toString() {
        String s = "";
        if (this.key == null) {
            s += "" + 0;
        } else {
            s += "" + this.key;
        }
        s += " = ";
        boolean addedVariable = false;
        if (this.constant != 0) {
            s += this.constant;
            addedVariable = true;
        }

        int count = this.variables.currentSize;
        for (int i = 0; i < count; i++) {
            EquationVariable v = this.variables.getVariable(i);
            if (v == null) {
                continue;
            } else {
                float amount = this.variables.getValue(i);
                if (amount == 0) {
                    continue;
                }
                String name = v.toString();
                if (!addedVariable) {
                    if (amount < 0) {
                        s += "- ";
                        amount *= -1;

                    }
                } else {
                    if (amount > 0) {
                        s += " + ";
                    } else {
                        s += " - ";
                        amount *= -1;
                    }
                }

                if (amount == 1) {
                    s += name;
                } else {
                    s += amount + " " + name;
                }
                addedVariable = true;
            }

        }
        if (!addedVariable) {
            s += "0.0";
        }
        return s;
    }
}
