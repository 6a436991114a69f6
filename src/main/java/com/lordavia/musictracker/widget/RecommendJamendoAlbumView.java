/*
 * Shows up to five Jamendo albums in a section, reading them from the local database cache when it
 * can and otherwise fetching albums for a random genre tag. loadData starts an AsyncTask:
 * onPreExecute disables the button and shows the spinner, and the background step chooses cache,
 * offline error or network. onPostExecute restores the button, copies at most five results into
 * albums and rebinds the rows. The section button forces a fresh network fetch by passing true,
 * and populateAlbums reuses existing row views and trims extra ones to match albums.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.jamendoapi.api.JamendoException;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.component.jamendo.FeaturedTracksFragment;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecommendJamendoAlbumView extends ChartSectionView {
    private LinearLayout listLayout;
    /**
     * Filled only on the UI thread by handleResult; row click handlers index into it through their
     * tags.
     */
    private List<Album> albums = new ArrayList<>();


    public RecommendJamendoAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the section into its busy state: the button is disabled and relabelled, and the spinner
     * replaces the error view.
     */
    private void showLoading() {
        changeButton.setEnabled(false);
        changeButton.setText(R.string.processing);
        networkErrorView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * Undoes showLoading; any error view is shown again afterwards by handleResult.
     */
    private void hideLoading() {
        progressBar.setVisibility(GONE);
        networkErrorView.setVisibility(GONE);
        changeButton.setText(R.string.random_change);
        changeButton.setEnabled(true);
    }

    /**
     * Reuses convertView when given, otherwise inflates a row without attaching it. index must be
     * valid in albums.
     */
    public View bindAlbumView(View convertView, final int index, int imageWidth) {
        View albumView;
        if (convertView != null) {
            albumView = convertView;
        } else {
            albumView = LayoutInflater.from(getContext()).inflate(R.layout.item_jamendo_album, listLayout, false);
        }
        ImageView imageView = (ImageView) albumView.findViewById(R.id.thumbnail);
        TextView titleTv = (TextView) albumView.findViewById(R.id.title_tv);
        TextView usernameTv = (TextView) albumView.findViewById(R.id.username_tv);

        Album album = albums.get(index);
        String imgUrl = album.getImage();
        // The image is only requested when the album has a non-empty URL.
        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoader.getInstance().displayImage(imgUrl, imageView);
        }
        titleTv.setText(album.getName());
        usernameTv.setText(album.getArtist_name());

        // The click reads the row's tag, set in populateAlbums, so it opens whatever album sits at
        // that position when tapped rather than the index passed in here.
        albumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof PageNavigator) {
                    int index = (int) v.getTag();
                    Album item = albums.get(index);
                    Fragment fragment =
                            FeaturedTracksFragment.newInstance(item.getName(), item.getId(), "album");
                    ((PageNavigator) getActivity()).showFragment(fragment, "JamendoTracksSearchFragment");
                }
            }
        });
        return albumView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listLayout = (LinearLayout) findViewById(R.id.list_view);

        titleView.setText(R.string.recommend_albums);
        changeButton.setText(R.string.random_change);

        changeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics event before reloading.
                getAnalyticsService().trackEvent(
                        "\u5feb\u6377\u67e5\u8be2",
                        "\u6362\u4e00\u6362",
                        "\u968f\u4fbf\u4e13\u8f91\u6362\u4e00\u6362");
                // Passing true makes loadInBackground bypass the cache.
                loadData(true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_tracks;
    }

    @Override
    public void loadData(final Object... params) {
        // A weak reference keeps the background task from holding the Context; once it is gone the
        // task returns null and no rows change.
        final WeakReference<Context> contextRef = new WeakReference<>(getContext());
        // The task reads the outer params captured here rather than taskParams.
        AsyncTaskUtils.executeWithParams(new AsyncTask<Object, Object, ApiData<Album>>() {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected ApiData<Album> doInBackground(Object... taskParams) {
                return loadInBackground(taskParams);
            }

            @Override
            protected void onPostExecute(ApiData<Album> apiData) {
                handleResult(apiData);
            }

            protected ApiData<Album> loadInBackground(Object... taskParams) {
                if (contextRef.get() == null) {
                    return null;
                }

                // A first argument of true skips the cache and fetches new albums
                List<Album> cached = null;
                // With no arguments, or a first argument of false, the cache is read; a first
                // argument that isn't a Boolean makes this cast throw.
                if (params == null || params.length == 0 || !(Boolean) params[0]) {
                    cached = AppDatabaseDao.getInstance(contextRef.get()).getCachedAlbums(5, false);
                }

                // A cache hit is wrapped as a success response, so handleResult treats it exactly
                // like a network answer.
                if (cached != null && cached.size() != 0) {
                    ApiData<Album> apiData = new ApiData<>();
                    ApiData.Header header = new ApiData.Header();
                    header.setStatus("success");
                    header.setResults_count(cached.size());
                    apiData.setHeaders(header);
                    apiData.setResults(cached);
                    return apiData;
                } else if (!HttpUtils.isNetworkAvailable(contextRef.get())) {
                    // Offline with no cache gives an error result with code -1, which handleResult
                    // treats as not successful.
                    return new ApiData<>("", -1);
                } else {
                    try {
                        // Picks one tag at random, e.g. with 10 tags nextInt(10) yields an index
                        // from 0 to 9.
                        String[] tags = contextRef.get().getResources()
                                .getStringArray(R.array.jamendo_genre_tags);
                        ApiData<Album> apiData = JamendoService.getInstance().getAlbum(
                                "namesearch=" + tags[new Random().nextInt(tags.length)]);
                        // Only successful, non-empty results are written to the cache.
                        if (apiData != null && apiData.isSuccess() && apiData.getResults().size() > 0) {
                            AppDatabaseDao.getInstance(contextRef.get()).cacheAlbums(apiData.getResults());
                        }
                        return apiData;
                    } catch (JamendoException e) {
                        // API failures become an error result instead of crashing the task.
                        return new ApiData<Album>(e.getMessage(), e.getErrorCode());
                    }
                }
            }

            protected void handleResult(ApiData<Album> apiData) {
                // Runs first so the button is usable again even when loading failed.
                hideLoading();

                if (apiData != null && apiData.isSuccess()) {
                    albums.clear();
                    int count = 0;
                    // Copies at most five albums in result order.
                    for (Album album : apiData.getResults()) {
                        if (count >= 5) {
                            break;
                        }
                        albums.add(album);
                        count++;
                    }
                    populateAlbums();
                }
                // The error view appears only when nothing is shown, so a failed reload leaves the
                // previous albums visible.
                if (albums.size() == 0) {
                    networkErrorView.setVisibility(VISIBLE);
                }
            }
        }, params);
    }


    public void populateAlbums() {
        // Upper bound on rows, matching the five kept by handleResult.
        int size = 5;

        // Drops trailing rows beyond the album count, e.g. 5 rows and 3 albums removes the last
        // two.
        while (albums.size() < listLayout.getChildCount()) {
            listLayout.removeViewAt(listLayout.getChildCount() - 1);
        }

        for (int i = 0; i < albums.size() && i < size; i++) {
            // getChildAt returns null past the end, so a new row is inflated and then added.
            View convertView = listLayout.getChildAt(i);
            boolean newView = convertView == null;
            View listItem = bindAlbumView(convertView, i, 0);

            // The tag must be refreshed on every pass, since the click handler reads it.
            listItem.setTag(i);

            if (newView) {
                listLayout.addView(listItem);
            }
        }
    }
}
