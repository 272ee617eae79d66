/*
 * Gives intro pages guarded access to their host. Each helper first checks that the activity is an
 * IntroActivity, so a page that is detached or hosted elsewhere gets no loading indicator and no
 * city.
 */
package com.dorderex.app;

import com.dorderex.api.models.City;
import com.dorderex.app.intro.IntroActivity;

/**
 * Base for intro pages. When the host is not IntroActivity, the helpers do nothing and
 * getSelectedCity returns null.
 */
public class IntroBaseFragment extends MenuVisibilityFragment
{
    public OnProceedListener listener;

    /**
     * Final and empty, so no intro page can react to its menu becoming visible.
     */
    @Override
    public final void onMenuVisible()
    {
    }


    protected final void showLoading(final int messageId)
    {
        if (getActivity() instanceof IntroActivity)
        {
            ((IntroActivity) getActivity()).showLoading(messageId);
        }
    }


    protected final void hideLoading()
    {
        if (getActivity() instanceof IntroActivity)
        {
            ((IntroActivity) getActivity()).hideLoadingAndEnableReminders();
        }
    }


    protected final City getSelectedCity()
    {
        if (getActivity() instanceof IntroActivity)
        {
            return ((IntroActivity) getActivity()).city;
        }
        return null;
    }

}
