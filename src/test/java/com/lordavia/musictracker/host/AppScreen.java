// Helpers for tests that drive the app's screens as a user would: opens the app, waits on the paused main
// looper while network work runs on other threads, finds shown texts, list rows and the top page.
// A test class that extends it starts each test on the launcher and stops the stand-in server after it.
package com.lordavia.musictracker.host;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

public class AppScreen {
    protected MainActivity activity;

    @Before
    public void launchApp() throws IOException {
        activity = launch();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The top page in main_container. */
    protected Fragment page() {
        return page(activity);
    }

    /** The host started (AppHost.start) and the launcher shown, as a user opens the app. */
    public static MainActivity launch() throws IOException {
        AppHost.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main looper until done holds (at most about ten seconds), then asserts it. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** The top page in main_container. */
    public static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** A shown view under root with exactly this text, null if none. */
    public static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        return null;
    }

    public static View waitForText(final View root, final String text) throws Exception {
        waitFor(() -> find(root, text) != null);
        return find(root, text);
    }

    /** The list row (or clickable view) holding the text. */
    public static View row(View root, String text) throws Exception {
        View v = waitForText(root, text);
        while (!v.isClickable() && !(v.getParent() instanceof RecyclerView) && !(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
        return v;
    }

    /** The title the session plays, null if none. */
    public static String playing(FragmentActivity activity) {
        MediaControllerCompat controller = activity.getSupportMediaController();
        return controller == null || controller.getMetadata() == null ? null
                : String.valueOf(controller.getMetadata().getDescription().getTitle());
    }

    /** Scrolls root's recycler_view down until it shows the text (a paging list loads on the way). */
    public static View scrollTo(View root, String text) throws Exception {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        for (int i = 0; i < 100 && find(root, text) == null; i++) {
            list.scrollBy(0, list.getHeight());
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return waitForText(root, text);
    }
}
