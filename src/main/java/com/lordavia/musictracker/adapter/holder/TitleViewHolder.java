/*
 * Holds a row that shows only a title; the TextView is found once in the constructor and setTitle
 * writes to it.
 */
package com.lordavia.musictracker.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;

public class TitleViewHolder extends RecyclerView.ViewHolder {
    TextView titleText;

    public TitleViewHolder(View itemView) {
        super(itemView);
        titleText = findView(R.id.title_tv);
    }

    /**
     * Unchecked cast; the type of the variable being assigned picks V.
     */
    protected <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

}
