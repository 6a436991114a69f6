/*
 * Fills the base row from a Sound. bindSound applies white text colours and hides the menu button
 * on every call, then sets artwork, title, artist and a formatted duration when a sound is given.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.FormatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Row that shows a sound with its formatted duration, with the menu
 * button hidden.
 */
public class DurationTrackItemView extends BaseTrackItemView {

    private TextView durationView;

    public DurationTrackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_jamendo_track;
    }

    @Override
    public void bindSound(Sound sound) {

        // Looked up on every bind rather than in initViews, so the inflated layout must contain
        // duration_tv as well as more_img.
        durationView = (TextView) findViewById(R.id.duration_tv);

        titleView.setTextColor(ResourcesCompat.getColor(getResources(),
                R.color.text_primary_white, getContext().getTheme()));
        usernameView.setTextColor(ResourcesCompat.getColor(getResources(),
                R.color.text_secondary_white, getContext().getTheme()));
        durationView.setTextColor(ResourcesCompat.getColor(getResources(),
                R.color.text_secondary_white, getContext().getTheme()));

        View menuButton = findViewById(R.id.more_img);
        menuButton.setVisibility(GONE);

        // The colours and the hidden menu are applied even for a null sound, but the texts and
        // image keep whatever they showed before.
        if (sound == null) return;

        String title = sound.getTitle();
        String username = sound.getArtist();

        ImageLoader.getInstance().displayImage(sound.getArtwork(), imageView);
        titleView.setText(title);
        usernameView.setText(username);

        // Integer division by 1000 truncates, so 215999 becomes 215 before it is formatted.
        long duration = sound.getDuration() / 1000l;
        String durationStr = FormatUtils.formatDuration(duration);
        durationView.setText(durationStr);
    }

}
