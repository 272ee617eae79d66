/*
 * FreeParkingSpotProgressBar_ completes FreeParkingSpotProgressBar. Each constructor registers the
 * view with its own ViewInjector, onFinishInflate inflates view_free_parking_progress_bar once and
 * notifies that injector, and bindViews fills progressText and probabilityBar. setSpot and hide
 * hand their superclass call to UiThreadRunner.runTask inside a Runnable rather than calling it in
 * place.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

public final class FreeParkingSpotProgressBar_
  extends FreeParkingSpotProgressBar
  implements ViewFinder, InjectionTarget
{
  private boolean viewInflated = false;
  private final ViewInjector viewChangedNotifier = new ViewInjector();
  
  public FreeParkingSpotProgressBar_(Context context)
  {
    super(context);
    setUpNotifier();
  }
  
  public FreeParkingSpotProgressBar_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setUpNotifier();
  }
  
  public FreeParkingSpotProgressBar_(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setUpNotifier();
  }

  @Override
  public final void onFinishInflate()
  {
    if (!viewInflated)
    {
      viewInflated = true;
      // Inflation comes before the notification, so tv_progress_text and pb_probability can be
      // found by id afterwards.
      inflate(getContext(), R.layout.view_free_parking_progress_bar, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
  
  private void setUpNotifier()
  {
  // Installs this view's notifier only for the registerListener call, then restores the previous
  // one.
  ViewInjector previousNotifier = ViewInjector.replaceNotifier(viewChangedNotifier);
  ViewInjector.registerListener(this);
  ViewInjector.replaceNotifier(previousNotifier);
  }
  
  @Override
  public final <T extends View> T getViewById(int id)
  {
    return findViewById(id);
  }
  
  @Override
  public final void bindViews(ViewFinder viewFinder)
  {
  // These are the two fields the parent's setSpot uses; each stays null if its id is missing from
  // the inflated layout.
  progressText = viewFinder.getViewById(R.id.tv_progress_text);
  probabilityBar = viewFinder.getViewById(R.id.pb_probability);
  }

  @Override
  public final void setSpot(final RealTimeSpot spot)
  {
    // spot is final so the Runnable can capture it; a null spot is passed on as is, and the parent
    // then hides the bar.
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        FreeParkingSpotProgressBar_.super.setSpot(spot);
      }
    });
  }

  @Override
  public final void hide() {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run() {
        FreeParkingSpotProgressBar_.super.hide();
      }
    });
  }
}
