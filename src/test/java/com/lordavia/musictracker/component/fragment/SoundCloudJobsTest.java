/*
 * Drives the app's SoundCloud screens end to end under Robolectric against a StubServer: the chart
 * with its kinds, genre picker and paging, a chart load that fails and is retried, search results
 * across the tracks, playlists and users tabs, and the user and playlist detail pages. Before each
 * test the image loader's memory cache is cleared and AppScreen.launch supplies the activity.
 * After each test StubServer is stopped. Every helper taps a view and then hands waitFor a
 * condition, such as the top page's type, a row's text or the playing title. searchResults stores
 * the search page in searchPage, so search can only be called after it.
 */
package com.lordavia.musictracker.component.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.adapter.MixedListAdapter;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.stubserver.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static com.lordavia.musictracker.host.AppScreen.row;
import static com.lordavia.musictracker.host.AppScreen.scrollTo;
import static com.lordavia.musictracker.host.AppScreen.waitFor;
import static com.lordavia.musictracker.host.AppScreen.waitForText;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric with AppHost.FrameworkMediaController installed as a shadow for every
 * test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class SoundCloudJobsTest {
    /**
     * Set anew by start before each test; page(), the tap helpers and every test read it.
     */
    private MainActivity activity;
    /**
     * Null until searchResults runs; search dereferences it, so calling search first throws
     * NullPointerException.
     */
    private Fragment searchPage;

    @Before
    public void start() throws Exception {
        // imageLoaded looks only at the memory cache's keys, so a key left by an earlier test
        // could satisfy it before this test loads anything.
        ImageLoader.getInstance().clearMemoryCache();
        activity = AppScreen.launch();
    }

    @After
    public void stop() {
        // chartRetriesAfterAFailedLoad stops the server itself and starts a new one mid-test; this
        // stop runs after every test either way.
        StubServer.stop();
    }

    private Fragment page() {
        return AppScreen.page(activity);
    }

    /**
     * Taps the row whose text is title, then waits until AppScreen.playing reports that same
     * title, so a later step never runs before playback has switched.
     */
    private void playsAfterTap(View root, final String title) throws Exception {
        row(root, title).performClick();
        waitFor(() -> title.equals(AppScreen.playing(activity)));
    }

    /**
     * Returns the open track menu once it shows title. It waits for the fragment under
     * PromptDialogFragment.CALLER_PLAYLIST to exist before looking it up and casting it, so the
     * lookup cannot yield null.
     */
    private PlaylistDialogFragment trackMenuAfterMore(View root, String title) throws Exception {
        row(root, title).findViewById(R.id.more_img).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PromptDialogFragment.CALLER_PLAYLIST) != null);
        PlaylistDialogFragment menu = (PlaylistDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PromptDialogFragment.CALLER_PLAYLIST);
        waitForText(menu.getView(), title);
        return menu;
    }

    /** The view of the pager's page at index, after selecting its tab. */
    private View tab(View pagerPage, int index) {
        ((TabLayout) pagerPage.findViewById(R.id.tab_layout)).getTabAt(index).select();
        // The tab is selected first and then the adapter's fragment at the same index supplies the
        // view, so the caller gets the page that selecting the tab brought up.
        return ((FragmentListPagerAdapter) ((ViewPager) pagerPage.findViewById(R.id.view_pager)).getAdapter()).getItem(index).getView();
    }

    /** Waits until an image whose url holds part has been loaded (the image loader keeps it in memory). */
    private void imageLoaded(final String part) throws Exception {
        // The whole key collection is turned into one string, so part may match anywhere in any
        // key: "-crop.jpg" matches any cached url that holds that ending.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().toString().contains(part));
    }

    private int rows(View list) {
        // Counts the adapter's items rather than laid-out children, so rows off screen are
        // included, and so is the load footer while it is in the list.
        return ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private void search(String query) {
        EditText box = (EditText) searchPage.getView().findViewById(R.id.search_et);
        box.setText(query);
        // Sends IME_ACTION_SEARCH through onEditorAction, the action the keyboard's search key
        // sends, rather than tapping a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Home, search, SoundCloud from the platform popup, the query: the results page's view. */
    private View searchResults(String query) throws Exception {
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> page() instanceof SearchFragment);
        searchPage = page();
        searchPage.getView().findViewById(R.id.drop_platform).performClick();
        // The platform menu is read from the latest popup window that Robolectric's shadow
        // application recorded; SoundCloud is picked there before any query is typed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.platform_soundcloud).performClick();
        search(query);
        // The results pager is a child fragment of the search page, found by this tag only once
        // the query has been handled.
        waitFor(() -> searchPage.getChildFragmentManager().findFragmentByTag("CloudSearchResultPagerFragment") != null);
        return searchPage.getChildFragmentManager().findFragmentByTag("CloudSearchResultPagerFragment").getView();
    }

    @Test
    public void chartKindsGenrePickerPagingTapAndMore() throws Exception {
        // The chart opens from the change button inside the home page's recommended-genre section.
        activity.findViewById(R.id.recommend_genre).findViewById(R.id.btn_change).performClick();
        waitFor(() -> page() instanceof ChartFragment);
        View chart = page().getView();
        waitForText(chart, "Neon Orchard");
        // Switching to the top kind must replace the default kind's rows, which showed "Neon
        // Orchard", with the top chart's.
        chart.findViewById(R.id.chart_kind_top).performClick();
        waitForText(chart, "Blockwork");
        chart.findViewById(R.id.chart_genre).performClick();
        waitFor(() -> page() instanceof GenreSelectFragment);
        View picker = page().getView();
        waitForText(picker, "Music");
        scrollTo(picker, "Audio");
        waitForText(picker, "Comedy");
        // The tile of the chart's genre shows the art the chart saved for it.
        imageLoaded("-crop.jpg");
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).scrollToPosition(0);
        row(picker, "Ambient").performClick();
        waitFor(() -> page() instanceof ChartFragment);
        // chart is the view captured before the picker opened, so this check passes only if the
        // ChartFragment that comes back shows that same view with the new genre.
        assertEquals("Ambient", ((TextView) chart.findViewById(R.id.chart_genre)).getText().toString());
        waitForText(chart, "Amber Static");
        final MixedListAdapter adapter = (MixedListAdapter) ((RecyclerView) chart.findViewById(R.id.recycler_view)).getAdapter();
        final List<String> notified = new ArrayList<>();
        // Records each insert or removal as its start position and the item count after it; for
        // example a footer added after a 50-row first page is recorded as "+50/51".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                notified.add("+" + start + "/" + adapter.getItemCount());
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notified.add("-" + start + "/" + adapter.getItemCount());
            }
        });
        // Measured before scrolling, so firstPage is the first page's size with no footer in it.
        int firstPage = rows(chart);
        scrollTo(chart, "Vesper 51");
        waitFor(() -> !adapter.isLoading());
        // The load footer comes in as the last row and goes from there.
        assertEquals("+" + firstPage + "/" + (firstPage + 1), notified.get(0));
        // The last change removes the footer from the end. Once it is gone the start position
        // equals the count, for example "-75/75" if the list then holds 75 rows.
        assertEquals("-" + rows(chart) + "/" + rows(chart), notified.get(notified.size() - 1));
        playsAfterTap(chart, "Vesper 51");
        // The track menu's header shows the plays the chart row shows.
        String plays = ((TextView) row(chart, "Vesper 51").findViewById(R.id.play_count_tv)).getText().toString();
        PlaylistDialogFragment menu = trackMenuAfterMore(chart, "Vesper 51");
        assertEquals("849", plays);
        assertEquals(plays, ((TextView) menu.getView().findViewById(R.id.track_title_bar_contaienr)
                .findViewById(R.id.play_count_tv)).getText().toString());
        menu.dismiss();

        // The second page has no next_href: scrolling on to the end loads nothing more.
        int loads = notified.size();
        RecyclerView list = (RecyclerView) chart.findViewById(R.id.recycler_view);
        // Ten scrolls of one list height each, each followed by waiting until loading ends, carry
        // the list well past its end.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, list.getHeight());
            waitFor(() -> !adapter.isLoading());
        }
        assertEquals(loads, notified.size());
        Set<String> titles = new HashSet<>();
        // Each item is cast to Chart, so any other item left in the list, such as a footer, would
        // fail here with ClassCastException.
        for (Object item : adapter.getItems()) titles.add(((Chart) item).getTrack().getTitle());
        // A set drops repeated titles, so equal sizes mean no track was listed twice across the
        // two pages.
        assertEquals(adapter.getItems().size(), titles.size());
    }

    @Test
    public void chartRetriesAfterAFailedLoad() throws Exception {
        // With no server running, the chart's first load fails and the error layout is shown
        // instead of rows.
        StubServer.stop();
        activity.findViewById(R.id.recommend_genre).findViewById(R.id.btn_change).performClick();
        waitFor(() -> page() instanceof ChartFragment);
        final View chart = page().getView();
        waitFor(() -> chart.findViewById(R.id.network_error_layout).isShown());
        // The new server's address, as returned by StubServer.start, is stored in the
        // "musictracker.server" property before retrying.
        System.setProperty("musictracker.server", StubServer.start(0));
        chart.findViewById(R.id.retry_btn).performClick();
        waitForText(chart, "Neon Orchard");
    }

    @Test
    public void searchResultTabsNewQueryGenreAndTaps() throws Exception {
        View results = searchResults("vesper");
        waitForText(tab(results, 0), "Vesper 01");
        waitForText(tab(results, 1), "Vesper Set 01");
        waitForText(tab(results, 2), "Vesper Hall");
        final View tracks = tab(results, 0);
        // A new query while the tracks tab still shows the first query's rows; tracks keeps the
        // old tab's view to check what replaces them.
        search("kettle drum");
        // Scrolled to the old results' end before the new first page comes, the new query still wins.
        RecyclerView list = (RecyclerView) tracks.findViewById(R.id.recycler_view);
        list.scrollBy(0, 100 * list.getHeight());
        waitForText(tab(results, 2), "Kettle Drum");
        waitForText(tab(results, 1), "Weekend Picks");
        waitForText(tab(results, 0), "Paper Satellites");
        // The new query's tracks tab must fill past two rows, so that the genre filter's later
        // drop to exactly two is a visible change.
        waitFor(() -> rows(tracks) > 2);
        results.findViewById(R.id.select_genre_layout).performClick();
        waitFor(() -> page() instanceof GenreSelectFragment);
        scrollTo(page().getView(), "Rock");
        row(page().getView(), "Rock").performClick();
        // Back on the same search page, with the tracks tab narrowed by the Rock genre to exactly
        // two rows.
        waitFor(() -> page() == searchPage && rows(tracks) == 2);
        waitForText(tracks, "Copper Line");
        playsAfterTap(tracks, "Copper Line");
        trackMenuAfterMore(tracks, "Copper Line").dismiss();
        // A playlist row opens the playlist page; pressing back returns to the results so that the
        // users tab can be tapped.
        row(tab(results, 1), "Weekend Picks").performClick();
        waitFor(() -> page() instanceof PlaylistDetailFragment);
        activity.onBackPressed();
        row(tab(results, 2), "Kettle Drum").performClick();
        waitFor(() -> page() instanceof UserDetailFragment);
    }

    @Test
    public void userPageFetchedWithPagingTabsAndTaps() throws Exception {
        View results = searchResults("vesper");
        // The track menu's artist entry hands in only the track's user id: the page fetches the rest.
        trackMenuAfterMore(tab(results, 0), "Vesper 01").getView().findViewById(R.id.btn_see_artist).performClick();
        waitFor(() -> page() instanceof UserDetailFragment);
        final View user = page().getView();
        // The toolbar title is waited for, not asserted at once, because the user's name arrives
        // only with the fetch the existing comment describes.
        waitFor(() -> "Vesper Hall".equals(String.valueOf(((Toolbar) user.findViewById(R.id.toolbar)).getTitle())));
        imageLoaded("sc-user-105-t500x500");
        // Each tab is selected through tab before scrolling its list, so scrollTo works on the
        // page that is on screen.
        scrollTo(tab(user, 0), "Vesper 51");
        playsAfterTap(tab(user, 0), "Vesper 51");
        scrollTo(tab(user, 1), "Vesper Set 51");
        scrollTo(tab(user, 2), "Fan 51");
        row(tab(user, 2), "Fan 51").performClick();
        // A follower's row opens another UserDetailFragment, told apart from the first one by its
        // different view.
        waitFor(() -> page() instanceof UserDetailFragment && page().getView() != user);
        // Back returns to the first user's page, whose view user still refers to for the sets tab.
        activity.onBackPressed();
        row(tab(user, 1), "Vesper Set 51").performClick();
        waitFor(() -> page() instanceof PlaylistDetailFragment);
    }

    @Test
    public void playlistPageHeaderFromDetailTracksTapAndMore() throws Exception {
        View results = searchResults("night drive");
        row(tab(results, 1), "Night Drive").performClick();
        waitFor(() -> page() instanceof PlaylistDetailFragment);
        final View playlist = page().getView();
        waitForText(playlist, "Northern Lights");
        // The toolbar takes the playlist's title while the rows load.
        assertEquals("Night Drive", String.valueOf(((Toolbar) playlist.findViewById(R.id.toolbar)).getTitle()));
        // The user view's alpha must be exactly 1; a delta of 0 allows no difference at all.
        assertEquals(1f, playlist.findViewById(R.id.user_view).getAlpha(), 0f);
        imageLoaded("sc-playlist-501-t500x500");
        waitForText(playlist, "Paper Satellites");
        // The playlist page lists exactly three tracks; rows counts adapter items, not laid-out
        // children.
        assertEquals(3, rows(playlist));
        playsAfterTap(playlist, "Glass Harbour");
        trackMenuAfterMore(playlist, "Glass Harbour");
    }
}
