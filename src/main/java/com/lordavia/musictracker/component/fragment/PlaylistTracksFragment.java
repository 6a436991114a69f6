/*
 * Lists the tracks of one playlist whose id comes from the "playlist_id" argument, with ad
 * placeholder rows mixed in. loadTracks requests the playlist detail, passes it to a parent
 * PlaylistDetailFragment so the header can be filled, then emits the tracks one by one into
 * appendItem. A single request yields the whole list; there is no paging. The error view appears
 * only when a failed load leaves the list empty, and its retry button calls reload.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.dblib.Sound;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.PlaylistDetail;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.http.SoundCloudClient;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class PlaylistTracksFragment extends SwipeRefreshFragment {
    /**
     * Null when the arguments lack it; loadTracks then makes no request.
     */
    private String playlistId;

    private RecyclerView recyclerView;
    private MixedListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private View networkErrorView;
    private Button retryButton;

    public static PlaylistTracksFragment newInstance(String playlistId) {
        PlaylistTracksFragment fragment = new PlaylistTracksFragment();
        Bundle args = new Bundle();
        args.putString("playlist_id", playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run before the first load, since loadTracks reads playlistId.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            playlistId = arguments.getString("playlist_id");
        }
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MixedListAdapter(getActivity(), MixedListAdapter.ViewType.TRACK);
        // Only Track rows react; placeholders are skipped by the instanceof check, and nothing
        // happens without a playlist callback.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getPlaylistCallback() != null) {
                    if (adapter.getItem(position) != null && adapter.getItem(position) instanceof Track) {
                        Sound sound = SoundFactory.fromTrack((Track) adapter.getItem(position));
                        getPlaylistCallback().handleSoundAction(sound, null);
                    }
                }
            }
        });
        // The clicked view's parent is the row, whose adapter position selects the track for the
        // menu.
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                playTrackAt(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadTracks() {
        // Restores the list over any earlier error view before trying again.
        swipeRefresh.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        // Without an id there is nothing to fetch, so only the refresh indicator is stopped.
        if (TextUtils.isEmpty(playlistId)) {
            setRefreshing(false);
        } else {
            // Cancels an earlier request so two loads cannot append to the list at the same time.
            subscriptions.clear();
            subscriptions.add(
                    SoundCloudClient.getInstance().getSoundCloudService().getPlaylistDetail(playlistId)
                            .compose(SchedulerUtils.<PlaylistDetail>getSchedulersTransformer())
                            .doOnNext(new Action1<PlaylistDetail>() {
                                // A parent PlaylistDetailFragment receives the playlist before any
                                // track is added; under any other parent this step is skipped.
                                @Override
                                public void call(final PlaylistDetail item) {
                                    //after playlist loaded
                                    if(getParentFragment() != null && getParentFragment() instanceof PlaylistDetailFragment ){
                                        ((PlaylistDetailFragment)getParentFragment()).bindPlaylist(item);
                                    }
                                }
                            }).flatMap(new Func1<PlaylistDetail, Observable<Track>>() {
                                // Turns the playlist into one emission per track.
                                @Override
                                public Observable<Track> call(PlaylistDetail playlist) {
                                    return Observable.from(playlist.tracks);
                                }
                            }
                    ).subscribe(new Subscriber<Track>() {
                                        void addTrack(Track track) {
                                            appendItem(track);
                                        }

                                        @Override
                                        public void onCompleted() {
                                            setRefreshing(false);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            setRefreshing(false);
                                            LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                                            // A failure with rows already shown leaves them in
                                            // place and only stops the indicator.
                                            if(adapter.getItems().size() <= 0){
                                                swipeRefresh.setVisibility(View.GONE);
                                                networkErrorView.setVisibility(View.VISIBLE);
                                            }

                                        }

                                        @Override
                                        public void onNext(Track track) {
                                            addTrack(track);
                                        }
                                    }

                    ));
        }
    }

    private void playTrackAt(int position) {
        Track track = (Track) adapter.getItem(position);
        if (track != null) {
            Sound sound = SoundFactory.fromTrack(track);
            getActivityCallback().showTrackMenu(sound, true);
        }
    }

    /**
     * Before adding, a PositionHolder goes at the current size when ads are on and that size,
     * placeholders included, is a multiple of the interval; with interval 3 the slots land at 0,
     * 3, 6 and so on, each directly followed by the item.
     */
    private void appendItem(Object obj) {
        int currentItemCount = adapter.getItems().size();
        boolean needInsertAd = false;
        int interval = com.lordavia.musictracker.config.ConfigManager.getListNativeAdInterval(getActivity());
        if (interval > 0) {
            if (AdHelper.getInstance(getContext()).shouldShowAd()) {
                if (currentItemCount % interval == 0) {
                    needInsertAd = true;
                    adapter.addItem(new PositionHolder(currentItemCount));
                }
            }
        }
        adapter.addItem(obj);
        // Announces both the slot and the item when a slot was added.
        if (needInsertAd) {
            adapter.notifyItemRangeInserted(currentItemCount, 2);
        } else {
            adapter.notifyItemInserted(currentItemCount);
        }
    }
    @Override
    public void loadData() {
        loadTracks();
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Arguments are read before reload so the first load sees the id.
        readArguments();
        // Pull-to-refresh is disabled; a new load comes from the retry button or from reload
        // calls.
        swipeRefresh.setEnabled(false);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        networkErrorView = findView(R.id.network_error_layout);
        retryButton = (Button) findView(R.id.retry_btn);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
        // The adapter must exist before reload, since the loader appends into it.
        setupRecycler();
        reload();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recyclerview_network_error;
    }

}
