/*
 * Singleton-style helper that answers ad questions for the app. The banner and native readiness
 * checks return false unconditionally, and preloadAd and release do nothing. shouldShowAd defers
 * to the isShowAd flag of the ConfigManager configuration, and showGetMore opens GetMoreFragment
 * only when the given context is a PageNavigator.
 */
package com.lordavia.musictracker.ads;

import android.content.Context;

import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.component.fragment.GetMoreFragment;
import com.lordavia.musictracker.config.ConfigManager;

public class AdHelper {
    private static AdHelper instance;
    private Context context;

    public AdHelper(Context context) {
        this.context = context;
    }

    /**
     * The first context passed is stored for the life of the process; contexts given on later
     * calls are ignored.
     */
    public final static AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context);
        }
        return instance;
    }

    public boolean isBannerReady() {
        return false;
    }

    public boolean isNativeAdReady() {
        return false;
    }

    public void preloadAd() {

    }

    public void release(Context context) {
    }

    public boolean shouldShowAd() {
        return ConfigManager.getInstance(context).getConfiguration().isShowAd();
    }

    public void showGetMore(Context context) {
        if (context instanceof PageNavigator)
            ((PageNavigator) context).showFragment(GetMoreFragment.newInstance(), "GetMoreFragment");
    }

}
