/*
 * ConfigurationPreference shows a city configuration on a preference screen. Each time its row is
 * bound, it finds the configuration list and the info button, fills the list from the public
 * cityConfiguration field and becomes the button's click handler. A tap opens a MessageDialog
 * through the public fragmentManager field, which callers must set first; cityConfiguration should
 * be set before binding or before setupAdapter is called again.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dorderex.api.models.CityConfiguration;
import com.dorderex.app.ConfigurationAdapter;
import com.dorderex.app.MessageDialog;
import com.dorderex.app.R;

public class ConfigurationPreference extends Preference implements View.OnClickListener {
    RecyclerView configurationList;
    ImageView infoButton;
    public FragmentManager fragmentManager;
    
    public CityConfiguration cityConfiguration;

    public ConfigurationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor sets the same row layout, which onBindViewHolder expects to contain
        // rv_configuration and iv_info.
        setLayoutResource(R.layout.preference_configuration_view);
    }

    public ConfigurationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_configuration_view);
    }

    public ConfigurationPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.preference_configuration_view);
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View itemView = holder.itemView;

        // Set configuration adapter
        configurationList = itemView.findViewById(R.id.rv_configuration);
        if (configurationList != null) {
            // Nested scrolling is off so the list does not scroll on its own inside the preference
            // list; setHasFixedSize tells the RecyclerView that adapter changes do not alter its
            // size.
            configurationList.setNestedScrollingEnabled(false);
            configurationList.setHasFixedSize(true);
            setupAdapter();
        }

        // Set listener on "i" button
        infoButton = itemView.findViewById(R.id.iv_info);
        if (infoButton != null) {
            infoButton.setOnClickListener(this);
        }
    }

    public final void setupAdapter() {
        if (configurationList != null) {
            // Builds a fresh adapter from the current cityConfiguration on each call, so calling
            // this after changing the field refreshes the list. It does nothing until a bind has
            // found the list.
            configurationList.setAdapter(new ConfigurationAdapter(cityConfiguration));
        }
    }

    @Override
    public void onClick(View view) {
        // Without a fragment manager the dialog cannot be shown, so the tap is ignored.
        if (fragmentManager == null) {
            return;
        }
        String title = getContext().getString(R.string.intro_general_info_title);
        String message = getContext().getString(R.string.intro_general_info_not_found_message);
        
        // With no configuration, the not-found message is shown. With a configuration whose
        // general information is null or empty, no dialog appears. Otherwise, that information
        // replaces the message.
        if (cityConfiguration != null) {
            if (TextUtils.isEmpty(cityConfiguration.getGeneralInformation())) {
                return;
            }
            message = cityConfiguration.getGeneralInformation();
        }
        
        MessageDialog.newInstance(title,
                message, R.drawable.icon_info).show(fragmentManager, "info_dialog");
    }
}
