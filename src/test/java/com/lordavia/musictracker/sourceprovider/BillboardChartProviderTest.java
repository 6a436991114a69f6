/*
 * Tests BillboardChartProvider against the StubServerRule server. Chart items come back in rank
 * order, and when a fetch fails the provider returns chart items saved by an earlier fetch.
 */
package com.lordavia.musictracker.sourceprovider;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordavia.musictracker.db.SearchRecommend;
import com.lordavia.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BillboardChartProviderTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final BillboardChartProvider provider = new BillboardChartProvider(RuntimeEnvironment.getApplication());

    @Test
    public void feedItemsComeInRankOrder() {
        // Given a second argument of 0, the call returns all twelve items. The fallback test
        // passes 3 and gets three.
        List<SearchRecommend> items = provider.getChartItems(false, 0);
        assertEquals(12, items.size());
        assertEquals("Gold & Glass", items.get(1).getTitle());
        assertEquals("Milo Hart Featuring Juno", items.get(1).getArtist());
    }

    @Test
    public void failedFetchFallsBackToSavedChart() {
        // This first, successful fetch stores the chart that the failed fetch later falls back on.
        provider.getChartItems(false, 0);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().clear().commit();
        // Points the provider at a path under the server's base that the fetch fails on.
        System.setProperty("musictracker.server", server.base + "/gone");
        assertEquals(3, provider.getChartItems(false, 3).size());
        // The preferences were cleared, and after the failed fetch the last update time is still
        // unset (0). The three items therefore come from the stored chart, not from a new fetch.
        assertEquals(0, prefs.getLong("_chart_items_last_update_time", 0));
    }
}
