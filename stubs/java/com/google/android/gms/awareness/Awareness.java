package com.google.android.gms.awareness;

import android.content.Context;

/**
 * Stand-in for the Play services class Awareness (the Play services program that watches fences is
 * not here).
 */
public final class Awareness {

    public static FenceClient getFenceClient(Context context) {
        return new FenceClient();
    }
}
