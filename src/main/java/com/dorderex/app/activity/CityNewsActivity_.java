/*
 * Wires CityNewsActivity to its layout and threads. onCreate installs this activity's ViewInjector
 * and starts loadNews, then restores the previous injector and sets the layout; each
 * setContentView variant fills the view fields through injectViews. Methods that touch views hand
 * their base call to UiThreadRunner. fetchNews runs the base network call inside a BackgroundTasks
 * task. Its callback, which merges news and calls displayNews, therefore runs on that task's
 * thread and reaches the views only through these overrides.
 */
package com.dorderex.app.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorderex.api.models.City;
import com.dorderex.api.models.CityNews;
import com.dorderex.app.BackgroundTasks;
import com.dorderex.app.ErrorReporter;
import com.dorderex.app.InjectionTarget;
import com.dorderex.app.R;
import com.dorderex.app.UiThreadRunner;
import com.dorderex.app.ViewFinder;
import com.dorderex.app.ViewInjector;

import java.util.List;

public final class CityNewsActivity_
  extends CityNewsActivity
  implements ViewFinder, InjectionTarget
{

  private final ViewInjector injector = new ViewInjector();

  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    // The previous injector is saved so it can be put back once super.onCreate returns.
    final ViewInjector previousInjector = ViewInjector.replaceCurrent(this.injector);
    ViewInjector.setTarget(this);
    // The base loadNews uses the view fields, so it depends on UiThreadRunner running it after
    // setContentView below has injected them.
    this.loadNews();
    super.onCreate(savedInstanceState);
    ViewInjector.replaceCurrent(previousInjector);
    this.setContentView(R.layout.activity_city_news);
  }

  @Override
  public final <T extends View > T findView(final int id) {
    // Unchecked cast: the view's real type must match the field it is assigned to, or a
    // ClassCastException is thrown at the assignment.
    return ((T) this.findViewById(id));
  }

  @Override
  public final void setContentView(final int layoutResId) {
    super.setContentView(layoutResId);
    // Views are injected after every content change, so the fields point at the current layout.
    this.injector.injectViews(this);
  }

  @Override
  public final void setContentView(final View view, final ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    this.injector.injectViews(this);
  }

  @Override
  public final void setContentView(final View view) {
    super.setContentView(view);
    this.injector.injectViews(this);
  }

  @Override
  public final void injectViews(final ViewFinder finder) {
    this.rootView = finder.findView(R.id.city_news_root);
    this.newsList = finder.findView(R.id.rv_news);
    this.emptyView = finder.findView(android.R.id.empty);
    this.loadingView = finder.findView(R.id.loading);
    this.toolbar = finder.findView(R.id.toolbar);
    this.container = finder.findView(R.id.city_news_container);
    this.noInternetView = finder.findView(R.id.city_news_overlay_no_internet);
    // Setup failures here are reported and logged instead of ending onCreate; the view lookups
    // above sit outside this try.
    try {
      this.setSupportActionBar(this.toolbar);
      this.getSupportActionBar().show();
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.newsList.setHasFixedSize(true);
      // Logs a view_news analytics event each time views are injected.
      FirebaseAnalytics.getInstance(this).logEvent("view_news", null);
    } catch (Exception e) {
      ErrorReporter.report(e);
      Log.e("CityNewsActivity", "Error initializing city news activity", e);
    }
  }

  @Override
  protected final void loadNews() {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.loadNews();
      }
    }
    );
  }

  @Override
  protected final void showNoInternet() {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.showNoInternet();
      }
    }
    );
  }

  @Override
  protected final void showLoading() {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.showLoading();
      }
    }
    );
  }

  @Override
  protected final void hideLoading() {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.hideLoading();
      }
    }
    );
  }

  @Override
  protected final void displayNews(final List<CityNews> news) {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.displayNews(news);
      }
    }
    );
  }

  @Override
  public final void showMessage(final int message) {
    UiThreadRunner.post("", new Runnable(){
      @Override
      public void run() {
        CityNewsActivity_.super.showMessage(message);
      }
    }
    );
  }

  @Override
  protected final void fetchNews(final City city, final CityNewsActivity.NewsCallback callback) {
    BackgroundTasks.execute(new BackgroundTasks.BackgroundTask("", "") {


      @Override
      public void execute() {
        try {
          CityNewsActivity_.super.fetchNews(city, callback);
        } catch (Throwable exception) {
          // The base fetchNews already catches Exception. Only what escapes it, such as an Error,
          // reaches the current thread's default uncaught handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
        }
      }

    }
    );
  }

}
