/*
 * Robolectric tests of the city news screen. setUp stores Vienna from the shared server.
 * storeOlderNews seeds the preferences with one already-fetched item and a last-update time one
 * day after it, then clears the server's request log so each test sees only the screen's own
 * requests. The tests open CityNewsActivity_ through Robolectric's lifecycle, wait on the
 * RecyclerView or the overlay, and pause the activity to check the list it writes back. Tests that
 * change the server address go through AppTestSupport, which rebuilds the app's client for each
 * address.
 */
package com.dorderex.app;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorderex.api.models.CityNews;
import com.dorderex.app.activity.CityNewsActivity_;
import com.dorderex.stubserver.StubServer;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static com.dorderex.app.AppTestSupport.findText;
import static com.dorderex.app.AppTestSupport.storeCity;
import static com.dorderex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city news screen, opened as CityNewsActivity_ against the replacement server that
 * TestDorderexApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CityNewsTest {

    /**
     * Holds the copied server data for the empty-news test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StubServer server;

    @Before
    public void setUp() throws IOException {
        // This is the server TestDorderexApp started, so its request log is shared with the other
        // tests in the run.
        server = TestDorderexApp.server;
        storeCity("vienna");
    }

    /** Stores the older of the server's two Vienna items as already fetched. */
    private CityNews storeOlderNews() throws IOException {
        // Stays null if the server has no vienna-1 item; older.getTimeStamp() below then throws a
        // NullPointerException.
        CityNews older = null;
        for (CityNews news : ApiClient.BackendApi.getCityNews("vienna", "").getList()) {
            // If the id appears more than once, the last matching item wins.
            if (news.getId().equals("vienna-1")) {
                older = news;
            }
        }
        PreferenceStore.setCityNews("vienna", new ArrayList<>(Collections.singletonList(older)));
        // 86400000 ms is one day, so the last update lies a day after the stored item. The request
        // path checked in the tests begins with that day's digits.
        PreferenceStore.setCityNewsLatestUpdate("vienna", new Date(older.getTimeStamp().getTime() + 86400000L));
        // After this clear, getRequests().get(0) is the screen's first request and not one of the
        // seeding calls above.
        server.clearRequests();
        return older;
    }

    private static ActivityController<CityNewsActivity_> openNews() {
        // setup runs create, start, postCreate, resume and visible, so by the time it returns the
        // screen has begun loading.
        return Robolectric.buildActivity(CityNewsActivity_.class).setup();
    }

    private static RecyclerView list(ActivityController<CityNewsActivity_> controller) {
        return controller.get().findViewById(R.id.rv_news);
    }

    @Test
    public void storedAndNewerNewsShownNewestFirstMoreOpensTheLinkAndAllAreSeenOnLeaving() throws IOException {
        storeOlderNews();
        ActivityController<CityNewsActivity_> controller = openNews();
        // Waits for the adapter, its two items and two bound child views, because the child views
        // are read by index below.
        waitFor("the merged list", () -> list(controller).getAdapter() != null
                && list(controller).getAdapter().getItemCount() == 2 && list(controller).getChildCount() == 2);

        // Only the leading digits are compared, so the exact time in the value does not matter.
        assertTrue(server.getRequests().get(0).path.startsWith("/v2/news/vienna?lastUpdate=2025-01-1"));
        RecyclerView list = list(controller);
        // Child 0 is the newer item fetched from the server, which shows the list is ordered
        // newest first.
        assertEquals("New short-stay zone", ((TextView) list.getChildAt(0).findViewById(R.id.tv_news_title)).getText());
        assertEquals("Marathon", ((TextView) list.getChildAt(1).findViewById(R.id.tv_news_title)).getText());
        // The newly fetched item is the one that shows the new badge.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_new_badge).getVisibility());

        // Robolectric records the started VIEW intent instead of launching it, so the next started
        // activity is the link that was opened.
        list.getChildAt(0).findViewById(R.id.btn_more).performClick();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news/vienna-2", browser.getDataString());

        // Pausing is what saves the items with their seen flag; the stored item and the fetched
        // one must both be saved.
        controller.pause();
        List<CityNews> stored = PreferenceStore.getCityNews("vienna");
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isSeen() && stored.get(1).isSeen());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void onADeviceWithArabicDigitsTheLastUpdateIsSentInAsciiDigits() throws IOException {
        storeOlderNews();
        openNews();
        waitFor("the news request", () -> !server.getRequests().isEmpty());
        assertTrue(server.getRequests().get(0).path.startsWith("/v2/news/vienna?lastUpdate=2025-01-1"));
    }

    @Test
    public void anItemWithoutATimestampIsShownLast() throws IOException {
        storeOlderNews();
        List<CityNews> stored = PreferenceStore.getCityNews("vienna");
        // Gson builds an item with only an id and a title, leaving its timestamp null. It is
        // stored after the dated item.
        stored.add(new Gson().fromJson("{\"id\":\"undated\",\"title\":\"Undated\"}", CityNews.class));
        PreferenceStore.setCityNews("vienna", stored);
        ActivityController<CityNewsActivity_> controller = openNews();
        // Three items: the two stored ones plus the fetched one.
        waitFor("the merged list", () -> list(controller).getAdapter() != null && list(controller).getAdapter().getItemCount() == 3);
        controller.pause();
        // After the merge and the pause, the undated item sits at index 2, after both dated items.
        assertEquals("undated", PreferenceStore.getCityNews("vienna").get(2).getId());
    }

    @Test
    public void aCityWithoutNewsShowsTheEmptyListNotTheOfflineOverlay() throws IOException {
        // A separate folder with all the default files, in which only news.json is replaced by an
        // empty Vienna list.
        File dir = folder.newFolder("server-data");
        for (File file : new File(StubServer.DEFAULT_DATA_DIR).listFiles()) {
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
        }
        Files.write(new File(dir, "news.json").toPath(), "{\"vienna\":[]}".getBytes(StandardCharsets.UTF_8));
        // startServer already points the app at the new server, so the screen opened next loads
        // from it.
        StubServer empty = AppTestSupport.startServer(dir);
        try {
            ActivityController<CityNewsActivity_> controller = openNews();
            waitFor("the list", () -> list(controller).getAdapter() != null);
            // android.R.id.empty is the list's empty view. An empty answer must show it and keep
            // the no-internet overlay hidden.
            assertEquals(View.VISIBLE, controller.get().findViewById(android.R.id.empty).getVisibility());
            assertEquals(View.GONE, controller.get().findViewById(R.id.city_news_overlay_no_internet).getVisibility());
        } finally {
            // Stopped and pointed back even when the test fails, so later tests use the shared
            // server again.
            empty.stop();
            AppTestSupport.pointAtSharedServer();
        }
    }

    @Test
    public void offlineShowsTheOverlayOrTheStoredNewsWithASnackbar() throws IOException {
        // The first half runs with no stored news and with the server out of reach.
        TestDorderexApp.pointAtStoppedServer();
        ActivityController<CityNewsActivity_> empty = openNews();
        waitFor("the no-internet overlay", () ->
                empty.get().findViewById(R.id.city_news_overlay_no_internet).getVisibility() == View.VISIBLE);
        // When nothing is stored, the overlay takes the place of the whole news container.
        assertEquals(View.GONE, empty.get().findViewById(R.id.city_news_container).getVisibility());
        // The first activity is destroyed before the second opens, so its views and callbacks do
        // not mix with those of the next one.
        empty.pause().stop().destroy();

        // storeOlderNews reads from the server, so the shared server is needed while seeding,
        // before the app is pointed away from it again.
        AppTestSupport.pointAtSharedServer();
        storeOlderNews();
        TestDorderexApp.pointAtStoppedServer();
        ActivityController<CityNewsActivity_> stored = openNews();
        String message = stored.get().getString(R.string.city_news_no_internet);
        // The search starts from the decor view, so the match does not depend on where the
        // snackbar is attached.
        waitFor("the snackbar", () -> findText(stored.get().getWindow().getDecorView(), message) != null);
        // With stored news, the list still shows the one stored item instead of the overlay.
        assertEquals(1, list(stored).getAdapter().getItemCount());
    }
}
