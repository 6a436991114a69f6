/*
 * Shows a track's artwork enlarged to the 500x500 size and opens the track owner's user page when
 * that image is tapped. initViews reads the arguments once. The cover then comes from the
 * parcelled Sound if there is one, otherwise from the plain artwork URL. Loading waits while the
 * fragment is not visible to the user: applySearchArgs and setUserVisibleHint share the
 * pendingLoad flag, so a change made while hidden is drawn on the next visible hint.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.UiUtils;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Track Cover fragment
 * Introduce: 查看SouncCloud Track的大图
 */
public class TrackCoverFragment extends BaseFragment implements SearchArgsReceiver {
    private ImageView coverImage;
    private String trackId;
    private String trackUserId;
    private String trackArtwork;
    private Sound track;
    /**
     * Set by applySearchArgs when a new id arrives while hidden or without the immediate flag;
     * setUserVisibleHint clears it and draws the cover.
     */
    private boolean pendingLoad = false;

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            trackId = args.getString("track_id");
            trackUserId = args.getString("track_user_id");
            trackArtwork = args.getString("track_artwork");
            track = args.getParcelable("track");
        }
    }

    /**
     * A null sound leaves whatever image is already shown in place.
     */
    private void displaySound(Sound sound) {
        if (sound != null) {
            DisplayImageOptions options = UiUtils.createImageOptions(0);
            // The "t500x500" token asks SoundCloudClient for the 500x500 variant of the artwork
            // URL; displayArtwork below uses the same token.
            ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(sound.getArtwork(), "t500x500"),
                    coverImage, options);
        }
    }

    private void displayArtwork(String artworkUrl) {
        DisplayImageOptions options = UiUtils.createImageOptions(0);
        ImageLoader.getInstance().displayImage(SoundCloudClient.getInstance().resizeArtwork(artworkUrl, "t500x500"),
                coverImage, options);
    }

    public static Fragment newInstance(Bundle args) {
        Fragment trackDescriptionFragment = new TrackCoverFragment();
        trackDescriptionFragment.setArguments(args);
        return trackDescriptionFragment;
    }

    private void showCover() {
        // The parcelled Sound takes priority over the artwork string; with neither, or with an
        // empty string, nothing is loaded.
        if (track != null) displaySound(track);
        else if (!TextUtils.isEmpty(trackArtwork)) displayArtwork(trackArtwork);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_description;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        readArguments();
        coverImage = (ImageView) findView(R.id.cover_img);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goto Track user page
                if (!TextUtils.isEmpty(trackUserId) && getActivityCallback() != null) {
                    Bundle args = new Bundle();
                    args.putString("user_id", trackUserId);
                    getActivityCallback().collapsePlayer();
                    getActivityCallback().openUserPage(args);
                }
            }
        });
        // Only draws now if visible; a hidden fragment relies on pendingLoad and
        // setUserVisibleHint.
        if (getUserVisibleHint()) showCover();
        getTracker().trackScreen("全屏播放器-封面");
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    public <T> void applySearchArgs(T args, boolean immediate) {
        if (args != null) {
            // The argument's toString() is taken as the track id. An id equal to the current one
            // is ignored, so repeating the same id never redraws.
            String trackId = args.toString();
            if (!trackId.equals(this.trackId)) {
                this.trackId = trackId;
                if (getUserVisibleHint() && immediate) {
                    // Setting resource 0 blanks the old cover while the new image loads.
                    coverImage.setImageResource(0);
                    pendingLoad = false;
                    showCover();
                } else pendingLoad = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && pendingLoad) {
            pendingLoad = false;
            showCover();
        }
    }
}
