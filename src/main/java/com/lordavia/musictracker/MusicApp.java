/*
 * Application subclass that sets up app-wide services at start and acts as supplier and listener
 * for the two music API clients. onCreate starts crash reporting, the Facebook SDK and the image
 * loader, then hands this context to the SoundCloud and Jamendo clients. Through its interfaces it
 * serves Jamendo client ids and SoundCloud API keys from ConfigManager. It reports rate-limited
 * ids and blocked keys as analytics events and records state changes in a static field.
 */
package com.lordavia.musictracker;

import android.support.multidex.MultiDexApplication;

import com.android.uamp.callback.StateListener;
import com.facebook.FacebookSdk;
import com.lordavia.jamendoapi.api.JamendoService;
import com.lordavia.jamendoapi.cache.ClientIdManager.ClientIdProvider;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.musictracker.util.FileUtils;
import com.android.uamp.util.LogUtils;
import com.lordavia.soundcloudapi.bean.ApiKeyInfo;
import com.lordavia.soundcloudapi.http.SoundCloudClient;
import com.lordavia.soundcloudapi.keys.ApiKeyPool.KeyProvider;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_FORM_KEY",
        mode = ReportingInteractionMode.DIALOG)
public class MusicApp extends MultiDexApplication implements StateListener, ClientIdProvider, KeyProvider {

    /**
     * Holds the last state passed to onStateChanged; being static, it is shared by all instances.
     */
    private static int quotaLevel = 0;
    private static boolean quotaExceeded = false;

    /**
     * 返回ClientID列表
     */
    @Override
    public List<String> getClientIds() {
        return ConfigManager.getJamendoClientIds(this);
    }


    /**
     * Tells the client that an API client has been rate limited.
     *
     * @param clientId the rate limited client id
     */
    @Override
    public void onRateLimited(String clientId) {
        GoogleAnalyticsTracker.getInstance(this).trackEvent("API请求", "Jamendo Quote超限", clientId);
    }

    @Override
    public void onStateChanged(int state) {
        quotaLevel = state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first, so that failures in the later setup steps can be
        // reported.
        ACRA.init(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        initImageLoader();

        SoundCloudClient.getInstance().setContext(this);
        JamendoService.getInstance().setContext(this);
    }


    void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Stays null if the storage directory cannot be opened, and the configuration below then
        // receives a null disk cache.
        LruDiskCache diskCache = null;

        try {
            // The third argument is the cache size limit in bytes: 52428800 = 50 × 1024 × 1024.
            // Md5FileNameGenerator names each cached file by an MD5 hash of its key.
            diskCache = new LruDiskCache(FileUtils.getStorageDir(getApplicationContext(), "imageloader"),
                    new Md5FileNameGenerator(), 52428800);
        } catch (IOException e) {
            // The IOException is only logged at debug level, so startup continues without a disk
            // cache.
            LogUtils.logDebug("MusicApp", e.getMessage());
        }

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(diskCache)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

    }

    /**
     * Called when a SoundCloud API key has exceeded its quota.
     *
     * @param key the affected key
     */
    @Override
    public void onKeyBlocked(String key) {
        GoogleAnalyticsTracker.getInstance(this).trackEvent("API请求", "SoundCloud Quote超限", key);
    }

    /**
     * 返回API key列表
     */
    @Override
    public List<ApiKeyInfo> getKeys() {
        return ConfigManager.getSoundCloudApiKeys(this);
    }
}
