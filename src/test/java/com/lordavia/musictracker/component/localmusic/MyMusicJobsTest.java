/*
 * Drives My music and Local music under Robolectric on a 1600dp-tall screen: the fixed rows and
 * user playlists with their counts and art, creating, renaming and deleting playlists, the storage
 * permission and the local scan, play all, likes, copying, deleting and removing songs, and the
 * Recent, My favorites and Most played lists. Playlists a test needs are written straight into the
 * database through MusicDaoImpl and recorded in made; the @After method deletes them. Most helpers
 * first run the main looper, so that posted fragment changes and dialogs are in place before views
 * are read. Tests then tap rows and buttons and check the rows shown, the database contents or the
 * playing title.
 */
package com.lordavia.musictracker.component.localmusic;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.lordavia.musictracker.component.fragment.HomeJobsTest.tapTab;
import static com.lordavia.musictracker.component.fragment.HomeJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h1600dp qualifier makes the screen 1600dp tall, giving lists room to lay out rows that tests
 * read by child index or count.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class, qualifiers = "h1600dp")
public class MyMusicJobsTest extends AppScreen {
    private final List<MyPlaylist> made = new ArrayList<>();

    @After
    public void dropPlaylists() {
        // Deletes what made holds; an empty list is passed as well when a test made no playlists.
        new MusicDaoImpl(activity).deletePlaylists(made);
    }

    /** A playlist made in the database with these songs; dropped again after the test. */
    private MyPlaylist playlist(String title, Sound... songs) {
        MusicDaoImpl db = new MusicDaoImpl(activity);
        // Creates the playlist first, then adds the songs to the returned object, and records it
        // for cleanup.
        MyPlaylist playlist = db.createPlaylist(title);
        db.addSoundsToPlaylist(Arrays.asList(songs), playlist);
        made.add(playlist);
        return playlist;
    }

    private Fragment top() {
        // Runs pending main-looper work first, so that a page a tap just opened is the one
        // returned.
        ShadowLooper.idleMainLooper();
        return page();
    }

    private RecyclerView myMusic() {
        // Taps tab 1 of the main tab layout, then takes the recycler view of the pager's page at
        // that same index.
        tapTab(activity.findViewById(R.id.tab_layout), 1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        return list(((FragmentListPagerAdapter) pager.getAdapter()).getItem(1));
    }

    private RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    private void answerPrompt(String text) {
        // Idles the looper so that the prompt is showing. The text then goes into its edit_text,
        // and the same btn_new_playlist confirms both a new name and a rename.
        ShadowLooper.idleMainLooper();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.edit_text)).setText(text);
        prompt.findViewById(R.id.btn_new_playlist).performClick();
    }

    /** Runs the main looper for about half a second, while background work ends and posts its result. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling and a 25 ms sleep, about half a second in all, let results
        // posted from other threads reach the main looper.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    private String playing() {
        // The playing title is read from playback_title anywhere under the activity's content
        // view.
        return text(activity.findViewById(android.R.id.content), R.id.playback_title);
    }

    /** A SoundCloud song the stand-in server streams. */
    private static Sound song(String id, String title) {
        Sound song = new Sound(id, Sound.SoundSource.SoundCloud);
        song.setTitle(title);
        // For example, id "1201" gives the server address followed by
        // "/api.soundcloud.com/tracks/1201/stream".
        song.setSourceUri(System.getProperty("musictracker.server") + "/api.soundcloud.com/tracks/" + id + "/stream");
        return song;
    }

    /** The Tracks tab of the Local music page on top, once the scan (200 ms after the page starts) filled it. */
    private RecyclerView localTracks() throws Exception {
        // Casts the top page, so it must be called while Local music is on top.
        LocalMusicFragment local = (LocalMusicFragment) top();
        // Advances the main looper 200 ms so that the scan, delayed by that much, gets started.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        final ViewPager tabs = (ViewPager) local.getView().findViewById(R.id.view_pager);
        // Waits until the Tracks page lays out exactly three rows, all the local songs these tests
        // expect.
        waitFor(() -> tabs.getAdapter() != null && list(((FragmentListPagerAdapter) tabs.getAdapter()).getItem(0)).getChildCount() == 3);
        return list(((FragmentListPagerAdapter) tabs.getAdapter()).getItem(0));
    }

    /** Taps the entry of the row menu that shows. */
    private void choose(String entry) {
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Matches each menu entry by its adapter item's toString and clicks every entry that
        // matches.
        for (int i = 0; i < menu.getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i).toString())) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The picker that shows; taps the playlist named title. */
    private void pick(String title) {
        ShadowLooper.idleMainLooper();
        // The picker's recycler_view id holds a ListView of MyPlaylist items, matched by title.
        ListView playlists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        for (int i = 0; i < playlists.getCount(); i++) {
            if (title.equals(((MyPlaylist) playlists.getAdapter().getItem(i)).getTitle())) playlists.performItemClick(null, i, i);
        }
    }

    private List<String> titles(List<Sound> sounds) {
        List<String> titles = new ArrayList<>();
        for (Sound sound : sounds) titles.add(sound.getTitle());
        // Sorted, so comparisons with an expected list do not depend on the order the database
        // returns.
        Collections.sort(titles);
        return titles;
    }

    @Test
    public void myMusicShowsTheFixedRowsThenUserPlaylistsWithCountAndArt() throws Exception {
        Sound song = song("1201", "Amber Static");
        song.setArtwork(System.getProperty("musictracker.server") + "/media/art/sc-track-1201-large.jpg");
        playlist("Gym", song);

        final RecyclerView rows = myMusic();
        // The Gym row is kept, to check its count, its art and its play-all button.
        final View mine = row(rows, "Gym");
        List<String> titles = new ArrayList<>();
        // Reads the first six laid-out rows, which must be the fixed entries in this order, before
        // any user playlist.
        for (int i = 0; i < 6; i++) titles.add(text(rows.getChildAt(i), R.id.title_tv));
        assertEquals(Arrays.asList("Default playlists", "Local music", "Recent", "My favorites", "Most played", "My playlists"), titles);
        // The count is the number of songs in Gym: the single song added above.
        assertEquals("1", text(mine, R.id.play_count_tv));
        waitFor(() -> ((ImageView) mine.findViewById(R.id.track_img)).getDrawable() instanceof BitmapDrawable);

        mine.findViewById(R.id.btn_play_all).performClick();
        waitFor(() -> "Amber Static".equals(playing()));

        // Emptied, the playlist's row shows the default art instead of its last cover.
        mine.performClick();
        // Opening Gym, entering manage mode and removing everything (confirmed) empties it, which
        // the test waits for.
        View page = top().getView();
        page.findViewById(R.id.btn_manage).performClick();
        page.findViewById(R.id.btn_remove_all).performClick();
        confirm();
        final RecyclerView songs = list(top());
        waitFor(() -> songs.getChildCount() == 0);
        activity.onBackPressed();
        // Back on My music, an emptied playlist's row shows an empty count.
        waitFor(() -> text(row(rows, "Gym"), R.id.play_count_tv).isEmpty());
        assertFalse(((ImageView) row(rows, "Gym").findViewById(R.id.track_img)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void myMusicShowsWhatAPageOverItChangedOnceItCloses() throws Exception {
        final MusicDaoImpl db = new MusicDaoImpl(activity);
        final RecyclerView rows = myMusic();
        row(rows, "Local music").performClick();
        RecyclerView tracks = localTracks();
        View page = top().getView();
        page.findViewById(R.id.btn_manage).performClick();
        row(tracks, "Night Song").performClick();
        page.findViewById(R.id.btn_add_to).performClick();
        ShadowLooper.idleMainLooper();
        // The picker is kept now, because answerPrompt will then take the newer prompt dialog as
        // the latest one.
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.btn_create_playlist).performClick();
        answerPrompt("Late songs");
        ListView playlists = (ListView) picker.findViewById(R.id.recycler_view);
        View late = row(playlists, "Late songs");
        // Taps the new playlist's row in the picker, passing its view and its position in the
        // list.
        playlists.performItemClick(late, playlists.getPositionForView(late), 0);
        // The playlist was made through the UI, so it is found by title and recorded for cleanup;
        // made.get(0) then refers to it, as this test had made none before.
        for (MyPlaylist playlist : db.getPlaylists(false)) if ("Late songs".equals(playlist.getTitle())) made.add(playlist);
        waitFor(() -> db.getSoundsInPlaylist(made.get(0).getId()).size() == 1);
        activity.onBackPressed();
        // Back on My music, the new playlist counts the one song just added.
        assertEquals("1", text(row(rows, "Late songs"), R.id.play_count_tv));

        // A heart in a song list, then back: My favorites counts the liked songs.
        final int liked = db.getSoundsInPlaylist("mpd_favorite").size();
        row(rows, "Local music").performClick();
        // Clears earlier broadcasts, so only a broadcast sent after the heart tap can satisfy the
        // wait below.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        row(localTracks(), "Evening Song").findViewById(R.id.list_item_like).performClick();
        waitFor(() -> shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.lordavia.musictracker.action.PLAYLIST_CHANGED".equals(sent.getAction())));
        activity.onBackPressed();
        // Read after going back, then compared with the count before the tap and with what the My
        // favorites row shows.
        final String count = String.valueOf(db.getSoundsInPlaylist("mpd_favorite").size());
        assertTrue(Integer.parseInt(count) != liked);
        waitFor(() -> count.equals(text(row(rows, "My favorites"), R.id.play_count_tv)));
    }

    @Test
    public void newPlaylistFromThePromptIsRenamedOpenedAndDeletedAfterConfirming() throws Exception {
        String name = "Rainy day", renamed = "Rainy day live";
        RecyclerView rows = myMusic();
        // The item_todo button on the My playlists row opens the name prompt for a new playlist.
        row(rows, "My playlists").findViewById(R.id.item_todo).performClick();
        answerPrompt(name);

        row(rows, name).findViewById(R.id.menu_button).performClick();
        choose("Rename playlist");
        answerPrompt(renamed);
        row(rows, renamed).performClick();
        // A user playlist opens a PlaylistSoundsFragment, whose action bar shows the new name.
        assertTrue(top() instanceof PlaylistSoundsFragment);
        assertEquals(renamed, activity.getSupportActionBar().getTitle());
        activity.onBackPressed();

        row(rows, renamed).findViewById(R.id.menu_button).performClick();
        choose("Delete playlist");
        confirm();
        // Deletion is confirmed in a dialog, and the row then disappears from My music.
        waitFor(() -> find(rows, renamed) == null);

        // The app closes while My music loads its playlists: nothing breaks.
        ActivityController<MainActivity> closing = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((ViewPager) closing.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        closing.pause().stop().destroy();
        // Lets the load that was started end and post its result after the activity has been
        // destroyed; the test passes as long as nothing throws.
        settle();
    }

    @Test
    public void localMusicAsksForThePermissionScansAndOpensArtistsAndAlbums() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row(myMusic(), "Local music").performClick();
        ShadowLooper.idleMainLooper();
        // With the permission denied, opening Local music must request it with request code 9.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9, asked.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // Grants the permission in the shadow application and then delivers the result to the
        // activity directly, as the system would after the user agreed.
        activity.onRequestPermissionsResult(9, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        row(localTracks(), "Morning Song");
        // After the scan, the Local music row on My music counts the three local songs.
        assertEquals("3", text(row(myMusic(), "Local music"), R.id.play_count_tv));
        View tabs = top().getView().findViewById(R.id.tab_layout);
        tapTab(tabs, 1);
        ViewPager pages = (ViewPager) top().getView().findViewById(R.id.view_pager);
        // The Artists tab, index 1; Local Artist's row counts two songs, and its page lists
        // exactly those two.
        View artist = row(list(((FragmentListPagerAdapter) pages.getAdapter()).getItem(1)), "Local Artist");
        assertEquals("2", text(artist, R.id.play_count_tv));
        artist.performClick();
        final RecyclerView songs = list(top());
        waitFor(() -> songs.getChildCount() == 2);
        activity.onBackPressed();

        // tabs and pages were read from the Local music page before the artist page opened, and
        // going back brings that page on top again.
        tapTab(tabs, 2);
        row(list(((FragmentListPagerAdapter) pages.getAdapter()).getItem(2)), "Second Album").performClick();
        row(list(top()), "Night Song");
        // The album's page shows the album's name in the action bar.
        assertEquals("Second Album", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void localMusicPlaysAllAndAddsTheChosenSongsToAPlaylist() throws Exception {
        final MusicDaoImpl db = new MusicDaoImpl(activity);
        // An empty playlist for the chosen songs to be added to; it is recorded for cleanup.
        final MyPlaylist picks = playlist("Picks");
        // Left before its scan ends, the page shows nothing more and the app goes on.
        row(myMusic(), "Local music").performClick();
        assertTrue(top() instanceof LocalMusicFragment);
        activity.onBackPressed();
        // Passes the 200 ms scan delay after the page was left, then settles, so that a late scan
        // result would arrive now.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        settle();
        row(myMusic(), "Local music").performClick();
        RecyclerView tracks = localTracks();
        View page = top().getView();

        page.findViewById(R.id.btn_play_all).performClick();
        // Play all puts all three local songs in the mpd_playing list and starts one of them;
        // every local title ends in " Song".
        waitFor(() -> titles(db.getSoundsInPlaylist("mpd_playing")).equals(Arrays.asList("Evening Song", "Morning Song", "Night Song"))
                && playing().endsWith(" Song"));

        page.findViewById(R.id.btn_manage).performClick();
        row(tracks, "Morning Song").performClick();
        row(tracks, "Night Song").performClick();
        // Selecting two rows in manage mode shows "2 selected".
        assertEquals("2 selected", text(page, R.id.text_selected));
        page.findViewById(R.id.btn_add_to).performClick();
        pick("Picks");
        waitFor(() -> db.getSoundsInPlaylist(picks.getId()).size() == 2);
        // Only the two selected songs reach Picks.
        assertEquals(Arrays.asList("Morning Song", "Night Song"), titles(db.getSoundsInPlaylist(picks.getId())));
    }

    @Test
    public void heartLikesAndUnlikesALocalSongThatShowsLikedWhenOpenedAgain() throws Exception {
        final MusicDaoImpl db = new MusicDaoImpl(activity);
        String before = playing();
        // Runs twice, liking and then unliking, and reopens the page each time to check that the
        // heart was stored.
        for (final boolean liked : new boolean[]{true, false}) {
            row(myMusic(), "Local music").performClick();
            View heart = row(localTracks(), "Evening Song").findViewById(R.id.list_item_like);
            // Before the tap, the heart shows the opposite of what this round sets.
            assertEquals(!liked, heart.isSelected());
            heart.performClick();
            // Waits until the liked-id set read from the database holds "local_2" exactly when
            // this round likes it.
            waitFor(() -> db.getLikedSoundIdSet(false).contains("local_2") == liked);
            activity.onBackPressed();
            row(myMusic(), "Local music").performClick();
            assertEquals(liked, row(localTracks(), "Evening Song").findViewById(R.id.list_item_like).isSelected());
            activity.onBackPressed();
        }
        // Liking and unliking never changed what is playing.
        assertEquals(before, playing());
    }

    @Test
    public void playlistSongsPlayLikePlayAllAndAreCopiedDeletedAndRemovedInManageMode() throws Exception {
        final MusicDaoImpl db = new MusicDaoImpl(activity);
        // Mix holds three songs; Other starts empty and is the target of the copy.
        final MyPlaylist mix = playlist("Mix", song("1202", "Brass Horizon"), song("1203", "Cedar Loop"),
                song("1204", "Drift Signal")), target = playlist("Other");
        row(myMusic(), "Mix").performClick();
        final RecyclerView songs = list(top());
        View page = top().getView();

        row(songs, "Cedar Loop").performClick();
        waitFor(() -> "Cedar Loop".equals(playing()));
        // A heart in a playlist likes the SoundCloud song, stored under the id "s_1202".
        row(songs, "Brass Horizon").findViewById(R.id.list_item_like).performClick();
        waitFor(() -> db.isSoundLiked("s_1202"));
        page.findViewById(R.id.btn_play_all).performClick();
        // Play all from the playlist fills mpd_playing with all three of its songs.
        waitFor(() -> titles(db.getSoundsInPlaylist("mpd_playing")).equals(Arrays.asList("Brass Horizon", "Cedar Loop", "Drift Signal")));

        page.findViewById(R.id.btn_manage).performClick();
        row(songs, "Brass Horizon").performClick();
        page.findViewById(R.id.btn_add_to).performClick();
        pick("Other");
        final View editBar = page.findViewById(R.id.edit_bar);
        // Once the copy is done the edit bar hides, so manage mode is entered again before each
        // later step.
        waitFor(() -> editBar.getVisibility() == View.GONE);
        // Only the selected song is copied into Other.
        assertEquals(Collections.singletonList("Brass Horizon"), titles(db.getSoundsInPlaylist(target.getId())));

        page.findViewById(R.id.btn_manage).performClick();
        row(songs, "Drift Signal").performClick();
        page.findViewById(R.id.btn_delete).performClick();
        confirm();
        // Deleting one song leaves two rows on screen and two songs in the database.
        waitFor(() -> songs.getChildCount() == 2 && db.getSoundsInPlaylist(mix.getId()).size() == 2);

        page.findViewById(R.id.btn_manage).performClick();
        page.findViewById(R.id.btn_remove_all).performClick();
        confirm();
        waitFor(() -> songs.getChildCount() == 0 && db.getSoundsInPlaylist(mix.getId()).isEmpty());
    }

    @Test
    public void recentFavouritesAndMostPlayedListTheirSongsAndMostPlayedCannotDelete() throws Exception {
        row(myMusic(), "Local music").performClick();
        RecyclerView tracks = localTracks();
        row(tracks, "Night Song").performClick();
        waitFor(() -> "Night Song".equals(playing()));
        View heart = row(tracks, "Morning Song").findViewById(R.id.list_item_like);
        // A tap toggles the like, so the heart is tapped only when it is not already selected.
        if (!heart.isSelected()) heart.performClick();
        waitFor(() -> new MusicDaoImpl(activity).isSoundLiked("local_1"));
        activity.onBackPressed();

        for (String list : new String[]{"Recent", "My favorites", "Most played"}) {
            row(myMusic(), list).performClick();
            // My favorites must list the liked Morning Song; Recent and Most played must list the
            // played Night Song.
            row(list(top()), "My favorites".equals(list) ? "Morning Song" : "Night Song");
            top().getView().findViewById(R.id.btn_manage).performClick();
            // In manage mode, Most played hides both the delete and remove-all buttons, while the
            // other two lists show them.
            int hidden = "Most played".equals(list) ? View.GONE : View.VISIBLE;
            assertEquals(hidden, top().getView().findViewById(R.id.btn_delete).getVisibility());
            assertEquals(hidden, top().getView().findViewById(R.id.btn_remove_all).getVisibility());
            activity.onBackPressed();
        }
    }

    @Test
    public void aSongWithoutArtTakesTheDefaultArtInTheRowOfADeletedSongWithArt() throws Exception {
        final MusicDaoImpl db = new MusicDaoImpl(activity);
        // The song with art is added later, so it is listed first; deleting it moves Fern Circuit into its row.
        final MyPlaylist mix = playlist("Mix", song("1206", "Fern Circuit"));
        // The 5 ms pause puts Echo Valley's addition later in time than Fern Circuit's.
        Thread.sleep(5);
        Sound art = song("1205", "Echo Valley");
        art.setArtwork(System.getProperty("musictracker.server") + "/media/art/sc-track-1205-large.jpg");
        db.addSoundsToPlaylist(Arrays.asList(art), mix);
        row(myMusic(), "Mix").performClick();
        final RecyclerView songs = list(top());
        View page = top().getView();
        page.findViewById(R.id.btn_manage).performClick();
        row(songs, "Echo Valley").performClick();
        // Echo Valley is selected in manage mode and its art has loaded in its row before the
        // delete.
        waitFor(() -> ((ImageView) row(songs, "Echo Valley").findViewById(R.id.track_img)).getDrawable() instanceof BitmapDrawable);
        page.findViewById(R.id.btn_delete).performClick();
        confirm();
        waitFor(() -> songs.getChildCount() == 1 && db.getSoundsInPlaylist(mix.getId()).size() == 1);
        // Fern Circuit now sits where Echo Valley's art was shown and must not show that bitmap.
        assertFalse(((ImageView) row(songs, "Fern Circuit").findViewById(R.id.track_img)).getDrawable() instanceof BitmapDrawable);
    }
}
