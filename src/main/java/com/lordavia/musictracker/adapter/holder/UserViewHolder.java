/*
 * Holds a user row's avatar and user name views, found once in the constructor through
 * BaseViewHolder's findViewById and exposed as public fields.
 */
package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

public final class UserViewHolder extends BaseViewHolder {
    public ImageView avatarImage;
    public TextView usernameText;

    public UserViewHolder(View view) {
        super(view);
        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        usernameText = (TextView) findViewById(R.id.username_tv);
    }
}
