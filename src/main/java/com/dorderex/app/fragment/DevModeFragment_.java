/*
 * Binds the dev-mode views of DebugLogFragment into its fields through a ViewInjector. During
 * onCreate the fragment's own injector is made current and the fragment is registered as a target,
 * and the previous injector is restored once the superclass has run. When the view exists,
 * onViewCreated triggers injectViews, which looks views up under the root kept by onCreateView.
 * onDestroyView clears that root and the injected fields.
 */
package com.dorderex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorderex.app.DebugLogFragment;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

/**
 * View-binding subclass of {@link com.dorderex.app.DebugLogFragment} using the dev mode layout.
 */
public final class DevModeFragment_ extends DebugLogFragment implements ViewFinder, InjectionTarget {
    /**
     * The root view. Set in onCreateView() and cleared in onDestroyView()
     */
    private View rootView;

    /**
     * Helper for view injection
     */
    private final ViewInjector injector = new ViewInjector();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ViewInjector previousInjector = ViewInjector.replaceCurrent(injector);
        ViewInjector.registerTarget(this);
        super.onCreate(savedInstanceState);
        ViewInjector.replaceCurrent(previousInjector);
    }

    @Override
    public <T extends View> T findView(int id) {
        // Returns null before onCreateView and after onDestroyView, so injection then leaves the
        // fields null and skips the click listener.
        if (rootView == null) return null;
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass layout is used when it returns one. Otherwise the dev-mode layout is
        // inflated without attaching, since the fragment's container attaches the returned view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_dev_mode, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // The injected references are dropped together with the root view, so the fragment holds
        // no views after they are destroyed.
        recyclerView = null;
        headerText = null;
        subtitleText = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        injector.notifyViewsChanged(this);
    }

    @Override
    public void injectViews(ViewFinder finder) {
        this.recyclerView = finder.findView(R.id.logData);
        this.headerText = finder.findView(R.id.recognition_activated);
        this.subtitleText = finder.findView(R.id.recognition_running);
        View btDo = finder.findView(R.id.bt_do);
        if (btDo != null) {
            btDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoDialog();
                }
            });
        }

        // refreshAdapter runs on the main thread 100 ms after injection rather than right away.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdapter();
            }
        }, 100);
    }


}
