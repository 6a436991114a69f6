/*
 * Holds a row that has no data to show.
 */
package com.lordavia.musictracker.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Has no body: there is nothing to bind.
     */
    public void bindEmpty() {

    }
}
