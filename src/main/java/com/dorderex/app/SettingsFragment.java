/*
 * The settings flow starts in initPreferences, which attaches click handlers, shows the stored
 * city and begins loading its configuration. A pick made in the city dialog comes back through
 * onCityClick, which updates the summary, reloads the configuration, stores the city and asks the
 * garage controller for that city's garages. selectedCity and selectedConfiguration hold the
 * screen's current state, and saveSelection writes them to PreferenceStore when the city entry is
 * tapped and when the fragment is destroyed. Loading merges a stored configuration with the server
 * copy item by item and keeps only selections the server still allows.
 */
package com.dorderex.app;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.api.models.Configuration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.api.models.ConfigurationValue;
import com.dorderex.api.models.response.ConfigurationResponse;
import com.dorderex.app.activity.PorscheLoginActivity_;
import com.dorderex.app.activity.PreferenceActivity;
import com.dorderex.app.view.custom.ConfigurationPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Settings screen showing the chosen city, that city's configuration and link entries, plus
 * developer entries in debug mode. It receives city picks from the picker through onCityClick.
 */
public class SettingsFragment extends BasePreferenceFragment implements CityListAdapter.OnCityClickListener
{

    /**
     * Not assigned in this class; the subclass sets it, and onCityClick calls loadGarages on it.
     */
    OffstreetParkingController garageController;


    /**
     * PreferencesFragment fills these by key before initPreferences runs; showCity and
     * showConfiguration use cityPreference and configurationPreference without null checks.
     */
    Preference cityPreference;
    Preference aboutPreference;
    Preference dataProtectionPreference;
    Preference termsPreference;
    Preference internalInformationPreference;
    Preference headphoneDebugPreference;
    Preference geofenceDebugPreference;

    SwitchPreference remindersPreference;
    SwitchPreference anonymousModePreference;
    CheckBoxPreference partnerPreference;
    Preference creditsPreference;
    /**
     * Created on first use by showCityDialog and kept, so later picks reuse the same dialog.
     */
    CityPickerDialog cityDialog;

    ConfigurationPreference configurationPreference;

    /**
     * The city the screen shows; null until showCity gets a city, and compared in onCityClick to
     * ignore repeat picks.
     */
    private City selectedCity = null;
    /**
     * The last configuration loaded; null makes saveSelection clear stored configurations instead
     * of saving one.
     */
    private CityConfiguration selectedConfiguration = null;

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // In debug mode the developer resource is added on top of whatever the subclass adds.
        if (DorderexSdk.peekInstance().config.debugMode)
        {
            addPreferencesFromResource(R.xml.preferences_dev_mode);
        }
    }


    /**
     * Needs the preference fields set first. The link entries open their URL resource in a custom
     * tab with the app's toolbar color, and each handler returns true so the click counts as
     * handled.
     */
    protected final void initPreferences()
    {
        if (aboutPreference != null)
        {
            aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    showAboutDialog();
                    return true;
                }
            });
        }

        if (dataProtectionPreference != null)
        {
            dataProtectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    CustomTab.Builder builder = new CustomTab.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
                    builder.applyDefaults();
                    CustomTab customTab = builder.build();
                    customTab.launchUrl(getActivity(), Uri.parse(getResources().getString(R.string.url_privacy_statement)));
                    return true;
                }
            });
        }

        if (termsPreference != null)
        {
            termsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    CustomTab.Builder builder = new CustomTab.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
                    builder.applyDefaults();
                    CustomTab customTab = builder.build();
                    customTab.launchUrl(getActivity(), Uri.parse(getResources().getString(R.string.url_terms_of_service)));
                    return true;
                }
            });
        }

        if (creditsPreference != null)
        {
            creditsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    CustomTab.Builder builder = new CustomTab.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.primary_dorderex));
                    builder.applyDefaults();
                    CustomTab customTab = builder.build();
                    customTab.launchUrl(getActivity(), Uri.parse(getResources().getString(R.string.url_credits)));
                    return true;
                }
            });
        }

        if (partnerPreference != null)
        {
            partnerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    startActivity(new Intent(getActivity(), PorscheLoginActivity_.class));
                    return true;
                }
            });
        }

        // A null stored city leaves the summary unchanged, and loadConfiguration(null) ends with a
        // null configuration being shown.
        City city = PreferenceStore.getCity();
        showCity(city);

        if (configurationPreference != null)
        {
            // The configuration preference gets the activity's fragment manager before the first
            // configuration is shown.
            configurationPreference.fragmentManager = getActivity().getSupportFragmentManager();
            loadConfiguration(city);
        }

        if (remindersPreference != null)
        {
            // && binds tighter than ||, so the test is (fine permission and location on) or a
            // partner id. Example: permission granted, location off and no partner id gives false,
            // so the switch is disabled. onResume later sets the enabled state again from the
            // partner id alone.
            boolean skipPermissions = PermissionChecks.hasFineLocationPermission(getActivity()) && LocationProvider.isLocationEnabled(getActivity())
                || PartnerIdStore.hasPartnerId(getActivity());

            remindersPreference.setEnabled(skipPermissions);
        }

        if (anonymousModePreference != null)
        {
            anonymousModePreference.setEnabled(true);
            anonymousModePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
            {
                @Override
                public final boolean onPreferenceChange(final Preference preference, final Object newValue)
                {
                    // The new switch value goes to the SDK, and returning true lets the preference
                    // keep it.
                    DorderexSdk.peekInstance().setAnonymousMode((Boolean) newValue);
                    return true;
                }
            });
        }

        // These three entries come from the debug resource added in onCreate, so they are used
        // only when debug mode is on.
        if (DorderexSdk.peekInstance().config.debugMode)
        {
            internalInformationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    showInternalInformation();
                    return true;
                }
            });

            headphoneDebugPreference.setEnabled(true);
            headphoneDebugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    AwarenessEngine.getInstance().enableHeadphoneFence();
                    return true;
                }
            });

            geofenceDebugPreference.setEnabled(true);
            geofenceDebugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
            {
                @Override
                public final boolean onPreferenceClick(final Preference preference)
                {
                    // With no last known location the click returns false and no debug geofence is
                    // set.
                    Location location = LocationProvider.getLastLocation();

                    if (location != null)
                    {
                        AwarenessEngine.getInstance().enableDebugGeofence(new LatLng(location.getLatitude(), location.getLongitude()));
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after initPreferences on each resume: a partner id forces reminders on and locks
        // the switch, and otherwise the switch is enabled whatever the permission check found.
        if (PartnerIdStore.hasPartnerId(getContext()))
        {
            remindersPreference.setEnabled(false);
            remindersPreference.setChecked(true);
        }
        else
        {
            remindersPreference.setEnabled(true);
        }
    }



    /**
     * Makes the configuration current and rebuilds the preference's adapter; null is passed on to
     * the preference as it is.
     */
    protected void showConfiguration(final CityConfiguration cityConfiguration)
    {
        selectedConfiguration = cityConfiguration;
        configurationPreference.cityConfiguration = cityConfiguration;
        configurationPreference.setupAdapter();
    }


    /**
     * A null city clears selectedCity but leaves the old summary text; the click listener is set
     * again on every call.
     */
    protected void showCity(final City city)
    {
        selectedCity = city;
        if (selectedCity != null)
        {
            cityPreference.setSummary(selectedCity.getDisplayName());
        }

        cityPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public final boolean onPreferenceClick(final Preference preference)
            {
                // The current city and configuration are written to PreferenceStore each time the
                // picker opens, not only on destroy.
                saveSelection();

                showCityDialog();
                return true;
            }
        });
    }


    /**
     * A stored configuration is refreshed from the server in place. Without one, the server copy
     * is used as is. A null or invalid city ends with null being shown; an IOException keeps the
     * stored copy, or null without one. This method makes a network call, so the subclass runs it
     * off the UI thread.
     */
    protected void loadConfiguration(final City city)
    {
        try
        {
            selectedConfiguration = null;
            if (city != null && city.isValid())
            {
                ((PreferenceActivity) getActivity()).showSnackbar(R.string.loading_configuration);
                // Whether a stored copy exists decides between merging with the server copy and
                // taking the server copy alone.
                selectedConfiguration = PreferenceStore.getCityConfiguration(city.getCityId());

                if (selectedConfiguration != null)
                {
                    ConfigurationResponse serverResponse = ApiClient.BackendApi.getConfiguration(city.getCityId());
                    if (serverResponse != null)
                    {
                        // The merge edits selectedConfiguration in place, so its return value is
                        // not needed; a server item for a different city leaves the stored copy as
                        // it was.
                        mergeCityConfiguration(selectedConfiguration, serverResponse.getItem());
                    }

                    showConfiguration(selectedConfiguration);
                }
                else
                {
                    ConfigurationResponse serverResponse = ApiClient.BackendApi.getConfiguration(city.getCityId());
                    if (serverResponse != null)
                    {
                        // With a null response, selectedConfiguration stays null and null is
                        // shown.
                        selectedConfiguration = serverResponse.getItem();
                    }
                }
            }
            showConfiguration(selectedConfiguration);
        }
        catch (IOException e)
        {
            // The stored copy stays selected, so leaving the screen saves it instead of clearing it.
            showConfiguration(selectedConfiguration);
        }
    }


    // Updates the stored configuration from the server's one: known items are refreshed,
    // items the server no longer has are dropped and new ones are appended.
    private CityConfiguration mergeCityConfiguration(final CityConfiguration sourceConfiguration, final CityConfiguration targetConfiguration)
    {
        CityConfiguration result = null;

        // Merging happens only when the server copy exists and has the same city id; otherwise
        // result stays null and the source is left untouched.
        if (targetConfiguration != null && targetConfiguration.getCityId().equals(sourceConfiguration.getCityId()))
        {
            result = sourceConfiguration;
            result.setGeneralInformation(targetConfiguration.getGeneralInformation());
            result.setVersion(targetConfiguration.getVersion());

            // Server items indexed by id; if two share an id, the later one wins.
            HashMap<String, ConfigurationItem> targetItems = new HashMap<>(targetConfiguration.getConfigurationItems().size());
            for (ConfigurationItem configItem : targetConfiguration.getConfigurationItems())
            {
                targetItems.put(configItem.getId(), configItem);
            }

            // Iterator.remove drops items during the walk without a
            // ConcurrentModificationException.
            for (Iterator<ConfigurationItem> iterator = result.getConfigurationItems().iterator(); iterator.hasNext(); )
            {
                ConfigurationItem configItem = iterator.next();
                if (targetItems.containsKey(configItem.getId()))
                {
                    ConfigurationItem targetItem = targetItems.get(configItem.getId());
                    mergeConfigurationItem(configItem, targetItem);
                    targetItems.remove(configItem.getId());
                }
                else
                {
                    iterator.remove();
                }
            }

            // Ids that survived the walk; server items not among them are appended in server
            // order. Example: stored A, B and server B, C give A dropped, B refreshed and C
            // appended, so the result is B, C.
            HashMap<String, ConfigurationItem> keptItems = new HashMap<>(result.getConfigurationItems().size());
            for (ConfigurationItem configItem : result.getConfigurationItems())
            {
                keptItems.put(configItem.getId(), configItem);
            }

            for (ConfigurationItem configItem : targetConfiguration.getConfigurationItems())
            {
                if (!keptItems.containsKey(configItem.getId()))
                {
                    result.getConfigurationItems().add(configItem);
                }
            }
        }

        // Returns the source object itself, edited in place, or null when no merge happened.
        return result;
    }


    /**
     * Shows the app name, version and client id in a text view padded 20 dp on each side; a long
     * press copies the client id to the clipboard.
     */
    protected void showAboutDialog()
    {
        TextView view = new TextView(getContext());

        view.setText(getString(R.string.pref_about_text, DorderexApp.appName, DorderexApp.versionName, DorderexSdk.peekInstance().getClientId()));
        view.setPadding(DimensionUtils.dpToPx(getContext(), 20f), DimensionUtils.dpToPx(getContext(), 20f), DimensionUtils.dpToPx(getContext(), 20f), DimensionUtils.dpToPx(getContext(), 20f));
        view.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public final boolean onLongClick(final View v)
            {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(DorderexSdk.peekInstance().getClientId());
                Toast.makeText(v.getContext(), "ClientId has been copied to clipboard", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        new AppDialog.AppDialogBuilder(this.getActivity())
            .setTitle(R.string.pref_about_title)
            .setView(view)
            .setPositiveButton(R.string.bt_ok, null)
            .create()
            .show();
    }


    /**
     * Shows the app version, the SDK version string, a fixed string and the client id from
     * ClientIdManager in an OK-only dialog.
     */
    protected void showInternalInformation()
    {
        new AppDialog.AppDialogBuilder(this.getActivity())
            .setTitle(R.string.pref_internal_information_title)
            .setMessage(getString(R.string.pref_internal_information_text, DorderexApp.versionName, DorderexSdk.peekInstance().getVersionString(), "1.1.2", ClientIdManager.getInstance().getClientId()))
            .setPositiveButton(R.string.bt_ok, null)
            .create()
            .show();
    }


    /**
     * The dialog is built once with this fragment as its select listener, so picks arrive in
     * onCityClick; showForCity receives the current city, which may be null.
     */
    protected void showCityDialog()
    {
        if (cityDialog == null)
        {
            cityDialog = CityPickerDialogFragment.newBuilder().build();
            cityDialog.citySelectListener = this;
        }

        cityDialog.showForCity(getActivity().getSupportFragmentManager(), selectedCity);
    }


    @Override
    public final void onCityClick(final City city)
    {
        // Picking the city that is already selected does nothing.
        if (!city.equals(selectedCity))
        {
            // With no previous city, the dialog is not dismissed here.
            if (selectedCity != null)
            {
                cityDialog.dismiss();
            }

            // The summary updates first, then the configuration load starts (a background task in
            // the subclass), then the city is stored and garages are requested.
            showCity(city);
            loadConfiguration(city);

            PreferenceStore.setCity(city);

            garageController.loadGarages(city.getCityId(), null);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Saving on destroy keeps the last shown city and configuration even if the picker was
        // never opened again.
        saveSelection();
    }


    /**
     * Does nothing without a selected city; with a city but no configuration it calls
     * clearCityConfigurations instead of saving.
     */
    public final void saveSelection()
    {
        if (selectedCity != null)
        {
            PreferenceStore.setCity(selectedCity);
            if (selectedConfiguration != null)
            {
                PreferenceStore.saveCityConfiguration(selectedConfiguration);
            }
            else
            {
                PreferenceStore.clearCityConfigurations();
            }
        }
    }


    // Copies the server's item data and keeps only selections that are still allowed;
    // single-choice types keep at most one selection.
    private static ConfigurationItem mergeConfigurationItem(ConfigurationItem sourceItem, ConfigurationItem targetItem)
    {
        // Items with different ids are not merged: the source stays unchanged and null is
        // returned.
        if (!sourceItem.getId().equals(targetItem.getId()))
        {
            return null;
        }

        sourceItem.setName(targetItem.getName());
        sourceItem.setDescription(targetItem.getDescription());
        sourceItem.setOriginalPermitName(targetItem.getOriginalPermitName());

        Configuration sourceConfiguration = sourceItem.getConfiguration();
        Configuration targetConfiguration = targetItem.getConfiguration();
        sourceConfiguration.setType(targetConfiguration.getType());
        sourceConfiguration.setValues(targetConfiguration.getValues());
        sourceConfiguration.setDefaultValue(targetConfiguration.getDefaultValue());

        // The allowed keys are "true" and "false" for boolean items, and otherwise the keys of the
        // server's values.
        List<String> allowedValues = new ArrayList<>();
        if (targetConfiguration.getType() == Configuration.ConfigurationType.BOOLEAN)
        {
            allowedValues.add("true");
            allowedValues.add("false");
        }
        else
        {
            for (ConfigurationValue value : targetConfiguration.getValues())
            {
                allowedValues.add(value.getKey());
            }
        }

        // Boolean and single-choice key-value items keep at most one selection, while other types
        // keep every allowed one.
        boolean isSingleChoice = (targetConfiguration.getType() == Configuration.ConfigurationType.BOOLEAN
            || targetConfiguration.getType() == Configuration.ConfigurationType.KEY_VALUE_PAIR_SINGLE_CHOICE);

        Set<String> updatedSelection = new HashSet<>();
        int selectionCount = 0;
        // Walks the stored selection in its own iteration order, so for single choice the first
        // allowed value met wins. Example: stored x and y, both allowed, keeps only whichever
        // comes first; a value the server dropped is skipped without being counted.
        for (String selectedValue : sourceConfiguration.getSelectedValues())
        {
            if (allowedValues.contains(selectedValue))
            {
                if (!isSingleChoice || (isSingleChoice && selectionCount <= 0))
                {
                    updatedSelection.add(selectedValue);
                    selectionCount++;
                }
            }
        }
        // The selection is replaced by the new set, which is empty if no stored value is still
        // allowed.
        sourceConfiguration.setSelectedValues(updatedSelection);

        return sourceItem;
    }
}
