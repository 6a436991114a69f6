/*
 * Full-screen featured track list with its own toolbar. The factory stores the title, id, id type
 * and featured=true, so the base fetchPage passes the featured flag with query searches. The first
 * page loads as soon as the views are set up, not on visibility.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lordavia.musictracker.R;

public class FeaturedTracksFragment extends JamendoBaseTracksFragment {
    public static final Fragment newInstance(String title, String id, String idType) {
        Fragment fragment = new FeaturedTracksFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_title", title);
        bundle.putString("_id", id);
        bundle.putString("id_type", idType);
        bundle.putBoolean("featured", true);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The title comes from the "_title" argument.
        if (getSupportActionBar() != null) {
            String title = getArguments().getString("_title");
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadNextPage();
    }
    
    /**
     * Search arguments do not change this list.
     */
    @Override
    public <T> void applySearchArgs(T args, boolean currentPage) {
        
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_list_toolbar;
    }
}
