/*
 * Shows news for the city stored in PreferenceStore. loadNews reads the stored list and either
 * shows it at once, when the intent carries extra_update_list, or asks fetchNews for updates. Any
 * new items are merged in, and the list is sorted newest first and passed to displayNews. The
 * shared news field is what onPause marks seen and saves. fetchNews also checks it to choose
 * between the no-internet overlay and a snackbar on failure.
 */
package com.dorderex.app.activity;

import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityNews;
import com.dorderex.api.models.response.CityNewsResponse;
import com.dorderex.app.ApiClient;
import com.dorderex.app.CityNewsAdapter;
import com.dorderex.app.CustomTab;
import com.dorderex.app.ErrorReporter;
import com.dorderex.app.NotificationHelper;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.view.BlockingLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CityNewsActivity extends AppCompatActivity implements CityNewsAdapter.OnNewsClickListener {

    View rootView;
    RecyclerView newsList;
    TextView emptyView;
    BlockingLoadingView loadingView;
    Toolbar toolbar;
    View container;
    View noInternetView;

    List<CityNews> news = new ArrayList<>();
    City city = null;

    /** Orders newest timestamp first. Items without a timestamp come last. */
    private static final Comparator<CityNews> NEWEST_FIRST = new Comparator<CityNews>() {
        @Override
        public int compare(CityNews first, CityNews second) {
            // Trace with A at time 10 and B at time 20: compare(A, B) compares 20 with 10 and
            // returns a positive value, so A sorts after B. When only second lacks a timestamp, -1
            // keeps first ahead of it.
            if(second != null && second.getTimeStamp() != null) {
                return first.getTimeStamp() == null ? 1 : second.getTimeStamp().compareTo(first.getTimeStamp());
            }
            return first.getTimeStamp() == null ? 0 : -1;
        }
    };

    protected void loadNews() {
        try {
            showLoading();
            // With no city stored, the method returns early; the finally block still hides the
            // loading view.
            city = PreferenceStore.getCity();
            if (city == null) {
                return;
            }
            setTitle(city.getDisplayName());
            news = PreferenceStore.getCityNews(city.getCityId());

            // With extra_update_list, the stored list is shown without contacting the backend.
            if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_update_list")){
                // sort new list
                Collections.sort(news, NEWEST_FIRST);

                displayNews(news);
            } else {
                // check for updates
                fetchNews(city, new NewsCallback() {
                    @Override
                    public void onNewsLoaded(List<CityNews> loadedNews) {
                        if(loadedNews != null && !loadedNews.isEmpty()) {
                            // add the returned news to the stored news
                            if(news == null){
                                news = loadedNews;
                            } else {
                                for (CityNews cityNews : loadedNews) {
                                    // contains relies on CityNews equality. An item equal to a
                                    // stored one is skipped, and the stored copy with its seen
                                    // flag is kept.
                                    if(!news.contains(cityNews)) {
                                        news.add(cityNews);
                                    }
                                }
                            }

                            // The update time only advances when something new arrived; fetchNews
                            // sends the stored value on the next request.
                            PreferenceStore.setCityNewsLatestUpdate(city.getCityId(), new Date());
                        }

                        // New items are appended at the end, so the list is sorted again after
                        // merging. A city with no news at all gets an empty list.
                        if(news == null){
                            news = new ArrayList<>();
                        }
                        Collections.sort(news, NEWEST_FIRST);

                        displayNews(news);
                    }
                });
            }
        } catch(Exception e){
            // Any exception thrown in this method is reported and logged, then answered with
            // displayNews(null), which shows the empty view.
            ErrorReporter.report(e);
            Log.e("CityNewsActivity", "Error loading city news", e);
            displayNews(null);
        } finally {
            // Runs on every exit path. hideLoading posts to the list view, so the indicator is
            // cleared from the UI thread's queue rather than inline.
            hideLoading();
        }
    }

    protected void fetchNews(City city, NewsCallback callback){
        try {
            // The request carries the city id and that city's stored latest-update text.
            CityNewsResponse response = ApiClient.BackendApi.getCityNews(city.getCityId(),
                    PreferenceStore.getCityNewsLatestUpdateText(city.getCityId()));
            // A null response calls no callback, so nothing is displayed for this attempt.
            if(response != null) {
                callback.onNewsLoaded(response.getList());
            }
        } catch (Exception e) {
            // If nothing is stored, the no-internet overlay replaces the content. With stored
            // news, the callback gets null, which still sorts and shows the stored list, and a
            // snackbar reports the missed update.
            if(news == null || news.isEmpty()) {
                showNoInternet();
            } else {
                callback.onNewsLoaded(null);
                showMessage(R.string.city_news_no_internet);
            }
        }
    }

    protected void showNoInternet(){
        noInternetView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    protected void showLoading(){
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading(){
        newsList.post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    protected void displayNews(List<CityNews> news) {
        // A new adapter is built on every call, and a null list is passed to it as is.
        CityNewsAdapter adapter = new CityNewsAdapter(news, this);
        newsList.setAdapter(adapter);
        if(news == null || news.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            // Scheduled news notifications are cancelled only when at least one item is shown.
            NotificationHelper.cancelScheduledNews();
        }
    }

    @Override
    public void onNewsClick(CityNews news) {
        if(news == null) return;
        String link = news.getLink();
        // Null or empty links are ignored; other links open in a custom tab tinted with the app's
        // primary color.
        if(!TextUtils.isEmpty(link)) {
            CustomTab.CustomTabBuilder tabBuilder = new CustomTab.CustomTabBuilder();
            tabBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.primary_dorderex));
            tabBuilder.setDefaults();
            CustomTab tab = tabBuilder.build();
            tab.launch(this, Uri.parse(link));
        }
    }

    @Override
    protected void onPause() {
        // Every item is marked seen, and the whole list is saved under the city id before the
        // activity pauses.
        if(news != null && city != null) {
            for (CityNews n : news) {
                n.setSeen(true);
            }
            PreferenceStore.setCityNews(city.getCityId(), news);
        }
        super.onPause();
    }

    private Snackbar snackbar;
    public void showMessage(int message) {
        // The snackbar is built once with an indefinite duration and reused; later calls only
        // change its text and show it again.
        if(snackbar == null) {
            snackbar = Snackbar.make(rootView, "", Snackbar.LENGTH_INDEFINITE);
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.primary_dorderex_transparent));
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                    .setTextColor(Color.WHITE);
        }
        snackbar.setText(message);
        snackbar.show();
    }

    /**
     * Receives the fetched items, or null when a fetch failed while stored news exists.
     */
    public interface NewsCallback {
        void onNewsLoaded(List<CityNews> news);
    }
}
