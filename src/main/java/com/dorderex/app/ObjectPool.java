package com.dorderex.app;

/**
 * Holds reusable row and variable objects along with the variables array.
 */
public final class ObjectPool {
    Pools.Pool<LinearRow> rowPool = new Pools.SimplePool<LinearRow>();
    Pools.Pool<SolverVariable> variablePool = new Pools.SimplePool<SolverVariable>();
    /**
     * The array starts with 32 slots.
     */
    SolverVariable[] variables = new SolverVariable[32];
}
