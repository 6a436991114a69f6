/*
 * Drives the search screen opened from MainActivity's search button in Robolectric: the search
 * box, the platform popup, chart and history suggestions, and the tag row. Before each test the
 * BillboardChartProvider singleton is reset and the search history cleared, then AppScreen.launch
 * starts the activity; after each test StubServer.stop runs. Helpers reach into SearchFragment's
 * child fragments: list() finds the suggestions RecyclerView, titles() reads its adapter items,
 * row() scrolls to and returns an adapter position, and query() waits for a result pager and
 * returns its "query_str" argument. Adapter positions run one ahead of item indexes, as the chart
 * tap test shows.
 */
package com.lordavia.musictracker.component.fragment;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.RecommendQueryAdapter;
import com.lordavia.musictracker.ads.SearchPlatformPrefs;
import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.db.SearchRecommend;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;
import com.lordavia.musictracker.sourceprovider.BillboardChartProvider;
import com.lordavia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lordavia.musictracker.host.AppScreen.find;
import static com.lordavia.musictracker.host.AppScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home → the search button → the search screen, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class SearchJobsTest {
    /**
     * Twelve chart titles; the suggestions hold ten of them.
     */
    private static final List<String> FEED = Arrays.asList("Borrowed Time", "Gold & Glass", "Slow Motion Summer",
            "No Signal", "Headlights", "Paper Hearts", "Last Train Home", "Overflow", "Open Water", "Satellite Heart",
            "Run It Back", "Golden Hour Drive");
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppDatabaseDao dao = AppDatabaseDao.getInstance(app);
    private MainActivity activity;
    private SearchFragment search;

    @Before
    public void start() throws Exception {
        // The provider keeps the first test's context (and its preferences).
        ReflectionHelpers.setStaticField(BillboardChartProvider.class, "instance", null);
        // Each test starts with no history, so history items begin at index 12 and adapter
        // position 13.
        dao.clearSearchHistory();
        activity = AppScreen.launch();
    }

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void searchBoxSubmitsFromTheKeyboardClearsAndBackLeavesResultsThenTheScreen() throws Exception {
        openSearch();
        EditText box = view(R.id.search_et);
        // The clean button shows only while the box has text.
        assertEquals(View.GONE, view(R.id.btn_clean).getVisibility());
        box.requestFocus();
        box.setText("glass harbour");
        assertEquals(View.VISIBLE, view(R.id.btn_clean).getVisibility());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query reaches the pager URL-encoded, the space becoming "+".
        assertEquals("glass+harbour", query("JamendoSearchResultPagerFragment"));
        view(R.id.btn_clean).performClick();
        assertEquals(Arrays.asList("", View.GONE), Arrays.<Object>asList(box.getText().toString(), view(R.id.btn_clean).getVisibility()));
        // The first back closes only the results and keeps search; the second leaves search.
        view(R.id.btn_back).performClick();
        waitFor(() -> child("JamendoSearchResultPagerFragment") == null);
        assertTrue(search.isAdded());
        view(R.id.btn_back).performClick();
        waitFor(() -> !search.isAdded());
    }

    @Test
    public void platformPopupKeepsTheChoiceAndSendsTheQueryThere() throws Exception {
        openSearch();
        EditText box = view(R.id.search_et);
        box.setText("paper");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("paper", query("JamendoSearchResultPagerFragment"));
        pickPlatform(R.id.platform_soundcloud);
        // SoundCloud is stored as 1 and Jamendo as 2; switching sends the current query to the new
        // platform.
        assertEquals(1, SearchPlatformPrefs.getSearchPlatform(app));
        assertEquals("paper", query("CloudSearchResultPagerFragment"));
        view(R.id.btn_back).performClick();
        waitFor(() -> child("CloudSearchResultPagerFragment") == null);
        pickPlatform(R.id.platform_jamendo);
        assertEquals(2, SearchPlatformPrefs.getSearchPlatform(app));
        assertEquals("paper", query("JamendoSearchResultPagerFragment"));
    }

    @Test
    public void suggestionsAreAShuffledTenFromTheChartThenTheHistoryAndATapSearchesIt() throws Exception {
        dao.insertSearchHistory("quiet rooms", 1);
        dao.insertSearchHistory("lo-", 0);
        openSearch();
        List<String> titles = titles();
        // Items 0 and 11 have empty titles, items 1 to 10 are chart titles, and history follows
        // from item 12.
        assertEquals(Arrays.asList("", "", "quiet rooms", "lo-"), Arrays.asList(titles.get(0), titles.get(11), titles.get(12), titles.get(13)));
        List<String> charts = titles.subList(1, 11);
        assertTrue(FEED.containsAll(charts));
        // The ten chart titles are not in the feed's first-ten order, which shows they were
        // shuffled.
        assertNotEquals(FEED.subList(0, 10), charts);
        // Position 2 holds item 1, the first chart title, as the expected query shows.
        row(2).performClick();
        assertEquals(URLEncoder.encode(charts.get(0), "UTF-8"), query("JamendoSearchResultPagerFragment"));
    }

    @Test
    public void chartSuggestionsComeFromTheSavedCopyUntilTwelveHoursPass() throws Exception {
        List<SearchRecommend> saved = new ArrayList<>();
        for (int i = 0; i < 10; i++) saved.add(new SearchRecommend("Saved " + i, "Band"));
        dao.saveRecommendations(saved);
        // Saved suggestions that are twelve hours old are still used; at thirteen hours the feed
        // is read again.
        long hour = 3600 * 1000;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("_chart_items_last_update_time", System.currentTimeMillis() - 12 * hour).commit();
        openSearch();
        assertEquals("Saved 0", titles().get(1));
        view(R.id.btn_back).performClick();
        waitFor(() -> !search.isAdded());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("_chart_items_last_update_time", System.currentTimeMillis() - 13 * hour).commit();
        openSearch();
        assertTrue(FEED.contains(titles().get(1)));
    }

    @Test
    public void historyRowsAreDeletedOneByOneOrAllAtOnce() throws Exception {
        dao.insertSearchHistory("copper line", 1);
        dao.insertSearchHistory("blockwork", 2);
        openSearch();
        // Position 13 is the first history item; its button deletes just that entry.
        row(13).findViewById(R.id.item_todo).performClick();
        waitFor(() -> dao.getSearchHistory().equals(Arrays.asList("copper line")));
        assertEquals("copper line", titles().get(12));
        // Position 12 holds item 11, the row before the history; its button leaves the history
        // empty.
        row(12).findViewById(R.id.item_todo).performClick();
        waitFor(() -> dao.getSearchHistory().isEmpty());
        // With no history, only the 11 items before it remain.
        assertEquals(11, titles().size());
    }

    @Test
    public void tagCloudSearchesTheTagOnJamendoOrTheBareTagOnSoundCloud() throws Exception {
        openSearch();
        // On Jamendo a tag searches as "tags[]=rock"; on SoundCloud the tag goes bare, without
        // "#".
        tag("#rock").performClick();
        assertEquals("tags[]=rock", query("JamendoSearchResultPagerFragment"));
        SearchPlatformPrefs.setSearchPlatform(app, 1);
        tag("#jazz").performClick();
        assertEquals("jazz", query("CloudSearchResultPagerFragment"));
    }

    @Test
    public void aSearchIsSavedInTheHistoryKeepingTheNewestThirty() throws Exception {
        // Thirty entries already fill the history.
        for (int i = 0; i < 30; i++) dao.insertSearchHistory("old " + i, 100 + i);
        openSearch();
        ((EditText) view(R.id.search_et)).setText("neon orchard");
        ((EditText) view(R.id.search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> dao.getSearchHistory().get(0).equals("neon orchard") && dao.getSearchHistory().size() <= 30);
        List<String> history = dao.getSearchHistory();
        // The new search comes first and the oldest entry, "old 0", is dropped, so "old 1" is
        // last.
        assertEquals(Arrays.<Object>asList(30, "old 1"), Arrays.<Object>asList(history.size(), history.get(29)));
    }

    private void openSearch() throws Exception {
        activity.findViewById(R.id.btn_search).performClick();
        waitFor(() -> {
            search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchFragment");
            // Done only once the fragment is added and the suggestions adapter has more than one
            // item, i.e. the suggestions have loaded.
            return search != null && search.isAdded() && list() != null && list().getAdapter().getItemCount() > 1;
        });
    }

    private void pickPlatform(int id) throws Exception {
        view(R.id.drop_platform).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        // Choosing a platform closes the popup.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    private String query(String tag) throws Exception {
        waitFor(() -> child(tag) != null && child(tag).isVisible());
        return child(tag).getArguments().getString("query_str");
    }

    private Fragment child(String tag) {
        return search.getChildFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list() {
        Fragment recommend = child("SearchQueryRecommendFragment");
        // Returns null until the suggestions fragment has a view, so waitFor can poll it safely.
        return recommend == null || recommend.getView() == null ? null : (RecyclerView) recommend.getView().findViewById(R.id.list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Object item : ((RecommendQueryAdapter) list().getAdapter()).getItems()) titles.add(((SearchRecommend) item).getTitle());
        return titles;
    }

    private View row(int position) throws Exception {
        // RecyclerView binds holders only for laid-out positions, so the row is scrolled in and
        // awaited first.
        list().scrollToPosition(position);
        waitFor(() -> list().findViewHolderForAdapterPosition(position) != null);
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private View tag(String text) throws Exception {
        // Brings the first row into view; the tag is then found by its text within it.
        row(0);
        return find(list().getChildAt(0), text);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        return (V) search.getView().findViewById(id);
    }
}
