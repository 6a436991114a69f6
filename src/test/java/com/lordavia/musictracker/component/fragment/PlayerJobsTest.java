/*
 * Drives MainActivity in Robolectric through the chart, the full-screen player, the play queue
 * dialog and the track menu. Playback is checked through the activity's media controller, and
 * likes and playlists are read straight from MusicDaoImpl. Before each test the "mpd_playing"
 * playlist is deleted, AppHost is started, the activity is built and the test waits for the media
 * controller; after each test StubServer.stop runs. Helpers chain user steps: playFromChart plays
 * chart rows in order, openPlayer returns the player's view, trackMenu and newPlaylist drive the
 * playlist picker, and openQueue reopens the queue so rows are read fresh. Most steps poll with
 * waitFor because views and the media session update asynchronously.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.uamp.PlaybackHelper;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.FacebookShareActivity;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.component.TwitterShareActivity;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.util.HttpUtils;
import com.lordavia.stubserver.StubServer;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lordavia.musictracker.host.AppScreen.find;
import static com.lordavia.musictracker.host.AppScreen.playing;
import static com.lordavia.musictracker.host.AppScreen.row;
import static com.lordavia.musictracker.host.AppScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test runs with AppHost's FrameworkMediaController shadow in place of the framework media
 * controller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class PlayerJobsTest {
    /**
     * Kept beside the activity so the queue test can pause, stop, restart and resume the same
     * activity.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;
    /**
     * Used to assert on likes and playlist contents directly rather than through the screens.
     */
    private MusicDaoImpl dao;

    @Before
    public void start() throws Exception {
        // The database outlives a test: each test starts with an empty play queue.
        dao = new MusicDaoImpl(RuntimeEnvironment.getApplication());
        dao.deletePlaylist(new MyPlaylist("mpd_playing"));
        AppHost.start();
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test step.
        app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        // state() and the transport checks dereference the controller, so setup blocks until it is
        // non-null.
        waitFor(() -> activity.getSupportMediaController() != null);
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    /**
     * Goes through the ListView's item-click path rather than the row's own click listener; the
     * row's parent must be the ListView itself, or the cast fails.
     */
    private void tapListRow(View root, String text) throws Exception {
        View v = row(root, text);
        ListView list = (ListView) v.getParent();
        list.performItemClick(v, list.getPositionForView(v), 0);
    }

    /**
     * Throws if the id is missing under root or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <F extends Fragment> F shown(String tag) throws Exception {
        waitFor(() -> fragment(tag) != null && fragment(tag).isVisible());
        return (F) fragment(tag);
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns a PlaybackStateCompat code such as STATE_PLAYING or STATE_PAUSED; only valid once
     * start() has seen the controller connect.
     */
    private int state() {
        return activity.getSupportMediaController().getPlaybackState().getState();
    }

    /**
     * Waiting for the title makes the next step see the new track rather than the previous one.
     */
    private void tapToPlay(View view, String title) throws Exception {
        view.performClick();
        waitFor(() -> title.equals(playing(activity)));
    }

    /** Home's "Top 50" tile opens the chart; a tap on a row plays it. */
    private View playFromChart(String... titles) throws Exception {
        row(activity.findViewById(R.id.recommend_genre), "Top 50").performClick();
        View chart = shown("ChartFragment").getView();
        // Titles are played in the given order, so the last one stays playing: ("Glass Harbour",
        // "Blockwork") ends on Blockwork.
        for (String title : titles) tapToPlay(row(chart, title), title);
        return chart;
    }

    private View openPlayer() throws Exception {
        // The mini playback bar is the entry to the full-screen player.
        activity.findViewById(R.id.playback_controls).performClick();
        return shown("FullScreenPlayerFragment").getView();
    }

    private PlaylistDialogFragment trackMenu(View list, String title) throws Exception {
        // A picker left from the previous menu must be gone first, or shown() would return that
        // stale picker.
        waitFor(() -> fragment(PromptDialogFragment.CALLER_PLAYLIST) == null);
        row(list, title).findViewById(R.id.more_img).performClick();
        return shown(PromptDialogFragment.CALLER_PLAYLIST);
    }

    /** The picker's "New playlist" prompt, answered with the name; the new playlist shows in the picker. */
    private void newPlaylist(PlaylistDialogFragment picker, String name) throws Exception {
        picker.getView().findViewById(R.id.btn_create_playlist).performClick();
        PromptDialogFragment prompt = shown(PromptDialogFragment.TAG);
        ((EditText) prompt.getView().findViewById(R.id.edit_text)).setText(name);
        prompt.getView().findViewById(R.id.btn_new_playlist).performClick();
        row(picker.getView(), name);
    }

    /**
     * Merges the sound ids of every playlist with that title; the list is empty when no playlist
     * has that title.
     */
    private List<String> soundsIn(String playlistTitle) {
        List<String> ids = new ArrayList<>();
        for (MyPlaylist playlist : dao.getPlaylists(false)) {
            if (playlist.getTitle().equals(playlistTitle)) for (Sound s : dao.getSoundsInPlaylist(playlist.getId())) ids.add(s.getId());
        }
        return ids;
    }

    /**
     * Reads only the attached child rows, so it reflects what the list has laid out, not the whole
     * adapter.
     */
    private List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.title_tv));
        return titles;
    }

    @Test
    public void controlsShowOncePlayingAndOpenThePlayerWhoseControlsDriveTheTrack() throws Exception {
        final List<Object> sources = new ArrayList<>();
        // Records each data source the app hands to MediaPlayer so the last stream URL can be
        // checked; each source reports AppHost.TRACK_MS as its duration and zero preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(ReflectionHelpers.getField(source, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(AppHost.TRACK_MS, 0);
        });
        View controls = activity.findViewById(R.id.playback_controls);
        // The bar stays hidden until something plays.
        assertFalse(controls.isShown());
        View chart = playFromChart("Glass Harbour", "Blockwork");
        assertTrue(controls.isShown());
        assertEquals("Blockwork", text(controls, R.id.playback_title));
        // A SoundCloud track plays its stream, which the server answers with audio.
        String stream = (String) sources.get(sources.size() - 1);
        // The URL itself is the assert message, so a failure shows it; 1005 is the id of
        // Blockwork, the last track played.
        assertTrue(stream, stream.startsWith(System.getProperty("musictracker.server") + "/api.soundcloud.com/tracks/1005/stream?client_id"));
        try (InputStream audio = HttpUtils.openStream(stream)) {
            // The first four bytes of a WAV file spell "RIFF", so this proves the stream returns
            // audio.
            assertEquals("RIFF", new String(new byte[]{(byte) audio.read(), (byte) audio.read(), (byte) audio.read(), (byte) audio.read()}));
        }

        View player = openPlayer();
        assertEquals("Blockwork", text(player, R.id.title));
        assertEquals("Mira Vale", text(player, R.id.subtitle));
        assertEquals("01:00", text(player, R.id.endText));
        // The background becomes a BitmapDrawable only once the track's artwork has loaded.
        waitFor(() -> player.getBackground() instanceof BitmapDrawable);
        // Advancing the main looper's clock by three seconds moves playback; the seek bar counts
        // in milliseconds, so 3000 shows as "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> ((SeekBar) player.findViewById(R.id.seekBar1)).getProgress() >= 3000);
        assertEquals("00:03", text(player, R.id.startText));

        // Pausing from the player and resuming from the bar shows both sets of controls drive the
        // one session.
        player.findViewById(R.id.play_pause).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        controls.findViewById(R.id.playback_play_pause).performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        player.findViewById(R.id.next).performClick();
        // Next is accepted once a different track plays and the player's title has followed it.
        waitFor(() -> !"Blockwork".equals(playing(activity)) && text(player, R.id.title).equals(playing(activity)));
        tapToPlay(player.findViewById(R.id.prev), "Blockwork");

        player.findViewById(R.id.back).performClick();
        // Back hides the player fragment rather than removing it, so visibility is polled, not
        // null.
        waitFor(() -> !fragment("FullScreenPlayerFragment").isVisible());
        // Tapping the playing sound in a list opens the player again.
        row(chart, "Blockwork").performClick();
        assertEquals("Blockwork", text(shown("FullScreenPlayerFragment").getView(), R.id.title));
    }

    @Test
    public void playerModeQueueLogoHeartPlaylistAndArtistButtons() throws Exception {
        playFromChart("Glass Harbour");
        activity.onBackPressed();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        View myMusic = ((FragmentListPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // Confirms the My music page has loaded before the player covers it.
        row(myMusic, "My favorites");
        View player = openPlayer();
        // Each tap advances the skip mode and toasts the new one, in the order Repeat one,
        // Shuffle, Repeat all.
        for (String mode : Arrays.asList("Repeat one", "Shuffle", "Repeat all")) {
            player.findViewById(R.id.skip_mode).performClick();
            assertEquals(mode, ShadowToast.getTextOfLatestToast());
        }
        // Repeat all is stored as 1 (the queue test sees Repeat one stored as 2).
        assertEquals(1, new PlaybackHelper(activity).getSkipMode());

        player.findViewById(R.id.play_list).performClick();
        ((DialogFragment) shown("MediaBrowserFragment")).dismiss();
        player.findViewById(R.id.source_logo).performClick();
        // getNextStartedActivity consumes the intent, so later reads see only newer launches.
        assertEquals("https://soundcloud.com/pages/contact", shadowOf(activity).getNextStartedActivity().getDataString());

        // The prior like state is captured so the test holds either way: one tap flips it and a
        // second restores it.
        boolean liked = dao.isSoundLiked("s_1001");
        View heart = player.findViewById(R.id.favorite);
        heart.performClick();
        // Both conditions are awaited: the stored like has flipped and the heart is enabled again.
        waitFor(() -> dao.isSoundLiked("s_1001") != liked && heart.isEnabled());
        // Closed over My music, the player leaves My favorites showing the stored count.
        String favorites = String.valueOf(dao.getSoundsInPlaylist("mpd_favorite").size());
        activity.onBackPressed();
        waitFor(() -> favorites.equals(text(row(myMusic, "My favorites"), R.id.play_count_tv)));
        player = openPlayer();
        View heartAgain = player.findViewById(R.id.favorite);
        // The reopened player's heart is awaited until enabled so the second tap is not lost.
        waitFor(heartAgain::isEnabled);
        heartAgain.performClick();
        waitFor(() -> dao.isSoundLiked("s_1001") == liked);

        player.findViewById(R.id.add_to_playlist).performClick();
        PlaylistDialogFragment picker = shown(PromptDialogFragment.CALLER_PLAYLIST);
        newPlaylist(picker, "Player picks");
        // Tapping the new playlist's row in the picker adds the playing sound to it.
        tapListRow(picker.getView(), "Player picks");
        waitFor(() -> soundsIn("Player picks").contains("s_1001"));

        // The artist opens the uploader's SoundCloud page once the track's page knows the uploader.
        row(player, "In playlists");
        // The subtitle shows the artist; tapping it opens user 101's page.
        player.findViewById(R.id.subtitle).performClick();
        assertEquals("101", shown("UserDetailFragment").getArguments().getString("user_id"));
        // The user page hides the player.
        waitFor(() -> !fragment("FullScreenPlayerFragment").isVisible());
    }

    /**
     * Opens the share dialog, checks it offers exactly Twitter then Facebook, taps the entry whose
     * icon matches, and returns the intent the tap started.
     */
    private Intent shareWith(View player, int icon) throws Exception {
        player.findViewById(R.id.share).performClick();
        GridView grid = (GridView) ((DialogFragment) shown("ShareDialogFragment")).getView().findViewById(R.id.grid_view);
        // Play services answer "missing" here, so Google+ is not offered.
        assertEquals(Arrays.asList(R.drawable.share_twitter_icon, R.drawable.share_facebook_icon),
                Arrays.asList(grid.getAdapter().getItem(0), grid.getAdapter().getItem(1)));
        assertEquals(2, grid.getAdapter().getCount());
        // Picks the grid position by icon: Facebook gives 1 because item 0 is Twitter.
        int position = (Integer) grid.getAdapter().getItem(0) == icon ? 0 : 1;
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareOffersTwitterAndFacebookEachOpeningItsShareScreenWithTheTrack() throws Exception {
        playFromChart("Paper Satellites");
        View player = openPlayer();
        row(player, "In playlists");
        // Track 1003 (Paper Satellites) is uploaded by user-102, so this is its page link.
        String link = "https://soundcloud.com/user-102/track-1003";

        Intent twitter = shareWith(player, R.drawable.share_twitter_icon);
        assertEquals(TwitterShareActivity.class.getName(), twitter.getComponent().getClassName());
        // The web intent is a well-formed URL whose text parameter carries the track's link.
        new URI(twitter.getStringExtra("SHARE_URL"));
        assertTrue(Uri.parse(twitter.getStringExtra("SHARE_URL")).getQueryParameter("text").contains(link));

        Intent facebook = shareWith(player, R.drawable.share_facebook_icon);
        assertEquals(FacebookShareActivity.class.getName(), facebook.getComponent().getClassName());
        // Starts the Facebook screen with the captured intent and waits for a view whose text is
        // the link, a newline, then the large artwork URL.
        View screen = Robolectric.buildActivity(FacebookShareActivity.class, facebook).setup().get().getWindow().getDecorView();
        waitFor(() -> find(screen, link + "\n" + System.getProperty("musictracker.server") + "/media/art/sc-track-1003-large.jpg") != null);
    }

    private Fragment playerPage() {
        // Returns the player's inner page: a TrackDetailFragment2 for a SoundCloud track, a
        // FullScreenCoverFragment for the local one here.
        return fragment("FullScreenPlayerFragment").getChildFragmentManager().findFragmentByTag("FullScreenPlayerFragment_sub");
    }

    @Test
    public void playerPageShowsSoundCloudCoverPlaylistsAndFavoritersOrTheLocalCover() throws Exception {
        playFromChart("Glass Harbour");
        View player = openPlayer();
        // 1001 is the id of Glass Harbour, the track playing.
        assertEquals("1001", ((TrackDetailFragment2) playerPage()).trackId);
        ViewPager pages = (ViewPager) player.findViewById(R.id.view_pager);
        waitFor(() -> pages.getAdapter() != null);
        // The cover page shows the stored track's artwork (its host is the server of the test that stored it).
        Fragment cover = ((FragmentListPagerAdapter) pages.getAdapter()).getItem(0);
        assertTrue(cover.getArguments().getString("track_artwork").endsWith("/media/art/sc-track-1001-large.jpg"));
        // Page 1 lists playlists holding the track and page 2 its favoriters; a favoriter's row
        // opens that user's page.
        pages.setCurrentItem(1);
        row(player, "Night Drive");
        pages.setCurrentItem(2);
        row(player, "Kettle Drum").performClick();
        assertEquals("102", shown("UserDetailFragment").getArguments().getString("user_id"));

        // The first back leaves the user page, the second the player, before My music is shown.
        activity.onBackPressed();
        activity.onBackPressed();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        row(activity.findViewById(R.id.main_container), "Local music").performClick();
        tapToPlay(row(shown("LocalFragment").getView(), "Morning Song"), "Morning Song");
        View local = openPlayer();
        // A local sound gets the cover page and no source logo.
        assertTrue(playerPage() instanceof FullScreenCoverFragment);
        assertFalse(local.findViewById(R.id.source_logo).isShown());
        // The cover is the media store's album art of the stored sound.
        waitFor(() -> "content://media/external/audio/albumart/1".equals(((FullScreenCoverFragment) playerPage()).sound.getArtwork()));
    }

    /** The player's queue button; a queue already open is closed first, so the list is read anew. */
    private PlayQueueDialogFragment openQueue(View player) throws Exception {
        // Dismissal is asynchronous, so the test waits for removal; otherwise shown() could return
        // the closing dialog.
        if (fragment("MediaBrowserFragment") != null) ((DialogFragment) fragment("MediaBrowserFragment")).dismiss();
        waitFor(() -> fragment("MediaBrowserFragment") == null);
        player.findViewById(R.id.play_list).performClick();
        return shown("MediaBrowserFragment");
    }

    /**
     * A row counts as marked when its title has an end compound drawable (index 2 of the relative
     * drawables), which the queue sets on the playing row.
     */
    private List<String> marked(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title_tv);
            if (title.getCompoundDrawablesRelative()[2] != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** A finger down on the view, moved by dy in steps, then up, as the list receives it. */
    private static void touch(ListView list, View view, int dy) throws Exception {
        // Takes the view's centre in screen coordinates and shifts each event into list
        // coordinates, as dispatchTouchEvent expects.
        int[] at = new int[2];
        int[] listAt = new int[2];
        view.getLocationOnScreen(at);
        list.getLocationOnScreen(listAt);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Seven events: down at step 0, moves at steps 1 to 5, up at step 6; y grows by a quarter
        // of dy per step up to step 4, so dy = 200 gives offsets 0, 50, 100, 150, 200, 200, 200,
        // and dy = 0 is a tap.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y + dy * Math.min(step, 4) / 4f, 0);
            event.offsetLocation(-listAt[0], -listAt[1]);
            list.dispatchTouchEvent(event);
            event.recycle();
            // Each event is followed by 20 ms of looper time so the drag list can act on it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void playQueueMarksPlaysReordersRemovesSetsModeAndClearsAfterConfirming() throws Exception {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        row(activity.findViewById(R.id.main_container), "Local music").performClick();
        row(shown("LocalFragment").getView(), "Morning Song");
        fragment("LocalFragment").getView().findViewById(R.id.btn_play_all).performClick();
        // Any of the three may play first, so the play-all order is not assumed.
        waitFor(() -> Arrays.asList("Morning Song", "Evening Song", "Night Song").contains(playing(activity)));
        View player = openPlayer();
        PlayQueueDialogFragment queue = openQueue(player);
        DragSortListView list = (DragSortListView) queue.getView().findViewById(R.id.list_view);
        waitFor(() -> list.getChildCount() == 3);
        // Snapshot of the queue order that the later drag and removal are checked against.
        List<String> order = rows(list);
        assertEquals(Arrays.asList(playing(activity)), marked(list));
        // Tapping the third row plays it and moves the mark there.
        list.performItemClick(list.getChildAt(2), 2, 0);
        waitFor(() -> order.get(2).equals(playing(activity)) && marked(list).equals(order.subList(2, 3)));

        // The first row's Move label dragged two rows down.
        touch(list, list.getChildAt(0).findViewById(R.id.drag_handle), 2 * list.getChildAt(0).getHeight());
        List<String> moved = Arrays.asList(order.get(1), order.get(2), order.get(0));
        waitFor(() -> rows(list).equals(moved));
        // Reopening the queue shows the new order was stored, not just drawn.
        DragSortListView reopened = (DragSortListView) openQueue(player).getView().findViewById(R.id.list_view);
        waitFor(() -> rows(reopened).equals(moved));

        // A tap on the first row's Remove label.
        touch(reopened, reopened.getChildAt(0).findViewById(R.id.click_remove), 0);
        waitFor(() -> rows(reopened).equals(moved.subList(1, 3)));
        DragSortListView after = (DragSortListView) openQueue(player).getView().findViewById(R.id.list_view);
        waitFor(() -> rows(after).equals(moved.subList(1, 3)));

        View bar = fragment("MediaBrowserFragment").getView();
        bar.findViewById(R.id.play_list_mode).performClick();
        assertEquals("Repeat one", ShadowToast.getTextOfLatestToast());
        // From the default, one tap gives Repeat one, stored as 2.
        assertEquals(2, new PlaybackHelper(activity).getSkipMode());
        bar.findViewById(R.id.clear_all).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> after.getCount() == 0 && playing(activity) == null);
        // The info message shows once the queue is empty.
        assertTrue(bar.findViewById(R.id.info_msg).isShown());

        // Left and opened again with nothing queued, the player page stays.
        app.pause().stop();
        app.restart().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment("FullScreenPlayerFragment").isAdded());
    }

    private static void tap(DialogFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
    }

    @Test
    public void trackMenuLikesShowsTheUploaderFillsANewPlaylistThatChangeListMakesTheQueueAndQueues() throws Exception {
        View chart = playFromChart("Blockwork");
        PlaylistDialogFragment menu = trackMenu(chart, "Paper Satellites");
        // The menu's button reads Like or Unlike by the stored state, so each menu is reopened
        // after a change.
        assertEquals("Like", text(menu.getView(), R.id.btn_like));
        tap(menu, R.id.btn_like);
        waitFor(() -> dao.isSoundLiked("s_1003"));
        menu = trackMenu(chart, "Paper Satellites");
        assertEquals("Unlike", text(menu.getView(), R.id.btn_like));
        tap(menu, R.id.btn_like);
        waitFor(() -> !dao.isSoundLiked("s_1003"));
        tap(trackMenu(chart, "Paper Satellites"), R.id.btn_see_artist);
        assertEquals("102", shown("UserDetailFragment").getArguments().getString("user_id"));
        // Back leaves the user page for the chart.
        activity.onBackPressed();

        menu = trackMenu(chart, "Glass Harbour");
        // The playlist is created from Glass Harbour's menu and tapped to add s_1001; Blockwork's
        // menu then adds s_1005.
        newPlaylist(menu, "Road songs");
        tapListRow(menu.getView(), "Road songs");
        tapListRow(trackMenu(chart, "Blockwork").getView(), "Road songs");
        waitFor(() -> soundsIn("Road songs").containsAll(Arrays.asList("s_1001", "s_1005")));

        View player = openPlayer();
        // Choosing a playlist from the queue's change button replaces the queue with that playlist
        // and closes the queue dialog.
        openQueue(player).getView().findViewById(R.id.play_list_change).performClick();
        tapListRow(((DialogFragment) shown(PromptDialogFragment.CALLER_PLAYLIST)).getView(), "Road songs");
        waitFor(() -> fragment("MediaBrowserFragment") == null);
        ListView queue = (ListView) openQueue(player).getView().findViewById(R.id.list_view);
        waitFor(() -> rows(queue).size() == 2 && rows(queue).containsAll(Arrays.asList("Glass Harbour", "Blockwork")));
        // The current track is kept to prove that queueing another does not interrupt it.
        String playing = playing(activity);

        ((DialogFragment) fragment("MediaBrowserFragment")).dismiss();
        player.findViewById(R.id.back).performClick();
        // Add-to-playing appends Paper Satellites as the third queue row.
        tap(trackMenu(chart, "Paper Satellites"), R.id.btn_add_to_playing);
        ListView added = (ListView) openQueue(player).getView().findViewById(R.id.list_view);
        waitFor(() -> rows(added).size() == 3 && rows(added).get(2).equals("Paper Satellites"));
        assertEquals(playing, playing(activity));
    }
}
