/*
 * Drawer icon for the parked-car action: a click is passed on to an optional listener, and the
 * State value picks both the icon image and the activated flag that SimpleDrawerIcon uses to
 * choose its fill color. The constructor starts in NOT_YET_PARKED, so a new button shows the
 * normal image and is not activated.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.app.R;

public class GotoMyCarImageButton extends SimpleDrawerIcon {
    public interface ClickListener {
        void onClicked(View v);
    }

    public enum State {
        NOT_YET_PARKED,
        PARKED,
        DELETE
    }

    /**
     * Current mode. It is set only through setState, which also updates the image and the
     * activated flag.
     */
    private State state;

    public ClickListener listener;

    public GotoMyCarImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handler reads the listener field when the click happens, so a listener set after
        // construction still receives clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) { // I only want to notify just in case that a listener is present
                    listener.onClicked(v);
                }
            }
        });
        setState(State.NOT_YET_PARKED);
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public void setState(State state) {
        this.state = state;
        // PARKED and DELETE both show the hit image with activated on, and only NOT_YET_PARKED
        // shows the normal image. A null state throws NullPointerException at this switch, after
        // the field has already been assigned.
        switch (this.state) {
            case NOT_YET_PARKED:
                setImageResource(R.drawable.action_remember_norm);
                setActivated(false);
                break;
            case PARKED:
                setImageResource(R.drawable.action_remember_hit);
                setActivated(true);
                break;
            case DELETE:
                setImageResource(R.drawable.action_remember_hit);
                setActivated(true);
            default:
                break;
        }
    }

    public State getState() {
        return state;
    }
}
