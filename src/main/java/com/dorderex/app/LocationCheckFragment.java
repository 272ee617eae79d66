/*
 * A plain fragment whose only addition is the public callback its host sets.
 */
package com.dorderex.app;

import android.support.v4.app.Fragment;

/**
 * Base of the intro's last page. The callback is the intro that the page hands the user on to.
 */
public class LocationCheckFragment extends Fragment {

    public OnProceedListener callback;
}
