/*
 * FreeParkingSpotProgressBar shows how likely a real-time parking spot is still free. setSpot
 * colours the text and bar by the spot's trust colour, sets the bar to its trust value as a
 * percentage, writes how many minutes ago the spot was reported and makes the view visible; a null
 * spot hides it. progressText and probabilityBar are not looked up in this class and must be
 * assigned before setSpot runs.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.app.R;

public class FreeParkingSpotProgressBar extends LinearLayout{

    TextView  progressText;
    ProgressBar probabilityBar;
    
    public FreeParkingSpotProgressBar(Context context) {
        super(context);
    }

    public FreeParkingSpotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FreeParkingSpotProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    public void setSpot(RealTimeSpot spot)
    {
      if (spot == null)
      {
        hide();
        return;
      }
      // A trust colour outside the three cases leaves progressColor at 0, which is fully
      // transparent.
      int progressColor = 0;
      switch(spot.getTrustColor()) {
          case GREEN:
              progressColor = ContextCompat.getColor(getContext(), R.color.parking_spot_high_chance);
              break;                  
          case YELLOW:
              progressColor = ContextCompat.getColor(getContext(), R.color.parking_spot_med_chance);
              break;
          case RED:
              progressColor = ContextCompat.getColor(getContext(), R.color.parking_spot_low_chance);
              break;
      }
      
      progressText.setTextColor(progressColor);
      
      // From Lollipop on, the bar's tint list is set directly; older versions instead colour the
      // progress layer of the bar's LayerDrawable, which the cast requires to be a ClipDrawable.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          probabilityBar.setProgressTintList(ColorStateList.valueOf(progressColor));
      }
      else {
          LayerDrawable progress = (LayerDrawable) probabilityBar.getProgressDrawable();
          Drawable progressDrawable = progress.findDrawableByLayerId(android.R.id.progress);
          ((ClipDrawable)progressDrawable).setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);
      }
      
      // Trust is read as a fraction, so 0.73 gives progress 73, truncated toward zero.
      probabilityBar.setProgress((int) (spot.getTrustValue() * 100.0D));
      
      long now = System.currentTimeMillis();
      long elapsed = (now - spot.getTimestamp().getTime());

      // Minutes are rounded down, and anything up to one minute, including a timestamp in the
      // future, shows as 1. For example, 45 s gives 1 and 150000 ms gives 2.
      int ago = 1;

      if (elapsed > 60000L)
        ago = (int) (elapsed / 1000 / 60);
      // A count of exactly one selects the singular string; every other count uses the general
      // format.
      if (ago == 1) {
          progressText.setText(String.format(getContext().getString(R.string.rule_view_available_free_since_one_minute), ago));
      } else {
          progressText.setText(String.format(getContext().getString(R.string.rule_view_available_free_since), ago)); 
      }

      setVisibility(View.VISIBLE);
    }
  
    public void hide()
    {
      setVisibility(View.GONE);
    }
}
