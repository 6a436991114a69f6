/*
 * Jamendo version of the track detail page. fetchTrack looks up the current sound's track by id in
 * the background. On success onTrackLoaded copies the artist id, artist name, share URL and image
 * into the sound, saves it and calls showTrack. showTrack may set the parent player's subtitle,
 * then builds a two-page pager: artist cover and related tracks.
 */
package com.lordavia.musictracker.component.jamendo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Track;
import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.FullScreenPlayerFragment;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackDetailFragment extends com.lordavia.musictracker.component.fragment.TrackDetailFragment {

    public static final Fragment newInstance(Sound sound) {
        Fragment fragment = new TrackDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("track", sound);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void fetchTrack() {
        // The lookup runs in the background, and its only parameter is sound.getTrackId().
        AsyncTaskUtils.executeWithParams(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadTrack((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onTrackLoaded((ApiData<Track>) result);
            }
        }, new String[] {sound.getTrackId()});
    }
    
    /**
     * Runs on the background thread. Example: track id "123" sends "id=123" without the featured
     * flag. A JamendoException becomes an error ApiData.
     */
    protected ApiData<Track> loadTrack(String... params) {
        ApiData<Track> apiData = null;
        try {
            apiData = JamendoService.getInstance().getTracks("id=" + params[0], false);
        } catch (JamendoException ex) {
            apiData = new ApiData<>(ex.getMessage(), ex.getErrorCode());
        }
        return apiData;
    }
    
    protected void onTrackLoaded(ApiData<Track> data) {
        // isAdded guards against a result that arrives after the fragment was detached. A failed,
        // null or zero-count response leaves the sound and the pager untouched.
        if (isAdded() && data != null && data.isSuccess()
                && data.getHeaders().getResults_count() > 0) {
            Track track = data.getResults().get(0);
            sound.setArtistId(track.getArtist_id());
            sound.setArtist(track.getArtist_name());
            sound.setPermalinkUrl(track.getShareurl());
            sound.setArtwork(track.getImage());

            // The sound is saved before the UI is updated, so the stored copy already holds the
            // looked-up artist and artwork.
            saveSound();
            
            showTrack(track.getArtist_id(), track.getImage(), track.getShareurl(), sound);
        }
    }

    @Override
    protected void showTrack(String userId, String userImage, String shareUrl,
            Sound sound) {
        // The subtitle is set only inside a FullScreenPlayerFragment, and only with a known artist id.
        if (!TextUtils.isEmpty(userId) && getParentFragment() != null
                && getParentFragment() instanceof FullScreenPlayerFragment) {
            ((FullScreenPlayerFragment) getParentFragment()).setSubtitleInfo(shareUrl, userId);
        }

        // Page 0 is the artist cover and page 1 the related list. The offscreen limit of 1 keeps
        // both pages alive.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(TrackArtistFragment.newInstance(this.sound));
        fragments.add(RelatedTracksFragment.newInstance(this.sound.getTrackId(), "track"));
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        indicator.setViewPager(viewPager);
    }
}
