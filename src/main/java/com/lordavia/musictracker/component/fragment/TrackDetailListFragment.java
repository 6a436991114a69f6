/*
 * Lists a track's comments, its favoriters, or the playlists of the track's owner in a
 * RecyclerView with endless scrolling. readArguments picks a DetailType, which then decides the
 * adapter's row type, what a tap opens, which first-page request runs, and the title and tracker
 * name. The first page replaces the adapter's items and stores next_href. Scrolling near the end
 * calls loadNextPage, which follows that href and appends the results. Each request clears the
 * shared subscriptions before adding its own, so a new load drops the previous one, and loads wait
 * through pendingLoad until the fragment is visible to the user.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.soundcloudapi.bean.Comment;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.SimpleQuery;

import rx.Subscriber;

/**
 * Track detail list fragment. Show comments, favoriters or related playlists of soundcloud track.
 */
public class TrackDetailListFragment extends SwipeRefreshFragment implements SearchArgsReceiver {
    // Fragment View
    private TextView titleView;
    private RecyclerView recyclerView;
    private View networkErrorLayout;
    private Button retryButton;

    // Recycler View Manager
    private LinearLayoutManager layoutManager;
    private MixedListAdapter adapter;

    /**
     * URL of the next page taken from the last response; null or empty means there are no more
     * pages, which stops loadNextPage.
     */
    private String nextHref;

    // init arguments
    private String trackId;
    /**
     * Starts true and is set false only when applySearchArgs or setUserVisibleHint runs a load.
     */
    private boolean pendingLoad = true;  // load content on fragment is not visible on creation.
    private DetailType detailType = DetailType.COMMENT;

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            trackId = args.getString("track_id");
            // A missing type falls back to COMMENT's value, and getTypeOf also maps unknown values
            // to COMMENT.
            int type = args.getInt("track_detail_type", DetailType.COMMENT.getValue());
            detailType = DetailType.getTypeOf(type);
        }
    }

    private void setupAdapter() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips while a next page is in flight: loadNextPage sets the flag and the
                // next-page callbacks clear it, so fast scrolling cannot start duplicate requests.
                if (adapter.isLoading()) return;
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                boolean scrollingDown = dy > 0;
                // Fires only on a downward scroll once one of the last two positions is visible:
                // with 20 items, seeing position 18 triggers it.
                if (scrollingDown && lastVisiblePos >= layoutManager.getItemCount() - 2) {
                    // load more.
                    loadNextPage();
                }
            }
        });
        // set adapter view type.
        MixedListAdapter.ViewType viewType = MixedListAdapter.ViewType.COMMENT;
        // Each detail type picks its light row variant; COMMENT in the declaration is only the
        // starting value.
        if (detailType == DetailType.COMMENT)
            viewType = MixedListAdapter.ViewType.COMMENT_LIGHT;
        else if (detailType == DetailType.FAVORITER)
            viewType = MixedListAdapter.ViewType.USER_LIGHT;
        else if (detailType == DetailType.PLAYLIST) {
            viewType = MixedListAdapter.ViewType.PLAYLIST_LIGHT;
        }
        adapter = new MixedListAdapter(getContext(), viewType);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Comment rows have no tap action; null items and items of an unexpected class are
                // also ignored.
                Object obj = adapter.getItem(position);
                if (obj != null) {
                    if (detailType == DetailType.FAVORITER) {
                        // click to go user page.
                        if (adapter.getItem(position) instanceof User) {
                            // The user is passed both whole, as a Serializable, and as separate
                            // id, name and avatar strings.
                            User user = (User) adapter.getItem(position);
                            Bundle args = new Bundle();
                            args.putSerializable("user", user);
                            args.putString("user_id", user.id);
                            args.putString("user_name", user.username);
                            args.putString("user_image", user.avatar_url);
                            getActivityCallback().collapsePlayer();
                            getActivityCallback().openUserPage(args);
                            return;
                        }
                    } else if (detailType == DetailType.PLAYLIST) {
                        // goto playlist detail page.
                        if (adapter.getItem(position) instanceof Playlist) {
                            Playlist playlist = (Playlist) adapter.getItem(position);
                            Bundle args = new Bundle();
                            args.putString("playlist_id", playlist.id);
                            args.putString("playlist_title", playlist.title);
                            args.putString("playlist_image", playlist.getImageUrl());
                            // The playlist's owner goes along as a Serializable with the id, title
                            // and image URL.
                            args.putSerializable("playlist_user", playlist.user);
                            getActivityCallback().collapsePlayer();
                            getActivityCallback().openPlaylistPage(args);
                            return;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void loadContent() {
        // Without a track id nothing loads, even for PLAYLIST, whose request uses the owner id
        // instead.
        if (!TextUtils.isEmpty(trackId)) {
            subscriptions.clear();
            // Resets the paging flag so the scroll listener is not left blocked by a next-page
            // request that was cleared.
            adapter.setLoading(false);
            if (detailType == DetailType.COMMENT)
                loadComments();
            else if (detailType == DetailType.FAVORITER)
                loadFavoriters();
            else if (detailType == DetailType.PLAYLIST) {
                loadUserPlaylists();
            }
        }
    }

    private void loadComments() {
        if (!TextUtils.isEmpty(trackId)) {
            subscriptions.clear();
            adapter.setLoading(false);
            // First page: a default SimpleQuery map and page argument 1; later pages come from
            // next_href instead.
            subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                    .getTrackComments(trackId, new SimpleQuery.Builder().build().createMap(), 1)
                    .compose(SchedulerUtils.<Pager<Comment>>getSchedulersTransformer()).subscribe(new Subscriber<Pager<Comment>>() {
                        @Override
                        public void onCompleted() {
                            setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setRefreshing(false);
                            LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                            // The error layout replaces the list only when nothing is shown yet;
                            // if items exist, the old list stays and the failure is only logged.
                            if (adapter.getItems().size() <= 0) {
                                // show network error UI
                                swipeRefresh.setVisibility(View.GONE);
                                networkErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNext(Pager<Comment> commentPager) {
                            nextHref = commentPager.next_href;
                            LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                            // setItems replaces the list rather than appending, so a reload starts
                            // over from the first page.
                            adapter.setItems(commentPager.collection);
                            adapter.notifyDataSetChanged();
                        }
                    })
            );
        }
    }

    private void loadUserPlaylists() {
        // get the track's user id from arguments.
        String userId = getArguments().getString("track_user_id");
        if (!TextUtils.isEmpty(userId)) {
            subscriptions.clear();
            subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                    .getUserPlaylists(userId, new SimpleQuery.Builder().build().createMap(), 1)
                    .compose(SchedulerUtils.<Pager<Playlist>>getSchedulersTransformer()).subscribe(new Subscriber<Pager<Playlist>>() {
                        @Override
                        public void onCompleted() {
                            setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setRefreshing(false);
                            LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                            if (adapter.getItems().size() <= 0) {
                                // show network error UI
                                swipeRefresh.setVisibility(View.GONE);
                                networkErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNext(Pager<Playlist> playlistPager) {
                            nextHref = playlistPager.next_href;
                            LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                            adapter.setItems(playlistPager.collection);
                            adapter.notifyDataSetChanged();
                        }
                    })
            );
        }
    }

    private void loadFavoriters() {
        if (!TextUtils.isEmpty(trackId)) {
            subscriptions.clear();
            adapter.setLoading(false);
            subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                    .getTrackFavoriters(trackId, new SimpleQuery.Builder().build().createMap(), 1)
                    .compose(SchedulerUtils.<Pager<User>>getSchedulersTransformer()).subscribe(new Subscriber<Pager<User>>() {
                        @Override
                        public void onCompleted() {
                            setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            setRefreshing(false);
                            LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                            if (adapter.getItems().size() <= 0) {
                                // show network error UI
                                swipeRefresh.setVisibility(View.GONE);
                                networkErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNext(Pager<User> favoriterPager) {
                            nextHref = favoriterPager.next_href;
                            LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                            // Only the favoriter list toggles the footer, showing it only while a
                            // next page exists.
                            if (TextUtils.isEmpty(nextHref)) adapter.setShowFooter(false);
                            else adapter.setShowFooter(true);
                            adapter.setItems(favoriterPager.collection);
                            adapter.notifyDataSetChanged();
                        }
                    })
            );
        }
    }

    private void loadNextPage() {
        // Playlists never page past the first response. A missing nextHref ends paging for the
        // other types.
        if (!TextUtils.isEmpty(nextHref) && detailType != DetailType.PLAYLIST) {
            subscriptions.clear();
            // Hides the refresh indicator and raises the loading flag that the scroll listener
            // checks before requesting more.
            setRefreshing(false);
            adapter.setLoading(true);
            if (detailType == DetailType.COMMENT)
                loadNextComments();
            else if (detailType == DetailType.FAVORITER)
                loadNextFavoriters();
        }
    }

    private void loadNextComments() {
        subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                .getNextCommentPager(nextHref)
                .compose(SchedulerUtils.<Pager<Comment>>getSchedulersTransformer()).subscribe(new Subscriber<Pager<Comment>>() {
                    @Override
                    public void onCompleted() {
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onNext(Pager<Comment> commentPager) {
                        nextHref = commentPager.next_href;
                        // The insert range starts at the former last index: with 20 items and a
                        // 10-item page, notifyItemRangeInserted(19, 10) is sent.
                        int lastPos = adapter.getItemCount() - 1;
                        adapter.addAll(commentPager.collection);
                        adapter.notifyItemRangeInserted(lastPos, commentPager.collection.size());
                    }
                })
        );
    }

    private void loadNextFavoriters() {
        subscriptions.add(SoundCloudClient.getInstance().getSoundCloudService()
                .getNextUserPager(nextHref)
                .compose(SchedulerUtils.<Pager<User>>getSchedulersTransformer()).subscribe(new Subscriber<Pager<User>>() {
                    @Override
                    public void onCompleted() {
                        // Completion and error both clear the flag, so a failed page can be
                        // requested again by scrolling.
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.setLoading(false);
                    }

                    @Override
                    public void onNext(Pager<User> userPager) {
                        nextHref = userPager.next_href;
                        // Same range rule as for comments: the range starts at the former
                        // itemCount minus one, sized by the page.
                        int lastPos = adapter.getItemCount() - 1;
                        adapter.addAll(userPager.collection);
                        adapter.notifyItemRangeInserted(lastPos, userPager.collection.size());
                    }
                })
        );
    }

    @Override
    protected void loadData() {
        // Routes to the same per-type dispatch as the first load.
        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_detail_list;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        readArguments();
        // The pull gesture is switched off, but setRefreshing still shows the indicator during
        // loads.
        swipeRefresh.setEnabled(false);   // SwipeRefresh not necessary.

        titleView = (TextView) findView(R.id.title_tv);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        networkErrorLayout = findView(R.id.network_error_layout);
        retryButton = (Button) findView(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load content
                swipeRefresh.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                setRefreshing(true);
                reload();
            }
        });
        retryButton.setBackgroundResource(R.drawable.light_color_rounded_stroke_rect_selector);
        // Retry button and error text use light colours, since the background is transparent.
        retryButton.setTextColor(getResources().getColor(R.color.text_disable_hint_white));
        ((TextView) findView(R.id.error_tv)).
                setTextColor(getResources().getColor(R.color.text_disable_hint_white));

        // The page name recorded by the tracker. It defaults to the comment page name.
        String titleName = "全屏播放器-评论";
        // The title text and tracker name follow the detail type, and the tracker keeps the
        // comment name unless another type matches.
        if (detailType == DetailType.COMMENT) {
            titleView.setText(R.string.comment);
        } else if (detailType == DetailType.FAVORITER) {
            titleName = "全屏播放器-收藏";
            titleView.setText(R.string.liked);
        } else if (detailType == DetailType.PLAYLIST) {
            titleName = "全屏播放器-用户播放列表";
            titleView.setText(R.string.related_playlist);
        }
        // Needs detailType from readArguments and the recycler view found above, so it must come
        // after both.
        setupAdapter();

        // A fragment created while hidden defers its first load to setUserVisibleHint.
        if (getUserVisibleHint()) {
            reload();
        } else {
            pendingLoad = true;
        }
        getTracker().trackScreen(titleName);
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }

    @Override
    public <T> void applySearchArgs(T args, boolean immediate) {
        if (args != null) {
            String trackId = args.toString();
            // toString() of the argument is the new track id. A repeated id is ignored; otherwise
            // the list reloads now only if visible and immediate, else on the next visible hint.
            if (!trackId.equals(this.trackId)) {
                this.trackId = trackId;
                if (getUserVisibleHint() && immediate) {
                    reload();
                    pendingLoad = false;
                } else pendingLoad = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs the deferred load once, when the fragment becomes visible with a pending change.
        if (isVisibleToUser && pendingLoad) {
            pendingLoad = false;
            reload();
        }
    }

    public static TrackDetailListFragment newInstance(Bundle args) {
        TrackDetailListFragment fragment = new TrackDetailListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The int value is what the "track_detail_type" argument stores; getTypeOf turns it back into
     * a constant.
     */
    public static enum DetailType {
        COMMENT(0),
        FAVORITER(1),
        PLAYLIST(2);

        public static DetailType getTypeOf(int value) {
            DetailType type = null;
            switch (value) {
                case 0:
                    type = COMMENT;
                    break;
                case 1:
                    type = FAVORITER;
                    break;
                case 2:
                    type = PLAYLIST;
                    break;
                // Unknown values fall back to COMMENT, so getTypeOf(7) returns COMMENT.
                default:
                    type = COMMENT;
                    break;
            }
            return type;
        }

        private int value;

        private DetailType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
