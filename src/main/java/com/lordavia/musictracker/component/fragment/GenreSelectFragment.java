/*
 * Lets the user pick a SoundCloud chart genre from a three-column grid with a music section and an
 * audio section, and reports the choice to the host through the activity callback. initViews reads
 * the "genre" and "select_type" arguments before it builds the grid, because both section lists
 * and the preselected genre depend on those fields. The adapter is filled at once but is attached
 * to the RecyclerView only after a background database read of genre images finishes. With select
 * type 0, the sections leave out the ALL_MUSIC and ALL_AUDIO entries, and an "all" menu action
 * that reports null is shown instead.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.GenreSectionAdapter;
import com.lordavia.musictracker.adapter.holder.GenreViewHolder;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.soundcloudapi.bean.Chart.Genre;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GenreSelectFragment extends BaseFragment {
	
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GenreSectionAdapter adapter;

    /**
     * Genre highlighted in the grid. It starts from the "genre" argument and is replaced on each
     * click before the callback fires.
     */
    private Genre selectedGenre;
    /**
     * 0 hides the ALL_MUSIC and ALL_AUDIO entries and shows the all action. Any other value
     * includes those entries and hides the action.
     */
    private int selectType = 0;

    /**
     * The bundle is attached only when it is non-null, so readArguments later finds no arguments
     * and keeps the field defaults.
     */
    public static Fragment newInstance(final Bundle bundle) {
        Fragment fragment = new GenreSelectFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }
    
    private void setupGenreList() {
        recyclerView.setHasFixedSize(true);

        ScreenUtils.dpToPx(getContext(), 5.0F);
        // Each cell is a third of the screen width, matching the three spans of the grid manager
        // below.
        int width = ScreenUtils.getScreenWidth(getActivity()) / 3;
        layoutManager = new GridLayoutManager(getContext(), 3);

        adapter = new GenreSectionAdapter(getContext(), width);
        // Sections are added in this order, so music appears above audio.
        adapter.addSection(R.string.music_category, getMusicGenres());
        adapter.addSection(R.string.audio_categoty, getAudioGenres());
        adapter.setSelectedGenre(selectedGenre);
        adapter.setListener(new GenreViewHolder.OnGenreClickListener() {
            @Override
            public void onGenreClick(View view, Genre genre) {
                selectedGenre = genre;
            	getActivityCallback().onGenrePicked(selectedGenre);
            }
        });

        // The lookup lets section headers take a full row instead of one of the three columns.
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, layoutManager);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.setLayoutManager(layoutManager);

        // Load the genre extras off the main thread, then attach the adapter
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Map<String, String>>() {

            protected Map<String, String> fetchGenreMap(Object... params) {
                return getDbHelper().getGenreImages();
            }

            // Calls AsyncTask's own onPostExecute directly, then attaches the adapter whether or
            // not the map arrived. Extras are applied and rows redrawn only for a non-null map, so
            // a failed lookup still shows the grid, just without the extras.
            protected void showGenreMap(Map<String, String> map) {
                super.onPostExecute(map);
                recyclerView.setAdapter(adapter);
                if (map != null) {
                    adapter.setExtras(map);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected Map<String, String> doInBackground(Object... params) {
                return fetchGenreMap(params);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                showGenreMap(result);
            }
        });
    }

    /**
     * Relies on enum order, with every music genre placed before ALL_MUSIC. subList's end index is
     * exclusive: if ALL_MUSIC had ordinal 5, type 0 would return ordinals 0 to 4, and any other
     * type would return 0 to 5, adding ALL_MUSIC itself.
     */
    private List<Genre> getMusicGenres() {
        return selectType == 0 ? Arrays.asList(Genre.values()).subList(0, Genre.ALL_MUSIC.ordinal()) :
                Arrays.asList(Genre.values()).subList(0, Genre.ALL_MUSIC.ordinal() + 1);
    }

    /**
     * Takes the entries after ALL_MUSIC up to ALL_AUDIO, excluding ALL_AUDIO for type 0 and
     * including it otherwise. For example, with ordinals 5 and 9, type 0 gives 6 to 8 and other
     * types give 6 to 9.
     */
    private List<Genre> getAudioGenres() {
        return selectType == 0 ? Arrays.asList(Genre.values()).subList(Genre.ALL_MUSIC.ordinal() + 1, Genre.ALL_AUDIO.ordinal()) :
                Arrays.asList(Genre.values()).subList(Genre.ALL_MUSIC.ordinal() + 1, Genre.ALL_AUDIO.ordinal() + 1);
    }

    /**
     * Each key is applied only when present; otherwise the defaults remain, meaning no selection
     * and type 0.
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable("genre") != null) {
            selectedGenre = (Genre) bundle.getSerializable("genre");
        }
        if (bundle != null && bundle.getSerializable("select_type") != null) {
            selectType = bundle.getInt("select_type", 0);
        }
    }

    @Override
    protected void initViews(Bundle saveInstanceBundle) {
        // Must run before setupGenreList, which reads selectType and selectedGenre when it builds
        // the sections.
        readArguments();

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        setupGenreList();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.select_music_genre));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getTracker().trackScreen("SoundCloud 类型选择页");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_genre_select;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only this fragment's actions
        // show.
        menu.clear();
        inflater.inflate(R.menu.genre_select_activity_action, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reporting null tells the host that no single genre was chosen.
        if (item.getItemId() == R.id.action_all) {
        	getActivityCallback().onGenrePicked(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The all action is offered only in type 0, the mode whose lists leave out the ALL_
        // entries.
        if (selectType == 0) {
            menu.findItem(R.id.action_all).setVisible(true);
        } else {
            menu.findItem(R.id.action_all).setVisible(false);
        }
    }
}
