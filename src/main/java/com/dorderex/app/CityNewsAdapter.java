/*
 * Binds city news items to RecyclerView rows, each with a title, text, date, "more" button and
 * badge. The date appears only when the item has a timestamp. The button appears only when the
 * item has a link, and the badge only while the item is not seen. Tapping the button passes the
 * item to the listener given to the constructor.
 */
package com.dorderex.app;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorderex.api.models.CityNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class CityNewsAdapter extends RecyclerView.Adapter {

	List<CityNews> newsList = new ArrayList<>();
	OnNewsClickListener listener;
	/**
	 * SimpleDateFormat pattern: the abbreviated weekday name, then a two-digit day and month and a
	 * four-digit year, separated by dots.
	 */
	final String dateFormatPattern = "EEE, dd.MM.yyyy";

	public CityNewsAdapter(List<CityNews> newsList, OnNewsClickListener listener) {
		this.listener = listener;
		this.newsList = newsList;
	}

	@Override
	public int getItemCount() {
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_news_row, parent, false);
		return new NewsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
		final CityNews news = newsList.get(position);
		newsViewHolder.titleView.setText(news.getTitle());
		newsViewHolder.textView.setText(news.getText());
		if (news.getTimeStamp() != null) {
			// A new formatter is built on each bind with the default locale, so weekday names
			// follow the device language.
			DateFormat dateFormat = new SimpleDateFormat(dateFormatPattern);
			newsViewHolder.dateView.setText(dateFormat.format(news.getTimeStamp()));
		} else {
			// Cleared explicitly so a recycled row does not keep the date of the item it showed
			// before.
			newsViewHolder.dateView.setText("");
		}

		// TextUtils.isEmpty treats both null and "" as no link, which hides the button.
		if (TextUtils.isEmpty(news.getLink())) {
			newsViewHolder.moreButton.setVisibility(View.GONE);
		} else {
			newsViewHolder.moreButton.setVisibility(View.VISIBLE);
			// A new listener is set on each bind and captures this row's item. It replaces the
			// listener left from the item the view held before.
			newsViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onNewsClick(news);
					}
				}
			});
		}

		// Both branches set visibility, because rows are recycled between seen and unseen items.
		if (news.isSeen()) {
			newsViewHolder.badgeView.setVisibility(View.GONE);
		} else {
			newsViewHolder.badgeView.setVisibility(View.VISIBLE);
		}
	}


	final class NewsViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		TextView textView;
		TextView dateView;
		TextView badgeView;
		Button moreButton;

		public NewsViewHolder(View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.tv_news_title);
			textView = itemView.findViewById(R.id.tv_news_text);
			dateView = itemView.findViewById(R.id.tv_news_date);
			badgeView = itemView.findViewById(R.id.tv_new_badge);
			moreButton = itemView.findViewById(R.id.btn_more);
		}

	}

	public interface OnNewsClickListener {

		void onNewsClick(CityNews news);
	}
}
