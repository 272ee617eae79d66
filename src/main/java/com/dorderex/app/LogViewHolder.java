/*
 * Holds the views of one log row, looked up once by id when the holder is created so that each
 * bind can reuse them.
 */
package com.dorderex.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LogViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout root;
    public TextView timeView;
    public TextView typeView;
    public TextView descriptionView;
    /**
     * LogAdapter shows or hides this per row to mark a time gap.
     */
    public View border;


    public LogViewHolder(final View itemView)
    {
        super(itemView);
        root = itemView.findViewById(R.id.ll_main);
        timeView = itemView.findViewById(R.id.tv_time);
        typeView = itemView.findViewById(R.id.tv_type);
        descriptionView = itemView.findViewById(R.id.tv_description);
        border = itemView.findViewById(R.id.border);
    }
}
