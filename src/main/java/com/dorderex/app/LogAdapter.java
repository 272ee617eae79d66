/*
 * Shows log entries in a RecyclerView, one row per entry in the entries list. Each row gets the
 * entry's time of day, its message, a label for its type, and a top border that separates entries
 * more than three seconds apart.
 */
package com.dorderex.app;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

final class LogAdapter extends RecyclerView.Adapter
{
    /**
     * Adapter position i is index i in this list, and binding also reads index i - 1 for the gap
     * check.
     */
    List<LogEntry> entries = new LinkedList<>();


    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i)
    {
        final LogEntry entry = entries.get(i);
        // No locale or time zone is passed, so times are formatted with the device defaults; a new
        // formatter is made for each bind.
        final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        final LogViewHolder holder = (LogViewHolder) viewHolder;
        holder.timeView.setText(timeFormat.format(new Date(entry.timestamp)));
        holder.descriptionView.setText(entry.message);

        // A border marks a gap of more than 3000 ms after the previous entry. Example: 10:00:00
        // then 10:00:04 is 4000 ms, so a border is shown. Row 0 never gets one.
        if (i > 0 && entries.get(i).timestamp - 3000L > entries.get(i - 1).timestamp)
        {
            holder.border.setVisibility(View.VISIBLE);
        }
        else
        {
            // Rows are recycled, so the border has to be hidden explicitly or a reused row would
            // keep the border from its previous entry.
            holder.border.setVisibility(View.GONE);
        }

        // Each known type maps to a fixed label, and a type with no case here is shown as unknown.
        switch (entry.type)
        {
            case LOG_TRACKING_ACTIVATED:
                holder.typeView.setText("--tracking on");
                break;
            case LOG_TRACKING_DEACTIVATED:
                holder.typeView.setText("--tracking off");
                break;
            case LOG_ENGINE_ACTIVATED:
                holder.typeView.setText("engine on");
                break;
            case LOG_ENGINE_DEACTIVATED:
                holder.typeView.setText("engine off");
                break;
            case LOG_GEOFENCE_ENTERED:
                holder.typeView.setText("--geofence in");
                break;
            case LOG_GEOFENCE_EXITED:
                holder.typeView.setText("--geofence out");
                break;
            case LOG_DEBUG:
                holder.typeView.setText("debug");
                break;
            case LOG_MISC:
                holder.typeView.setText("misc");
                break;
            case LOG_TRACKING_EVENT:
                holder.typeView.setText("----state");
                break;
            default:
                holder.typeView.setText("unknown");
        }
    }


    @Override
    public final int getItemCount()
    {
        return entries.size();
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_log, parent, false);
        return new LogViewHolder(v);
    }
}
