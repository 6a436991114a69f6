/*
 * Builds the recommendation page from a layout holding three chart sections and a Jamendo album
 * section. When the views are initialised, it starts loading for each section.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.widget.ChartSectionView;
import com.lordavia.musictracker.widget.RecommendJamendoAlbumView;

/**
 * 推荐主页面
 */
public class RecommendFragment extends BaseFragment {

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.gray_background;
    }

    @Override
    protected boolean shouldTrackPage() {
        // Returns false, and initViews reports the screen to the tracker itself.
        return false;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Each section view is placed by the layout and shows no content until loadData runs.
        ChartSectionView genre = (ChartSectionView) findView(R.id.recommend_genre);
        genre.loadData();
        ChartSectionView playlist = (ChartSectionView) findView(R.id.recommend_playlist);
        playlist.loadData();
        ChartSectionView track = (ChartSectionView) findView(R.id.recommend_tracks);
        track.loadData();
        RecommendJamendoAlbumView album = (RecommendJamendoAlbumView) findView(R.id.recommend_album);
        album.loadData();

        // Reported on each initViews call, after all four sections have been asked to load.
        getTracker().trackScreen("推荐主页");
    }
}
