/*
 * Binds a selectable list of sounds, all in one row layout. Each bind fills title, artist, play
 * count and artwork, marks non-local sounds with an icon beside the artist, and swaps the like
 * button for a check mark in edit mode, with the check state taken from selectedItems by sound ID.
 * Icons are loaded once in the constructor and the image options on first use, then shared by all
 * rows.
 */
package com.lordavia.musictracker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class SoundAdapter extends SelectableListAdapter {
    DisplayImageOptions imageOptions;
    Drawable playingIcon = null;
    Drawable onlineIcon = null;

    public SoundAdapter(Context context) {
        super(context);
        playingIcon = ContextCompat.getDrawable(context, R.drawable.ic_playing);
        onlineIcon = ContextCompat.getDrawable(context, R.drawable.ic_online);
        // setCompoundDrawables draws a drawable at its current bounds, so the bounds are set to
        // the intrinsic size once here; without them the icon would have no size to draw at.
        playingIcon.setBounds(0, 0, playingIcon.getIntrinsicWidth(), playingIcon.getIntrinsicHeight());
        onlineIcon.setBounds(0, 0, onlineIcon.getIntrinsicWidth(), onlineIcon.getIntrinsicHeight());
    }

    @Override
    public BaseViewHolder newViewHolder(View v, int viewType) {
        return new SoundViewHolder(v);
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        Sound sound = (Sound)getItem(position);
        SoundViewHolder soundHolder = (SoundViewHolder) holder;
        soundHolder.titleView.setText(sound.getTitle());
        soundHolder.usernameView.setText(sound.getArtist());
        // The count is printed as its plain value, and the view is removed from layout when the
        // count is zero or less.
        soundHolder.playCountView.setText(String.format(Locale.getDefault(), "%s", sound.getPlayCount()));
        soundHolder.playCountView.setVisibility(sound.getPlayCount() > 0 ? View.VISIBLE : View.GONE);
        Drawable drawable = null;
        // Any sound whose ID maps to a source other than Local gets the online icon; local sounds
        // get none.
        if (Sound.sourceFromId(sound.getId()) != Sound.SoundSource.Local) {
            drawable = onlineIcon;
        }
        soundHolder.likeView.setSelected(sound.isLiked());
        soundHolder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the view three levels above the like button, not the
                    // button itself, so this depends on how deeply the button sits in the row
                    // layout.
                    listener.onViewClick((View)v.getParent().getParent().getParent());
                }
            }
        });
        soundHolder.usernameView.setCompoundDrawables(drawable, null, null, null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 the relative call puts the icon at the start edge, so it moves to the
            // right side in right-to-left layouts.
            soundHolder.usernameView.setCompoundDrawablesRelative(drawable, null, null, null);
        }
        soundHolder.checkedView.setSelected(selectedItems.containsKey(sound.getId()));
        if (!TextUtils.isEmpty(sound.getArtwork())) {
            ImageLoader.getInstance().displayImage(sound.getArtwork(), soundHolder.trackImage, getDisplayOptions());
        } else {
            // Cancelling first keeps an earlier load for this recycled image view from later
            // replacing the default art.
            ImageLoader.getInstance().cancelDisplayTask(soundHolder.trackImage);
            soundHolder.trackImage.setImageResource(R.drawable.ic_default_art);
        }
        soundHolder.likeView.setVisibility(isEditMode() ? View.GONE : View.VISIBLE);
        soundHolder.checkedView.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        soundHolder.dividerView.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getKey(Object item) {
        // Returns the sound ID, the same key the bind step looks up in selectedItems.
        return ((Sound)item).getId();
    }

    DisplayImageOptions getDisplayOptions() {
        if (imageOptions == null) {
            imageOptions = UiUtils.createImageOptions(R.drawable.ic_default_art);
        }
        return imageOptions;
    }

    @Override
    public int[] getLayoutIds() {
        return new int[] {R.layout.item_browser_media};
    }

    class SoundViewHolder extends TrackViewHolder {
        View checkedView;
        TextView playCountView;
        View contentView;

        public SoundViewHolder(View v) {
            super(v);
            checkedView = findViewById(R.id.list_item_checked);
            playCountView = (TextView) findViewById(R.id.play_count_tv);
            contentView = findViewById(R.id.content);
        }
    }
}
