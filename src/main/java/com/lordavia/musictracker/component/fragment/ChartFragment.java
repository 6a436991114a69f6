/*
 * Shows a paged list of SoundCloud charts filtered by a kind (top or new-and-hot) and a genre,
 * with native-ad placeholder rows mixed into the list. initViews finds the views, then
 * setupFilters reads the filters, setupRecycler builds the adapter and scroll listener, and reload
 * is called last because the loaders use that adapter. loadFirstPage replaces the list and records
 * next_href, and the scroll listener calls loadNextPage to follow that link until it is empty.
 * Both loaders share the subscriptions set and send every chart through appendItem, which decides
 * where an ad slot goes.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.component.BasePlayerActivity;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.GenreResources;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.SchedulerUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.query.ChartQuery;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Use the {@link ChartFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChartFragment extends SwipeRefreshFragment {
    /**
     * Current filters; setupFilters fills them from the arguments and falls back to ALL_MUSIC and
     * NEW_HOT when the arguments lack them.
     */
    private Chart.Genre chartGenre;
    private Chart.Kind chartKind;
    /**
     * Link to the next page taken from the last response; null or empty means no further pages,
     * which makes loadNextPage do nothing.
     */
    private String nextHref;

    private Button topKindButton;
    private Button newHotKindButton;
    private Button genreButton;
    private RecyclerView recyclerView;

    private MixedListAdapter adapter;
    private LinearLayoutManager layoutManager;

    private View networkErrorView;
    private Button retryButton;


    /**
     * extras may carry serializable "genre" and "kind" values; with null extras the fragment has
     * no arguments and setupFilters uses its defaults.
     */
    public static ChartFragment newInstance(Bundle extras) {
        ChartFragment f = new ChartFragment();
        if (extras != null) {
            f.setArguments(extras);
        }
        return f;
    }

    /**
     * Must run after initViews has found the three buttons, since it marks the selected kind
     * button and labels the genre button.
     */
    private void setupFilters() {
        if (getArguments() != null) {
            this.chartGenre = (Chart.Genre) getArguments().getSerializable("genre");
            this.chartKind = (Chart.Kind) getArguments().getSerializable("kind");
        }
        if (chartGenre == null) {
            chartGenre = Chart.Genre.ALL_MUSIC;
        }
        if (chartKind == null) {
            chartKind = Chart.Kind.NEW_HOT;
        }
        topKindButton.setSelected(chartKind == Chart.Kind.TOP);
        newHotKindButton.setSelected(chartKind == Chart.Kind.NEW_HOT);
        genreButton.setText(GenreResources.getGenreStringRes(chartGenre));

        topKindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKind(Chart.Kind.TOP);
            }
        });
        newHotKindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectKind(Chart.Kind.NEW_HOT);
            }
        });
        // Opens the genre picker with the current genre; onGenreSelected is the entry that applies
        // a new genre on this screen.
        genreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle genreData = new Bundle();
                if (chartGenre != null) {
                    genreData.putSerializable("genre", chartGenre);
                }
                // select_type is 1 here, while the search screen sends 0 to the same picker.
                genreData.putInt("select_type", 1);
                getActivityCallback().showGenreSelect(genreData);
            }
        });


    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Loads the next page when scrolling down brings the last visible row within two of the
        // end, for example row 18 of 20 items (18 >= 20 - 2); the isLoading check keeps repeated
        // scroll events from starting a second request while one is running.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!adapter.isLoading() && dy > 0) {
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();

                    if (lastVisibleItem >= totalItemCount - 2) {
                        loadNextPage();
                    }
                }
            }
        });
        adapter = new MixedListAdapter(getContext(), MixedListAdapter.ViewType.TRACK);
        // Only Chart rows react; ad placeholders are skipped by the instanceof check, and nothing
        // happens without a playlist callback.
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getPlaylistCallback() != null) {
                    if (adapter.getItem(position) != null && adapter.getItem(position) instanceof Chart) {
                        Sound sound = SoundFactory.fromChart((Chart) adapter.getItem(position));
                        getPlaylistCallback().handleSoundAction(sound, null);
                    }
                }
            }
        });
        // The clicked view is a child of the row, so its parent gives the adapter position used to
        // open the track menu.
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int position = recyclerView.getChildAdapterPosition((View) view.getParent());
                playChartAt(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Requests the charts for the current kind and genre, replaces the list with them and stores
     * the next-page link for the scroll listener.
     */
    private void loadFirstPage() {
        // Cancels any next-page request still running, so its charts cannot be appended after the
        // list is replaced.
        subscriptions.clear();
        // Resets the flag a cancelled next-page request would leave set, since unsubscribing skips
        // its onCompleted and onError and the stale flag would block the scroll listener.
        adapter.setLoading(false);
        subscriptions.add(
                SoundCloudClient.getInstance().getSoundCloudV2Service().getCharts(new ChartQuery.Builder()
                                .setKind(chartKind)
                                .setGenre(chartGenre)
                                .build().createMap(),
                        1)
                        .compose(SchedulerUtils.<Pager<Chart>>getSchedulersTransformer())
                        .doOnNext(new Action1<Pager<Chart>>() {
                            @Override
                            public void call(final Pager<Chart> chartPager) {
                                //Clear existing data and add new data
                                nextHref = chartPager.next_href;
                                // Old rows are cleared only once a page has arrived, so a failed
                                // refresh keeps what was already shown.
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                LogUtils.logDebug("HttpLog", "next_href= " + nextHref);
                                // The first chart's image URL is stored as the genre's image on a
                                // background task, keyed by the genre string; an empty page or an
                                // empty URL skips this.
                                if(chartPager.collection.size()>0) {
                                    final String genrestr = chartGenre.getGenre();
                                    final String imgurl = chartPager.collection.get(0).getTrack().getImageUrl();
                                    if(!TextUtils.isEmpty(imgurl))
                                        AsyncTaskUtils.executeWithParams(new AsyncTask() {
                                            @Override
                                            protected Object doInBackground(Object[] objects) {
                                                getDbHelper().saveGenreImage(objects[0].toString(),objects[1].toString());
                                                return null;
                                            }
                                        },new String[]{genrestr,imgurl});
                                }
                            }
                        }).flatMap(new Func1<Pager<Chart>, Observable<Chart>>() {
                                       // Splits the page into single charts so each one goes
                                       // through appendItem and its ad placement.
                                       @Override
                                       public Observable<Chart> call(Pager<Chart> chartPager) {
                                           return Observable.from(chartPager.collection);
                                       }
                                   }
                        ).subscribe(new Subscriber<Chart>() {
                                        void addChart(Chart chart) {
                                            appendItem(chart);
                                        }

                                        @Override
                                        public void onCompleted() {
                                            setRefreshing(false);
                                        }

                                        // The error view replaces the list only when nothing is
                                        // shown; with rows present a failure just stops the
                                        // refresh indicator.
                                        @Override
                                        public void onError(Throwable e) {
                                            setRefreshing(false);
                                            LogUtils.logDebug("HttpLog", "error= " + e.getMessage());
                                            if(adapter.getItems().size() <= 0){
                                                swipeRefresh.setVisibility(View.GONE);
                                                networkErrorView.setVisibility(View.VISIBLE);
                                            }

                                        }

                                        @Override
                                        public void onNext(Chart chart) {
                                            addChart(chart);

                                        }
                                    }

                        ));
    }

    /**
     * Follows nextHref and appends its charts after the existing rows; an empty nextHref ends
     * paging, because no request is made.
     */
    private void loadNextPage() {
        if (!TextUtils.isEmpty(nextHref)) {
            // Clearing the subscriptions cancels any request still in flight, including a
            // first-page load.
            subscriptions.clear();
            setRefreshing(false);
            // Stays set until onCompleted or onError, which keeps the scroll listener from asking
            // for the same page again meanwhile.
            adapter.setLoading(true);
            subscriptions.add(
                    SoundCloudClient.getInstance().getSoundCloudV2Service().getNextChartPager(nextHref)
                            .compose(SchedulerUtils.<Pager<Chart>>getSchedulersTransformer())
                            .doOnNext(new Action1<Pager<Chart>>() {
                                @Override
                                public void call(final Pager<Chart> chartPager) {
                                    // Replaced before this page's charts are emitted, so the next
                                    // scroll follows the new link.
                                    nextHref = chartPager.next_href;
                                }
                            }).flatMap(new Func1<Pager<Chart>, Observable<Chart>>() {
                        @Override
                        public Observable<Chart> call(Pager<Chart> chartPager) {
                            return Observable.from(chartPager.collection);
                        }
                    }
                    ).subscribe(new Subscriber<Chart>() {
                        void addChart(Chart chart) {
                            appendItem(chart);
                        }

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
                        public void onNext(Chart chart) {
                            addChart(chart);

                        }
                    }

                    ));
        }
    }

    /**
     * Opens the track menu for the tapped row; called from the view-click listener set in
     * setupRecycler.
     */
    private void playChartAt(int position) {
        Chart chart = (Chart) adapter.getItem(position);
        if (chart != null) {
            Sound sound = SoundFactory.fromChart(chart);
            getActivityCallback().showTrackMenu(sound, true);
        }
    }


    /**
     * Picking the kind already shown does nothing, so no request is repeated.
     */
    private void selectKind(Chart.Kind newKind) {
        if (newKind != chartKind) {
            this.chartKind = newKind;
            topKindButton.setSelected(chartKind == Chart.Kind.TOP);
            newHotKindButton.setSelected(chartKind == Chart.Kind.NEW_HOT);

            reload();
        }
    }

    /**
     * Adds one item, and when ads are on first puts a PositionHolder at the current size whenever
     * that size is a multiple of the configured interval. The size counts earlier placeholders
     * too: with interval 5 the first item gets a slot at 0 (size becomes 2), three more bring the
     * size to 5, so the next slot goes at 5 and its item at 6. An interval of 0 or less adds no
     * slots.
     */
    private void appendItem(Object obj) {
        int currentItemCount = adapter.getItems().size();
        boolean needInsertAd = false;
        int interval = ConfigManager.getListNativeAdInterval(getActivity());
        if (interval > 0) {
            if (AdHelper.getInstance(getContext()).shouldShowAd()) {
                if (currentItemCount % interval == 0) {
                    needInsertAd = true;
                    adapter.addItem(new PositionHolder(currentItemCount));
                }
            }
        }
        adapter.addItem(obj);
        // When a slot went in, two rows were added, so both positions are announced together.
        if (needInsertAd) {
            adapter.notifyItemRangeInserted(currentItemCount, 2);
        } else {
            adapter.notifyItemInserted(currentItemCount);
        }
    }

    /**
     * Called from onGenreSelected; a different genre relabels the button and reloads, the same
     * genre does nothing.
     */
    private void selectGenre(Chart.Genre genre) {
        if (genre != chartGenre) {
            this.chartGenre = genre;
            genreButton.setText(GenreResources.getGenreStringRes(chartGenre));
            reload();
        }
    }

    @Override
    public void loadData() {
        loadFirstPage();
    }

    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.music_genre);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Pull-to-refresh is turned off; the loaders still call setRefreshing(false) when they
        // finish.
        swipeRefresh.setEnabled(false);
        topKindButton = (Button) findView(R.id.chart_kind_top);
        newHotKindButton = (Button) findView(R.id.chart_kind_new);
        genreButton = (Button) findView(R.id.chart_genre);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        networkErrorView = findView(R.id.network_error_layout);
        retryButton = (Button) findView(R.id.retry_btn);

        // Brings the list back in place of the error view before loading again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swipeRefresh.setVisibility(View.VISIBLE);
                networkErrorView.setVisibility(View.GONE);
                reload();
            }
        });

        // Order matters: the filters must be set and the adapter built before reload, because the
        // first load reads chartKind, chartGenre and adapter.
        setupFilters();
        setupRecycler();
        reload();
        getTracker().trackScreen("排行榜");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chart;
    }

    /**
     * Saves the Chart rows of the list as sounds on a background task while a progress dialog
     * shows, then, if the host is a BasePlayerActivity, calls changeList(null) on the playback
     * controller. Ad placeholders are left out by the instanceof check.
     */
    public void playAll() {
        // Copied here on the main thread, so a page appended meanwhile cannot disturb the save.
        final List list = new ArrayList(adapter.getItems());
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
            private ProgressDialog progressDialog;
            @Override
            protected Object doInBackground(Object[] params) {
                List<Sound> sounds = new ArrayList<Sound>();
                for (Object object:list) {
                    if(object instanceof Chart){
                        sounds.add(SoundFactory.fromChart((Chart) object));
                    }
                }
                getDbHelper().saveSounds(sounds,false);
                return null;
            }

            @Override
            protected void onPostExecute(Object obj) {
                // isAdded keeps this from dismissing a dialog after the fragment has been removed
                // from its activity.
                if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (getActivity() instanceof BasePlayerActivity) {
                    PlaybackController controller = PlaybackController.getInstance(getActivity());
                    controller.changeList(null);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item from the menu passed in and inflates none.
        menu.clear();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        int itemId = menuItem.getItemId();
        // btn_play_all saves the current list through playAll(). Other items go to the
        // superclass.
        if (itemId == R.id.btn_play_all) {
            playAll();
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }
        return handled;
    }
    @Override
    public void onGenreSelected(Chart.Genre genre) {
        selectGenre(genre);
    }


}
