/*
 * RecyclerView holder that adds a typed view lookup and wires row click and long-click callbacks
 * that report the adapter position fixed at bind time.
 */
package com.lordavia.musictracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base ViewHolder of RecyclerView
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

	public BaseViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The cast is unchecked: the caller's target type decides, and a wrong type fails with
	 * ClassCastException where the result is assigned.
	 */
	@SuppressWarnings("unchecked")
	protected <V extends View> V findViewById(int id) {
		return (V) itemView.findViewById(id);
	}

    /**
     * The listener keeps the position passed here, so the holder must be bound again after items
     * move; a null listener removes any earlier handler.
     */
    public void setOnItemClickListener(final OnItemClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }

    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener, final int position) {
        if (listener == null) {
            itemView.setOnLongClickListener(null);
        } else {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true from the callback marks the long click as consumed, so no
                    // normal click follows it.
                    return listener.onItemLongClick(v, position);
                }
            });
        }
    }

	public static interface OnItemLongClickListener {
		public boolean onItemLongClick(View v, int position);
	}

	public static interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
}
