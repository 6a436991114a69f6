package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;

/**
 * Base for pages with tabs and a pager. setupPages runs at the end of initViews, after
 * both views are found, so subclasses can use them there.
 */
public  abstract class TabPagerFragment extends BaseFragment {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected FragmentListPagerAdapter pagerAdapter;
    @Nullable
    @Override
    protected void initViews(Bundle bundle) {
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.view_pager);
        setupPages();
    }
     protected abstract void setupPages();
}
