/*
 * DrawerIcon is a round toggle button. It inflates drawer_icon, reads fills, icons, tints and
 * stroke colour from the DrawerIcon styled attributes, and swaps icon and tint whenever
 * setActivated changes its own activated flag. Taps on the icon image, or on an associated
 * TextView, request the opposite state. The new state is applied only while both changeable and
 * enabled are true, but it is reported to any OnStateChangeListener even when not applied. onDraw
 * paints a pill background and border at the right edge, whose width steps toward or away from the
 * full view width each frame, depending on the expanding flag set by showDeactivateButton and
 * hideDeactivateButton.
 */
package com.dorderex.app.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorderex.app.DimensionUtils;
import com.dorderex.app.R;

public class DrawerIcon extends RelativeLayout
{
	private static final String TAG = "DrawerIcon";
	private Paint borderPaint = new Paint();
	private Paint activeStrokePaint = new Paint();
	private Paint activePaint = new Paint();
	private Paint inactivePaint = new Paint();
	private int strokeWidth;
	private int borderWidth;
	private ImageView iconImage;
	private ImageView deactivateImage;
	private OnStateChangeListener stateListener;
	private final int activeIconRes;
	private final int inactiveIconRes;
	private final int activeTint;
	private final int inactiveTint;

	public boolean enabled = true;
	private boolean changeable = true;
	private TextView associatedTextView = null;

	public void setChangeable(boolean state)
	{
		changeable = state;
	}

	public DrawerIcon(final Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Inflate the XML
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.drawer_icon, this);
		RelativeLayout.LayoutParams paramViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		setLayoutParams(paramViewLayout);

		// Dimensions are rounded to the nearest pixel by adding 0.5 before truncating, so 2.6 px
		// becomes 3 and 2.4 px becomes 2.
		strokeWidth = (int) (getResources().getDimension(
				R.dimen.drawer_icon_stoke_width)
				+ 0.5f);
		borderWidth = (int) (getResources().getDimension(
				R.dimen.drawer_icon_stoke_border_width)
				+ 0.5f);

		iconImage = findViewById(R.id.drawer_image_icon);
		deactivateImage = findViewById(R.id.drawer_image_deactivate);

		activeStrokePaint.setStyle(Paint.Style.STROKE);
		activeStrokePaint.setStrokeWidth(strokeWidth);
		activeStrokePaint.setAntiAlias(true);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(getResources().getColor(R.color.drawer_icon_border));
		borderPaint.setAntiAlias(true);

		// Load attributes
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.DrawerIcon, 0, 0);
		// The final icon and tint fields are assigned only inside this try, and the finally block
		// recycles the TypedArray whether or not reading succeeds.
		try
		{
			activePaint.setStyle(Paint.Style.FILL);
			activePaint.setColor(a.getColor(R.styleable.DrawerIcon_di_active_fill,
					getResources().getColor(R.color.primary)));

			inactivePaint.setStyle(Paint.Style.FILL);
			inactivePaint.setColor(a.getColor(R.styleable.DrawerIcon_di_inactive_fill, Color.WHITE));

			// Both icons default to the same drawable, so without the icon attributes only the
			// fill and tint tell the states apart.
			inactiveIconRes = a.getResourceId(R.styleable.DrawerIcon_di_inactive_icon,
					R.drawable.ic_last_walking_marker);
			activeIconRes = a.getResourceId(R.styleable.DrawerIcon_di_active_icon,
					R.drawable.ic_last_walking_marker);

			// The transparent default tint, applied with SRC_ATOP, leaves the icon's pixels
			// unchanged.
			activeTint = a.getColor(R.styleable.DrawerIcon_di_active_tint, Color.TRANSPARENT);

			inactiveTint = a.getColor(R.styleable.DrawerIcon_di_inactive_tint, Color.TRANSPARENT);

			activeStrokePaint.setColor(a.getColor(R.styleable.DrawerIcon_di_stroke_color, Color.BLUE));

		}
		finally
		{
			a.recycle();
		}

		// Set activation click listener
		iconImage.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View view)
			{
				view.startAnimation(AnimationUtils.loadAnimation(context,
						R.anim.image_button_click));
				// The requested state is computed before any change, so the listener hears what
				// the tap asked for even when changeable or enabled blocks it.
				final boolean requested = !DrawerIcon.this.isActivated();

				if (changeable && enabled)
				{
					setActivated(requested);
				}
				if (stateListener != null)
				{
					stateListener.onStateChanged(requested);
				}
			}
		});

		// Refresh the icon
		setActivated(isActivated());
		
		// Needed because a ViewGroup skips onDraw by default; without this line the round
		// background would never be painted.
		setWillNotDraw(false);
	}

	/**
	 * Sets the TextView associated with this button. This can be used to
	 * trigger the activation of this button
	 */
	public void setAssociatedTextView(final TextView v)
	{
		associatedTextView = v;

		// Replaces any click listener already on the TextView. The handler reads the activated
		// field directly, which is the same value isActivated returns.
		associatedTextView.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View view)
			{
				final boolean requested = !activated;
				if (changeable && enabled)
				{
					setActivated(requested);
				}
				if (stateListener != null)
				{
					stateListener.onStateChanged(requested);
				}
			}
		});
	}

	@Override
	public void setActivated(final boolean state)
	{
		// The state is stored only in this class's activated field, declared further down, and
		// View's own setActivated is not called, so isActivated and onDraw read this field alone.
		activated = state;

		if (activated)
		{
			iconImage.setImageResource(activeIconRes);
			iconImage.setColorFilter(activeTint, PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			iconImage.setImageResource(inactiveIconRes);
			iconImage.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_ATOP);
		}

		invalidate();
	}

	@Override
	public boolean isActivated()
	{
		return activated;
	}

	/**
	 * A click on the icon as a whole is a click on its image, which holds the click listener.
	 */
	@Override
	public boolean performClick()
	{
		// Returns whatever the image's performClick returns, which is true when its click listener
		// ran.
		return iconImage.performClick();
	}

	/**
	 * Sets a OnStateChangeListener. Calling this functions will also unset the
	 * old listener
	 */
	public void setDrawerIconOnClickListener(final OnStateChangeListener l)
	{
		stateListener = l;
		// Clearing the listener also removes the TextView's click handler, so the text stops
		// toggling the icon; setting a non-null listener later does not restore that handler.
		if ((l == null) && (associatedTextView != null))
		{
			associatedTextView.setOnClickListener(null);
		}
	}

	/**
	 * Sets the activated fill color
	 */
	public void setColorActivated(final int colorRes)
	{
		// Takes a colour resource id, not a colour value, and resolves it when called.
		activePaint.setColor(getResources().getColor(colorRes));
	}

	/**
	 * Sets the deactivated color
	 */
	public void setColorDeactivated(final int colorRes)
	{
		inactivePaint.setColor(getResources().getColor(colorRes));
	}

	/**
	 * animationOffset is the extra width, in pixels, by which the pill extends left of the circle;
	 * expanding decides whether onDraw grows or shrinks it.
	 */
	boolean activated = false;
	int animationOffset = 0;
	boolean expanding = false;

	/**
	 * Overridden draw function to create a round background and a small,
	 * customizable border
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int width = this.getMeasuredWidth();
		final int height = this.getMeasuredHeight();
		final int diameter = height < width ? height : width;
		final int radius = diameter / 2;
		
		// Growing adds one and doubles, giving 0, 2, 6, 14, 30, 62; shrinking reverses this with
		// integer division, giving 62, 30, 14, 6, 2, 0.
		if (expanding && (2 * radius + animationOffset < width)) {
			animationOffset = (animationOffset + 1) * 2;
		}
		else if (!expanding && (animationOffset > 0)){
			animationOffset = (animationOffset - 1) / 2;
		}
		
		// Clamps the pill to the view: with width 200 and radius 40, an offset of 150 is cut to
		// 120. Once the pill is back at zero while collapsing, the left padding added by
		// showDeactivateButton is removed.
		if ((2 * radius + animationOffset) > width) {
			animationOffset = width - (2 * radius);
		}
		else if (animationOffset <= 0 && !expanding) {
			animationOffset = 0;
			iconImage.setPadding(0, iconImage.getPaddingTop(), iconImage.getPaddingRight(), iconImage.getPaddingBottom());
		}

		// Insets the pill 2 px on each side. For example, width 200, radius 40 and offset 0 give
		// left 122, top 2, right 198 and bottom 78, with corner radius 38 making the ends round.
		RectF rect = new RectF(width + 2 - (2 * radius + animationOffset), 2,
				width - 2, 2 * radius - 2);
		
		if (isActivated()) {
			canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2,
					activePaint);
		}
		else {
			canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2,
					inactivePaint);
		}
		
		// The border is drawn over the fill, so it stays visible in both states.
		canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2,
                borderPaint);

		// Invalidating from onDraw schedules the next frame at once, which is what steps
		// animationOffset; this continues for as long as the view is drawn.
		invalidate();
	}

	public interface OnStateChangeListener
	{
		public void onStateChanged(final boolean activated);
	}
	
	public final void showDeactivateButton(final OnStateChangeListener listener) {
		expanding = true;
		// Adds 20 dp of left padding to the icon, which onDraw removes once the pill has shrunk
		// back to zero.
		iconImage.setPadding(DimensionUtils.dpToPx(
                getContext(), 20), iconImage.getPaddingTop(), iconImage.getPaddingRight(), iconImage.getPaddingBottom());
		deactivateImage.setVisibility(VISIBLE);
		deactivateImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Always reports false to the listener passed in here, not to the one set by
				// setDrawerIconOnClickListener, and changes no state itself.
				listener.onStateChanged(false);
			}
		});
	}
	
	public final void hideDeactivateButton() {
		expanding = false;
		// Resets only the image, leaving the tint set by setActivated; onDraw then shrinks the
		// pill over the following frames.
		if (isActivated()) {
			iconImage.setImageResource(activeIconRes);
		}
		else {
			iconImage.setImageResource(inactiveIconRes);
		}
		deactivateImage.setVisibility(GONE);
	}
}
