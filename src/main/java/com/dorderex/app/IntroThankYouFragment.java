/*
 * Binds two acceptance checkboxes to boolean preferences and two text views to web pages.
 * bindAcceptance and bindLink wire each pair the same way.
 */
package com.dorderex.app;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * The intro's last page, where the user accepts the terms of service and the privacy statement.
 * Each checkbox writes the key that the splash and IntroActivity.finishIntro read; each link opens
 * its document in a CustomTab.
 */
public final class IntroThankYouFragment extends LocationCheckFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_fragment_thank_you, container, false);
        // The keys are read and written exactly as they stand; with a different key, that
        // acceptance would start unchecked again.
        bindAcceptance(view, R.id.cb_terms_of_service, "pref_terms_of_service_key");
        bindAcceptance(view, R.id.cb_privacy_policy, "PREF_PRIVACY_POLICY_ACCEPTED");
        bindLink(view, R.id.tv_terms_of_service, R.string.url_terms_of_service);
        bindLink(view, R.id.tv_privacy_policy, R.string.url_privacy_statement);
        return view;
    }

    private void bindAcceptance(View view, int checkBoxId, final String key) {
        CheckBox checkBox = view.findViewById(checkBoxId);
        // The box is restored before the listener is attached, so restoring the stored value never
        // writes it back. With no stored value, the box starts unchecked.
        checkBox.setChecked(PreferenceStore.getBoolean(key, false));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking stores false, so an acceptance can be taken back.
                PreferenceStore.putBoolean(key, isChecked);
            }
        });
    }

    private void bindLink(View view, int linkId, final int urlResId) {
        view.findViewById(linkId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTab.Builder builder = new CustomTab.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
                builder.applyDefaults();
                // The URL is read from a string resource at click time. The tab opens from the
                // host activity with the app's primary colour on its toolbar.
                builder.build().launchUrl(getActivity(), Uri.parse(getResources().getString(urlResId)));
            }
        });
    }
}
