/*
 * Lists the guided tours in a RecyclerView, one row per tour with title, duration and icon, plus a
 * check icon that marks a tour done. The done flag lives in PreferenceStore under each tour's
 * name; it is read at bind time and flipped on tap. A done row is greyed, with its icon and
 * duration hidden. Row taps go to the tour's own click listener, and addTour appends a tour and
 * rebinds the whole list.
 */
package com.dorderex.app;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class TourListAdapter extends RecyclerView.Adapter<TourListAdapter.TourViewHolder> {

    List<BaseMapController> tours = new ArrayList<>();

    /**
     * Holds the views of one guided_tour_item row, looked up once per inflated view.
     */
    final class TourViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView nameText;
        TextView durationText;
        TextView durationLabel;
        ImageView checkIcon;

        public TourViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tour_image_view);
            nameText = itemView.findViewById(R.id.tour_name);
            durationText = itemView.findViewById(R.id.tour_duration);
            durationLabel = itemView.findViewById(R.id.tour_duration_label);
            checkIcon = itemView.findViewById(R.id.tour_completed_check);
        }
    }

    public TourListAdapter() {
        super();
    }

    @Override
    public final TourViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        // attachToRoot is false because the RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.guided_tour_item, parent, false);

        return new TourViewHolder(v);
    }
    @Override
    public final void onBindViewHolder(final TourViewHolder viewHolder, final int position) {
        final BaseMapController tour = tours.get(position);
        viewHolder.nameText.setText(tour.getTitle());
        // A duration of 0 shows "< 1 min" and 3 shows "3 min".
        viewHolder.durationText.setText(tour.getDurationMinutes() == 0 ? "< 1 min" : tour.getDurationMinutes()+" min");
        viewHolder.icon.setImageResource(tour.getIconId());
        viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Toggles the tour's completed state
                if (PreferenceStore.getBoolean(tour.name, false)) {
                    viewHolder.nameText.setTextColor(Color.BLACK);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.durationText.setVisibility(View.VISIBLE);
                    viewHolder.durationLabel.setVisibility(View.VISIBLE);
                    PreferenceStore.putBoolean(tour.name, false);
                    viewHolder.checkIcon.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.icon_anim_vector_chevron_down));
                } else {
                    viewHolder.nameText.setTextColor(Color.GRAY);
                    viewHolder.icon.setVisibility(View.GONE);
                    viewHolder.durationText.setVisibility(View.GONE);
                    viewHolder.durationLabel.setVisibility(View.GONE);
                    PreferenceStore.putBoolean(tour.name, true);
                    viewHolder.checkIcon.setImageDrawable(view.getContext().getResources().getDrawable(R.drawable.icon_anim_vector_checkmark));
                }
            }
        });
        // Both branches set every view property, since a recycled row keeps whatever the previous
        // tour left. On Lollipop and later the check icon uses the checkmark_to_chevron_down or
        // chevron_down_to_checkmark drawable; older versions get the plain vector ones.
        if (PreferenceStore.getBoolean(tour.name, false)) {
            viewHolder.nameText.setTextColor(Color.GRAY);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.durationText.setVisibility(View.GONE);
            viewHolder.durationLabel.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.checkIcon.setImageDrawable(viewHolder.nameText.getContext().getResources().getDrawable(R.drawable.icon_anim_checkmark_to_chevron_down));
            } else {
                viewHolder.checkIcon.setImageDrawable(viewHolder.nameText.getContext().getResources().getDrawable(R.drawable.icon_anim_vector_checkmark));
            }
        } else {
            viewHolder.nameText.setTextColor(Color.BLACK);
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.durationText.setVisibility(View.VISIBLE);
            viewHolder.durationLabel.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                viewHolder.checkIcon.setImageDrawable(viewHolder.nameText.getContext().getResources().getDrawable(R.drawable.icon_anim_chevron_down_to_checkmark));
            } else {
                viewHolder.checkIcon.setImageDrawable(viewHolder.nameText.getContext().getResources().getDrawable(R.drawable.icon_anim_vector_chevron_down));
            }
        }
        if (tour.getClickListener() != null) {
            viewHolder.itemView.setOnClickListener(tour.getClickListener());
        } else {
            // A recycled row drops the previous tour's listener.
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public final int getItemCount() {
        return tours.size();
    }

    public final void addTour(BaseMapController tour) {
        // There is no duplicate check, so a tour added twice gets two rows.
        tours.add(tour);
        notifyDataSetChanged();
    }
}
