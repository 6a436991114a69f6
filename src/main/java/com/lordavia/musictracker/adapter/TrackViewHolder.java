/*
 * Holds the views a track row shares, namely title, username text, divider, like button and image,
 * found by ID once when the holder is created so that binding only sets values.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;

public class TrackViewHolder extends BaseViewHolder {
    TextView titleView;
    TextView usernameView;
    View dividerView;
    View likeView;
    ImageView trackImage;

    public TrackViewHolder(View v) {
        super(v);
        titleView = (TextView)findViewById(R.id.title_tv);
        usernameView = (TextView)findViewById(R.id.username_tv);
        dividerView = findViewById(R.id.line1);
        likeView = findViewById(R.id.list_item_like);
        trackImage = (ImageView)findViewById(R.id.track_img);
    }
}
