/*
 * Recycler adapter that binds Jamendo Track rows (title, artist, formatted duration, cover) and
 * native ad slots. getViewType marks PositionHolder items as type 1 unless the light layout is
 * used, and newViewHolder builds an AdViewHolder for type 1 and a TrackViewHolder otherwise. Each
 * row's more button forwards its click to the listener the owning fragment registers.
 */
package com.lordavia.musictracker.component.jamendo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.jamendoapi.bean.Track;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.holder.AdViewHolder;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JamendoTrackAdapter extends BaseListAdapter2 {
    
    private DisplayImageOptions imageOptions;
    /**
     * Picks the light or regular track row layout and turns off ad view types; fixed at
     * construction.
     */
    private boolean lightLayout = false;
    
    public JamendoTrackAdapter(Context context, boolean light) {
        super(context);
        lightLayout = light;
    }
    
    /**
     * The image options are built on first use and reused for every row.
     */
    private DisplayImageOptions defaultImageOptions() {
        if (imageOptions == null) {
            imageOptions  = UiUtils.createImageOptions(R.drawable.ic_default_art);
        }
        return imageOptions;
    }

    @Override
    public BaseViewHolder newViewHolder(View view, int viewType) {
        if (viewType == 1) {
            return new AdViewHolder(view);
        }

        return new TrackViewHolder(view);
    }

    // Ad slots get their own view type, except in the light layout
    @Override
    public int getViewType(int position) {
        return !lightLayout && getItem(position) instanceof PositionHolder ? 1 : 0;
    }

    @Override
    public void onBindItem(BaseViewHolder holder, int position) {
        // Ad holders are bound separately and never read as Tracks.
        if (holder instanceof AdViewHolder) {
            bindAdViewHolder(holder, position);
            return;
        }
        Track track = (Track) getItem(position);
        if (track == null) {
            return;
        }
        TrackViewHolder viewHolder = (TrackViewHolder) holder;
        viewHolder.titleView.setText(track.getName());
        viewHolder.artistView.setText(track.getArtist_name());
        // The duration string is parsed as a number before formatting.
        viewHolder.durationView.setText(FormatUtils.formatDuration(Long.parseLong(track.getDuration())));
        
        viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button itself is passed on, and the listener finds the row from its parent
                // view.
                if (listener != null) {
                    listener.onViewClick(v);
                }
            }
        });
        
        ImageLoader.getInstance().displayImage(track.getImage(), viewHolder.coverView, defaultImageOptions());
    }

    @Override
    public int[] getLayoutIds() {
        // Two layouts: the track row (light or regular, per lightLayout) first, then the native ad
        // row.
        return new int[] {(lightLayout) ? R.layout.item_jamendo_track_light : R.layout.item_jamendo_track, R.layout.item_native_ad};
    }

    /**
     * Holds the row's views, looked up once when the holder is created.
     */
    private static final class TrackViewHolder extends BaseViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView coverView;
        View moreButton;
        TextView durationView;
        
        public TrackViewHolder(View view) {
            super(view);
            titleView = (TextView) findViewById(R.id.title_tv);
            artistView = (TextView) findViewById(R.id.username_tv);
            coverView = (ImageView) findViewById(R.id.track_img);
            moreButton = findViewById(R.id.more_img);
            durationView = (TextView) findViewById(R.id.duration_tv);
        }
    }

    public boolean isLightLayout() {
        return lightLayout;
    }
}
