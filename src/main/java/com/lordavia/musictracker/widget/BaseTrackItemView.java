/*
 * Base row for one sound in a list. The constructor inflates the subclass's layout into this view,
 * caches the title, username and artwork views, and sets a dark background. Subclasses then fill
 * those views in bindSound.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;

public abstract class BaseTrackItemView extends RelativeLayout {

    protected TextView titleView;
    protected TextView usernameView;
    protected ImageView imageView;

    public BaseTrackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the constructor, before any subclass field initializers, so getLayoutId must
     * return a constant. The inflated layout must contain all three ids looked up here.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);

        titleView = (TextView) findViewById(R.id.title_tv);
        usernameView = (TextView) findViewById(R.id.username_tv);
        imageView = (ImageView) findViewById(R.id.track_img);

        setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.play_control_dark, null));
    }

    public abstract void bindSound(Sound sound);

    protected abstract int getLayoutId();

}
