/*
 * Robolectric tests of the settings screen, run against the stub server that TestDorderexApp
 * starts once per JVM. Each test opens PreferenceActivity_ through openSettings, which waits until
 * the PreferencesFragment sits in content_frame. The test then clicks preferences or dialogs and
 * checks three things: what PreferenceStore holds, which paths the server recorded (through
 * requested), and what the dialogs show. tearDown must run after every test, because
 * developerSettingsOnlyInDebugMode swaps in a debug-mode DorderexConfig that would otherwise stay
 * for the rest of the process.
 */
package com.dorderex.app;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dorderex.api.models.CityConfiguration;
import com.dorderex.api.models.ConfigurationItem;
import com.dorderex.app.activity.PreferenceActivity_;
import com.dorderex.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dorderex.app.AppTestSupport.findText;
import static com.dorderex.app.AppTestSupport.storeCity;
import static com.dorderex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, opened as PreferenceActivity_ against the replacement server that
 * TestDorderexApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Activity that developerSettingsOnlyInDebugMode registers with the shadow package manager and
     * tearDown removes again.
     */
    private static final ComponentName COMPANION =
            new ComponentName("devmode.com.dorderex.app", "devmode.com.dorderex.app.MainActivity");

    /**
     * Shared with every test in the JVM; TestDorderexApp.onCreate clears its recorded requests, so
     * requested sees only the current test's traffic.
     */
    private StubServer server;
    private Context app;

    @Before
    public void setUp() {
        app = BaseApp.getAppContext();
        server = TestDorderexApp.server;
    }

    @After
    public void tearDown() throws Exception {
        // The config is made once per process, so it is made again without the companion package.
        shadowOf(app.getPackageManager()).removeActivity(COMPANION);
        // Runs after the removal, so the rebuilt config reads a package manager that no longer has
        // the companion.
        resetDorderexConfig();
    }

    private ActivityController<PreferenceActivity_> openSettings() {
        // setup() drives create, start and resume, but the fragment can attach later, so the
        // helper polls for it instead of reading it at once.
        ActivityController<PreferenceActivity_> controller = Robolectric.buildActivity(PreferenceActivity_.class).setup();
        waitFor("the settings fragment", () -> settings(controller) != null);
        return controller;
    }

    private static PreferencesFragment settings(ActivityController<PreferenceActivity_> controller) {
        // Returns null until the fragment is attached; the cast throws if another fragment type
        // occupies content_frame.
        return (PreferencesFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private boolean requested(String path) {
        // Prefix match on the path, so "/v2/offstreet/graz" also counts a request to that path
        // with a query string appended.
        return server.getRequests().stream().anyMatch(request -> request.path.startsWith(path));
    }

    @Test
    public void cityChosenInTheDialogIsKeptOnLeaving() throws IOException {
        storeCity("vienna");
        ActivityController<PreferenceActivity_> controller = openSettings();
        PreferencesFragment fragment = settings(controller);
        assertEquals("Vienna", fragment.cityPreference.getSummary().toString());

        fragment.cityPreference.performClick();
        // The dialog, its RecyclerView, the adapter and the "Graz" row appear one after another,
        // so each null check guards the next access.
        waitFor("the city list", () -> fragment.cityDialog != null && fragment.cityDialog.recyclerView != null
                && fragment.cityDialog.recyclerView.getAdapter() != null
                && findText(fragment.cityDialog.recyclerView, "Graz") != null);
        // The server's city list is expected to hold exactly three cities.
        assertEquals(3, fragment.cityDialog.recyclerView.getAdapter().getItemCount());

        findText(fragment.cityDialog.recyclerView, "Graz").performClick();
        // Picking a city must both load its configuration and request its off-street data before
        // the dialog state is checked.
        waitFor("the Graz configuration", () -> fragment.configurationPreference.cityConfiguration != null
                && "graz".equals(fragment.configurationPreference.cityConfiguration.getCityId())
                && requested("/v2/offstreet/graz"));
        assertFalse(fragment.cityDialog.isAdded());
        assertEquals("Graz", fragment.cityPreference.getSummary().toString());

        // The choice is only asserted as stored after leaving the screen, which is the case the
        // test name covers.
        controller.get().onBackPressed();
        assertEquals("graz", PreferenceStore.getCity().getCityId());
        assertEquals("graz", PreferenceStore.getCityConfiguration("graz").getCityId());
        assertTrue(requested("/v2/configuration/graz"));
    }

    @Test
    public void cityPickerWithTheServerDownKeepsTheCityAndItsConfiguration() throws Exception {
        storeCity("vienna");
        // The configuration is fetched from the running server and stored while it is still
        // reachable, so a stored configuration exists once the server is gone.
        PreferenceStore.saveCityConfiguration(ApiClient.BackendApi.getConfiguration("vienna").getItem());
        // From here on, every request fails to connect.
        TestDorderexApp.pointAtStoppedServer();
        ActivityController<PreferenceActivity_> controller = openSettings();
        PreferencesFragment fragment = settings(controller);
        waitFor("the stored configuration", () -> fragment.configurationPreference.cityConfiguration != null);

        // The log is emptied so that the ErrorReporter check below counts only the failure caused
        // by this click.
        ShadowLog.clear();
        fragment.cityPreference.performClick();
        waitFor("the failed city request", () -> ShadowLog.getLogsForTag("ErrorReporter").size() > 0);

        assertTrue(fragment.cityDialog.isAdded());
        // After the failed request the dialog stays open, with no adapter and its loading view
        // still visible.
        assertNull(fragment.cityDialog.recyclerView.getAdapter());
        assertEquals(View.VISIBLE, fragment.cityDialog.loadingView.getVisibility());
        // The dialog is dismissed before leaving, so only the back press decides what stays
        // stored.
        fragment.cityDialog.dismiss();
        controller.get().onBackPressed();
        assertEquals("vienna", PreferenceStore.getCity().getCityId());
        assertEquals("vienna", PreferenceStore.getCityConfiguration("vienna").getCityId());
    }

    @Test
    public void configurationIsMergedWithTheServersAndTheInfoButtonShowsIt() throws IOException {
        storeCity("vienna");
        // Stored: a permit with one valid and one withdrawn choice, and an item the server dropped.
        PreferenceStore.saveCityConfiguration(new Gson().fromJson("{\"cityId\":\"vienna\",\"version\":0,"
                + "\"generalInformation\":\"old\",\"configurationItems\":["
                + "{\"id\":\"resident_permit\",\"name\":\"old\",\"configuration\":{\"type\":\"keyValuePairSingleChoice\","
                + "\"values\":[],\"selectedValues\":[\"9\",\"1\"]}},"
                + "{\"id\":\"dropped\",\"name\":\"old\",\"configuration\":{\"type\":\"boolean\",\"values\":[],"
                + "\"selectedValues\":[\"true\"]}}]}", CityConfiguration.class));
        // The server's answer for vienna is merged with the stored configuration above while the
        // screen opens.
        ActivityController<PreferenceActivity_> controller = openSettings();
        PreferencesFragment fragment = settings(controller);
        waitFor("the merged configuration", () -> fragment.configurationPreference.cityConfiguration != null);

        CityConfiguration merged = fragment.configurationPreference.cityConfiguration;
        List<String> ids = new ArrayList<>();
        for (ConfigurationItem item : merged.getConfigurationItems()) {
            ids.add(item.getId());
        }
        // The expected ids leave out "dropped", which only the stored data has, and include two
        // items that only the server sends.
        assertEquals(Arrays.asList("resident_permit", "disabled_badge", "vehicle_types"), ids);
        // The stored name "old" gives way to the server's name.
        assertEquals("Resident parking permit", merged.getConfigurationItems().get(0).getName());
        // Of the stored choices ["9", "1"], only "1" remains, so the choices that stay are decided
        // against the server's data.
        assertEquals(Collections.singleton("1"), merged.getConfigurationItems().get(0).getConfiguration().getSelectedValues());
        String information = "Short-stay zones apply in the inner districts on working days.";
        // The server's general information replaces the stored "old" text.
        assertEquals(information, merged.getGeneralInformation());

        // The info button exists only once the list has bound its rows, so the test polls for it.
        waitFor("the info button", () -> fragment.getListView().findViewById(R.id.iv_info) != null);
        fragment.getListView().findViewById(R.id.iv_info).performClick();
        waitFor("the info dialog", () -> controller.get().getSupportFragmentManager().findFragmentByTag("info_dialog") != null);
        // The dialog is found by its fragment tag, and its text is read from android.R.id.message,
        // the standard AlertDialog message view.
        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("info_dialog")).getDialog();
        assertEquals(information, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void remindersAnonymousModeAboutAndLegalLinks() throws IOException {
        ActivityController<PreferenceActivity_> controller = openSettings();
        PreferencesFragment fragment = settings(controller);
        assertTrue(fragment.remindersPreference.isEnabled());
        assertFalse(fragment.remindersPreference.isChecked());

        // A partner id forces the reminders on once the screen comes back.
        PartnerIdStore.savePartnerId(app, "partner-1");
        // Pause and resume keep the same fragment instance, so the checks below read the same
        // preference objects after the partner id was saved.
        controller.pause().resume();
        assertFalse(fragment.remindersPreference.isEnabled());
        assertTrue(fragment.remindersPreference.isChecked());

        // The app starts anonymous; switching it off sends the stored client id instead.
        assertEquals("anonymous", AppTestSupport.sentHeaders().getFirst("X-DORDEREX-CLIENTID"));
        fragment.anonymousModePreference.performClick();
        // The client id is read after the toggle, and the header checked next must carry it.
        String clientId = DorderexSdk.getClientId();
        assertNotEquals("anonymous", clientId);
        assertEquals(clientId, AppTestSupport.sentHeaders().getFirst("X-DORDEREX-CLIENTID"));

        fragment.aboutPreference.performClick();
        // The about dialog is found as the latest shown dialog; findText looks for a view whose
        // text includes the client id.
        TextView about = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Client ID: " + clientId);
        assertTrue(about.getText().toString().startsWith("Dorderex\nVersion 1.0"));
        // A long press on the about text copies the client id to the clipboard.
        about.performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(clientId, clipboard.getText().toString());

        fragment.dataProtectionPreference.performClick();
        // getNextStartedActivity returns the intent the activity started for the link.
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.url_privacy_statement), browser.getDataString());
    }

    @Test
    public void developerSettingsOnlyInDebugMode() throws Exception {
        // With the config built at app start, where no companion is installed, the developer
        // preferences are absent.
        PreferencesFragment fragment = settings(openSettings());
        assertNull(fragment.internalInformationPreference);

        // The companion package switches debug mode on; the config reads it when it is made.
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addActivityIfNotPresent(COMPANION);
        // The companion also gets a MAIN/LAUNCHER intent filter, as an app's launcher entry would
        // have.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(COMPANION, launcher);
        // Has to come after registration; the config kept from before would still report no debug
        // mode.
        resetDorderexConfig();

        // A second activity is opened, so its fragment builds its preferences from the new config.
        fragment = settings(openSettings());
        assertNotNull(fragment.headphoneDebugPreference);
        assertNotNull(fragment.geofenceDebugPreference);
        fragment.internalInformationPreference.performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Both lines are looked up in the latest dialog's view tree, which is the one the click on
        // internal information opened.
        assertNotNull(findText(dialog, "Interface version: 1.1.2"));
        assertNotNull(findText(dialog, "Client ID: " + DorderexSdk.getClientId()));
    }

    /** Makes the config again, as at app start, and gives it to the SDK. */
    private void resetDorderexConfig() throws Exception {
        // Clearing the private static instance makes the next getInstance build a new config,
        // reading the package manager as it is now.
        Field instance = DorderexConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The SDK holds on to the config it was given, so the new one is assigned to it directly.
        DorderexSdk.peekInstance().config = DorderexConfig.getInstance(app);
    }
}
