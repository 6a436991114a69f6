/*
 * Base for one chart section on screen. The constructor inflates the subclass layout and caches
 * the error, progress, title and change-button views, and subclasses implement loadData to fill
 * them. Helpers return the hosting FragmentActivity, an analytics tracker and random picks of
 * chart genres.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.analytics.AnalyticsTracker;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.soundcloudapi.bean.Chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public abstract class ChartSectionView extends LinearLayout {

    protected View networkErrorView;
    protected View progressBar;
    protected TextView titleView;
    protected Button changeButton;

    public ChartSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the constructor. The error and progress views are expected in every layout, while
     * the title and change button stay null when the layout lacks them.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        networkErrorView = findViewById(R.id.network_error_layout);
        progressBar = findViewById(R.id.progress_bar);

        View titleTv = findViewById(R.id.title_tv);
        if (titleTv != null) {
            titleView = (TextView) titleTv;
        }

        View changeButtonTv = findViewById(R.id.btn_change);
        if (changeButtonTv != null) {
            changeButton = (Button) changeButtonTv;
        }
    }

    protected abstract int getLayoutId();

    public abstract void loadData(Object... params);

    /**
     * Returns null when the view was inflated with a context that is not a FragmentActivity, so
     * callers test the result before casting it.
     */
    public FragmentActivity getActivity() {
        if (getContext() instanceof FragmentActivity) {
            return (FragmentActivity) getContext();
        }
        return null;
    }

    protected AnalyticsTracker getAnalyticsService() {
        return GoogleAnalyticsTracker.getInstance(getContext());
    }

    /**
     * Returns up to size distinct genres in shuffled order. When random is true the scan window is
     * widened by two so that ALL_AUDIO and ALL_MUSIC can be skipped. For example, size 3 scans at
     * most the first 5 shuffled genres and stops once 3 others are taken, so it still fills 3 even
     * if both ALL_* fall in that window. The window is capped at the number of genres.
     */
    protected List<Chart.Genre> pickGenres(int size, boolean random) {
        List<Chart.Genre> genreList = Arrays.asList(Chart.Genre.values());
        // values() returns a new array, so shuffling the list wrapped around it leaves the enum
        // order untouched.
        Collections.shuffle(genreList, new Random(System.nanoTime()));
        int wanted = size;

        if (random) {
            size += 2; //we don't need ALL_AUDIO and ALL_MUSIC
        }

        if (size > genreList.size()) size = genreList.size();

        List<Chart.Genre> randomGenres = new ArrayList<>();
        // Stops at the size asked for, whether or not ALL_* were met in the window.
        for (int i = 0; i < size && randomGenres.size() < wanted; i++) {
            Chart.Genre genre = genreList.get(i);
            if (!random ||
                    (genre.equals(Chart.Genre.ALL_AUDIO) == false &&
                            genre.equals(Chart.Genre.ALL_MUSIC) == false)) {
                randomGenres.add(genreList.get(i));
            }
        }
        return randomGenres;
    }

    /**
     * Picks uniformly from every genre constant, including ALL_AUDIO and ALL_MUSIC.
     */
    protected Chart.Genre getRandomGenre() {
        int size = Chart.Genre.values().length;
        return Chart.Genre.values()[new Random().nextInt(size)];
    }
}
