/*
 * Holds a track row's views, the artwork, title, user name and track count, found once in the
 * constructor through BaseViewHolder's findViewById and exposed as public fields for direct
 * filling.
 */
package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

public final class TrackViewHolder extends BaseViewHolder {
    public ImageView trackImage;
    public TextView titleText;
    public TextView usernameText;
    public TextView trackCountText;

    public TrackViewHolder(View view) {
        super(view);
        trackImage = (ImageView) findViewById(R.id.track_img);
        titleText = (TextView) findViewById(R.id.title_tv);
        usernameText = (TextView) findViewById(R.id.username_tv);
        trackCountText = (TextView) findViewById(R.id.track_count_tv);
    }
}
