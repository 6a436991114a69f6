/*
 * Shows search results for one query in three tabs, tracks, playlists and people, each a
 * SearchListFragment, with a genre selector above them. A new genre or keyword is packed into a
 * Bundle and handed to every page that implements SearchArgsReceiver, with a flag that is true
 * only for the page on screen. initViews sets up the genre selector before the pages, and all
 * three pages are kept alive so each can receive these updates.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.util.GenreResources;
import com.lordavia.soundcloudapi.bean.Chart;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends TabPagerFragment {
    private View selectGenreLayout;
    private TextView currentGenreText;

    /**
     * Starts null, so the first picker request carries a null genre and any real choice counts as
     * a change in onGenreSelected.
     */
    private Chart.Genre genre;

    /**
     * The query is stored as "query_str", which setupPages() reads when building the
     * result pages.
     */
    public static final Fragment newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query_str", query);

        Fragment fragment = new SearchResultFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initGenreSelector() {
        selectGenreLayout = findView(R.id.select_genre_layout);
        currentGenreText = (TextView) findView(R.id.current_genre_tv);

        selectGenreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle genreData = new Bundle();
                genreData.putSerializable("genre", genre);
                // select_type is 0 here, while the chart screen sends 1.
                genreData.putInt("select_type",0);
                getActivityCallback().showGenreSelect(genreData);
            }
        });

        currentGenreText.setText(GenreResources.getGenreStringRes(genre));
    }

    @Override
    protected void setupPages() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<Fragment> fragments = new ArrayList<>();
        // Reads the query that newInstance stored; the same string is given to all three pages.
        String query = getArguments().getString("query_str");

        fragments.add(SearchListFragment.newInstance(SearchListFragment.SearchType.TRACK,query,false));
        fragments.add(SearchListFragment.newInstance(SearchListFragment.SearchType.PLAYLIST,query,false));
        fragments.add(SearchListFragment.newInstance(SearchListFragment.SearchType.USER,query,false));

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // With three pages a limit of 2 keeps every page created, so the broadcasts reach each
        // fragment and not only the visible one's neighbours.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        // The tabs made by setupWithViewPager are replaced by fixed labels, whose order must match
        // the fragments list: track, playlist, people.
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.playlist));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.people));
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        initGenreSelector();
        setupPages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_result_pager;
    }

    @Override
    public void onGenreSelected(Chart.Genre newGenre) {
        // Choosing the genre already applied sends nothing.
        if(newGenre != genre){
            this.genre = newGenre;
            currentGenreText.setText(GenreResources.getGenreStringRes(genre));
            int current = viewPager.getCurrentItem();
            Bundle bundle = new Bundle();
            // Pages receive the genre under "search_genre"; current == i tells each page whether
            // it is the one on screen.
            bundle.putSerializable("search_genre",newGenre);
            for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                Fragment fragment = pagerAdapter.getFragments().get(i);
                if(fragment instanceof  SearchArgsReceiver){
                    ((SearchArgsReceiver) fragment).applySearchArgs(bundle, current == i);
                }
            }
        }
    }
    /**
     * Sends a new keyword under "search_key" to every receiving page, marking the page on screen
     * in the same way as a genre change.
     */
    public void applySearchKeyword(String searchQuery) {
        int current = viewPager.getCurrentItem();
        Bundle bundle = new Bundle();
        bundle.putString("search_key",searchQuery);
        for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
            Fragment fragment = pagerAdapter.getFragments().get(i);
            if(fragment instanceof  SearchArgsReceiver){
                ((SearchArgsReceiver) fragment).applySearchArgs(bundle, current == i);
            }
        }
    }
}
