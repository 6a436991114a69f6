/*
 * Shows a short row of genre tiles inside a chart section, and opens a chart page through the
 * hosting activity when a tile or the section button is tapped. loadData asks the inherited
 * pickGenres for three genres. populateGenres then replaces the first with ALL_MUSIC, sizes the
 * square tiles from the screen width and adds one inflated tile per genre to listLayout. Each tile
 * carries its index as a tag, which the click handler maps back into genres before calling
 * openGenreChart.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.component.fragment.ChartFragment;
import com.lordavia.musictracker.util.GenreResources;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.soundcloudapi.bean.Chart.Genre;
import com.lordavia.soundcloudapi.bean.Chart.Kind;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RecommendGenreView extends ChartSectionView {

    /**
     * Horizontal container found in initViews that receives the genre tiles.
     */
    private LinearLayout listLayout;
    /**
     * Genres shown in order; tile tags are indexes into this list, so it must not shrink between
     * population and a click.
     */
    private List<Genre> genres = new ArrayList<>();


    /**
     * Builds the chart arguments: a null genre gives null args, any other genre is stored under
     * "genre", and ALL_MUSIC also gets kind TOP.
     */
    private void openGenreChart(Genre genre) {

        Bundle args = null;
        if (genre != null) {
            args = new Bundle();
            args.putSerializable("genre", genre);
            if (genre.equals(Genre.ALL_MUSIC)) {
                args.putSerializable("kind", Kind.TOP);
            }
        }

        // Navigation only happens when the host activity implements PageNavigator; otherwise the
        // tap does nothing.
        if (getActivity() instanceof PageNavigator) {
            ((PageNavigator) getActivity()).showFragment(ChartFragment
                            .newInstance(args),
                    "ChartFragment");
        }
    }

    public RecommendGenreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Reuses convertView when given, otherwise inflates a tile without attaching it, so the caller
     * adds it. index must be valid in genres, and imageWidth becomes both sides of the square
     * image.
     */
    public View bindGenreView(View convertView, final int index, int imageWidth) {
        View genreView;
        if (convertView != null) {
            genreView = convertView;
        } else {
            genreView = LayoutInflater.from(getContext()).inflate(R.layout.item_genre_recommend, listLayout, false);
        }
        ImageView imageView = (ImageView) genreView.findViewById(R.id.track_img);

        ViewGroup.LayoutParams imgParams = imageView.getLayoutParams();
        imgParams.height = imageWidth;
        imgParams.width = imageWidth;
        imageView.setLayoutParams(imgParams);

        Genre genre = genres.get(index);
        TextView titleTv = (TextView) genreView.findViewById(R.id.title_tv);

        ImageLoader.getInstance().displayImage(
                "drawable://" + GenreResources.getGenreDrawableRes(genre), imageView);

        // ALL_MUSIC shows the chart-top label instead of a genre name.
        if (genre.equals(Genre.ALL_MUSIC)) {
            titleTv.setText(R.string.chart_top);
        } else {
            titleTv.setText(GenreResources.getGenreStringRes(genre));
        }
        return genreView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        listLayout = (LinearLayout) findViewById(R.id.list_view);

        titleView.setText(R.string.ranking);
        changeButton.setText(R.string.view_all_rank);

        // The section button opens the chart page with no genre arguments.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGenreChart(null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recommend_genre;
    }

    @Override
    public void loadData(Object... params) {
        // params are ignored; the tiles always come from pickGenres.
        genres = pickGenres(3, true);
        populateGenres();
    }


    public void populateGenres() {
        // Example: with 3dp equal to 9px and a screen 1080px wide, each tile is (1080 - 9 * 3 * 2)
        // / 3 = 342px, leaving room for a left and right margin on each of three tiles.
        int space = ScreenUtils.dpToPx(getContext(), 3);
        int imageWidth = (ScreenUtils.getScreenWidth(getActivity()) - space * 3 * 2) / 3;

        // Requires at least one picked genre; the first slot is always replaced by ALL_MUSIC.
        genres.set(0, Genre.ALL_MUSIC);

        for (int i = 0; i < genres.size(); i++) {
            View listItem = bindGenreView(null, i, imageWidth);
            // The cast works because the tile was inflated against listLayout, which gives it
            // LinearLayout params, a MarginLayoutParams subclass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) listItem.getLayoutParams();
            layoutParams.setMargins(space, space, space, space);
            // The index stored as the tag is what the click handler reads, not the loop variable.
            listItem.setTag(i);
            listItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    // Guards against a tag beyond the current genres list.
                    if (genres != null && pos < genres.size()) {
                        Genre genre = genres.get(pos);
                        openGenreChart(genre);
                    }
                }
            });

            listLayout.addView(listItem);
        }

    }

}
