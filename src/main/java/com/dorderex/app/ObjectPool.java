/*
 * Holds package-visible pools of LinearRow and EquationVariable objects plus a 32-slot
 * EquationVariable array, with no logic of its own.
 */
package com.dorderex.app;

public final class ObjectPool {
    Pools.Pool<LinearRow> rowPool = new Pools.SimplePool<LinearRow>();
    Pools.Pool<EquationVariable> variablePool = new Pools.SimplePool<EquationVariable>();
    EquationVariable[] variables = new EquationVariable[32];
}
