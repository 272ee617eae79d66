/*
 * Inside a background task, fetches the active city's news and keeps only items not already stored
 * for that city. It appends those new items to the stored list, records the update time and shows
 * a notification for the first new one.
 */
package com.dorderex.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityNews;
import com.dorderex.app.ApiClient;
import com.dorderex.app.BackgroundTasks;
import com.dorderex.app.ErrorReporter;
import com.dorderex.app.NotificationHelper;
import com.dorderex.app.PreferenceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fetches the news of the active city and notifies about new items.
 */
public class NewsReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {

        BackgroundTasks.run(new BackgroundTasks.BackgroundTask("", "") {
            @Override
            public final void execute() {
                City city = PreferenceStore.getCity();
                if (city != null) {
                    List<CityNews> newsList = fetchNews(city);
                    if (newsList == null) {
                        return;
                    }
                    // Items already stored are removed from the fetched list by equality. For
                    // example, if the fetch returns [A, B, C] and [A] is stored, then [B, C]
                    // remain, the stored list becomes [A, B, C] and B is notified.
                    List<CityNews> cityNews = PreferenceStore.getCityNews(city.getCityId());
                    if (cityNews != null) {
                        for (CityNews news : cityNews) {
                            newsList.remove(news);
                        }
                    }

                    // With nothing new, neither the stored news nor the latest-update time is
                    // touched, so the next fetch sends the same latest-update text.
                    if (newsList.isEmpty()) {
                        return;
                    }
                    if (cityNews == null) {
                        cityNews = new ArrayList<>();
                    }
                    cityNews.addAll(newsList);
                    PreferenceStore.setCityNews(city.getCityId(), cityNews);
                    PreferenceStore.setCityNewsLatestUpdate(city.getCityId(), new Date());
                    NotificationHelper.showNewsNotification(newsList.get(0));
                }
            }
        });
    }

    /**
     * Returns null for a null city or after reporting an IOException. The request carries the
     * stored latest-update text for the city, and the caller treats null as "do nothing".
     */
    static List<CityNews> fetchNews(City city) {
        if (city == null) {
            return null;
        }
        try {
            return ApiClient.BackendApi.getCityNews(
                    city.getCityId(),
                    PreferenceStore.getCityNewsLatestUpdateText(city.getCityId())).getList();
        } catch (IOException e) {
            ErrorReporter.report(e);
        }
        return null;
    }

}
