/*
 * Shows the SDK log as a list panel that a background thread keeps refreshing. refreshAdapter must
 * run first, because the poll thread and refreshVisibleItems cast the RecyclerView's adapter and
 * layout manager to LogAdapter and LinearLayoutManager. show sets loggingActive and starts the
 * poll thread at most once; hide clears the flag so the thread only idles. Each refresh rebuilds
 * the list from the SDK log, dropping debug and misc entries according to showDebugLogs and
 * showMiscLogs. The checkboxes in showDoDialog set those two flags.
 */
package com.dorderex.app;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class DebugLogFragment extends Fragment {
    /**
     * The poll reads this and showMiscLogs on the UI thread at each refresh, so a checkbox change
     * shows up at the next refresh, roughly 500 ms later.
     */
    public boolean showDebugLogs = true;
    boolean showMiscLogs = true;
    protected RecyclerView recyclerView;
    protected TextView headerText;
    protected TextView subtitleText;

    /**
     * Volatile because show and hide write it on the caller's thread while the poll thread reads
     * it on every pass.
     */
    public volatile boolean loggingActive = false;

    // Polls the SDK log while logging is active and refreshes the list on the UI thread, until
    // the fragment has left its activity
    public final Thread pollThread = new Thread(new Runnable() {
        @Override public void run() {
            // While logging is inactive, each pass only sleeps 1000 ms.
            while(getActivity() != null) {
                if (loggingActive) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt only prints a stack trace, and the loop carries on with the
                        // next pass.
                        e.printStackTrace();
                    }

                    // Fetched again after the sleep, since the fragment may have left its activity
                    // meanwhile; breaking out ends the thread for good, and show cannot restart it
                    // because it only starts a thread in state NEW.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        break;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // The views are gone once the fragment's view has been destroyed.
                            if (recyclerView == null) {
                                return;
                            }
                            ((LogAdapter) recyclerView.getAdapter()).entries.clear();
                            ((LogAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                            List<LogEntry> filteredEntries = new ArrayList<>();
                            for (LogEntry entry : DorderexSdk.peekInstance().getLogs()) {
                                // An entry whose type is neither LOG_DEBUG nor LOG_MISC falls
                                // through to the unconditional add below, so it is always shown.
                                if (LogEntry.LogType.LOG_DEBUG.equals(entry.type)) {
                                    if (showDebugLogs) {
                                        filteredEntries.add(entry);
                                    }
                                    continue;
                                }

                                if (LogEntry.LogType.LOG_MISC.equals(entry.type)) {
                                    if (showMiscLogs) {
                                        filteredEntries.add(entry);
                                    }
                                    continue;
                                }

                                filteredEntries.add(entry);
                            }

                            ((LogAdapter) recyclerView.getAdapter()).entries.addAll(filteredEntries);
                            ((LogAdapter) recyclerView.getAdapter()).notifyDataSetChanged();

                            // Header and subtitle get "true" or "false", the engine-active and
                            // tracking flags turned into strings.
                            setHeaderTexts(DorderexSdk.peekInstance().isEngineActive() + "", DorderexSdk.peekInstance().isTracking() + "");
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

    protected final void setHeaderTexts(String header, String subtitle) {
        headerText.setText(header);
        subtitleText.setText(subtitle);
    }

    protected final void refreshVisibleItems() {
        // Re-binds only the rows now on screen; for example, with positions 3 to 9 visible the
        // loop makes seven notifyItemChanged calls.
        int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        for(; first <= last; first++) {
            recyclerView.getAdapter().notifyItemChanged(first);
        }
    }

    /**
     * Set by show and cleared by hide, so it mirrors whether the panel is visible.
     */
    public boolean loaded = false;

    /**
     * Sets the log list's adapter and layout manager; must run before logging starts.
     */
    public final void refreshAdapter() {
        // Calls run directly rather than posting it, so the adapter and layout manager are set on
        // the calling thread before this method returns.
        new DebugLogSetupRunnable(this).run();
    }

    /**
     * Makes the panel visible and starts polling the log.
     */
    public final void show() {
        // Needs the fragment's view to exist, so call it only between onCreateView and
        // onDestroyView.
        getView().setVisibility(View.VISIBLE);
        loaded = true;
        loggingActive = true;
        // A thread can be started only once, so a later show after hide just sets loggingActive
        // again, and the idling thread resumes polling.
        if (pollThread.getState() == Thread.State.NEW) {
            pollThread.start();
        }
    }

    /**
     * Hides the panel and pauses polling.
     */
    public final void hide() {
        loggingActive = false;
        loaded = false;
        getView().setVisibility(View.GONE);
    }

    /**
     * The dialog behind bt_do: status and share buttons, and the debug and misc filters.
     */
    public final void showDoDialog() {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        Button statusButton = new Button(getActivity());
        statusButton.setText("status");
        content.addView(statusButton);
        Button shareButton = new Button(getActivity());
        shareButton.setText("share");
        content.addView(shareButton);
        CheckBox showDebugBox = new CheckBox(getActivity());
        showDebugBox.setText("debug");
        showDebugBox.setChecked(showDebugLogs);
        showDebugBox.setOnCheckedChangeListener(new DebugLogShowDebugListener(this));
        content.addView(showDebugBox);
        CheckBox showMiscBox = new CheckBox(getActivity());
        showMiscBox.setText("misc");
        showMiscBox.setChecked(showMiscLogs);
        showMiscBox.setOnCheckedChangeListener(new DebugLogShowMiscListener(this));
        content.addView(showMiscBox);

        // The dialog is created before the button listeners because the status and share listeners
        // each keep a reference to it so they can dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(content)
                .setNegativeButton(android.R.string.cancel, new DebugLogDismissListener(this))
                .create();
        statusButton.setOnClickListener(new DebugLogStatusListener(this, dialog));
        shareButton.setOnClickListener(new DebugLogShareListener(this, dialog));
        dialog.show();
    }
}
