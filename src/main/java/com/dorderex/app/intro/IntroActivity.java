package com.dorderex.app.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderex.api.models.City;
import com.dorderex.api.models.CityConfiguration;
import com.dorderex.app.CityListAdapter;
import com.dorderex.app.CityListFragment;
import com.dorderex.app.ConfigurationFragment;
import com.dorderex.app.ErrorReporter;
import com.dorderex.app.IntroBaseFragment;
import com.dorderex.app.IntroCityFragment;
import com.dorderex.app.IntroGeneralInfoFragment;
import com.dorderex.app.IntroHelloFragment;
import com.dorderex.app.IntroThankYouFragment;
import com.dorderex.app.LinkedAccountStore;
import com.dorderex.app.LocationCheckFragment;
import com.dorderex.app.NoInternetDialog;
import com.dorderex.app.OnProceedListener;
import com.dorderex.app.DorderexApp;
import com.dorderex.app.DorderexSdk;
import com.dorderex.app.PermissionChecks;
import com.dorderex.app.PreferenceStore;
import com.dorderex.app.R;
import com.dorderex.app.RulesContextTrigger;
import com.dorderex.app.activity.DorderexActivity_;
import com.dorderex.app.view.BlockingLoadingView;
import com.dorderex.app.view.InterceptActionDownView;
import com.dorderex.app.view.custom.ParallaxViewPager;

import me.relex.circleindicator.CircleIndicator;

/**
 * IntroActivity is a ViewPager based activity that displays the intro.
 */
public class IntroActivity extends AppCompatActivity implements CityListAdapter.OnCityClickListener,
        ConfigurationFragment.ConfigurationListener, OnProceedListener, NoInternetDialog.RetryListener, InterceptActionDownView.TouchListener {
    /**
     * Page positions used by the adapter's switch. They must stay 0 to 3 and agree with count in
     * IntroPagerAdapter.
     */
    final int firstPageIndex = 0;
    final int secondPageIndex = 1;
    final int thirdPageIndex = 2;
    final int lastPageIndex = 3;
    protected CircleIndicator pageIndicator;
    protected ParallaxViewPager viewPager;
    protected FrameLayout container;
    protected BlockingLoadingView loadingView;
    protected TextView nextText;
    protected TextView skipText;
    protected InterceptActionDownView touchInterceptView;
    /**
     * Called from injectViews, so touchInterceptView must already be bound. The overlay stays up
     * until onActionDown hides it.
     */
    protected void updateTouchIntercept() {
        // On 6.0+ set up the touch listener to automatically trigger the location permission
        // dialog
        if (PermissionChecks.isMarshmallowOrLater() &&
                !PermissionChecks.hasFineLocationPermission(this)) {
            touchInterceptView.setTouchListener(this);
            touchInterceptView.setVisible(true);
        } else {
            touchInterceptView.setVisible(false);
            touchInterceptView.setTouchListener(null);
        }
    }
    private IntroPagerAdapter pagerAdapter;
    private static long shortDelayMs = 1000;
    private static long longDelayMs = 30000;
    private long lastActionTime = 0;
    private boolean permissionGranted = false;
    public City city = null;
    private CityConfiguration cityConfiguration = null;


    /**
     * Basic setup of the view pager
     */
    protected void setupPager() {
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // All four pages stay alive, so the cached fragments and their listeners are not recreated
        // while swiping.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        pageIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
                // The last page hides skip and relabels next as finished. Every other page
                // restores both.
                if (position == lastPageIndex) {
                    skipText.setVisibility(View.INVISIBLE);
                    nextText.setText(getResources().getString(R.string.intro_finished));
                    nextText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.VISIBLE);
                    nextText.setText(getResources().getString(R.string.intro_next));
                    nextText.setVisibility(View.VISIBLE);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        // check if we should go straight to a specific page
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("extra_city")) {
                final City extraCity = (City) getIntent().getSerializableExtra(
                        "extra_city");
                if (extraCity != null) {
                    // The jump waits for the pager's first global layout. The listener removes
                    // itself, so it runs only once.
                    viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                @SuppressWarnings("deprecation")
                                public void onGlobalLayout() {
                                    onCityClick(extraCity);
                                    // false jumps without the scroll animation.
                                    viewPager.setCurrentItem(thirdPageIndex, false);
                                    viewPager.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            });
                }
            }
        }

        // if we are supposed to jump to the end wait for initial layout
        if (getIntent().hasExtra("EXTRA_GO_TO_END")) {
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        @SuppressWarnings("deprecation")
                        public void onGlobalLayout() {
                            // Unlike the city jump, this one scrolls with the default animation.
                            viewPager.setCurrentItem(lastPageIndex);
                            viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
    }

    /**
     * Hides the loading indicator and also enables reminder notifications since this is called
     * when the user sees the end of the intro.
     */
    public void hideLoadingAndEnableReminders() {
        loadingView.setVisibility(View.GONE);
        PreferenceStore.putBoolean("pref_reminders_activated", true);
    }

    /**
     * Show the loading view with a specific text set as the loading message
     *
     * @param messageResId the string resource id to display as the message
     */
    public void showLoading(@StringRes int messageResId) {
        loadingView.setLoadingText(messageResId);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Display the dialog with instructions what to do because there is no internet connection
     */
    private void showNoInternetDialog() {
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.listeners.add(this);
        // The dialog is not cancelable, so the back key or an outside touch does not dismiss it.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "no_internet_dialog");
    }

    /**
     * Display a Toast
     *
     * @param msgResId message resource id to display in the Toast
     */
    protected void showToast(@StringRes int msgResId) {
        Toast.makeText(this, msgResId, Toast.LENGTH_LONG).show();
    }





    /**
     * OnClick handler for the next text. Makes sure the view pager does not allow wrapping around.
     */
    @Override
    public final void onProceed() {
        // On the last page, next finishes the intro instead of advancing.
        if (viewPager.getCurrentItem() + 1 == pagerAdapter.getCount()) {
            finishIntro();
        } else if (viewPager.getCurrentItem() - 1 < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            pageIndicator.invalidate();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one passed in onActionDown.
            case 1: {
                // An empty grantResults counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    permissionGranted = true;
                } else {
                    // Permission denied
                    permissionGranted = false;
                }

                // Whether permission was granted or denied, the intro advances one page after 200
                // ms.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        onProceed();
                    }
                }, 200);

            }
            break;
        }
    }

    /**
     * All setup to finish the intro must happen here.
     */
    public final void finishIntro() {
        // persist selected city
        if (city != null) {
            // The configuration is saved only together with a city. A null configuration clears
            // the stored configurations instead.
            PreferenceStore.setCity(city);
            if (cityConfiguration != null) {
                PreferenceStore.saveCityConfiguration(cityConfiguration);
            } else {
                PreferenceStore.clearCityConfigurations();
            }
        }

        // start SDK here. Tracking starts below, once the terms and the privacy policy are
        // accepted, with location permission and no linked account.
        DorderexSdk.peekInstance();
        DorderexSdk.peekInstance().rulesListener = new RulesContextTrigger();

        PreferenceStore.saveFirstStartTime();
        // The pager is moved to the last page even if the intro does not finish below.
        viewPager.setCurrentItem(lastPageIndex);

        // Only when both the terms and the privacy flags are set is the main activity started and
        // this one finished. Otherwise the user stays here with a toast.
        if (PreferenceStore.getBoolean("pref_terms_of_service_key", false)
                && PreferenceStore.getBoolean("PREF_PRIVACY_POLICY_ACCEPTED", false)) {

            // Tell the SDK to track the current user
            if (PermissionChecks.hasFineLocationPermission(this) && !LinkedAccountStore.hasLinkedAccount(this)) {
                DorderexSdk.peekInstance();
                DorderexSdk.startTracking("Intro completed");
            }

            final Intent launchApp = new Intent(this, DorderexActivity_.class);
            // The extra tells the main activity that it was started from the intro.
            launchApp.putExtra("com.dorderex.key.called_from_intro", true);
            startActivity(launchApp);

            finish();
        } else {
            Toast.makeText(this, R.string.tos_privacy_not_accepted, Toast.LENGTH_LONG).show();
        }
    }

    @Override public final void onActionDown() {
        // permissionGranted is set before the request so further touches do not trigger it again
        // before the result arrives. The overlay is hidden either way.
        if(!PermissionChecks.hasFineLocationPermission(this) && !permissionGranted) {
            permissionGranted = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        touchInterceptView.setVisible(false);
    }

    @Override public final void onRetry() {
        finish();
    }

    /**
     * Handles the exception from a request to the REST backend.
     * Will display the no internet dialog if no active network connection is available
     * or no city is configured.
     * Will directly proceed into the app if a connection is available and a city was configured.
     *
     * @param e the exception to handle. Will be sent to the ERROR REPORTER
     */
    public void handleError(Exception e) {
        ErrorReporter.report(e);
        ConnectivityManager cm = (ConnectivityManager) DorderexApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            // When connected but no city is stored, the no-internet dialog is still shown. With a
            // stored city, the error becomes a toast and the intro finishes.
            if (PreferenceStore.getCity() == null) {
                // connected but no city configured
                showNoInternetDialog();
            } else {
                showToast(R.string.rest_error_msg);
                finishIntro();
            }
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public final void onCityClick(City city) {
        this.city = city;
    }

    @Override
    public final void onConfigurationLoaded(CityConfiguration config) {
        this.cityConfiguration = config;
    }

    /**
     * Back presses are ignored. The intro can only be left through finishIntro or onRetry.
     */
    @Override
    public void onBackPressed() {
        // no back. Only way forward.
    }

    /**
     * Caches one fragment per page and gives each one the activity as its listener. count must
     * equal lastPageIndex + 1.
     */
    final class IntroPagerAdapter extends FragmentPagerAdapter {
        int count = 4;
        public IntroBaseFragment welcomePage;
        public CityListFragment secondPage;
        public ConfigurationFragment thirdPage;
        public LocationCheckFragment lastPage;

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case firstPageIndex:
                    if (welcomePage == null) {
                        welcomePage = new IntroHelloFragment();
                        welcomePage.listener = IntroActivity.this;
                    }
                    return welcomePage;
                case secondPageIndex:
                    if (secondPage == null) {
                        secondPage = new IntroCityFragment();
                        secondPage.listener = IntroActivity.this;
                    }
                    return secondPage;
                case thirdPageIndex:
                    if (thirdPage == null) {
                        thirdPage = new IntroGeneralInfoFragment();
                        thirdPage.listener = IntroActivity.this;
                    }
                    return thirdPage;
                case lastPageIndex:
                    if (lastPage == null) {
                        lastPage = new IntroThankYouFragment();
                        lastPage.callback = IntroActivity.this;
                    }
                    return lastPage;
                default:
                    // Positions outside 0 to 3 return welcomePage, which is null until position 0
                    // has been requested.
                    return welcomePage;
            }
        }

        @Override
        public int getCount() {
            return count;
        }
    }
}
