/*
 * Inflates the welcome page and forwards a tap on its start button to the OnProceedListener the
 * host put in listener.
 */
package com.dorderex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The intro's welcome page. Its start button takes the user to the next page.
 */
public final class IntroHelloFragment extends IntroBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_fragment_hello, container, false);
        view.findViewById(R.id.bt_intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is a public field set from outside, so a tap before it is set does
                // nothing.
                if (listener != null) {
                    listener.onProceed();
                }
            }
        });
        return view;
    }
}
