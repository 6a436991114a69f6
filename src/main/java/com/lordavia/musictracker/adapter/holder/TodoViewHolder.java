/*
 * Holds a row's title TextView and its item_todo view, both found once at construction through
 * BaseViewHolder's findViewById and exposed as public fields.
 */
package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

public class TodoViewHolder extends BaseViewHolder {
    public TextView titleText;
    public View todoView;

    public TodoViewHolder(View view) {
        super(view);
        titleText = (TextView) findViewById(R.id.title_tv);
        todoView = findViewById(R.id.item_todo);
    }
}
