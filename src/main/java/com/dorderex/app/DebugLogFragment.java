package com.dorderex.app;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists SDK log entries, filtered by the debug and misc toggles. pollThread drives the refresh.
 */
public class DebugLogFragment extends Fragment {
    /**
     * Both toggles start on and are written by the checkbox listeners.
     */
    public boolean showDebugLogs = true;
    boolean showMiscLogs = true;
    protected RecyclerView recyclerView;
    protected TextView headerText;
    protected TextView subtitleText;

    /**
     * Volatile because the UI side writes it and pollThread reads it.
     */
    public volatile boolean loggingActive = false;

    // Polls the SDK log while logging is active and refreshes the list on the UI thread
    public final Thread pollThread = new Thread(new Runnable() {
        @Override public void run() {
            // The loop has no exit. While logging is inactive, each pass only sleeps 1000 ms.
            while(true) {
                if (loggingActive) {
                    try {
                        // While active, the list is rebuilt about every 500 ms.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    getActivity().runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ((LogAdapter) recyclerView.getAdapter()).entries.clear();
                            ((LogAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                            List<LogEntry> filteredEntries = new ArrayList<>();
                            for (LogEntry entry : DorderexSdk.getInstance().getLogs()) {
                                // Debug and misc entries pass only when their toggle is on. Every
                                // other type always passes.
                                if (LogEntry.Type.LOG_DEBUG.equals(entry.type)) {
                                    if (showDebugLogs) {
                                        filteredEntries.add(entry);
                                    }
                                    continue;
                                }

                                if (LogEntry.Type.LOG_MISC.equals(entry.type)) {
                                    if (showMiscLogs) {
                                        filteredEntries.add(entry);
                                    }
                                    continue;
                                }

                                filteredEntries.add(entry);
                            }

                            ((LogAdapter) recyclerView.getAdapter()).entries.addAll(filteredEntries);
                            ((LogAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                            // The header shows the engine-active flag and the subtitle shows the
                            // tracking flag, as "true" or "false".
                            setHeaderTexts(DorderexSdk.getInstance().isEngineActive() + "", DorderexSdk.getInstance().isTracking() + "");
                            refreshVisibleItems();
                        }
                    });
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    });

    protected final void setHeaderTexts(String sender, String receiver) {
        headerText.setText(sender);
        subtitleText.setText(receiver);
    }

    /**
     * Rebinds every row from the first to the last visible position, both inclusive.
     */
    protected final void refreshVisibleItems() {
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        for(; first <= last; first++) {
            recyclerView.getAdapter().notifyItemChanged(first);
        }
    }

    public boolean loaded = false;
}
