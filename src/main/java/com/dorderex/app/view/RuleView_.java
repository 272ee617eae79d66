/*
 * RuleView_ extends RuleView to inflate the rules layout, bind its child views and hand most
 * overridden calls to a runner instead of calling the superclass in place. Each constructor
 * registers the view with its own ViewInjector. onFinishInflate inflates view_context_rules once
 * and notifies that injector. bindViews looks up the header, pager, indicator, button and text
 * views, then wires the navigate and header taps. Display methods wrap their superclass call in a
 * Runnable for UiThreadRunner.runTask. showRules and toggleRules run theirs inside a
 * BackgroundTasks task and pass any Throwable to the default uncaught exception handler.
 */
package com.dorderex.app.view;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.dorderex.api.models.PointCoordinate;
import com.dorderex.api.models.RealTimeSpot;
import com.dorderex.api.models.RulesContext;
import com.dorderex.app.BackgroundTasks;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.LocationProvider;
import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;
import com.dorderex.app.activity.viewmodel.VMParkingInformation;

import java.util.Date;

public final class RuleView_
  extends RuleView
  implements ViewFinder, InjectionTarget
{
  /**
   * Guards onFinishInflate so the layout is inflated into this view at most once, even if the
   * callback fires again.
   */
  private boolean viewInflated = false;
  /**
   * Per-instance notifier: setUpNotifier registers this view with it, and onFinishInflate fires it
   * after inflating.
   */
  private final ViewInjector viewChangedNotifier = new ViewInjector();
  
  public RuleView_(Context context)
  {
    super(context);
    // Every constructor registers the view, so the notifier onFinishInflate fires later is set up
    // whichever constructor is used.
    setUpNotifier();
  }
  
  public RuleView_(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setUpNotifier();
  }
  
  public RuleView_(Context context, AttributeSet attrs, int defStyle)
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
      // Inflates with this view as parent, so the child views exist before the notifier is told
      // the view changed.
      inflate(getContext(), R.layout.view_context_rules, this);
      viewChangedNotifier.notifyViewChanged(this);
    }
    super.onFinishInflate();
  }
  
  private void setUpNotifier()
  {
    // The static notifier is swapped for this view's own only around registerListener and then the
    // previous one is restored, so the swap is confined to this one registration.
    ViewInjector previousNotifier = ViewInjector.replaceNotifier(viewChangedNotifier);
    ViewInjector.registerListener(this);
    ViewInjector.replaceNotifier(previousNotifier);
  }
  
  @Override
  public final <T extends View> T getViewById(int id)
  {
    // Lets this view serve as the ViewFinder handed to bindViews; findViewById searches this view
    // and its inflated children and yields null for an id that is not present.
    return findViewById(id);
  }
  
  @Override
  public final void bindViews(ViewFinder viewFinder)
  {
    // Assigns fields inherited from RuleView; any lookup yields null if its id is missing from the
    // inflated layout.
    panelView = viewFinder.getViewById(R.id.ll_header);
    spotProgressBar = viewFinder.getViewById(R.id.progress_bar);
    distanceText = viewFinder.getViewById(R.id.tv_distance_to_user);
    walkingTimeText = viewFinder.getViewById(R.id.tv_distance_time);
    addressText = viewFinder.getViewById(R.id.tv_address);
    viewPager = viewFinder.getViewById(R.id.rule_pager);
    pageIndicator = viewFinder.getViewById(R.id.indicator_default);
    previousButton = viewFinder.getViewById(R.id.rule_slide_left_indicator);
    nextButton = viewFinder.getViewById(R.id.rule_slide_right_indicator);
    View navigateView = viewFinder.getViewById(R.id.iv_navigate);
    if (navigateView != null) {
      navigateView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          RuleView ruleView = RuleView_.this;
          RulesContext rulesContext = ruleView.getRulesContext();
          // A missing rules context, context, destination or last known location ends the tap
          // silently, with no intent started.
          if (rulesContext != null) {
            Context context = ruleView.getContext();
            if (context != null) {
              PointCoordinate destination = rulesContext.getLocation();
              if (destination != null) {
                Location userLocation = LocationProvider.getLastLocation();
                // Worked example: a user at 52.5, 13.4 and a destination at 52.52, 13.41 give
                // saddr=52.5,13.4 and daddr=52.52,13.41, with each double joined in its default
                // string form.
                if (userLocation != null) {
                  // Open directions from the user's position to the rules location
                  context.startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("http://maps.google.com/maps?saddr=" + userLocation.getLatitude()
                      + "," + userLocation.getLongitude() + "&daddr=" + destination.getLatLng().latitude
                      + "," + destination.getLatLng().longitude)));
                }
              }
            }
          }
        }
      });
    }
    if (panelView != null) {
      panelView.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          RuleView ruleView = RuleView_.this;
          // Toggles on each tap: a collapsed panel expands, and any other state collapses. Both
          // calls go through this class's runner-wrapped overrides.
          if (ruleView.isCollapsed()) {
            ruleView.expand();
            return;
          }
          ruleView.collapse();
        }
      });
    }
    // Skipped in the layout editor preview, where isInEditMode is true. At runtime, collapse and
    // expand are both handed to UiThreadRunner and are submitted in that order, around setting
    // this view as its own interact listener and giving the pager its intercept listener.
    if (!isInEditMode())
    {
      collapse();
      setOnInteractListener(this);
      viewPager.setOnInterceptTouchListener(new DisallowInterceptListener(this));
      expand();
    }
  }
  
  @Override
  protected final void showRadar(final int radius, final LatLng location)
  {
    // Pattern shared by the display methods below: the parameters are final so the anonymous
    // Runnable can capture them, and the superclass method is called from inside the Runnable, not
    // from this method's own body.
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.showRadar(radius, location);
      }
    });
  }
  
  @Override
  protected final void stopRadar()
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.stopRadar();
      }
    });
  }
  
  @Override
  protected final void handleError(final Exception error)
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        // The exception is captured as a final parameter, so the superclass sees the same instance
        // when the Runnable runs.
        RuleView_.super.handleError(error);
      }
    });
  }
  
  @Override
  public final void clear()
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.clear();
      }
    });
  }
  
  @Override
  public final void showRulesContext(final RulesContext rulesContext)
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.showRulesContext(rulesContext);
      }
    });
  }
  
  @Override
  protected final void animateCameraTo(final LatLng location)
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.animateCameraTo(location);
      }
    });
  }
  
  @Override
  protected final void setMapPaddingBottom(final int paddingBottom)
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.setMapPaddingBottom(paddingBottom);
      }
    });
  }

  @Override
  public final void updateLayout()
  {
    UiThreadRunner.runTask("", new Runnable()
    {
      public final void run()
      {
        RuleView_.super.updateLayout();
      }
    });
  }

  @Override
  protected final void showMessage(final int stringId)
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.showMessage(stringId);
      }
    });
  }

  @Override
  public final void collapse()
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.collapse();
      }
    });
  }

  @Override
  public final void expand()
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.expand();
      }
    });
  }

  @Override
  public final void hidePanel()
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.hidePanel();
      }
    });
  }

  @Override
  public final void onClose()
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.onClose();
      }
    });
  }

  @Override
  public final void onOpen()
  {
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.onOpen();
      }
    });
  }

  @Override
  public final void onPageSelected(final int position)
  {
    // The selected page index is captured before hand-off, so the superclass receives the position
    // that was passed in.
    UiThreadRunner.runTask("", new Runnable() {
      public final void run()
      {
        RuleView_.super.onPageSelected(position);
      }
    });
  }

  @Override
  public final void showRules(final LatLng location, final int radius, final VMParkingInformation.SpotType spotType, final RealTimeSpot spot, final RuleView.RuleViewListener listener)
  {
    // The superclass call runs inside a BackgroundTasks task, and every Throwable it raises is
    // caught so it does not escape the task.
    BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "")
    {
      public final void execute()
      {
        try
        {
          RuleView_.super.showRules(location, radius, spotType, spot, listener);
          return;
        }
        catch (Throwable throwable)
        {
          // The error is handed to the default uncaught exception handler together with the
          // current thread, the same route it would take if it had gone uncaught.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
          return;
        }
      }
    });
  }

  /**
   * Same as the showRules above, with the extra date passed through.
   */
  @Override
  public final void showRules(final LatLng location, final int radius, final VMParkingInformation.SpotType spotType, final RealTimeSpot spot, final RuleView.RuleViewListener listener, final Date date)
  {
    BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "")
    {
      public final void execute()
      {
        try
        {
          RuleView_.super.showRules(location, radius, spotType, spot, listener, date);
          return;
        }
        catch (Throwable throwable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
          return;
        }
      }
    });
  }

  /**
   * Loads in the background, with the same error routing as showRules.
   */
  @Override
  public final void toggleRules()
  {
    BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {
      public final void execute()
      {
        try
        {
          RuleView_.super.toggleRules();
          return;
        }
        catch (Throwable throwable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
          return;
        }
      }
    });
  }
}
