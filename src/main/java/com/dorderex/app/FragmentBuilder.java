package com.dorderex.app;

import android.os.Bundle;

/**
 * Collects the arguments of a fragment and builds it.
 */
public abstract class FragmentBuilder<I extends FragmentBuilder<I, F>, F> {

    protected final Bundle args = new Bundle();

    public abstract F build();
}
