/*
 * Checks the screen MainActivity opens on, through the activity that AppScreen provides:
 * MainFragment is in place with a two-tab pager, recommendations first and the user's playlists
 * second.
 */
package com.lordavia.musictracker.component;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.MainFragment;
import com.lordavia.musictracker.component.fragment.RecommendFragment;
import com.lordavia.musictracker.component.localmusic.PlaylistFragment;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.AppScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class MainActivityTest extends AppScreen {
    @Test
    public void startsOnHomeScreenWithRecommendAndMyMusicTabs() {
        // Finding MainFragment by its tag confirms the home screen shows without any navigation
        // first.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainFragment") instanceof MainFragment);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        assertTrue(pages().getItem(0) instanceof RecommendFragment);
        assertTrue(pages().getItem(1) instanceof PlaylistFragment);
    }

    /**
     * Reads the fragments straight from the pager's adapter; the cast fails if the pager holds
     * another adapter type.
     */
    private FragmentListPagerAdapter pages() {
        return (FragmentListPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter();
    }
}
