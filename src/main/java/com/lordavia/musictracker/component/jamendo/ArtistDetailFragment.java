/*
 * Artist detail screen on UserTabsFragment with two tabs: the artist's tracks and albums. When an
 * artist id is known but no image URL is, the artist is fetched from Jamendo in the background,
 * and the first result refreshes userId, userName and imageUrl before the header is redrawn.
 * showHeader puts the name in the action bar and loads the image into the collapsing header.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Artist;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.UserTabsFragment;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 艺人详情
 */
public class ArtistDetailFragment extends UserTabsFragment {

    /**
     * The bundle is used as the fragment arguments.
     */
    public static final Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ArtistDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadArtist() {
        AsyncTaskUtils.execute(new AsyncTask<Object, Void, ApiData<Artist>>() {
            @Override
            protected ApiData<Artist> doInBackground(Object... params) {
                ApiData<Artist> apiData = null;
                try {
                    // The artist is requested by id alone, with no paging parameters.
                    String parameter = "id=" + userId;
                    apiData = JamendoService.getInstance().getArtist(parameter);
                } catch (JamendoException e) {
                    // A Jamendo failure becomes a failing ApiData, which handleResult then
                    // ignores.
                    apiData = new ApiData(e.getMessage(), e.getErrorCode());
                }

                return apiData;
            }

            @Override
            protected void onPostExecute(ApiData<Artist> result) {
                handleResult(result);
            }

            protected void handleResult(ApiData<Artist> result) {
                // Applied only if the fragment is still attached, the call succeeded and at least
                // one result came back; only the first result is used.
                if (result != null && isAdded() && result.isSuccess() && result.getHeaders().getResults_count() > 0) {
                    Artist artist = result.getResults().get(0);
                    // userId is replaced by the id the service returned.
                    userId = artist.getId();
                    userName = artist.getName();
                    imageUrl = artist.getImage();
                    showHeader();
                }
            }
        });
    }

    @Override
    protected void showHeader() {
        // The title is set only when an action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(userName);
        }

        // With no image URL the collapsing image is left unchanged; the default cover is a
        // placeholder during loading.
        if (!TextUtils.isEmpty(imageUrl)) {
            DisplayImageOptions options = UiUtils.createImageOptions(R.drawable.ic_default_cover);
            ImageLoader.getInstance().displayImage(imageUrl, collapsingImage, options);
        }
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The fetch runs only when the image is missing and an id exists to look it up; otherwise
        // the known values are used as they are.
        if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(userId)) {
            loadArtist();
        }
        getTracker().trackScreen("Jamendo \u7528\u6237\u8be6\u60c5\u9875");
    }

    @Override
    protected void createPages() {
        LogUtils.logDebug("JamendoArtistDetailFragment", "userId=" + userId + ",userName=" + userName);
        List<Fragment> fragmentList = new ArrayList<>();
        // Page order must match getPageTitle: tracks at position 0, albums at 1.
        fragmentList.add(TrackListFragment.newIdInstance(userId, "artist"));
        // A null query makes AlbumListFragment list all albums for this artist id.
        fragmentList.add(AlbumListFragment.newInstance(userId, null));

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList) {
            @Override
            public CharSequence getPageTitle(int position) {
                if (position == 0) return getString(R.string.track);
                if (position == 1) return getString(R.string.album);
                // Positions past the two pages get an empty title.
                return "";
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // With two pages the limit is 1, so the page that is not shown stays in memory instead of
        // being recreated on swipe.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
    }

}
