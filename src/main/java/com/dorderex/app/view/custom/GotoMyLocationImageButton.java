/*
 * Drawer icon for centering on the user's location that toggles between a normal and a hit image.
 * The locked-in flag also sets the activated state, which SimpleDrawerIcon paints as its
 * background fill. Construction starts unlocked.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.dorderex.app.R;

public class GotoMyLocationImageButton extends SimpleDrawerIcon {
    public GotoMyLocationImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGotoMyLocationButtonLockedIn(false);
    }

    public void setGotoMyLocationButtonLockedIn(boolean isLockedIn) {
        if (isLockedIn) {
            setImageResource(R.drawable.action_centre_hit);
            setActivated(true);
        } else {
            setImageResource(R.drawable.action_centre_norm);
            setActivated(false);
        }
    }
}
