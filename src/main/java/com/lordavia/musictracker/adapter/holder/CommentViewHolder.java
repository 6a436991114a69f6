/*
 * Holds a comment row's views, the avatar, user name, comment text and date, looked up once in the
 * constructor through BaseViewHolder's findViewById and kept as public fields so callers can fill
 * them directly.
 */
package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

public final class CommentViewHolder extends BaseViewHolder {
    public ImageView avatarImage;
    public TextView usernameText;
    public TextView commentText;
    public TextView dateText;

    public CommentViewHolder(View view) {
        super(view);
        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        usernameText = (TextView) findViewById(R.id.username_tv);
        commentText = (TextView) findViewById(R.id.comment_tv);
        dateText = (TextView) findViewById(R.id.date_tv);
    }
}
