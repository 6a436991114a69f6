/*
 * Shows a grid of playlists, taken first from the local database cache and, when the cache is
 * empty or the button is tapped, from a SoundCloud playlist search on a random genre. loadData
 * cancels any running search and starts an AsyncTask that reads the cache; an empty result falls
 * through to loadRandomPlaylists, which issues an RxJava search limited to six results. Every
 * outcome reaches showPlaylists, which hides the spinner, replaces playlists and rebinds the grid
 * through populatePlaylists. A successful search also rewrites the cache on a background task, and
 * the subscription field lets loadData and onDetachedFromWindow cancel a search still in flight.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.FormatUtils;
import com.lordavia.musictracker.util.HttpUtils;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.PlayListQuery;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class RecommendPlaylistView extends ChartSectionView {
    private GridLayout gridLayout;
    /**
     * The same list object is kept and refilled, so the shared click listener always sees current
     * data.
     */
    private List<Playlist> playlists = new ArrayList<>();
    /**
     * One listener shared by all grid cells; it finds its playlist through the cell's index tag.
     */
    private OnClickListener itemClickListener;

    /**
     * Handle of the latest network search, kept so it can be cancelled.
     */
    private Subscription subscription;

    public RecommendPlaylistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null means failure. The current playlists are kept, and the error view appears only when
     * none are shown.
     */
    private void showPlaylists(List<Playlist> apiData) {
        hideLoading();

        if (apiData == null) {
            if (playlists.size() == 0) {
                networkErrorView.setVisibility(VISIBLE);
            }
            return;
        }

        playlists.clear();
        playlists.addAll(apiData);

        populatePlaylists();
    }

    /**
     * Busy state: the button is disabled and the spinner shows until showPlaylists calls
     * hideLoading.
     */
    private void showLoading() {
        networkErrorView.setVisibility(GONE);

        changeButton.setText(R.string.processing);
        changeButton.setEnabled(false);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Cache-first load. The task only reads the database; any network request starts back on the
     * UI thread from handleResult.
     */
    private void loadPlaylists() {
        // Weak reference so the task doesn't hold the Context; a collected Context yields null,
        // which leads to the network path.
        final WeakReference<Context> contextRef = new WeakReference<>(getContext());
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, List<Playlist>>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected List<Playlist> doInBackground(Object[] params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<Playlist> apiData) {
                handleResult(apiData);
            }

            protected List<Playlist> loadInBackground(Object... params) {
                if (contextRef.get() == null) {
                    return null;
                }
                return AppDatabaseDao.getInstance(contextRef.get()).getCachedPlaylists();
            }

            protected void handleResult(List<Playlist> apiData) {
                // A null or empty cache goes to the network search, which shows the spinner again
                // and clears it once results arrive.
                if (apiData != null && apiData.size() > 0) {
                    showPlaylists(apiData);
                } else {
                    loadRandomPlaylists();
                }
            }
        });
    }

    /**
     * Also hides the error view; showPlaylists may show it again right after.
     */
    private void hideLoading() {
        progressBar.setVisibility(GONE);

        networkErrorView.setVisibility(GONE);
        changeButton.setText(R.string.random_change);
        changeButton.setEnabled(true);
    }

    private void loadRandomPlaylists() {
        // Offline goes straight to the failure path, which clears the spinner and keeps any
        // existing playlists.
        if (!HttpUtils.isNetworkAvailable(getContext())) {
            showPlaylists(null);
            return;
        }

        showLoading();
        // The genre's search text becomes the query, capped at six playlists.
        Chart.Genre genre = getRandomGenre();
        PlayListQuery query;

        query = new PlayListQuery
                .Builder()
                .setQuery(genre.getGenre())
                .setLimit(6).build();

        // Stored so loadData and detachment can cancel it. The raw Subscriber receives Object, so
        // onNext casts each emission back to a playlist pager.
        subscription = SoundCloudClient.getInstance().getSoundCloudService().searchPlaylists(
                query.createMap(), 1)
                .compose(SchedulerUtils.<Pager<Playlist>>getSchedulersTransformer())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are logged and treated like an empty result.
                        e.printStackTrace();
                        showPlaylists(null);
                    }

                    @Override
                    public void onNext(Object data) {
                        handlePager((Pager<Playlist>) data);
                    }

                    public void handlePager(Pager<Playlist> pager) {
                        // A null or empty collection counts as a failure, so the cache isn't
                        // overwritten with nothing.
                        if (pager.collection == null || pager.collection.size() == 0) {
                            showPlaylists(null);
                        } else {
                            showPlaylists(pager.collection);
                            // 刷新缓存的歌单列表
                            final WeakReference<Context> contextRef = new WeakReference<>(getContext());
                            // The cache is written off the main thread, and an SQLException is
                            // only logged, so a write failure doesn't affect the playlists already
                            // shown.
                            AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
                                @Override
                                protected Object doInBackground(Object[] params) {
                                    if (contextRef.get() != null) {
                                        try {
                                            AppDatabaseDao.getInstance(contextRef.get())
                                                    .cachePlaylists(pager.collection);
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    return null;
                                }
                            });
                        }
                    }


                });
    }

    /**
     * Reuses convertView when given, otherwise inflates a cell without attaching it. index must be
     * valid in playlists, and imageWidth sets both sides of the square artwork.
     */
    public View bindPlaylistView(View convertView, final int index, int imageWidth) {
        View playlistView;
        if (convertView != null) {
            playlistView = convertView;
        } else {
            playlistView = LayoutInflater.from(getContext()).inflate(R.layout.item_cloud_playlist_grid, gridLayout, false);
        }
        ImageView imageView = (ImageView) playlistView.findViewById(R.id.track_img);
        TextView titleTv = (TextView) playlistView.findViewById(R.id.title_tv);
        TextView usernameTv = (TextView) playlistView.findViewById(R.id.username_tv);
        TextView trackCountTv = (TextView) playlistView.findViewById(R.id.track_count_tv);

        ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
        imgParams.height = imageWidth;
        imgParams.width = imageWidth;
        imageView.setLayoutParams(imgParams);

        Playlist playlist = playlists.get(index);
        // Falls back to the owner's avatar when the playlist has no image; if both are empty no
        // image is requested.
        String imgUrl = TextUtils.isEmpty(playlist.getImageUrl()) ?
                playlist.user.avatar_url : playlist.getImageUrl();
        if (!TextUtils.isEmpty(imgUrl)) {
            // The URL is passed through resizeArtwork with "large" before loading.
            ImageLoader.getInstance().displayImage(
                    SoundCloudClient.getInstance().resizeArtwork(imgUrl, "large"), imageView);
        }
        titleTv.setText(playlist.title);
        usernameTv.setText(playlist.user.username);
        trackCountTv.setText(FormatUtils.formatNumber(playlist.track_count));
        return playlistView;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Builds the arguments for the playlist page from the tapped playlist and opens it only if
        // the activity implements PageNavigator.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (int) v.getTag();
                Playlist playlist = playlists.get(index);
                Bundle args = new Bundle();
                args.putString("playlist_id", playlist.id);
                args.putString("playlist_title", playlist.title);
                args.putString("playlist_image", playlist.getImageUrl());
                args.putSerializable("playlist_user", playlist.user);

                if (getActivity() instanceof PageNavigator) {
                    ((PageNavigator) getActivity()).openPlaylistPage(args);
                }
            }
        };
        gridLayout = (GridLayout) findViewById(R.id.list_view);

        titleView.setText(R.string.recommend_playlists);
        changeButton.setText(R.string.random_change);

        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event and then goes straight to a network search, bypassing
                // the cache.
                getAnalyticsService().trackEvent(
                        "\u5feb\u6377\u67e5\u8be2",
                        "\u6362\u4e00\u6362",
                        "\u63a8\u8350\u64ad\u653e\u5217\u8868\u6362\u4e00\u6362");
                loadRandomPlaylists();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_playlist;
    }

    @Override
    public void loadData(Object... params) {
        // Cancelling first keeps an older search from delivering results over the new load.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        loadPlaylists();
    }

    public void populatePlaylists() {
        int space = ScreenUtils.dpToPx(getContext(), 3);
        int spanCount = gridLayout.getColumnCount();
        // Example: with 3 columns, 3dp equal to 9px and a screen 1080px wide, each image is (1080
        // - 3 * 9 * 2) / 3 = 342px; with 2 columns it is (1080 - 36) / 2 = 522px.
        int imageWidth = (ScreenUtils.getScreenWidth(getActivity()) - spanCount * space * 2) / spanCount;

        // Removes trailing cells beyond the playlist count, e.g. 6 cells and 4 playlists drops the
        // last two.
        while (playlists.size() < gridLayout.getChildCount()) {
            gridLayout.removeViewAt(gridLayout.getChildCount() - 1);
        }

        for (int i = 0; i < playlists.size(); i++) {
            // A null child means the cell is new and must be added after binding.
            View convertView = gridLayout.getChildAt(i);
            boolean newView = convertView == null;
            View listItem = bindPlaylistView(convertView, i, imageWidth);
            // The cast works because cells are inflated against gridLayout, whose params extend
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listItem.getLayoutParams();
            layoutParams.setMargins(space, space, space, space);

            // The index tag is what itemClickListener reads.
            listItem.setTag(i);
            listItem.setOnClickListener(itemClickListener);

            if (newView) {
                gridLayout.addView(listItem);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the search so its callbacks don't update a view that is no longer attached.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
