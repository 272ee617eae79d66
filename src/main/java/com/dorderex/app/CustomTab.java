/*
 * CustomTabBuilder sets options on a CustomTabsIntent.Builder, and build wraps the finished intent
 * in a CustomTab whose launchUrl opens a URI in a custom tab. launch is launchUrl called with an
 * Activity. Builder adds applyDefaults, which differs from setDefaults only by returning Builder.
 */
package com.dorderex.app;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

/**
 * Opens a URL in a browser tab in the app's colours.
 */
public final class CustomTab {

    private final CustomTabsIntent intent;

    CustomTab(CustomTabsIntent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri uri) {
        intent.launchUrl(context, uri);
    }

    public void launch(Activity activity, Uri uri) {
        launchUrl(activity, uri);
    }

    public static class CustomTabBuilder {

        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        public CustomTabBuilder setToolbarColor(int color) {
            builder.setToolbarColor(color);
            return this;
        }

        public CustomTabBuilder showTitle() {
            builder.setShowTitle(true);
            return this;
        }

        /**
         * Shows the page title and hides the URL bar while scrolling.
         */
        public CustomTabBuilder setDefaults() {
            builder.enableUrlBarHiding();
            return showTitle();
        }

        /**
         * Each call builds a new intent from the options set so far, so options added afterwards
         * affect only later builds.
         */
        public CustomTab build() {
            return new CustomTab(builder.build());
        }
    }

    public static class Builder extends CustomTabBuilder {

        public Builder applyDefaults() {
            setDefaults();
            return this;
        }
    }
}
