/*
 * Layout that shows how many parking spots are free near the stored city's center and hides itself
 * when the count is zero or less. setPolling schedules pollTask on the handler every
 * intervalMillis. Each run calls refresh, which asks RealTimeSpotService for a count at the center
 * of the city's bounding box and passes the result to setNumberOfParkingSpots. countView must be
 * assigned before a count arrives, which RealTimeSpotIndicator_ does on inflation.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.City;
import com.dorderex.api.models.RealTimeSpotCount;
import com.dorderex.api.models.SpotLocation;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.RealTimeSpotService;

/**
 * Custom view to display number of parking spots in the nearby.
 */
public class RealTimeSpotIndicator extends RelativeLayout {
    public RealTimeSpotIndicator(Context context) {
        super(context);
    }

    public RealTimeSpotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeSpotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    TextView countView;

    /**
     * Handler() binds to the looper of the thread that constructs the view, so poll runs are
     * posted to that thread.
     */
    private final Handler handler = new Handler();

    private volatile boolean polling = false;

    private long intervalMillis = 30000;

    /**
     * Enabling twice still leaves only one pending run, and disabling removes that run. The first
     * refresh comes one interval after enabling, not immediately.
     */
    public final void setPolling(boolean enabled) {
        if (enabled && !this.polling) {
            this.handler.postDelayed(this.pollTask, this.intervalMillis);
            this.polling = true;
        }
        if (!enabled && this.polling) {
            this.handler.removeCallbacks(this.pollTask);
            this.polling = false;
        }
    }

    private Runnable pollTask = new Runnable() {
        @Override
        public final void run() {
            refresh();
            // Each run posts itself again, so polling continues until setPolling(false) removes
            // the pending callback.
            handler.postDelayed(pollTask, intervalMillis);
        }
    };

    public void refresh() {
        final City currentCity = PreferenceStore.getCity();
        // With no stored city or no bounding box, the SpotLocation is built from a null center.
        LatLng cityCenter = null;
        if(currentCity != null && currentCity.getBoundingBox() != null) {
            cityCenter = PreferenceStore.getCity().getBoundingBox().getCenter();
        }

        final SpotLocation location = new SpotLocation(cityCenter);

        RealTimeSpotCount spotCount = RealTimeSpotService.getRealTimeSpotCount(location);
        // A null result leaves the previous text and visibility unchanged.
        if(spotCount != null) {
            setNumberOfParkingSpots(spotCount.getCount());
        }
    }

    protected void setNumberOfParkingSpots(int spotCount){
        countView.setText(String.valueOf(spotCount));
        // Counts of zero or less set GONE, so the indicator takes no space in the layout.
        if(spotCount > 0) {
            this.setVisibility(VISIBLE);
        }
        else {
            this.setVisibility(GONE);
        }
    }
}
