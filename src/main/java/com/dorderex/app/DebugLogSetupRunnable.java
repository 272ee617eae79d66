/*
 * Gives the fragment's log list a new empty LogAdapter and a vertical LinearLayoutManager, the two
 * types the poll refresh and refreshVisibleItems cast to.
 */
package com.dorderex.app;

import android.support.v7.widget.LinearLayoutManager;

public final class DebugLogSetupRunnable implements Runnable {
    final DebugLogFragment fragment;

    public DebugLogSetupRunnable(DebugLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        fragment.recyclerView.setAdapter(new LogAdapter());
        fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
    }

}
