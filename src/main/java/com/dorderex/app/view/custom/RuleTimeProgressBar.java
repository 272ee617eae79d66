/*
 * Bar that shows a traffic rule's start and end times and splits its width into three weighted
 * segments: time already elapsed, the rule's maximum stay, and the remainder. setTrafficRule hides
 * the whole view for a null rule, a NO_STREET_NEAR rule, or missing times. Otherwise it formats
 * both times, computes the percentages, and tints the elapsed and remaining segments in the rule's
 * map color and the stay segment in primary_dark. The labels and segment views must be assigned
 * first, which RuleTimeProgressBar_ does on inflation.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderex.api.models.TrafficRule;
import com.dorderex.app.MapOverlayManager;
import com.dorderex.app.R;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class RuleTimeProgressBar extends LinearLayout {
    public RuleTimeProgressBar(Context context) {
        super(context);
    }

    public RuleTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RuleTimeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SimpleDateFormat uses the default locale, so weekday abbreviations follow the device
     * language.
     */
    final String dateFormat = "EEE, dd.MM.yy | HH:mm";

    TextView fromLabel;
    TextView toLabel;

    View allProgress;
    View paymentProgress;
    View currentProgress;

    public void setTrafficRule(TrafficRule trafficRule) {
        if(trafficRule == null) {
            this.setVisibility(GONE);
            return;
        }
        else if(trafficRule.getType().equals(TrafficRule.RuleType.NO_STREET_NEAR)){ // Don't show date
            this.setVisibility(GONE);
            return;
        }

        this.setVisibility(VISIBLE);
        // Both times are needed, for the labels and for the interval length.
        if(trafficRule.getEndTime() == null || trafficRule.getStartTime() == null) {
            this.setVisibility(GONE);
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        fromLabel.setText(sdf.format(trafficRule.getStartTime()));
        toLabel.setText(sdf.format(trafficRule.getEndTime()));

        long now = System.currentTimeMillis();
        long from = trafficRule.getStartTime().getTime();
        long to = trafficRule.getEndTime().getTime();
        // getMaxStay is read as minutes; for example, 60 becomes 3,600,000 ms.
        long paymentTimeMillis = TimeUnit.MINUTES.toMillis(trafficRule.getMaxStay());

        long intervalMillis = to - from;
        // Before the start, elapsed is 0. For example, a 10-hour rule, 2 hours in, with max stay
        // 60 min gives current 20, payment 10 and rest 70. Elapsed stops at the end, and the
        // payment span at what is left of the interval.
        float currentPercent = 0;
        if(now >= from) {
            currentPercent = Math.min(100, ((float)(now-from))/intervalMillis * 100);
        }

        float paymentPercent = Math.min(100 - currentPercent, ((float)paymentTimeMillis)/intervalMillis * 100);

        // The remainder takes whatever is left, so the three weights add up to 100.
        float restPercent = 100 - (currentPercent + paymentPercent);

        // Adjust views
        ((LayoutParams)allProgress.getLayoutParams()).weight = restPercent;
        ((LayoutParams)currentProgress.getLayoutParams()).weight = currentPercent;
        ((LayoutParams)paymentProgress.getLayoutParams()).weight = paymentPercent;

        // The elapsed and remaining segments share the rule's map color, while the stay segment
        // uses primary_dark.
        int trafficRuleColor = MapOverlayManager.getInstance().getRuleColor(trafficRule);

        ViewCompat.setBackgroundTintList(allProgress, ColorStateList.valueOf(trafficRuleColor));
        ViewCompat.setBackgroundTintList(currentProgress, ColorStateList.valueOf(trafficRuleColor));
        ViewCompat.setBackgroundTintList(paymentProgress,
                ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.primary_dark)));

    }
}
