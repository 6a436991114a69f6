/*
 * Compact list of tracks related to the current one, shown in the full-screen player's detail
 * pager. It reuses TrackListFragment's visibility-based loading but uses its own layout with a
 * fixed "related track" title and the light adapter, which has no ad rows.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseListAdapter2;

public class RelatedTracksFragment extends TrackListFragment {
    
    private TextView titleView;
    
    /**
     * TrackDetailFragment passes idType "track", which the base fetchPage maps to the
     * similar-tracks endpoint.
     */
    public static Fragment newInstance(String trackId, String idType) {
        Fragment fragment = new RelatedTracksFragment();
        Bundle arguments = new Bundle();
        arguments.putString("_id", trackId);
        arguments.putString("id_type", idType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        titleView = (TextView) findView(R.id.title_tv);
        titleView.setText(R.string.related_track);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_detail_list;
    }

    @Override
    protected BaseListAdapter2 createAdapter() {
        return new JamendoTrackAdapter(getContext(), true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports this screen to the tracker each time the fragment starts.
        getTracker().trackScreen("全屏播放器-相似单曲");
    }
}
