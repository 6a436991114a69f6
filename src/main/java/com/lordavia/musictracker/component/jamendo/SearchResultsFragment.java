/*
 * Search results pager with three tabs (tracks, albums, artists), each a list fragment built from
 * the same query. A search term without "=" is turned into a name search, and a term with "=" is
 * passed unchanged. updateQuery pushes a new query to every page that is a SearchArgsReceiver and
 * tells each page whether it is the current one.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.SearchArgsReceiver;
import com.lordavia.musictracker.component.fragment.TabPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends TabPagerFragment {
    public static final Fragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query_str", query);
        
        Fragment fragment = new SearchResultsFragment();
        fragment.setArguments(bundle);
        
        return fragment;
    }
    
    @Override
    protected void setupPages() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        List<Fragment> fragments = new ArrayList<Fragment>();
        String query = getArguments().getString("query_str");
        // A plain search term becomes a name search; ready-made parameters pass as they are
        if (!TextUtils.isEmpty(query) && !query.contains("=")) {
            query = "namesearch=" + query;
        }
        
        fragments.add(TrackListFragment.newQueryInstance(query));
        fragments.add(AlbumListFragment.newInstance(null, query));
        fragments.add(ArtistListFragment.newInstance(query));
        
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every page stays alive and can still receive
        // updateQuery.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        
        // The tabs created by setupWithViewPager are replaced with labelled ones, in the same
        // order the fragments were added.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.album));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.artist));
    }
    
    /**
     * Requires setupPages to have run, since it reads viewPager and pagerAdapter.
     */
    public void updateQuery(String query) {
        int currentIndex = viewPager.getCurrentItem();
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(query) && !query.contains("=")) {
            query = "namesearch=" + query;
        }

        // Receivers read this key ("query"), not the "query_str" argument used at creation.
        bundle.putString("query", query);
        
        for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
            Fragment fragment = pagerAdapter.getFragments().get(i);
            if (fragment instanceof SearchArgsReceiver) {
                ((SearchArgsReceiver) fragment).applySearchArgs(bundle, currentIndex == i);
            }
        }
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.include_tabbar_viewpager;
    }

}
