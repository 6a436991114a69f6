/*
 * Shows one sound's cover artwork at full size. The sound comes from the "audio" argument. If it
 * has no artwork URL, a fresh copy is read from the database by id on a background task, and that
 * copy replaces the field before the cover is drawn. With no sound, nothing is drawn, and the
 * screen is reported under a fixed name.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏播放器封面页
 */
public class FullScreenCoverFragment extends BaseFragment {
    /**
     * Looked up in initViews before loadCover runs, because displayCover draws into it.
     */
    protected ImageView coverImage;

    /**
     * Starts as the argument copy and may be replaced by the database copy once it arrives.
     */
    protected Sound sound = null;

    /**
     * With a null sound no arguments are attached, so initViews leaves the sound null and
     * loadCover does nothing.
     */
    public static FullScreenCoverFragment newInstance(Sound sound) {
        FullScreenCoverFragment f = new FullScreenCoverFragment();
        if (sound != null) {
            Bundle b = new Bundle();
            b.putParcelable("audio", sound);
            f.setArguments(b);
        }
        return f;
    }

    protected void loadCover() {
        // An empty artwork URL triggers a database re-read by id. A sound that already has artwork
        // goes straight to displayCover.
        if (sound != null && TextUtils.isEmpty(sound.getArtwork())) {
            AsyncTaskUtils.executeWithParams(new AsyncTask<String, Void, Sound>() {
                protected Sound queryInBackground(String... params) {
                    // With no id passed the result is null, and applyResult then changes nothing.
                    return params.length > 0 ? getDbHelper().getSoundById(params[0]) : null;
                }

                protected void applyResult(Sound result) {
                    super.onPostExecute(result);
                    // The task can finish after the fragment has been detached, so a late result
                    // is dropped instead of touching its views.
                    if (isAdded()) {
                        if (result != null) {
                            // Replacing the field lets displayCover read the artwork of the
                            // database copy.
                            sound = result;
                            displayCover();
                        }
                    }
                }

                @Override
                protected Sound doInBackground(String... params) {
                    return queryInBackground(params);
                }

                @Override
                protected void onPostExecute(Sound result) {
                    applyResult(result);
                }
            }, new String[]{sound.getId()});
        } else if (sound != null) {
            displayCover();
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before loadCover, which may draw into this view at once.
        coverImage = (ImageView) findView(R.id.cover_img);

        if (getArguments() != null) {
            sound = getArguments().getParcelable("audio");
        }

        loadCover();
        getTracker().trackScreen("全屏播放器-封面");
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_track;
    }

    protected void displayCover() {
        // Requires a non-null sound, which both callers check. If even the database copy has no
        // artwork, no image request is made. A URL that fails to load shows the default big art.
        if (!TextUtils.isEmpty(sound.getArtwork())) {//展示大图
            DisplayImageOptions options = (new DisplayImageOptions.Builder())
                    .showImageForEmptyUri(R.drawable.ic_default_art_big)
                    .showImageOnFail(R.drawable.ic_default_art_big)
                    .build();
            ImageLoader.getInstance().displayImage(sound.getArtwork(), coverImage,options);
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        // A transparent background lets whatever lies behind the fragment show around the cover.
        return android.R.color.transparent;
    }
}
