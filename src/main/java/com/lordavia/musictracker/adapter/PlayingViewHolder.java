/*
 * Caches the title, username and divider views of a playing-list row so the adapter can store it
 * as the row's tag and skip repeated lookups.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;

public class PlayingViewHolder {
    TextView titleView;
    TextView usernameView;
    View line;

    public PlayingViewHolder(View v) {
        this.titleView = (TextView) v.findViewById(R.id.title_tv);
        this.usernameView = (TextView) v.findViewById(R.id.username_tv);
        this.line = v.findViewById(R.id.line1);
    }
}
