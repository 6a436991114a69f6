/*
 * Shows a chart section of up to five recommended tracks. loadData first reads cached tracks from
 * the database on a background task. An empty cache falls through to a network chart request,
 * whose results are shown and then written back to the cache. The change button always goes to the
 * network. The tracks list is shared by the row builders and click handlers, which read it by
 * index, and the chart subscription is cancelled on reload and on detach.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.MediaActionListener;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.musictracker.util.HttpUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.MiniUser;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.ChartQuery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.Subscription;

public class RecommendTracksView extends ChartSectionView {

    /**
     * Holds the inflated track rows, which updateTrackViews reuses by index.
     */
    private LinearLayout trackListContainer;
    /**
     * Holds only the most recent network request; each fetchCharts call replaces it.
     */
    private Subscription chartSubscription;
    /**
     * Tracks currently shown. The list is cleared and refilled in place, so click handlers always
     * read the latest list through the index stored in each row's tag.
     */
    private List<Track> tracks = new ArrayList<>();

    public RecommendTracksView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_tracks;
    }

    /**
     * The layout must include title_tv and btn_change, since the base leaves those fields null
     * otherwise and they are used here at once.
     */
    @Override
    protected void initViews() {
        super.initViews();
        trackListContainer = (LinearLayout) findViewById(R.id.list_view);
        titleView.setText(R.string.chart_new_hot);

        changeButton.setText(R.string.random_change);
        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event, then requests a fresh chart without consulting the
                // cache.
                getAnalyticsService().trackEvent("快捷查询", "换一换", "最新最热换一换");
                fetchCharts();
            }
        });
    }

    @Override
    public void loadData(Object... params) {
        // Cancels a pending network request so that its results cannot overwrite the list loaded
        // now.
        if (chartSubscription != null) {
            chartSubscription.unsubscribe();
        }
        loadRecommendations();
    }

    private void loadRecommendations() {
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, List<Track>>() {
            // A weak reference keeps the background task from holding the context. A collected
            // context yields null, which is treated like an empty cache.
            final WeakReference<Context> contextRef = new WeakReference<Context>(getContext());

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected List<Track> doInBackground(Object... params) {
                if (contextRef.get() == null) return null;
                return AppDatabaseDao.getInstance(contextRef.get()).getCachedTracks();
            }

            @Override
            protected void onPostExecute(List<Track> tracks) {
                // A null or empty cache triggers a network fetch, which keeps the loading state;
                // otherwise showTracks ends it.
                if (tracks == null || tracks.size() <= 0) {
                    fetchCharts();
                } else {
                    showTracks(tracks);
                }
            }
        });
    }

    /**
     * Removes surplus rows from the end, then for each of the first five tracks reuses the row at
     * that index or inflates a new one. With 6 tracks and 2 existing rows, rows 0 and 1 are
     * rebound and rows 2 to 4 are added. The row count never exceeds five, since the trim runs
     * only when there are fewer tracks than rows.
     */
    public void updateTrackViews() {

        while (tracks.size() < trackListContainer.getChildCount()) {
            trackListContainer.removeViewAt(trackListContainer.getChildCount() - 1);
        }

        for (int i = 0; i < tracks.size() && i < 5; i++) {
            View childView = trackListContainer.getChildAt(i);
            boolean isNew = childView == null;
            childView = getView(childView,i,0);
            // The click handler reads its index from this tag, so it opens whatever track sits at
            // that index when the row is clicked.
            childView.setTag(i);
            childView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    Sound sound = SoundFactory.fromTrack(tracks.get(index));
                    if (getActivity() instanceof MediaActionListener) {
                        ((MediaActionListener) getActivity()).handleSoundAction(sound, null);
                    }
                }
            });

            // Only newly inflated rows are added; reused rows are already children in the right
            // order.
            if (isNew) {
                trackListContainer.addView(childView);
            }
        }
    }

    /**
     * Binds tracks.get(position) into an item_track row, inflating a new one when convertView is
     * null. The position must be a valid index into tracks.
     */
    public View getView(View convertView, int position, int type) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).
                    inflate(R.layout.item_track, trackListContainer, false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.track_img);
        TextView titleTv = (TextView) convertView.findViewById(R.id.title_tv);
        TextView usernameTv = (TextView) convertView.findViewById(R.id.username_tv);
        TextView playCountTv = (TextView) convertView.findViewById(R.id.play_count_tv);
        View menuButton = convertView.findViewById(R.id.more_img);
        // The position tag lets the menu listener reach the current track through showTrackMenuAt.
        menuButton.setTag(position);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                showTrackMenuAt(position);
            }
        });


        Track track = tracks.get(position);
        // Requests the large artwork size before the image loads.
        String artworkUrl = SoundCloudClient.getInstance().resizeArtwork(track.getImageUrl(),
                "large");
        ImageLoader.getInstance().displayImage(artworkUrl, imageView);
        titleTv.setText(track.title);
        usernameTv.setText(track.user.username);

        String playCount = FormatUtils.formatNumber(track.playback_count);
        playCountTv.setText(playCount);


        return convertView;
    }

    private void showTrackMenuAt(int position) {
        // Guards against a stale tag that points past a list which has since shrunk.
        if (tracks == null || position >= tracks.size()) return;

        Track track = tracks.get(position);

        if (track == null) return;

        Sound sound = SoundFactory.fromTrack(track);

        if (getActivity() instanceof PageNavigator) {
            ((PageNavigator) getActivity()).showTrackMenu(sound, true);
        }
    }

    /**
     * Null means failure: the error view shows only when nothing is listed yet, so an earlier list
     * stays on screen. A non-null list, even an empty one, replaces the current tracks and rows.
     */
    private void showTracks(List<Track> tracks) {

        // Also hides the error view, so it stays hidden unless the failure branch shows it again.
        hideLoading();

        if (tracks == null) {
            if (this.tracks.size() == 0) {
                networkErrorView.setVisibility(VISIBLE);
            }
        } else {
            this.tracks.clear();
            this.tracks.addAll(tracks);
            updateTrackViews();
        }
    }

    private void fetchCharts() {

        // When offline, goes straight to the failure path without sending a request.
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            showTracks(null);
            return;
        }

        showLoading();

        Chart.Kind kind = Chart.Kind.NEW_HOT;
        Chart.Genre genre = getRandomGenre();

        // Asks for 6 new-and-hot tracks of a random genre at a random offset from 0 to 19, so
        // repeated changes vary. Only five of them are shown.
        ChartQuery query = new ChartQuery.Builder()
                .setKind(kind)
                .setGenre(genre)
                .setLimit(6)
                .setOffset(new Random().nextInt(20))
                .build();

        // onError and onNext each end in showTracks, which clears the loading state.
        chartSubscription = SoundCloudClient.getInstance().getSoundCloudV2Service().
                getCharts(query.createMap(), 1)
                .compose(SchedulerUtils.<Pager<Chart>>getSchedulersTransformer())
                .subscribe(new Subscriber<Pager<Chart>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showTracks(null);
                    }

                    @Override
                    public void onNext(Pager<Chart> chartPager) {
                        // A missing or empty page is handled as a failure.
                        if (chartPager.collection == null ||
                                chartPager.collection.size() == 0) {
                            showTracks(null);
                            return;
                        }

                        List<Track> tracks = new ArrayList<>();
                        // Copies each chart entry's track fields into a Track and builds its
                        // MiniUser from the entry's user data.
                        for (Chart chart : chartPager.collection) {
                            Chart.TrackBean trackBean = chart.getTrack();
                            Track track = new Track();
                            track.id = trackBean.getId();
                            track.genre = trackBean.getGenre();
                            track.duration = trackBean.getDuration();
                            track.title = trackBean.getTitle();
                            track.artwork_url = trackBean.getArtwork_url();
                            track.userid = trackBean.getUser_id();
                            MiniUser user = new MiniUser();
                            user.id = trackBean.getUser_id();
                            user.username = trackBean.getUser().getUsername();
                            user.avatar_url = trackBean.getUser().getAvatar_url();
                            track.user = user;
                            track.playback_count = trackBean.getPlayback_count();
                            track.uri = trackBean.getUri();
                            tracks.add(track);
                        }

                        // Shown before caching. The cache task saves this new list, not this.tracks,
                        // which a later change or reload clears and refills while the task runs.
                        showTracks(tracks);

                        //save tracks to database
                        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                            final WeakReference<Context> contextRef =
                                    new WeakReference<Context>(getContext());
                            @Override
                            protected Object doInBackground(Object... params) {

                                // Skips the write if the context has been collected.
                                if (contextRef.get() == null) return null;

                                // A database error is only printed; the list already shown is
                                // unaffected.
                                try {
                                    AppDatabaseDao.getInstance(contextRef.get())
                                            .cacheTracks(tracks);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }
                        });
                    }
                });
    }

    /**
     * Disables the change button while a load runs, so further clicks cannot start overlapping
     * requests.
     */
    private void showLoading() {
        changeButton.setEnabled(false);
        changeButton.setText(R.string.processing);
        networkErrorView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    private void hideLoading() {
        progressBar.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        changeButton.setText(R.string.random_change);
        changeButton.setEnabled(true);
    }

    /**
     * Unsubscribing stops network results from reaching a view that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (chartSubscription != null) {
            chartSubscription.unsubscribe();
        }
    }
}
