/*
 * Holds a detailed track row's views, the artwork, title, user name, play count and a more icon,
 * found once in the constructor through BaseViewHolder's findViewById and exposed as public fields
 * so callers can fill them directly.
 */
package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

public class TrackDetailViewHolder extends BaseViewHolder {

    public ImageView trackImage;

    public TextView titleText;
    public TextView usernameText;
    public TextView playCountText;

    public ImageView moreImage;

    public TrackDetailViewHolder(View itemView) {
        super(itemView);

        trackImage = (ImageView) findViewById(R.id.track_img);
        titleText = (TextView) findViewById(R.id.title_tv);
        usernameText = (TextView) findViewById(R.id.username_tv);
        playCountText = (TextView) findViewById(R.id.play_count_tv);
        moreImage = (ImageView) findViewById(R.id.more_img);
    }
}
