/*
 * Walks the home screen of the AppScreen activity against the stub server. It covers the tabs and
 * header buttons, the genre tiles, the playlist grid with its shuffle and offline cache, the
 * new-and-hot tracks and the Jamendo albums. section waits until a section's list has rows. page
 * idles before looking a fragment up by tag, so a click's transaction has run. Each shuffle button
 * is disabled while its reload runs and enabled again when it ends, and the tests wait on that.
 */
package com.lordavia.musictracker.component.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.component.jamendo.FeaturedTracksFragment;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.musictracker.util.GenreResources;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class HomeJobsTest extends AppScreen {
    /** Taps the tab at index the way a finger does, on its view. */
    public static void tapTab(View tabLayout, int index) {
        ((ViewGroup) ((TabLayout) tabLayout).getChildAt(0)).getChildAt(index).performClick();
        // The tab views sit in the TabLayout's first child; the idle lets the click switch the
        // pager before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    public static String text(View row, int id) {
        // Fails if the row lacks a TextView with this id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ViewGroup section(int id) throws Exception {
        final ViewGroup list = (ViewGroup) activity.findViewById(id).findViewById(R.id.list_view);
        // Sections fill asynchronously after the activity starts, so their rows are awaited before
        // use.
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private Fragment page(String tag) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void homeTabsSwitchAndTheSearchAndMoreButtonsOpenTheirPages() {
        tapTab(activity.findViewById(R.id.tab_layout), 1);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        tapTab(activity.findViewById(R.id.tab_layout), 0);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        activity.findViewById(R.id.btn_search).performClick();
        assertTrue(page("SearchFragment") instanceof SearchFragment);
        activity.findViewById(R.id.btn_more).performClick();
        assertTrue(page("GetMoreFragment") instanceof GetMoreFragment);
    }

    @Test
    public void genreTileOpensTheChartOfItsGenre() throws Exception {
        ViewGroup tiles = section(R.id.recommend_genre);
        // The genre section shows three tiles, and the third is tapped.
        assertEquals(3, tiles.getChildCount());
        View tile = tiles.getChildAt(2);
        tile.performClick();
        Chart.Genre genre = (Chart.Genre) page("ChartFragment").getArguments().getSerializable("genre");
        // The chart's genre argument, turned into text through GenreResources, must equal the
        // tapped tile's title.
        assertEquals(activity.getString(GenreResources.getGenreStringRes(genre)), text(tile, R.id.title_tv));
    }

    @Test
    public void playlistsGridSearchesShufflesOpensThePlaylistPageAndComesFromTheCacheOffline() throws Exception {
        final ViewGroup grid = section(R.id.recommend_playlist);
        final TextView shuffle = (TextView) activity.findViewById(R.id.recommend_playlist).findViewById(R.id.btn_change);
        shuffle.performClick();
        // The button is disabled at once and enabled again when the new playlists are in, three of
        // them.
        assertFalse(shuffle.isEnabled());
        waitFor(() -> shuffle.isEnabled() && grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Fresh Finds", "Deep Cuts", "Sunday Selection"),
                Arrays.asList(text(grid.getChildAt(0), R.id.title_tv), text(grid.getChildAt(1), R.id.title_tv),
                        text(grid.getChildAt(2), R.id.title_tv)));

        grid.getChildAt(1).performClick();
        // The second playlist's id reaches PlaylistDetailFragment as the string argument
        // playlist_id.
        assertEquals("522", page("PlaylistDetailFragment").getArguments().getString("playlist_id"));

        // Once all three playlists are cached, the server is stopped, and a new activity must
        // still show them from the cache in the same order.
        waitFor(() -> AppDatabaseDao.getInstance(activity).getCachedPlaylists().size() == 3);
        StubServer.stop();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Deep Cuts", text(section(R.id.recommend_playlist).getChildAt(1), R.id.title_tv));
    }

    @Test
    public void newAndHotPlaysOnTapOpensTheTrackMenuAndShuffles() throws Exception {
        ViewGroup tracks = section(R.id.recommend_tracks);
        final String title = text(tracks.getChildAt(0), R.id.title_tv);
        // The row's count is a number of plays, not a length.
        assertTrue(text(tracks.getChildAt(0), R.id.play_count_tv).matches("[\\d,]+"));
        tracks.getChildAt(0).performClick();
        final TextView playing = (TextView) activity.findViewById(R.id.playback_title);
        // Tapping a row plays it, and the playback bar's title catches up asynchronously.
        waitFor(() -> title.equals(playing.getText().toString()));

        tracks.getChildAt(0).findViewById(R.id.more_img).performClick();
        // The more icon opens the playlist dialog under PromptDialogFragment's CALLER_PLAYLIST
        // tag.
        assertTrue(page(PromptDialogFragment.CALLER_PLAYLIST) instanceof PlaylistDialogFragment);

        final TextView shuffle = (TextView) activity.findViewById(R.id.recommend_tracks).findViewById(R.id.btn_change);
        shuffle.performClick();
        assertFalse(shuffle.isEnabled());
        waitFor(() -> shuffle.isEnabled());
        // After a shuffle the list still has rows.
        assertTrue(tracks.getChildCount() > 0);
    }

    @Test
    public void jamendoAlbumsShuffleToATagAndOpenTheAlbumTracks() throws Exception {
        final ViewGroup albums = section(R.id.recommend_album);
        final TextView shuffle = (TextView) activity.findViewById(R.id.recommend_album).findViewById(R.id.btn_change);
        shuffle.performClick();
        waitFor(() -> shuffle.isEnabled() && albums.getChildCount() > 0);
        String album = text(albums.getChildAt(0), R.id.title_tv);
        // Any of these titles is accepted, because which tag the shuffle picks is not fixed.
        assertTrue(album, album.matches("Rock & Pop Anthems|Jazz Blues Lounge|Electronic Ambient Hours|"
                + "Classical Soundtrack Suite|Hiphop Reggae Block Party|Metal & Folk Tales|World Songbook"));

        albums.getChildAt(0).performClick();
        final View tracks = page("JamendoTracksSearchFragment").getView();
        // The album opens FeaturedTracksFragment under the JamendoTracksSearchFragment tag, and
        // its list fills with tracks.
        assertTrue(page("JamendoTracksSearchFragment") instanceof FeaturedTracksFragment);
        waitFor(() -> ((RecyclerView) tracks.findViewById(R.id.recycler_view)).getChildCount() > 0);
    }
}
