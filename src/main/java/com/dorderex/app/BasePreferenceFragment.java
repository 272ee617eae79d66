/*
 * onCreatePreferences is abstract in PreferenceFragmentCompat, so this empty body lets subclasses
 * skip implementing it.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * Base of the settings fragments. The subclasses add their preference XML themselves in onCreate,
 * so nothing is added here.
 */
public class BasePreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
