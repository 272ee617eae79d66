/*
 * Robolectric tests drive the main screen the way a user reaches it, each starting from the base
 * class's setup with location granted and the terms accepted. A test arranges stored preferences,
 * location or installed packages, calls launch, then clicks views, moves or taps the map, or hands
 * the running screen new intents through controller.newIntent. It then checks preferences, map
 * state, started intents, toasts, dialogs and notifications. Steps that need the server run off
 * the main looper, so they wait with waitFor or settle, while idle only runs what is already
 * posted. The private helpers at the end find the menu button, drawer icons, the keep-screen-on
 * flag and dialog buttons.
 */
package com.dorderex.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorderex.api.models.CityNews;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.LogEntry;
import com.dorderex.app.PartnerIdStore;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.RulesContextTrigger;
import com.dorderex.app.view.OverlayItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the main screen itself does, each from the screen as the user reaches it.
 */
public class MainScreenTest extends MainScreenTestBase {

    @Test
    public void splashOpensTheMainScreenForAUserWhoAccepted() {
        // setupActivity takes the splash through create, start and resume; advancing the main
        // looper by one second then runs anything the splash posted with a delay of up to that
        // long.
        SplashActivity_ splash = Robolectric.setupActivity(SplashActivity_.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The base setup stored the first start time and accepted terms and privacy, so the splash
        // is expected to go straight to the main screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DorderexActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void startUpShowsTheMaskedMapWithTheServersFirstCity() throws Exception {
        launch();

        // The city arrives from the server on a background request after launch, so a plain idle
        // could check too early; waitFor keeps letting real time pass until it is stored.
        waitFor("the server's first city", () -> PreferenceStore.getCity() != null);
        assertEquals("vienna", PreferenceStore.getCity().getCityId());
        // The same polygon count is expected later with the server down, so the mask does not
        // depend on the server's answer.
        assertEquals(9, map.getPolygons().size());
        // The flag is set while the screen is resumed and cleared once it is paused and stopped.
        assertTrue(PreferenceStore.getBoolean("pref_is_app_open", false));
        // No debug companion package is installed here, so the dev-mode button stays hidden.
        assertEquals(View.GONE, view(R.id.bt_dev_mode).getVisibility());

        controller.pause().stop();
        assertFalse(PreferenceStore.getBoolean("pref_is_app_open", true));
    }

    @Test
    public void afterTheIntroTheDisclaimerShowsAndNoPermissionIsAsked() {
        // The extra marks this launch as coming straight from the intro.
        launch(new Intent(app, DorderexActivity_.class).putExtra("com.dorderex.key.called_from_intro", true));

        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertEquals(activity.getString(R.string.dialog_title_we_re_not_perfect_disclaimer),
                ((TextView) disclaimer.findViewById(R.id.alertTitle)).getText().toString());
        // Null means no permission request was recorded on this screen.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void startUpKeepsTheStoredCity() throws Exception {
        // A city stored before launch, with the request log cleared, lets the final check see only
        // what this launch asked the server.
        PreferenceStore.setCity(city("graz"));
        server.clearRequests();
        launch();
        // Fifteen settle rounds give about 15 × 20 = 300 ms of real and looper time, long enough
        // for a city fetch to show up if the screen made one.
        for (int i = 0; i < 15; i++) {
            settle();
        }

        assertEquals("graz", PreferenceStore.getCity().getCityId());
        // requested matches by prefix, so any cities request counts, whatever its query or body.
        assertFalse(requested("GET /v2/cities"));
    }

    @Test
    public void panningIntoAnotherCitySwitchesItAndOffersItsSettings() throws Exception {
        PreferenceStore.setCity(city("graz"));
        launch();

        // Graz is stored, but the camera moves onto the Vienna point at zoom 15, which makes the
        // screen switch the current city and announce it in a snackbar.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15));
        waitFor("the city change snackbar", () -> activity.actionSnackbar != null && activity.actionSnackbar.isShownOrQueued());
        assertEquals("vienna", PreferenceStore.getCity().getCityId());
        TextView text = activity.actionSnackbar.getView().findViewById(R.id.snackbar_text);
        // The snackbar text is the city-change string formatted with the name of the city now
        // stored.
        assertEquals(String.format(activity.getString(R.string.notification_city_change), PreferenceStore.getCity().getCityName()), text.getText().toString());

        // The snackbar's action opens settings for a result with the same request code as the side
        // menu's settings entry.
        activity.actionSnackbar.getView().findViewById(R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferenceActivity_.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1002, settings.requestCode);
    }

    @Test
    public void cityFeaturesSwitchTheRealTimeOffstreetAndNewsEntries() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        launch();
        assertEquals(View.VISIBLE, view(R.id.parking_spots_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.icon_offstreet_parking).getVisibility());
        assertNotEquals(View.GONE, view(R.id.news_container).getVisibility());

        // applyCityFeatures is called directly with a city whose features are off; idle runs the
        // view updates it posts.
        activity.applyCityFeatures(city("graz"));
        idle();
        assertEquals(View.GONE, view(R.id.parking_spots_container).getVisibility());
        assertEquals(View.GONE, view(R.id.icon_offstreet_parking).getVisibility());
        assertEquals(View.GONE, view(R.id.news_container).getVisibility());
    }

    @Test
    public void myLocationButtonCentresThenFollowsThenStops() throws Exception {
        // The fix is set before launch so the screen starts with a known location.
        setLocation(LAT, LNG);
        launch();
        // The camera is moved away first so that the first click has to bring it back to the user.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.2150, 16.3800), 15));
        idle();
        View button = view(R.id.bt_goto_my_location);

        // First click: the camera centres on the user's fix.
        button.performClick();
        idle();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-6);

        // Second click: follow mode starts, the window keeps the screen on and a toast confirms
        // it.
        button.performClick();
        idle();
        assertTrue(keepsScreenOn());
        assertEquals(activity.getString(R.string.follow_my_location_on), ShadowToast.getTextOfLatestToast());

        // Third click: follow mode stops and the keep-screen-on flag is cleared again.
        button.performClick();
        idle();
        assertFalse(keepsScreenOn());
    }

    @Test
    public void myCarIsSavedFoundAgainAndDeleted() throws Exception {
        setLocation(LAT, LNG);
        launch();
        View myCar = view(R.id.bt_goto_my_car);

        // With no saved car, the click asks in a dialog; the positive button saves the current fix
        // as the car's spot and places its marker.
        myCar.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(LAT, PreferenceStore.getParkingSpotLocation().getLatitude(), 1e-6);
        assertEquals(LAT, activity.parkingSpot.getMarker().getPosition().latitude, 1e-6);

        // The camera is moved elsewhere so the next click has to bring it back to the car.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.2500, 16.4000), 17.3f));
        idle();
        myCar.performClick();
        idle();
        assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-6);

        // The camera now rests on the car, and this click opens a dialog whose positive button
        // deletes the stored spot and removes the marker.
        myCar.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(PreferenceStore.getParkingSpotLocation());
        assertNull(activity.parkingSpot);
    }

    @Test
    public void myCarNearThePrimeMeridianIsFoundAgain() throws Exception {
        // A spot just west of the prime meridian has a negative longitude, -0.0005, and the camera
        // must keep that sign when it moves there.
        Location greenwich = new Location(LocationManager.GPS_PROVIDER);
        greenwich.setLatitude(51.4769);
        greenwich.setLongitude(-0.0005);
        PreferenceStore.saveParkingSpotLocation(greenwich);
        setLocation(LAT, LNG);
        launch();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15));
        idle();

        view(R.id.bt_goto_my_car).performClick();
        idle();
        assertEquals(-0.0005, map.getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void sideMenuOpensCountsNewsTogglesRemindersAndOpensSettingsAndNews() throws Exception {
        PreferenceStore.setCity(city("vienna"));
        // Two news items with only ids are stored for Vienna before launch, so the menu's counter
        // shows "2".
        List<CityNews> news = new Gson().fromJson("[{\"id\":\"n1\"},{\"id\":\"n2\"}]", new TypeToken<List<CityNews>>() {}.getType());
        PreferenceStore.setCityNews("vienna", news);
        launch();

        menuButton().performClick();
        idle();
        assertTrue(activity.overlayView.opened);
        assertEquals("2", ((TextView) view(R.id.tv_new_citynews_counter)).getText().toString());

        // Reminders start on, so the first tap turns them off and the second turns them back on,
        // each with its own toast.
        icon(R.id.icon_reminder).performClick();
        assertEquals(activity.getString(R.string.toast_reminders_deactivated), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStore.isRemindersActivated());
        icon(R.id.icon_reminder).performClick();
        assertEquals(activity.getString(R.string.toast_reminders_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceStore.isRemindersActivated());

        // The settings entry starts its screen for a result with request code 1002, and the news
        // entry starts the news list with 1010.
        icon(R.id.icon_settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PreferenceActivity_.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1002, settings.requestCode);
        icon(R.id.icon_news).performClick();
        ShadowActivity.IntentForResult cityNews = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CityNewsActivity_.class.getName(), cityNews.intent.getComponent().getClassName());
        assertEquals(1010, cityNews.requestCode);

        // A second tap on the menu button closes the menu again.
        menuButton().performClick();
        idle();
        assertFalse(activity.overlayView.opened);
    }

    @Test
    public void quickTapsOnTheSideMenuAndItsReminderLeaveItsItemsAsTheyWere() throws Exception {
        launch();
        // The menu opens and settles; the next two taps come without idling, so they arrive while
        // the menu is still animating.
        menuButton().performClick();
        idle();
        menuButton().performClick();
        menuButton().performClick();
        // One second of looper time lets the animations end; the two quick taps cancel out,
        // leaving the menu open with its items shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.overlayView.opened);
        assertEquals(View.VISIBLE, view(R.id.icon_reminder).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.texts_container).getVisibility());

        // The menu is closed and the reminder toggled twice, all before any animation ends; after
        // two seconds the reminder item's icon_item is hidden, as a plain close leaves it.
        menuButton().performClick();
        icon(R.id.icon_reminder).performClick();
        icon(R.id.icon_reminder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, view(R.id.overlay_item_reminder).findViewById(R.id.icon_item).getVisibility());
    }

    @Test
    public void onAPartnerDeviceTheReminderToggleOnlySaysWhy() throws Exception {
        // A stored partner id before launch puts the screen in partner mode.
        PartnerIdStore.savePartnerId(app, "partner-1");
        launch();

        // On such a device the reminder toggle only shows the explaining toast, and tracking does
        // not start.
        icon(R.id.icon_reminder).performClick();
        assertEquals(activity.getString(R.string.reminder_message_porsche_dibox_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(DorderexSdk.isTracking());
    }

    @Test
    public void faqAndFeedbackOpenTheirPagesInTheBrowser() {
        // The FAQ and feedback entries are clicked on their text views, and each should start a
        // VIEW intent whose data is the URL from the matching string resource.
        launch();

        ((OverlayItem) view(R.id.overlay_item_faq)).getTextView().performClick();
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(activity.getString(R.string.url_faq), faq.getDataString());

        ((OverlayItem) view(R.id.overlay_item_feedback)).getTextView().performClick();
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals(activity.getString(R.string.url_feedback), feedback.getDataString());
    }

    @Test
    public void pushMessagesAndAlertsShowTheirDialogsAndTheSpot() {
        // The launch intent carries a push notification, which the screen shows as the fragment
        // tagged push_notification_received.
        launch(new Intent(app, DorderexActivity_.class)
                .putExtra("com.dorderex.extras.notification.type", "com.dorderex.push.notification")
                .putExtra("com.dorderex.extras.notification.message", "Streets closed on Sunday"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("push_notification_received"));

        // newIntent hands the running screen a short-term alert with a location; it shows the
        // alert dialog and puts the parking spot marker at that point.
        controller.newIntent(new Intent("com.dorderex.action.LAUNCH")
                .putExtra("com.dorderex.extras.notification.type", "com.dorderex.alert.shortTerm")
                .putExtra("com.dorderex.extras.message", "Short-term parking zone")
                .putExtra("com.dorderex.extras.location.lat", LAT)
                .putExtra("com.dorderex.extras.location.lng", LNG));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert_dialog"));
        assertEquals(LAT, activity.parkingSpot.getMarker().getPosition().latitude, 1e-6);

        // A locations notice about disabled Wi-Fi shows its own dialog under a separate tag.
        controller.newIntent(new Intent("com.dorderex.action.LAUNCH")
                .putExtra("com.dorderex.extras.notification.type", "com.dorderex.locations.wifiDisabled"));
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alert_dialog_locations"));
    }

    @Test
    public void aReminderWithParkingInformationClearsTheParkWarning() throws Exception {
        // A RulesContextTrigger is set as the SDK's rules listener and handed the rules of a
        // Vienna point, which posts the warning with id 1996 before the screen even opens.
        DorderexSdk.peekInstance().rulesListener = new RulesContextTrigger();
        DorderexSdk.peekInstance().dispatchRules(DorderexSdk.fetchRules(new LatLng(48.2082, 16.3738)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1996));
        launch();

        // A reminder intent that carries parking information makes the screen cancel that warning.
        controller.newIntent(new Intent("com.dorderex.action.LAUNCH")
                .putExtra("com.dorderex.extras.notification.type", "com.dorderex.reminder")
                .putExtra("com.dorderex.extras.message", "Your parking time ends soon")
                .putExtra("com.dorderex.extras.parkingInformation", "parked"));
        idle();
        assertNull(shadowOf(notifications).getNotification(1996));
    }

    @Test
    public void debugModeShowsTheDevPanelWithTheLogAndSharesIt() throws Exception {
        // The companion package turns on debug mode, and installCompanion restarts the SDK so it
        // sees the package.
        installCompanion("devmode.com.dorderex.app");
        launch();
        assertEquals(View.VISIBLE, view(R.id.bt_sim_out).getVisibility());
        assertTrue(((TextView) view(R.id.tv_dev_build)).getText().toString().startsWith("Build "));

        // A log entry written before the panel opens has to reach the panel's list, which fills in
        // the background, hence the waitFor.
        LogEntry.log(LogEntry.LogType.LOG_TRACKING_EVENT, "dev panel test");
        view(R.id.bt_dev_mode).performClick();
        assertEquals(View.VISIBLE, activity.infoPanel.getView().getVisibility());
        RecyclerView log = view(R.id.logData);
        waitFor("the log in the panel", () -> log.getAdapter() != null && log.getAdapter().getItemCount() > 0);

        // bt_do opens a dialog whose content holds plain buttons; the loop clicks the one labelled
        // "share".
        view(R.id.bt_do).performClick();
        ViewGroup dialogContent = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        for (int i = 0; i < dialogContent.getChildCount(); i++) {
            if (dialogContent.getChildAt(i) instanceof Button && "share".contentEquals(((Button) dialogContent.getChildAt(i)).getText())) {
                dialogContent.getChildAt(i).performClick();
            }
        }
        // The share is started through a chooser, so the ACTION_SEND intent with the log text sits
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("dev panel test"));

        // Back closes the open panel before it closes anything else.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.infoPanel.getView().getVisibility());

        // Leaving the screen with the log open stops its polling without a crash.
        view(R.id.bt_dev_mode).performClick();
        // The poll thread is taken only after the panel reopens, and its handler records any
        // exception thrown once the screen is gone.
        Thread poll = activity.infoPanel.pollThread;
        List<Throwable> crashes = new ArrayList<>();
        poll.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        // The test destroys the screen itself and clears controller so the base class's teardown
        // does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // The thread gets up to 1.5 s to end, and idle then runs anything it posted to the main
        // looper.
        poll.join(1500);
        idle();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void demoModeRulesToggleHandsTheRulesOfTheShownPointToTheAppsListener() throws Exception {
        // The demo companion package turns on demo mode, which shows the demo toggle and keeps the
        // dev-mode button hidden.
        installCompanion("demomode.com.dorderex.app");
        PreferenceStore.setRemindersActivated(true);
        // The app starts with reminders on, so it sets its own rules listener.
        app.onCreate();
        launch();
        View toggle = view(R.id.icon_enable_demo_mode);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.GONE, view(R.id.bt_dev_mode).getVisibility());
        LatLng noParking = new LatLng(48.2082, 16.3738);
        // A tap on the map makes the screen fetch the rules of that point, and the toggle later
        // acts on those rules.
        map.performClick(noParking);
        waitFor("the rules of the tapped point", () -> requested("POST /v2/rulesContext"));

        toggle.findViewById(R.id.drawer_image_icon).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the demo toggle posts the park warning with id 1996 from a background task, so
        // the test waits for it before checking the toast.
        waitFor("the park warning", () -> shadowOf(notifications).getNotification(1996) != null);
        idle();
        assertEquals("triggered", ShadowToast.getTextOfLatestToast());
        Notification warning = shadowOf(notifications).getNotification(1996);
        String text = DorderexSdk.fetchRules(noParking).getRulesContextNotification().getNotificationText();
        // The warning's title is the first line of the notification text that the rules of the
        // same point carry.
        assertEquals(text.split("\n")[0], warning.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the warning opens the main screen again.
        assertEquals(DorderexActivity_.class.getName(),
                shadowOf(warning.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutLocationPermissionTheScreenAsksForItAndMyLocationWarns() {
        // With both location permissions denied, the screen asks for them on start with request
        // code 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Without permission, the my-location button only warns.
        view(R.id.bt_goto_my_location).performClick();
        assertEquals(activity.getString(R.string.warning_locations_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheServerDownTheMapStillWorksWithoutACity() throws Exception {
        // stopServer points the app at a port where no server listens, so every request fails.
        stopServer();
        launch();
        // About 300 ms of real and looper time let the failing city request finish before the
        // checks.
        for (int i = 0; i < 15; i++) {
            settle();
        }
        assertNull(PreferenceStore.getCity());
        assertEquals(9, map.getPolygons().size());

        // A tap still places the user spot marker and the screen keeps running without a city.
        map.performClick(new LatLng(LAT, LNG));
        idle();
        assertEquals(LAT, activity.userSpot.getMarker().getPosition().latitude, 1e-6);
        assertFalse(activity.isFinishing());
    }

    /**
     * The menu button is found inside the search box by its content description "menu"; get(0)
     * throws if no such view exists.
     */
    private View menuButton() {
        ArrayList<View> found = new ArrayList<>();
        view(R.id.search_box).findViewsWithText(found, "menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * Drawer entries are containers, and the clickable part is their drawer_image_icon child.
     */
    private View icon(int drawerIconId) {
        return view(drawerIconId).findViewById(R.id.drawer_image_icon);
    }

    /**
     * The keep-screen-on state is read as a bit of the window's flags.
     */
    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * The first idle lets the dialog opened by the last click show up before its button is looked
     * up; the second runs what the button's handler posts.
     */
    private void clickDialogButton(int which) {
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }
}
