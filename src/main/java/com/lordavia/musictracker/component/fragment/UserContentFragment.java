/*
 * Shows one paged list of a SoundCloud user's tracks, playlists or followers, with the kind chosen
 * by ContentType from the arguments. startLoad requests page 1 and replaces the list. Scrolling
 * near the end calls loadMore, which follows nextHref from the last pager. Both paths append
 * through addItem, which may interleave ad position holders. userId can change later through
 * applySearchArgs. A load meant for a hidden tab is deferred through pendingLoad until
 * setUserVisibleHint reports the tab as visible.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.dblib.Sound;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.SimpleQuery;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 负责展示用户详情页的track fragment，播放列表等
 */
public class UserContentFragment extends SwipeRefreshFragment implements SearchArgsReceiver {
    private RecyclerView recyclerView;
    private MixedListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Next-page URL from the most recent pager. When it is null or empty, loadMore stops.
     */
    private String nextHref;
    private String userId;
    private ContentType contentType = ContentType.TRACK;
    private View errorLayout;
    //由于viewpage懒加载，有可能第一次进入此页时用户不可见，收到setArgument的调用。
    //保存后，在setUserVisibleHint里重新reload一次
    private boolean pendingLoad = false;

    /**
     * The type is stored as its int value, and readArguments turns it back into a ContentType with
     * getTypeOf.
     */
    public static UserContentFragment newInstance(String userid, ContentType type, boolean reloadwhenvisable) {
        UserContentFragment fragment = new UserContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("detail_type", type.getValue());
        bundle.putString("user_id", userid);
        bundle.putBoolean("first_get_data_onresume",reloadwhenvisable);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Appends one item, and first adds a PositionHolder when the interval is positive, ads are
     * allowed and the current size, holders included, is a multiple of the interval. With interval
     * 5, an empty list gets a holder at 0 and the item at 1. Sizes 2, 3 and 4 add plain items. At
     * size 5 another holder goes in, so holders sit at 0, 5, 10 and so on, with four data rows
     * between them.
     */
    private void addItem(Object object) {
        //给ItemList里插入item信息
        int listSize = adapter.getItems().size();
        int interval = ConfigManager.getListNativeAdInterval(getActivity());
        boolean adInserted = false;
        //插入广告位置，使用固定条目数量。数据列表里最后一条添加一个位置条目
        if (interval > 0 && AdHelper.getInstance(getContext()).shouldShowAd() && listSize % interval == 0) {
            adInserted = true;
            adapter.addItem(new PositionHolder(listSize));
        }
        adapter.addItem(object);
        // Both rows were added at listSize, so a single range notify of 2 covers them.
        if (adInserted) {
            //插入了广告和数据两个条目
            adapter.notifyItemRangeInserted(listSize, 2);
        } else {
            adapter.notifyItemInserted(listSize);
        }
    }

    /**
     * Loads page 1 and replaces the list. doOnNext saves nextHref and clears the adapter only
     * after a pager arrives, so on failure the old rows stay. flatMap then emits each element of
     * the collection to onNext, which calls addItem. The subscription goes into subscriptions, so
     * a later startLoad or loadMore cancels it through clear().
     */
    private <T> void loadFirstPage(Observable<Pager<T>> observable) {
        subscriptions.add(observable
                .compose(SchedulerUtils.<Pager<T>>getSchedulersTransformer())
                .doOnNext(new Action1<Pager<T>>() {
                    @Override
                    public void call(Pager<T> pager) {
                        nextHref = pager.next_href;
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                }).flatMap(new Func1<Pager<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(Pager<T> tPager) {
                        return Observable.from(tPager.collection);
                    }
                })
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        setRefreshing(false);
                        LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                        // The error page replaces the list only when nothing is shown. A failure
                        // after rows exist keeps them.
                        if (adapter.getItems().size() <= 0) {
                            //隐藏主页面，显示错误页面
                            swipeRefresh.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(T t) {
                        addItem(t);
                    }
                }));
    }

    /**
     * Same chain as loadFirstPage, but it only updates nextHref and appends. The loading flag is
     * cleared on completion or error, so scrolling can trigger loadMore again. No error page is
     * shown.
     */
    private <T> void loadNextPage(Observable<Pager<T>> observable) {
        subscriptions.add(observable
                .compose(SchedulerUtils.<Pager<T>>getSchedulersTransformer())
                .doOnNext(new Action1<Pager<T>>() {
                    @Override
                    public void call(Pager<T> pager) {
                        nextHref = pager.next_href;
                    }
                }).flatMap(new Func1<Pager<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(Pager<T> tPager) {
                        return Observable.from(tPager.collection);
                    }
                })
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onNext(T t) {
                        addItem(t);
                    }
                }));
    }

    /**
     * Opens the track menu for a row. The flag passed along is true unless the track's artist id
     * equals the user shown here. It is also true when userId is null.
     */
    private void playTrackAt(int position) {
        Track track = (Track) adapter.getItem(position);
        if (track != null) {
            Sound sound = SoundFactory.fromTrack(track);
            getActivityCallback().showTrackMenu(sound,userId == null || !userId.equals(sound.getArtistId()));
        }
    }

    /**
     * A missing detail_type defaults to TRACK, and getTypeOf maps any unknown int to TRACK too.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            contentType = ContentType.getTypeOf(bundle.getInt("detail_type", ContentType.TRACK.getValue()));
            userId = bundle.getString("user_id");
        }
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls count, and only while no page is loading, because
                // setLoading(true) in loadMore blocks re-entry.
                if (!adapter.isLoading() && dy > 0) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    // Fires when one of the last two rows is visible: with itemCount 20, it fires
                    // once position 18 or 19 is visible.
                    if (lastPosition >= layoutManager.getItemCount() - 2) {
                        loadMore();
                    }
                }
            }
        });

        // TRACK is also the fallback, so every ContentType maps to a view type.
        MixedListAdapter.ViewType viewType = MixedListAdapter.ViewType.TRACK;
        if(contentType==ContentType.TRACK){
            viewType = MixedListAdapter.ViewType.TRACK;
        }else if(contentType==ContentType.PLAYLIST){
            viewType = MixedListAdapter.ViewType.PLAYLIST;
        }else if(contentType==ContentType.FOLLOWER){
            viewType = MixedListAdapter.ViewType.USER;
        }
        adapter = new MixedListAdapter(getContext(),viewType);
        // Row clicks dispatch by contentType. The instanceof checks make PositionHolder rows, or
        // any other item type, do nothing.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (adapter.getItem(position)!=null) {
                    if (contentType == ContentType.TRACK) {
                        //将Track转换为Sound,然后调用播放方法↓
                        if (getPlaylistCallback()!=null) {
                            if (adapter.getItem(position)instanceof Track) {
                                Sound sound = SoundFactory.fromTrack((Track) adapter.getItem(position));
                                getPlaylistCallback().handleSoundAction(sound,null);
                            }
                        }
                    } else if (contentType == ContentType.PLAYLIST) {
                        if (adapter.getItem(position)instanceof Playlist) {
                            Playlist playlist = (Playlist) adapter.getItem(position);
                            // Packs the playlist's id, title, image and owner for the playlist
                            // page opened through the activity callback.
                            Bundle bundle = new Bundle();
                            bundle.putString("playlist_id", playlist.id);
                            bundle.putString("playlist_title", playlist.title);
                            bundle.putString("playlist_image", playlist.getImageUrl());
                            bundle.putSerializable("playlist_user",playlist.user);
                            getActivityCallback().openPlaylistPage(bundle);
                        }
                    } else if (contentType == ContentType.FOLLOWER) {
                        if (adapter.getItem(position)instanceof User) {
                            User user = (User) adapter.getItem(position);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("user",user);
                            bundle.putString("user_id",user.id);
                            bundle.putString("user_name",user.username);
                            bundle.putString("user_image",user.avatar_url);
                            getActivityCallback().openUserPage(bundle);
                        }
                    }
                }
            }
        });
        // This listener handles a click on a view inside a row. The clicked view's parent is taken
        // as the row, and getChildAdapterPosition finds its position. It acts only for track
        // lists.
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (contentType == ContentType.TRACK) {
                    int childAdapterPosition = recyclerView.getChildAdapterPosition((View) view.getParent());
                    playTrackAt(childAdapterPosition);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        startLoad();
    }

    /**
     * Resets visibility first, so a retry after an error shows the list again. An empty userId
     * stops the spinner and loads nothing. clear() cancels any first-page or next-page request
     * still in flight, and setLoading(false) lets scrolling trigger loadMore again. Page 1 is
     * requested with a default query map.
     */
    private void startLoad() {
        swipeRefresh.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(userId)) {
            setRefreshing(false);
            return;
        }
        setRefreshing(true);
        subscriptions.clear();
        adapter.setLoading(false);
        if (contentType == ContentType.TRACK) {
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().getUserTracks(userId, new SimpleQuery.Builder().build().createMap(), 1));
        } else if (contentType == ContentType.PLAYLIST) {
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().getUserPlaylists(userId, new SimpleQuery.Builder().build().createMap(), 1));
        } else if (contentType == ContentType.FOLLOWER) {
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().getUserFollowers(userId, new SimpleQuery.Builder().build().createMap(), 1));
        }
    }

    /**
     * Does nothing when nextHref is empty, which is the case on the last page or before the first
     * load. clear() here also cancels a first-page load that is still running.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextHref)) {
            return;
        }
        subscriptions.clear();
        setRefreshing(false);
        adapter.setLoading(true);
        if (contentType == ContentType.TRACK) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextTrackPager(nextHref));
        } else if (contentType == ContentType.PLAYLIST) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextPlaylistPager(nextHref));
        } else if (contentType == ContentType.FOLLOWER) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextUserPager(nextHref));
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.include_refresh_recyclerview_network_error;
    }

    @Nullable
    @Override
    protected void initViews(Bundle bundle) {
        // super.initViews finds swipeRefresh and sets its listener, so it must run before
        // setEnabled.
        super.initViews(bundle);
        readArguments();
        //禁用下拉刷新功能
        swipeRefresh.setEnabled(false);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        errorLayout = findView(R.id.network_error_layout);
        findView(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
        // The adapter must exist before reload, because startLoad calls adapter.setLoading.
        setupRecycler();
        // A visible tab loads at once. A hidden one waits for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            reload();
        } else {
            pendingLoad = true;
        }
        // Runs after readArguments, because the screen name depends on contentType.
        trackPage();
    }

    /**
     * Uses args.toString() as the new user id. Null, empty or unchanged ids are ignored. The load
     * runs at once only when the tab is visible and immediate is true.
     */
    @Override
    public <T> void applySearchArgs(T args, boolean immediate) {
        if (args==null){
            return;
        }
        String newUserId = args.toString();
        if (TextUtils.isEmpty(newUserId) || newUserId.equals(userId)) {
            return;
        }

        userId = newUserId;
        if (getUserVisibleHint() && immediate) {
            reload();
            // Cleared after an immediate load, so the next visibility change does not load the
            // same id again.
            pendingLoad = false;
        } else {
            //保存，等可见的时候再重新加载。
            pendingLoad = true;
        }
    }

    /**
     * Any type other than FOLLOWER and PLAYLIST uses the track screen name.
     */
    void trackPage() {
        String screenName = "SoundCloud 用户详情页-单曲";
        if(contentType.value==ContentType.FOLLOWER.getValue()){
            screenName = "SoundCloud 用户详情页-关注";
        }else if(contentType.value==ContentType.PLAYLIST.getValue()){
            screenName = "SoundCloud 用户详情页-播放列表";
        }
        getTracker().trackScreen(screenName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is cleared before reload, so a single visibility change triggers at most one
        // load.
        if (isVisibleToUser && pendingLoad) {
            pendingLoad = false;
            reload();
        }
    }

    /**
     * value is the int stored in the arguments. getTypeOf falls back to TRACK for any other int,
     * for example 7.
     */
    public enum ContentType {
        TRACK(0), PLAYLIST(1), FOLLOWER(2);
        private int value;

        ContentType(int value){
            this.value = value;
        }

        public static ContentType getTypeOf(int value){
            ContentType type = TRACK;
            switch (value){
                case 0:
                    type = TRACK;
                    break;
                case 1:
                    type = PLAYLIST;
                    break;
                case 2:
                    type = FOLLOWER;
                    break;
            }
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
