package com.dorderex.app.intro.tab;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderex.app.TabStripView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p/>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout
 * is being used for.
 * <p/>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p/>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Allows complete control over the colors drawn in the tab layout. Set with
	 * {@link #setCustomTabColorizer(TabColorizer)}.
	 */
	public interface TabColorizer {

		/**
		 * @return return the color of the indicator used when {@code position} is
		 *         selected.
		 */
		int getIndicatorColor(int position);
	}

	/**
	 * Pixels kept free to the left of the selected tab when the strip scrolls, so the previous tab
	 * stays partly visible.
	 */
	private int tabScrollOffset;

	private int tabTextColor;

	private int activeTabTextColor;

	private boolean hasTabTextColor;

	private boolean hasActiveTabTextColor;

	private boolean distributeEvenly;

	private final TabStripView tabStrip;

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener pageChangeListener;

	private int customTabLayoutRes;

	private int customTabTextViewId;

	private SparseArray<String> contentDescriptions = new SparseArray<String>();

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);

		// 24dp converted to pixels and truncated. For example, a density of 2.0 gives 48px and 1.5
		// gives 36px.
		tabScrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

		tabStrip = new TabStripView(context);
		// The strip is the only child of this scroll view. With fill-viewport set, it stretches to
		// the full width even when the tabs are narrower.
		addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Set the custom {@link TabColorizer} to be used.
	 * <p/>
	 * If you only require simple custmisation then you can use
	 * {@link #setSelectedIndicatorColors(int...)} to achieve
	 * similar effects.
	 */
	public void setCustomTabColorizer(TabColorizer tabColorizer) {
		tabStrip.customColorizer = tabColorizer;
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	/**
	 * Sets the colors to be used for indicating the selected tab. These colors are
	 * treated as a circular array. Providing one color will mean that all tabs are
	 * indicated with the same color.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		// This setter and setCustomTabColorizer replace each other. This one clears any colorizer
		// set there.
		tabStrip.customColorizer = null;
		tabStrip.defaultColorizer.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * Set the {@link android.support.v4.view.ViewPager.OnPageChangeListener}. When using
	 * {@link SlidingTabLayout} you are required to set any
	 * {@link android.support.v4.view.ViewPager.OnPageChangeListener} through this method. This is
	 * so that the
	 * layout can update it's scroll position correctly.
	 * 
	 * @see ViewPager#setOnPageChangeListener(android.support.v4.view.ViewPager.OnPageChangeListener)
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Only this listener receives the pager callbacks. setViewPager replaces the pager's own
		// listener with InternalPageListener, which forwards every callback here.
		pageChangeListener = listener;
	}

	/**
	 * Set the custom layout to be inflated for the tab views.
	 * 
	 * @param layoutRes Layout id.
	 * @param textViewId id of the {@link TextView} in the inflated view.
	 */
	public void setCustomTabView(int layoutRes, int textViewId) {
		// A layoutRes of 0 means the default TextView tabs are built instead.
		customTabLayoutRes = layoutRes;
		customTabTextViewId = textViewId;
	}

	/**
	 * Sets the associated view pager. Note that the assumption here is that the pager content
	 * (number of tabs and tab titles) does not change after this call has been made.
	 */
	public void setViewPager(ViewPager viewPager) {
		// Old tabs are removed first, so calling this again does not duplicate them. A null pager
		// leaves the strip empty.
		tabStrip.removeAllViews();

		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalPageListener());
			populateTabStrip();

		}
	}

	public void setTabTextColor(int tabTextColor) {
		this.tabTextColor = tabTextColor;
		hasTabTextColor = true;
	}

	public void setActiveTabTextColor(int activeTabTextColor) {
		this.activeTabTextColor = activeTabTextColor;
		hasActiveTabTextColor = true;
	}

	/**
	 * Sets the content description for the tab at the given position.
	 * Must be called before {@link #setViewPager(ViewPager)}.
	 */
	public void setContentDescription(int index, String contentDescription) {
		// Descriptions are read only while tabs are built. An index with no entry keeps the view's
		// default description.
		contentDescriptions.put(index, contentDescription);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null)
			scrollToTab(viewPager.getCurrentItem(), 0);
	}

	/**
	 * Scrolls so the tab at tabIndex sits tabScrollOffset pixels from the left edge, shifted by
	 * positionOffset. For example, a tab whose left is 300 with an offset of 0 and a
	 * tabScrollOffset of 48 scrolls to 252. An index outside the strip does nothing.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		View selectedChild = tabStrip.getChildAt(tabIndex);
		if (selectedChild != null) {
			int targetScrollX = selectedChild.getLeft() + positionOffset;

			// The first tab at rest stays flush with the left edge, with no margin.
			if (tabIndex > 0 || positionOffset > 0) {
				// If we're not at the first child and are mid-scroll, make sure we obey the offset
				targetScrollX -= tabScrollOffset;
			}

			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Builds one tab per adapter page in page order, so a child's index equals its page index. The
	 * scroll and click handlers rely on this. The pager must already have an adapter.
	 */
	private void populateTabStrip() {
		final PagerAdapter adapter = viewPager.getAdapter();
		// One listener is shared by every tab. It finds the page by the clicked view's identity.
		final OnClickListener tabClickListener = new TabClickListener();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView = null;
			TextView tabTitleView = null;
			// Inflated with attachToRoot false, so the view is added only once, at the end of the
			// loop.
			if (customTabLayoutRes != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(customTabLayoutRes, tabStrip,
					false);
				tabTitleView = tabView.findViewById(customTabTextViewId);
			}

			if (tabView == null) {
				tabView = createDefaultTabView(getContext());
				// The first default tab starts out with the active text color
				if (i == 0 && hasActiveTabTextColor) {
					((TextView) tabView).setTextColor(activeTabTextColor);
				}
			}

			// For a custom layout, the root itself can serve as the title view.
			if (tabTitleView == null && TextView.class.isInstance(tabView)) {
				tabTitleView = (TextView) tabView;
			}

			// A width of 0 with weight 1 splits the strip's width equally among the tabs. The cast
			// assumes LinearLayout layout params.
			if (distributeEvenly) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
				lp.width = 0;
				lp.weight = 1;
			}

			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);
			String desc = contentDescriptions.get(i, null);
			if (desc != null) {
				tabView.setContentDescription(desc);
			}

			tabStrip.addView(tabView);
			// Only the pager's current page starts out selected.
			if (i == viewPager.getCurrentItem()) {
				tabView.setSelected(true);
			}
		}
	}

	/**
	 * The default tab is a centered, bold, all-caps TextView at 12sp with 16dp padding. For
	 * example, at density 3 the padding is 48px. It uses the theme's selectableItemBackground for
	 * touch feedback.
	 */
	private TextView createDefaultTabView(Context context) {
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));

		if (hasTabTextColor) {
			textView.setTextColor(tabTextColor);
		}

		TypedValue outValue = new TypedValue();
		getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,
			true);
		textView.setBackgroundResource(outValue.resourceId);

		textView.setAllCaps(true);

		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/**
	 * Keeps the indicator and the scroll position in step with the pager, and forwards each
	 * callback to pageChangeListener afterwards.
	 */
	private class InternalPageListener implements ViewPager.OnPageChangeListener {

		/**
		 * Holds the last scroll state, so onPageSelected can tell whether a drag or settle is in
		 * progress.
		 */
		private int scrollState;

		@Override
		public final void onPageScrolled(int position,
												final float positionOffset,
												final int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
				return;
			}

			tabStrip.setScrollPosition(position, positionOffset);

			View selectedTabView = tabStrip.getChildAt(position);
			// Scroll shift as a fraction of the tab's width. For example, an offset of 0.5 on a
			// 200px tab gives 100px, so the strip follows the swipe.
			int extraOffset = (selectedTabView != null)
				? (int) (positionOffset * selectedTabView.getWidth())
				: 0;
			scrollToTab(position, extraOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public final void onPageScrollStateChanged(final int state) {
			scrollState = state;

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public final void onPageSelected(final int position) {
			// While the pager is dragging or settling, onPageScrolled moves the indicator. It is
			// placed here only in the idle state.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setScrollPosition(position, 0f);
				scrollToTab(position, 0);
			}
			int tabCount = tabStrip.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				tabStrip.getChildAt(i).setSelected(position == i);

				View tab = tabStrip.getChildAt(i);
				// The selected tab gets the active text color and every other tab gets
				// tabTextColor. Colors that were never set, and tabs that are not text views, are
				// left as they are.
				if (position == i && tab != null && hasActiveTabTextColor && TextView.class.isInstance(tab)) {
					((TextView) tab).setTextColor(activeTabTextColor);
				} else if (hasTabTextColor && TextView.class.isInstance(tab)) {
					((TextView) tab).setTextColor(tabTextColor);
				}
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

	/**
	 * A click on a view that is not a tab in the strip does nothing.
	 */
	private class TabClickListener implements OnClickListener {

		@Override
		public final void onClick(View v) {
			int tabCount = tabStrip.getChildCount();
			for (int i = 0; i < tabCount; i++) {
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}
}
