/*
 * Loads a track by id from the SoundCloud service, turns it into a Sound, and shows it in a
 * three-page pager: cover, then comments or playlists, then favoriters. fetchTrack runs the
 * request with the SchedulerUtils transformer, and its onNext path replaces the inherited sound
 * field, then calls showTrack, then saveSound. showTrack also sends the permalink and user id up
 * to a FullScreenPlayerFragment parent when there is one.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.dblib.Sound;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.http.SoundCloudClient;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class TrackDetailFragment2 extends TrackDetailFragment {


    private FragmentListPagerAdapter adapter;


    /**
     * The Sound must be non-null, since its track id is read here and stored under "track_id"
     * beside the parcel.
     */
    public static Fragment newInstance(Sound sound) {
        Bundle args = new Bundle();
        args.putParcelable("track", sound);
        args.putString("track_id", sound.getTrackId());
        Fragment fragment = new TrackDetailFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void fetchTrack() {
        // Clearing first keeps an earlier request out of the held subscriptions when the track is
        // fetched again.
        subscriptions.clear();
        subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService().getTrack(trackId)
                .compose(SchedulerUtils.<Track>getSchedulersTransformer())
                .subscribe(new Subscriber<Track>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, so the pager keeps whatever it already showed.
                        LogUtils.logDebug("HttpLog", "getTrack error= " + e.getMessage());
                    }

                    @Override
                    public void onNext(Track track) {
                        // The field must be set before showTrack, because showTrack reads the
                        // track id from this.sound rather than from its parameter.
                        sound = SoundFactory.fromTrack(track);
                        // A track without a user keeps the artist id unset on the new Sound.
                        if (track.user != null) {
                            sound.setArtistId(track.user.id);
                        }
                        showTrack(track.userid, track.getImageUrl(), track.permalink_url, sound);
                        saveSound();
                    }
                }));
    }


    @Override
    protected void showTrack(String userId, String image, String permalink, Sound sound) {

        // The subtitle changes only when a user id is present and the parent is a
        // FullScreenPlayerFragment.
        if (!TextUtils.isEmpty(userId) && getParentFragment() != null && getParentFragment() instanceof FullScreenPlayerFragment) {
            ((FullScreenPlayerFragment) getParentFragment()).setSubtitleInfo(permalink, userId);
        }
        List<Fragment> fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("track_id", this.sound.getTrackId());
        bundle.putString("track_user_id", userId);
        bundle.putString("track_artwork", image);
        if (sound != null) {
            bundle.putParcelable("track", sound);
        }
        fragments.add(TrackCoverFragment.newInstance(bundle));

        TrackDetailListFragment.DetailType type;
        // The second page depends on the user id: null or "" gives COMMENT, and any other value,
        // such as "42", gives PLAYLIST.
        if (TextUtils.isEmpty(userId)) {
            type = TrackDetailListFragment.DetailType.COMMENT;
        } else {
            type = TrackDetailListFragment.DetailType.PLAYLIST;
        }
        bundle = new Bundle();
        bundle.putString("track_id", this.sound.getTrackId());
        bundle.putInt("track_detail_type", type.getValue());
        bundle.putString("track_user_id", userId);
        fragments.add(TrackDetailListFragment.newInstance(bundle));

        bundle = new Bundle();
        bundle.putString("track_id", this.sound.getTrackId());
        // The third page always lists favoriters and gets no user id.
        bundle.putInt("track_detail_type", TrackDetailListFragment.DetailType.FAVORITER.getValue());
        fragments.add(TrackDetailListFragment.newInstance(bundle));

        adapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With three pages the limit is 2, so every page stays in memory.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        indicator.setViewPager(viewPager);
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_details;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }
}
