/*
 * Base for a user page with a collapsing header image and tabs. initViews enables the back arrow,
 * finds the views and hides user_view. It then reads the arguments, builds the pages and attaches
 * the tabs, and finally draws the header. Subclasses supply createPages, which must set the
 * pager's adapter, and showHeader. The id, name, image and permalink fields are the shared state
 * between these steps.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;

/**
 * 用户详情页的基类，带头像和tabs
 */
public abstract class UserTabsFragment extends BaseFragment {
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    protected ImageView collapsingImage;
    protected FragmentListPagerAdapter pagerAdapter;
    protected String userId;
    protected String userName;
    protected String imageUrl;
    protected String permalinkUrl;

    /**
     * The order matters. Views are found first, then arguments are read, then tabs are built from
     * userId. Finally showHeader draws the header from the values read.
     */
    @Override
    @Nullable
    protected void initViews(Bundle bundle) {
        if(getSupportActionBar() != null) {
            //设置返回键
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        collapsingImage = (ImageView) findView(R.id.collapsing_img);
        tabLayout = (TabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.view_pager);
        findView(R.id.user_view).setVisibility(View.GONE);
        readArguments();
        initTabs();
        showHeader();
    }

    /**
     * 初始化显示的tabs
     */
    private void initTabs() {
        // createPages must set the adapter before setupWithViewPager, because the tabs are filled
        // from the adapter's page titles.
        createPages();
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

    }
    /**
     * 读取相应的参数
     */
    protected void readArguments() {
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Missing keys set the fields to null, so earlier values are not kept.
            userId = bundle.getString("user_id",null);
            userName = bundle.getString("user_name",null);
            imageUrl = bundle.getString("user_image",null);
        }
    }
    /**
     * 加载页面内容
     */
    protected abstract void showHeader();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_detail;
    }

    protected abstract void createPages();

    @Override
    protected boolean shouldAddStatusBarPadding() {
        return false;
    }
}
