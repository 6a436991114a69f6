/*
 * Drives MainActivity against the stub server for two jobs: playing an audio file or stream that
 * another app hands over in a VIEW intent, and showing ads as the shared Configuration directs.
 * start records the three ad settings the tests change, and stop restores them and stops the
 * server, so each test may change them freely. Waits combine waitFor conditions with idle, which
 * pumps the main looper while giving other threads real time.
 */
package com.lordavia.musictracker.ads;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.bean.PositionHolder;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.component.fragment.ChartFragment;
import com.lordavia.musictracker.component.fragment.PromptDialogFragment;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.config.Configuration;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.musictracker.stats.AdManager;
import com.lordavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.lordavia.musictracker.host.AppScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class OpenFileAndAdsJobsTest {
    private Configuration config;
    /**
     * Holds the values in force when the test began; stop writes them back.
     */
    private boolean showAd;
    private int interval;
    private int frequency;

    @Before
    public void start() throws Exception {
        AppHost.start();
        config = ConfigManager.getInstance(RuntimeEnvironment.getApplication()).getConfiguration();
        showAd = config.isShowAd();
        interval = config.getListNativeAdInterval();
        frequency = config.getShowInterstitialFrequency();
    }

    @After
    public void stop() {
        config.setShowAd(showAd);
        config.setListNativeAdInterval(interval);
        config.setShowInterstitialFrequency(frequency);
        StubServer.stop();
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of idling plus a 50 ms sleep, about one second in all, let results from
        // other threads post to the main looper and run.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Another app opens the file or stream: the launcher takes the intent and MusicService plays it. */
    private void open(String uri, String title) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "audio/mpeg");
        // The intent must resolve to MainActivity, so the manifest accepts audio/mpeg views; the
        // activity is then launched with that same intent.
        assertEquals(MainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        // Metadata shows the service has loaded the item, and the idle after it lets the playback
        // state reach playing.
        waitFor(() -> activity.getSupportMediaController() != null && activity.getSupportMediaController().getMetadata() != null);
        idle();
        MediaControllerCompat controller = activity.getSupportMediaController();
        assertEquals(title, AppScreen.playing(activity));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
    }

    @Test
    public void audioFileOrStreamFromAnotherAppPlays() throws Exception {
        open("content://media/external/audio/media/1", "Morning Song");
        AppHost.bindMusicService(); // the app was left and its service ended; the next open starts both anew
        // The stream's address comes from the musictracker.server property, and the expected title
        // is its last path segment.
        open(System.getProperty("musictracker.server") + "/radio/live.mp3", "live.mp3");
    }

    /** The home screen's "view all" chart, as its rows stand once the first page is in. */
    private List<?> chartRows(MainActivity activity) throws Exception {
        // Each call opens a new chart page, so its rows reflect the configuration as it stands at
        // that moment.
        activity.showFragment(ChartFragment.newInstance(null), "ChartFragment");
        ShadowLooper.idleMainLooper();
        View page = activity.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();
        SimpleRecyclerAdapter adapter = (SimpleRecyclerAdapter) ((RecyclerView) page.findViewById(R.id.recycler_view)).getAdapter();
        // Waits for the first page of rows, then idles so any later additions settle before the
        // copy.
        waitFor(() -> !adapter.getItems().isEmpty());
        idle();
        // Copies the rows so the returned list does not change once the page is left.
        List<?> rows = new ArrayList<>(adapter.getItems());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        return rows;
    }

    @Test
    public void adSlotsFollowTheConfiguredIntervalOnlyWhenAdsAreOnAndTheBannerStaysHidden() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        List<?> rows = chartRows(activity);
        // Before the test turns ads on, the chart holds more than eight rows and no PositionHolder
        // ad slots.
        assertTrue(rows.size() > 8);
        for (Object row : rows) assertFalse(row instanceof PositionHolder);

        config.setShowAd(true);
        config.setListNativeAdInterval(4);
        rows = chartRows(activity);
        // Interval 4 makes every index divisible by 4 an ad slot: rows 0, 4 and 8 are
        // PositionHolder, and the rest are content.
        for (int i = 0; i < rows.size(); i++) assertEquals(i % 4 == 0, rows.get(i) instanceof PositionHolder);
        // The banner view stays GONE even with ads on.
        assertEquals(View.GONE, activity.findViewById(R.id.admobView).getVisibility());
    }

    @Test
    public void interstitialIsAskedForEveryConfiguredNumberOfTrackMenus() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        config.setShowInterstitialFrequency(3);
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Each track menu opens the playlist dialog; showCount is read by reflection right
            // after, and the dialog is dismissed before the next menu opens.
            activity.showTrackMenu(new Sound("menu" + i), true);
            ShadowLooper.idleMainLooper();
            counts.add((Integer) ReflectionHelpers.getField(AdManager.getInstance(activity), "showCount"));
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PromptDialogFragment.CALLER_PLAYLIST)).dismiss();
            ShadowLooper.idleMainLooper();
        }
        // AdManager's count starts over at 1 each time it loads the interstitial: every third menu.
        int firstLoad = counts.indexOf(1);
        // The test does not reset the count, so its first return to 1 may come at any of the first
        // three menus.
        assertTrue(counts.toString(), firstLoad >= 0 && firstLoad <= 2);
        // After that the counts cycle 1, 2, 3, 1, with each equal to the previous mod 3 plus 1;
        // for example, 3 % 3 + 1 = 1.
        for (int i = firstLoad + 1; i < counts.size(); i++) assertEquals(counts.get(i - 1) % 3 + 1, (int) counts.get(i));
    }
}
