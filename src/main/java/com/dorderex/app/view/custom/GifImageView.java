package com.dorderex.app.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF through Movie at the GIF's own size. It stops on the last frame once playback passes
 * 1500 ms.
 */
public class GifImageView extends View {

	private InputStream inputStream;
	private Movie movie;
	private int movieWidth, movieHeight;
	private long startTime;

	/**
	 * Position for which to freeze the gif. -1 for frame animation
	 */
	int frozenTime = -1;

	private Context context;

	public GifImageView(Context context) {
		super(context);
		this.context = context;
	}

	public GifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// Only the attribute at position 1 is checked. Its value is "@" followed by the numeric
		// resource id.
		String backgroundAttr = attrs.getAttributeName(1);

		if (backgroundAttr.equals("background")) {
			int id = Integer.parseInt(attrs.getAttributeValue(1).substring(1));
			setGifImageResource(id);
		}
	}

	private void decodeMovie() {
		this.setFocusable(true);
		movie = Movie.decodeStream(inputStream);
		// The movie holds the decoded data, so the stream is no longer needed.
		try {
			inputStream.close();
		} catch (IOException e) {
		}
		// Data the decoder cannot read gives no movie, and the view stays 0x0.
		movieWidth = movie != null ? movie.width() : 0;
		movieHeight = movie != null ? movie.height() : 0;
		// Asks for a new layout so onMeasure uses the new movie size.
		requestLayout();
	}

	/**
	 * Measure specs are ignored. The view is 0x0 until a movie is decoded.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Just scale the gif to it's native size
		this.setMeasuredDimension(movieWidth, movieHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		long curTime = SystemClock.uptimeMillis();

		// 0 means not started, so timing begins at the first draw.
		if (startTime == 0) {
			// Start of the animation
			startTime = curTime;
		}

		if (movie != null) {

			int duration = movie.duration();

			// A duration of 0 would make the modulo below divide by zero.
			if (duration == 0) {
				duration = 1000;
			}

			// Calculate the position for the current frame
			int relTime = (int) ((curTime - startTime) % duration);

			// Freeze the gif at its end once the position passes 1500 ms
			if (relTime > 1500) {
				// Once set, the frame stays frozen. A GIF of 1500 ms or shorter never freezes. A
				// 2000 ms GIF freezes after 1.5 s at 2000.
				frozenTime = duration;
			}

			// -1 means keep playing.
			if (frozenTime != -1) {
				relTime = frozenTime;
			}

			movie.setTime(relTime);

			movie.draw(canvas, 0, 0);
			// Redraws continuously to advance the animation.
			this.invalidate();
		}

	}

	/**
	 * Set background gif image from drawable resource
	 */
	public void setGifImageResource(int id) {
		inputStream = context.getResources().openRawResource(id);
		decodeMovie();
	}

	/**
	 * Set background gif image from uri
	 */
	public void setGifImageUri(Uri uri) {
		// A missing URI is only logged, and the previous movie keeps playing.
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			decodeMovie();
		} catch (FileNotFoundException e) {
			Log.e("GIfImageView", "File not found");
		}
	}
}
