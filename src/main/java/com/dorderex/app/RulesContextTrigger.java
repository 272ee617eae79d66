package com.dorderex.app;

import android.widget.Toast;

import com.dorderex.api.models.RulesContext;
import com.dorderex.api.models.RulesContextNotification;

public final class RulesContextTrigger implements RulesContextListener {

    @Override
    public final void onRulesContext(RulesContext data) {
        // A toast appears for every rules context, whether or not a notification follows.
        // Shown from the main thread, as the rules may be dispatched from a background one.
        UiThreadRunner.runOnUiThread("", new Runnable() {
            public final void run() {
                Toast.makeText(BaseApp.getAppContext(), "triggered", Toast.LENGTH_SHORT).show();
            }
        });
        RulesContextNotification notification = data.getRulesContextNotification();

        // Both data and its notification must be non-null.
        if (notification.getShowNotification()) {
            // first line is the title, the remaining lines form the body
            String[] message = notification.getNotificationText().split("\n");
            // For example, "A\nB\nC" gives title "A" and subtitle "B\nC". Empty text gives an
            // empty title and an empty subtitle.
            String title = message[0];
            String subtitle = "";
            int i = 1;
            while (i < message.length) {
                subtitle = subtitle + message[i];
                if (i < message.length - 1) subtitle = subtitle + "\n";
                i++;
            }
            NotificationHelper.showParkWarning(title, subtitle);
        }
    }
}
