/*
 * Runs track, playlist or user searches through the SoundCloud client service and shows the
 * results in one RecyclerView, with ad placeholders at a fixed interval. runSearch fetches the
 * first page, which replaces the list. Scrolling near the bottom calls loadMore, which follows
 * nextHref and appends the next page. The search key and genre come from arguments or from
 * applySearchArgs. When the fragment is embedded and not visible, loading is deferred through
 * pendingLoad until setUserVisibleHint(true). Requests live in subscriptions, which is cleared
 * before each new one so that only one runs at a time.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.dblib.Sound;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.PlayListQuery;
import com.lordavia.soundcloudapi.query.TrackQuery;
import com.lordavia.soundcloudapi.query.UserQuery;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class SearchListFragment extends SwipeRefreshFragment implements SearchArgsReceiver {
    private RecyclerView recyclerView;
    private MixedListAdapter adapter;
    /**
     * Decides the query that is sent, the adapter's row type and what a tap on a row does.
     */
    private SearchType searchType = SearchType.TRACK;
    private String searchKey;
    /**
     * Link to the next page from the latest response. When it is null or empty, loadMore stops
     * paging.
     */
    private String nextHref;
    /**
     * Only filters TRACK searches. Null, ALL_MUSIC and ALL_AUDIO all mean no genre filter.
     */
    private Chart.Genre genre;
    private LinearLayoutManager layoutManager;
    private View networkErrorLayout;
    /**
     * True uses the toolbar layout and loads without waiting to become visible.
     */
    private boolean showAsPage;
    /**
     * Set when a search was wanted while the fragment was hidden. setUserVisibleHint and
     * applySearchArgs consume it.
     */
    private boolean pendingLoad = false;

    public SearchListFragment() {
    }

    /**
     * The type is stored as its int value, and readArguments decodes it with getTypeOf.
     */
    public static SearchListFragment newInstance(SearchType searchType, String searchKey, boolean showAsPage) {
        SearchListFragment f = new SearchListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("search_type", searchType.getValue());
        bundle.putString("search_key", searchKey);
        bundle.putBoolean("show_as_page", showAsPage);
        f.setArguments(bundle);

        return f;
    }


    /**
     * Puts an ad placeholder before an item whenever the current row count, placeholders included,
     * is a multiple of the interval. With an interval of 5, the sequence is: size 0 gives a
     * placeholder at 0 and the item at 1. Sizes 2 to 4 add plain items. Size 5 gives a placeholder
     * at 5, and so on, so every fifth row is an ad.
     */
    private void addItem(Object item) {
        int size = adapter.getItems().size();

        boolean showAd = false;
        int interval = ConfigManager.getListNativeAdInterval(getActivity());
        if (interval > 0 && AdHelper.getInstance(getContext()).shouldShowAd()) {
            int remainder = size % interval;
            if (interval > 0 && remainder == 0) {
                showAd = true;
                adapter.addItem(new PositionHolder(size));
            }
        }
        adapter.addItem(item);

        if (showAd) {
            // The placeholder and the item were both added at index size, so two rows are
            // announced.
            adapter.notifyItemRangeInserted(size, 2);
        } else {
            adapter.notifyItemInserted(size);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void loadFirstPage(Observable<Pager<T>> pagerObservable) {
        subscriptions.add(pagerObservable
                        .compose(SchedulerUtils.<Pager<T>>getSchedulersTransformer())
                        .doOnNext(new Action1<Pager<T>>() {
                            @Override
                            public void call(Pager<T> pager) {
                                nextHref = pager.next_href;
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                            }
                        })
                        .flatMap(new Func1<Pager<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(Pager<T> pager) {
                                return Observable.from(pager.collection);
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
                                // The error layout replaces the list only when there is nothing to
                                // show. Otherwise existing rows stay visible.
                                if (adapter.getItems().size() <= 0) {
                                    swipeRefresh.setVisibility(View.GONE);
                                    networkErrorLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onNext(T t) {
                                addItem(t);
                            }
                        })
        );
    }

    @SuppressWarnings("unchecked")
    private <T> void loadNextPage(Observable<Pager<T>> pagerObservable) {
        subscriptions.add(pagerObservable
                        .compose(SchedulerUtils.<Pager<T>>getSchedulersTransformer())
                        .doOnNext(new Action1<Pager<T>>() {
                            @Override
                            public void call(Pager<T> pager) {
                                // Overwritten for every page, so a page without next_href ends
                                // paging.
                                nextHref = pager.next_href;
                                LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                            }
                        })
                        .flatMap(new Func1<Pager<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(Pager<T> pager) {
                                return Observable.from(pager.collection);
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
                        })
        );
    }


    /**
     * Only reached for TRACK searches, where every row the click can hit is cast to Track. A null
     * item opens no menu.
     */
    private void playTrackAt(int position) {
        Track track = (Track) adapter.getItem(position);
        if (track != null) {
            Sound audio = SoundFactory.fromTrack(track);
            getActivityCallback().showTrackMenu(audio, true);
        }
    }

    /**
     * Whenever arguments exist, the genre is reset to ALL_MUSIC, meaning unfiltered. An unknown
     * type value falls back to TRACK.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if (null != b) {
            this.showAsPage = b.getBoolean("show_as_page");
            searchType = SearchType.getTypeOf(b.getInt("search_type", SearchType.TRACK.getValue()));
            searchKey = b.getString("search_key", null);
            genre = Chart.Genre.ALL_MUSIC;
        }
    }

    private void setupList() {
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fires only on downward scrolls and while no next page is loading. With 20 rows,
                // a last visible position of 18 meets 18 >= 20 - 2 and loads more.
                if (!adapter.isLoading() && dy > 0) {
                    int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                    if (lastVisiblePos >= layoutManager.getItemCount() - 2) {
                        loadMore();
                    }
                }
            }
        });

        MixedListAdapter.ViewType viewType = MixedListAdapter.ViewType.TRACK;
        if (searchType == SearchType.TRACK) {
            viewType = MixedListAdapter.ViewType.TRACK;
        } else if (searchType == SearchType.PLAYLIST) {
            viewType = MixedListAdapter.ViewType.PLAYLIST;
        } else if (searchType == SearchType.USER) {
            viewType = MixedListAdapter.ViewType.USER;
        }
        adapter = new MixedListAdapter(getContext(), viewType);
        // Handles a tap on a whole row according to the search type. A track goes to the playlist
        // callback. A playlist or a user opens its page with its fields passed in a Bundle.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (adapter.getItem(position) != null) {
                    if (searchType == SearchType.TRACK) {
                        // Without a playlist callback, a track tap does nothing.
                        if (getPlaylistCallback() == null) {
                            return;
                        }
                        if (adapter.getItem(position) instanceof Track) {
                            Sound audio = SoundFactory.fromTrack((Track) adapter.getItem(position));
                            getPlaylistCallback().handleSoundAction(audio, null);
                        }
                    } else if (searchType == SearchType.PLAYLIST) {
                        if (adapter.getItem(position) instanceof Playlist) {
                            Playlist playlist = (Playlist) adapter.getItem(position);
                            if (getActivityCallback() != null) {
                                Bundle b = new Bundle();
                                b.putString("playlist_id", playlist.id);
                                b.putString("playlist_title", playlist.title);
                                b.putString("playlist_image", playlist.getImageUrl());
                                b.putSerializable("playlist_user", playlist.user);
                                getActivityCallback().openPlaylistPage(b);
                            }
                        }
                    } else if (searchType == SearchType.USER) {
                        if (adapter.getItem(position) instanceof User) {
                            User user = (User) adapter.getItem(position);
                            Bundle b = new Bundle();
                            b.putSerializable("user", user);
                            b.putString("user_id", user.id);
                            b.putString("user_name", user.username);
                            getActivityCallback().openUserPage(b);
                        }
                    }
                }
            }
        });
        // Handles a click on a view inside a row. The row's position is taken from the clicked
        // view's parent, so this relies on the clicked view being a direct child of the row.
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (searchType == SearchType.TRACK) {
                    int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                    playTrackAt(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * An empty or null key starts no search, so a deferred load with no key stays idle.
     */
    private void searchIfKeyPresent() {
        if (!TextUtils.isEmpty(searchKey)) {
            reload();
        }
    }


    private void runSearch() {
        swipeRefresh.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);

        // Cancels any first-page or next-page request still running, so a stale page cannot be
        // added to the new results. A cancelled next-page load never clears the loading flag, so
        // it is reset here. The old next link goes too, so scrolling the old rows cannot page the
        // old search over this one.
        subscriptions.clear();
        adapter.setLoading(false);
        nextHref = null;

        if (searchType == SearchType.TRACK) {
            TrackQuery query = buildTrackQuery().build();
            // Only track searches carry the genre filter. The playlist and user queries below send
            // just the key. Each starts at page 1.
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().searchTracks(query.createMap(), 1));
        } else if (searchType == SearchType.PLAYLIST) {
            PlayListQuery query = new PlayListQuery.Builder().setQuery(searchKey).build();
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().searchPlaylists(query.createMap(), 1));
        } else if (searchType == SearchType.USER) {
            UserQuery query = new UserQuery.Builder().setQuery(searchKey).build();
            loadFirstPage(SoundCloudClient.getInstance().getSoundCloudService().searchUsers(query.createMap(), 1));
        }
    }

    /**
     * ALL_MUSIC and ALL_AUDIO are treated like null and send no genre to the query.
     */
    private TrackQuery.Builder buildTrackQuery() {
        TrackQuery.Builder query = new TrackQuery.Builder().setQuery(searchKey);
        if (genre != null && genre != Chart.Genre.ALL_MUSIC && genre != Chart.Genre.ALL_AUDIO) {
            query.setGenres(genre.getGenre());
        }
        return query;
    }

    @Override
    protected void loadData() {
        runSearch();
    }

    /**
     * Paging is a no-op once nextHref is empty. Clearing subscriptions cancels any request still
     * in flight, so only this next page is added. The loading flag set here blocks the scroll
     * listener from asking again.
     */
    private void loadMore() {
        if (TextUtils.isEmpty(nextHref)) {
            return;
        }

        subscriptions.clear();
        setRefreshing(false);
        adapter.setLoading(true);

        if (searchType == SearchType.TRACK) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextTrackPager(nextHref));
        } else if (searchType == SearchType.PLAYLIST) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextPlaylistPager(nextHref));
        } else if (searchType == SearchType.USER) {
            loadNextPage(SoundCloudClient.getInstance().getSoundCloudService().getNextUserPager(nextHref));
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // readArguments must run first, because the title and setupList both depend on searchKey
        // and searchType.
        readArguments();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(searchKey);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The pull-to-refresh gesture is off, so loads happen only through reload, retry, paging
        // and search arguments.
        swipeRefresh.setEnabled(false);

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        networkErrorLayout = findView(R.id.network_error_layout);
        findView(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restores the list view, hides the error layout and reloads.
                swipeRefresh.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                reload();
            }
        });

        setupList();
        // Because && binds tighter than ||, this reads (standalone page with a key) or (currently
        // visible).
        if (showAsPage && !TextUtils.isEmpty(searchKey) || getUserVisibleHint()) {
            reload();
        }
        // An embedded fragment that is not visible defers its first search until
        // setUserVisibleHint(true).
        if (!showAsPage && !getUserVisibleHint()) {
            pendingLoad=true;
        }
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }


    @Override
    protected int getLayoutId() {
        // Reads the page flag straight from the arguments, so it does not depend on readArguments
        // having run.
        Bundle args = getArguments();
        if (args != null && args.getBoolean("show_as_page")) {
            return R.layout.fragment_cloud_list_toolbar;
        }
        return R.layout.include_refresh_recyclerview_network_error;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs a deferred search once, on the first time the fragment becomes visible afterwards.
        if (isVisibleToUser && pendingLoad) {
            pendingLoad=false;
            searchIfKeyPresent();
        }
    }

    @Override
    public <T> void applySearchArgs(T object, boolean loadImmediately) {
        // The object must be a Bundle. A missing or null key keeps the current key. An unchanged
        // key and genre cause no reload. For example, sending only a new genre for a TRACK search
        // still reloads.
        Bundle args = (Bundle) object;
        String searchKeyStr = searchKey;

        if (args.containsKey("search_key")) {
            searchKeyStr = args.getString("search_key");
        }

        boolean needToLoad = false;
        if (searchKeyStr != null && !searchKeyStr.equals(searchKey)) {
            searchKey = searchKeyStr;
            needToLoad = true;
        }
        // A picked genre (null = all) filters the track results.
        if (searchType == SearchType.TRACK && args.containsKey("search_genre") && args.getSerializable("search_genre") != genre) {
            genre = (Chart.Genre) args.getSerializable("search_genre");
            needToLoad = true;
        }

        if (needToLoad) {
            // Searches now only if the fragment is visible and the caller asked for an immediate
            // load. Otherwise it waits for the fragment to become visible.
            if (getUserVisibleHint() && loadImmediately) {
                pendingLoad = false;
                searchIfKeyPresent();
            } else {
                pendingLoad = true;
            }
        }
    }

    /**
     * The int values are what newInstance stores in the arguments Bundle.
     */
    public static enum SearchType {
        TRACK(0), PLAYLIST(1), USER(2);

        private int value;

        SearchType(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0, 1 or 2 falls back to TRACK.
         */
        public static SearchType getTypeOf(int value) {
            SearchType searchType = TRACK;
            switch (value) {
                case 0:
                    searchType = SearchType.TRACK;
                    break;
                case 1:
                    searchType = SearchType.PLAYLIST;
                    break;
                case 2:
                    searchType = SearchType.USER;
                    break;
            }
            return searchType;
        }

        public int getValue() {
            return value;
        }
    }
}
