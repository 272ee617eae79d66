/*
 * Stores a row's terms as a singly linked list over parallel arrays, so their order is kept
 * without allocating a node per term. put and add insert or change coefficients, remove unlinks a
 * term, and clear empties the list; each keeps the variables' usageCount in step. Slots are handed
 * out from used and are not reused until clear, so removals leave gaps that still take array
 * space.
 */
package com.dorderex.app;

import java.util.Arrays;

/**
 * The terms of a row: (variable, coefficient) pairs in slots linked from head through next, in
 * insertion order.
 */
final class VariableList {

    private static final int NONE = -1;
    private static final float EPSILON = 0.001f;

    final LinearRow row;
    final ObjectPool pool;
    /**
     * currentSize counts the linked terms, while used counts the slots taken since the last clear,
     * so currentSize never exceeds used.
     */
    int currentSize = 0;
    int head = NONE;
    int[] next = new int[8];
    float[] values = new float[8];
    EquationVariable[] variables = new EquationVariable[8];
    private int used = 0;

    VariableList(LinearRow row, ObjectPool pool) {
        this.row = row;
        this.pool = pool;
    }

    /**
     * Sets the coefficient of the variable, adding it when absent.
     */
    void put(EquationVariable variable, float value) {
        int slot = find(variable);
        if (slot != NONE) {
            values[slot] = value;
            return;
        }
        // The arrays double when every slot is taken: the ninth slot after a clear grows them from
        // 8 to 16. Because removed slots are not reused, repeated put and remove also grow them.
        if (used == values.length) {
            next = Arrays.copyOf(next, used * 2);
            values = Arrays.copyOf(values, used * 2);
            variables = Arrays.copyOf(variables, used * 2);
        }
        slot = used++;
        variables[slot] = variable;
        values[slot] = value;
        next[slot] = NONE;
        if (head == NONE) {
            head = slot;
        } else {
            // Appending walks from head to the tail, so insertion order is kept at a cost that
            // grows with the list's length.
            int last = head;
            while (next[last] != NONE) {
                last = next[last];
            }
            next[last] = slot;
        }
        currentSize++;
        variable.usageCount++;
    }

    /**
     * Adds to the coefficient of the variable; a sum of about zero takes the variable out.
     */
    void add(EquationVariable variable, float value, boolean removeFromDefinition) {
        int slot = find(variable);
        // An absent variable goes in through put with the value as given, without the EPSILON
        // test.
        if (slot == NONE) {
            put(variable, value);
            return;
        }
        values[slot] += value;
        // With a coefficient of 1 and an add of -0.9995, the sum 0.0005 is below EPSILON and the
        // term is removed.
        if (Math.abs(values[slot]) < EPSILON) {
            remove(variable, removeFromDefinition);
        }
    }

    /**
     * Takes the variable out and returns its coefficient, 0 when it is not in the list.
     */
    float remove(EquationVariable variable, boolean removeFromDefinition) {
        int previous = NONE;
        for (int slot = head; slot != NONE; previous = slot, slot = next[slot]) {
            if (variables[slot] == variable) {
                if (previous == NONE) {
                    head = next[slot];
                } else {
                    next[previous] = next[slot];
                }
                currentSize--;
                // usageCount is lowered here only on request, whereas clear always lowers it for
                // each linked variable.
                if (removeFromDefinition) {
                    variable.usageCount--;
                }
                return values[slot];
            }
        }
        return 0;
    }

    void clear() {
        for (int slot = head; slot != NONE; slot = next[slot]) {
            variables[slot].usageCount--;
        }
        head = NONE;
        currentSize = 0;
        used = 0;
    }

    EquationVariable getVariable(int index) {
        int slot = slotAt(index);
        return slot == NONE ? null : variables[slot];
    }

    float getValue(int index) {
        int slot = slotAt(index);
        return slot == NONE ? 0 : values[slot];
    }

    /**
     * The variable with the most negative coefficient that is neither banned (by id) nor the
     * excluded one, or null.
     */
    EquationVariable chooseVariable(boolean[] bans, EquationVariable exclude) {
        // lowest starts at 0, so only negative coefficients qualify, and a tie keeps the earlier
        // term: among -2, -5, -5 the first -5 wins. Ids past the end of bans count as not banned.
        EquationVariable chosen = null;
        float lowest = 0;
        for (int slot = head; slot != NONE; slot = next[slot]) {
            EquationVariable variable = variables[slot];
            boolean banned = bans != null && variable.id < bans.length && bans[variable.id];
            if (!banned && variable != exclude && values[slot] < lowest) {
                lowest = values[slot];
                chosen = variable;
            }
        }
        return chosen;
    }

    /**
     * Matches by identity, not by equals.
     */
    private int find(EquationVariable variable) {
        for (int slot = head; slot != NONE; slot = next[slot]) {
            if (variables[slot] == variable) {
                return slot;
            }
        }
        return NONE;
    }

    private int slotAt(int index) {
        int slot = head;
        // index counts positions from head in list order. Past the end the walk yields NONE, which
        // getVariable and getValue turn into null and 0.
        for (int i = 0; i < index && slot != NONE; i++) {
            slot = next[slot];
        }
        return slot;
    }
}
