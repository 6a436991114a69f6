/*
 * Drives the app's Jamendo screens under Robolectric against a StubServer: searching by word or
 * tag, the three result tabs, retrying after a failed search, the artist, album and playlist
 * pages, the track page inside the full-screen player, and a home-screen album. The class extends
 * AppScreen and takes activity, page(), row, find, scrollTo, waitFor and playing from it. search
 * picks Jamendo in the platform popup before any word is submitted. tab waits for the results
 * pager and selects a tab before returning its page. Tests start from what the search returns and
 * then assert on rows, toolbar titles or the type of fragment now on top.
 */
package com.lordavia.musictracker.component.jamendo;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.PlaylistDialogFragment;
import com.lordavia.musictracker.component.fragment.PromptDialogFragment;
import com.lordavia.musictracker.component.fragment.SearchFragment;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test with AppHost.FrameworkMediaController as a shadow; the activity comes from the
 * AppScreen superclass.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class JamendoJobsTest extends AppScreen {
    private String title() {
        // String.valueOf turns a null title into "null", so comparing with a real title fails
        // instead of throwing.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private boolean hasImage(View root, int id) {
        // True only once the view holds a BitmapDrawable; no drawable or any other drawable type
        // counts as no image.
        return ((ImageView) root.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    /** Home, the search button, Jamendo in the platform popup, then the word with the keyboard's search action. */
    private void search(String word) throws Exception {
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> page() instanceof SearchFragment);
        page().getView().findViewById(R.id.drop_platform).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.platform_jamendo).performClick();
        // A null word leaves the search page open with Jamendo chosen and nothing submitted; the
        // tag test then taps a tag instead.
        if (word != null) submit(word);
    }

    private void submit(String word) {
        // Reads page() on each call, so it only works while the search page is the top page.
        EditText box = (EditText) page().getView().findViewById(R.id.search_et);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Taps the results' tab (0 tracks, 1 albums, 2 artists) and returns its page. */
    private View tab(int index) throws Exception {
        // Waits for the results pager under its tag before touching it, since it appears only
        // after a search was handled.
        waitFor(() -> page().getChildFragmentManager().findFragmentByTag("JamendoSearchResultPagerFragment") != null);
        View results = page().getChildFragmentManager().findFragmentByTag("JamendoSearchResultPagerFragment").getView();
        ((TabLayout) results.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // The tab is selected before the adapter's fragment at that index supplies the returned
        // view.
        return pages(results).getItem(index).getView();
    }

    private static FragmentListPagerAdapter pages(View root) {
        return (FragmentListPagerAdapter) ((ViewPager) root.findViewById(R.id.view_pager)).getAdapter();
    }

    /**
     * Unlike the SoundCloud helper, this one returns as soon as the menu fragment exists; callers
     * wait for its contents themselves.
     */
    private PlaylistDialogFragment trackMenu(View list, String track) throws Exception {
        row(list, track).findViewById(R.id.more_img).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PromptDialogFragment.CALLER_PLAYLIST) != null);
        return (PlaylistDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PromptDialogFragment.CALLER_PLAYLIST);
    }

    @Test
    public void aWordFindsTracksAlbumsAndArtistsAndTheTracksPage() throws Exception {
        search("tide");
        View tracks = tab(0);
        row(tracks, "Low Tide");
        // find returns null here: "Tide Line" holds the word but must not be listed in the tracks
        // tab.
        assertNull(find(tracks, "Tide Line"));
        scrollTo(tracks, "Ebb Tide");
        row(tab(1), "Tides");
        row(tab(2), "Tidewater");
    }

    @Test
    public void aTagPassesThroughAndANewWordReplacesWhatEveryTabShows() throws Exception {
        search(null);
        // With no word submitted, the search page offers tags; the test waits for the "#ambient"
        // tag to appear.
        waitFor(() -> find(page().getView(), "#ambient") != null);
        find(page().getView(), "#ambient").performClick();
        // Each tab is opened once and its view kept, so that later checks can see whether these
        // same views change after a new word.
        final View tracks = tab(0), albums = tab(1), artists = tab(2);
        row(artists, "Ember Fields");
        row(albums, "Lanterns");
        row(tracks, "Grey Morning");
        submit("lights");
        row(tab(0), "Harbour Lights");
        // tracks is the old tab view; the new word must have cleared its old row from it.
        assertNull(find(tracks, "Grey Morning"));
        tab(1);
        // Albums and artists are checked only after their tab is selected again, waiting until the
        // old row has gone.
        waitFor(() -> find(albums, "Lanterns") == null);
        row(albums, "Harbour Lights");
        tab(2);
        waitFor(() -> find(artists, "Ember Fields") == null);
    }

    @Test
    public void retryLoadsAfterAFailedSearch() throws Exception {
        StubServer.stop();
        search("tide");
        final View tracks = tab(0);
        waitFor(() -> tracks.findViewById(R.id.network_error_layout).isShown());
        // The new server's address is stored in "musictracker.server" before the retry button is
        // tapped.
        System.setProperty("musictracker.server", StubServer.start(0));
        tracks.findViewById(R.id.retry_btn).performClick();
        row(tracks, "Low Tide");
    }

    @Test
    public void aTapPlaysOrOpensTheAlbumOrArtistAndMoreOpensTheTrackMenu() throws Exception {
        search("tide");
        View tracks = tab(0);
        row(tracks, "High Tide").performClick();
        waitFor(() -> "High Tide".equals(playing(activity)));
        final PlaylistDialogFragment menu = trackMenu(tracks, "Riptide");
        // The menu's view must show the track's title before the menu is dismissed.
        waitFor(() -> find(menu.getView(), "Riptide") != null);
        menu.dismiss();
        row(tab(1), "Tides").performClick();
        waitFor(() -> page() instanceof CollectionHeaderFragment);
        activity.onBackPressed();
        row(tab(2), "Tidewater").performClick();
        waitFor(() -> page() instanceof ArtistDetailFragment);
        // The artist page is added under a tag made from "artist_" and the artist's id.
        assertEquals("artist_3004", page().getTag());
    }

    @Test
    public void artistPageFetchesTheImageNotHandedInAndListsTracksAndAlbums() throws Exception {
        search("tide");
        trackMenu(tab(0), "Low Tide").getView().findViewById(R.id.btn_see_artist).performClick();
        waitFor(() -> page() instanceof ArtistDetailFragment);
        final View artist = page().getView();
        // The see-artist entry hands in an empty user_image argument; the artist image checked
        // below is still expected to load.
        assertEquals("", page().getArguments().getString("user_image"));
        assertEquals("Tidewater", title());
        waitFor(() -> hasImage(artist, R.id.collapsing_img));
        row(pages(artist).getItem(0).getView(), "Low Tide");
        ((TabLayout) artist.findViewById(R.id.tab_layout)).getTabAt(1).select();
        row(pages(artist).getItem(1).getView(), "Tides");
    }

    @Test
    public void albumPageShowsCoverOwnerAndTracksAndTheOwnerOpensTheArtist() throws Exception {
        search("lanterns");
        row(tab(1), "Lanterns").performClick();
        waitFor(() -> page() instanceof CollectionHeaderFragment);
        final View album = page().getView();
        assertEquals("Lanterns", title());
        // Both the album cover and the owner's avatar must hold loaded bitmaps before the rows are
        // checked.
        waitFor(() -> hasImage(album, R.id.collapsing_img) && hasImage(album, R.id.avatar_img));
        row(album, "First Light");
        row(album, "Lantern Song");
        // Tapping the owner's name opens the artist page, whose title must be the owner's name.
        album.findViewById(R.id.username_tv).performClick();
        waitFor(() -> page() instanceof ArtistDetailFragment);
        assertEquals("Ember Fields", title());
    }

    @Test
    public void jamendoPageInThePlayerFindsTheTrackReloadedFromTheDatabase() throws Exception {
        search("lights");
        row(tab(0), "Harbour Lights").performClick();
        waitFor(() -> "Harbour Lights".equals(playing(activity)));
        // Tapping the playback bar opens the full-screen player under the tag
        // "FullScreenPlayerFragment".
        activity.findViewById(R.id.playback_controls).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FullScreenPlayerFragment") != null);
        final Fragment player = activity.getSupportFragmentManager().findFragmentByTag("FullScreenPlayerFragment");
        // The player's content is a child fragment; the test waits until the child under the
        // "_sub" tag is a TrackDetailFragment.
        waitFor(() -> player.getChildFragmentManager().findFragmentByTag("FullScreenPlayerFragment_sub") instanceof TrackDetailFragment);
        final View detail = player.getChildFragmentManager().findFragmentByTag("FullScreenPlayerFragment_sub").getView();
        waitFor(() -> pages(detail) != null);
        // The cover page's view is kept before the pager moves, so it can still be checked after
        // coming back to page 0.
        final View cover = pages(detail).getItem(0).getView();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
        // Page 1 lists the track's album; "Undertow" must be among its rows before the pager goes
        // back to the cover.
        pager.setCurrentItem(1);
        row(pages(detail).getItem(1).getView(), "Undertow");
        pager.setCurrentItem(0);
        waitFor(() -> hasImage(cover, R.id.cover_img));
        // Once its image has loaded, the cover opens the track's artist page.
        cover.findViewById(R.id.cover_img).performClick();
        waitFor(() -> page() instanceof ArtistDetailFragment);
        assertEquals("Salt Radio", title());
    }

    @Test
    public void homeAlbumOpensItsTracksUnderItsOwnTitleBar() throws Exception {
        // The home page's recommended albums; the test waits for at least one to be laid out and
        // uses the first.
        final ViewGroup albums = (ViewGroup) activity.findViewById(R.id.recommend_album).findViewById(R.id.list_view);
        waitFor(() -> albums.getChildCount() > 0);
        String album = ((TextView) albums.getChildAt(0).findViewById(R.id.title_tv)).getText().toString();
        albums.getChildAt(0).performClick();
        waitFor(() -> page() instanceof FeaturedTracksFragment);
        View tracks = page().getView();
        assertEquals(album, String.valueOf(((Toolbar) tracks.findViewById(R.id.toolbar)).getTitle()));
        // The album's expected tracks come from the test's own catalog.json resource, under its
        // "jamendo" object.
        JsonObject jamendo = JsonParser.parseReader(new InputStreamReader(getClass().getResourceAsStream("/catalog.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("jamendo");
        JsonElement albumId = null;
        for (JsonElement a : jamendo.getAsJsonArray("albums")) {
            // albumId keeps the id of the last album whose name matches, and stays null if none
            // does.
            if (a.getAsJsonObject().get("name").getAsString().equals(album)) albumId = a.getAsJsonObject().get("id");
        }
        int shown = 0;
        for (JsonElement t : jamendo.getAsJsonArray("tracks")) {
            // JsonElement.equals compares by value. With a null albumId no track matches, so shown
            // stays 0 and the assertion fails.
            if (t.getAsJsonObject().get("album_id").equals(albumId) && row(tracks, t.getAsJsonObject().get("name").getAsString()) != null) shown++;
        }
        assertTrue(shown > 0);
    }

    /** No screen opens a Jamendo playlist (only albums reach showJamendoCloud); its owner is a user. */
    @Test
    public void playlistPageFetchesItsOwnerFromUsers() throws Exception {
        // Built by hand and passed straight to showJamendoCloud with id_type "playlist", as the
        // comment above explains.
        Bundle args = new Bundle();
        args.putString("id_type", "playlist");
        args.putString("playlist_id", "7001");
        args.putString("playlist_title", "Morning Mix");
        args.putString("user_id", "6001");
        activity.showJamendoCloud(args);
        waitFor(() -> page() instanceof CollectionHeaderFragment);
        final View playlist = page().getView();
        // The owner's name and avatar must both show, which the page gets only by fetching the
        // owner from the users data.
        waitFor(() -> find(playlist, "listener_anna") != null && hasImage(playlist, R.id.avatar_img));
        row(playlist, "Rain Clock");
    }
}
