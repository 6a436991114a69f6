/*
 * Mutable holder for app settings that Gson fills from the decrypted config JSON: ad flags and
 * unit ids, the list ad interval, interstitial frequency, remote config URL, analytics key, share
 * icon URL and API credential lists. ConfigManager keeps one instance built from field defaults
 * and merges parsed instances into it with copy. Several string setters ignore empty values, so
 * for those fields a merge keeps the previous value; the other setters overwrite unconditionally.
 */
package com.lordavia.musictracker.config;

import android.text.TextUtils;

import com.lordavia.soundcloudapi.bean.ApiKeyInfo;

import java.util.ArrayList;
import java.util.List;

public final class Configuration {
    private String analyticsKey;
    private String configRemoteUrl;
    /**
     * Initial values act as defaults. The class has an implicit no-arg constructor, so Gson keeps
     * these values for keys missing from the JSON.
     */
    private boolean isShowAd = false;
    private int listNativeAdInterval = 15;
    private String bannerAdMobUnitId;
    private String interstitialAdMobUnitId;
    private String nativeAdMobUnitId;
    private String adMobAppId;
    private int showInterstitialFrequency = 7;
    private List<ApiKeyInfo> soundCloudApiKeys;
    private List<String> jamendoClientIds;
    private String appShareIconUrl;
    private boolean isShowBanner = false;

    /**
     * Null and zero-length strings both fail this check.
     */
    private boolean isValid(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * The remote URL, analytics key and the banner, interstitial and native unit ids keep their
     * old value when the new one is null or empty. The ad app id, share icon URL, booleans and
     * ints are overwritten every time. For example, merging a config whose configRemoteUrl is
     * empty leaves the existing URL in place.
     */
    protected synchronized void copy(Configuration newConfig) {
        this.setConfigRemoteUrl(newConfig.getConfigRemoteUrl());
        this.setAnalyticsKey(newConfig.getAnalyticsKey());

        this.setShowAd(newConfig.isShowAd());
        this.setListNativeAdInterval(newConfig.getListNativeAdInterval());
        this.setAdMobAppId(newConfig.getAdMobAppId());
        this.setInterstitialAdMobUnitId(newConfig.getInterstitialAdMobUnitId());
        this.setBannerAdMobUnitId(newConfig.getBannerAdMobUnitId());
        this.setNativeAdMobUnitId(newConfig.getNativeAdMobUnitId());
        this.setShowInterstitialFrequency(newConfig.getShowInterstitialFrequency());
        this.setAppShareIconUrl(newConfig.getAppShareIconUrl());
        this.setShowBanner(newConfig.isShowBanner());

        // Both lists are replaced by fresh ArrayLists filled from the source. A null list in the
        // source therefore leaves an empty list rather than null, and the two objects never share
        // list instances.
        this.soundCloudApiKeys = new ArrayList<>();
        this.jamendoClientIds = new ArrayList<>();

        if (newConfig.getSoundCloudApiKeys() != null) {
            this.soundCloudApiKeys.addAll(newConfig.getSoundCloudApiKeys());
        }

        if (newConfig.getJamendoClientIds() != null) {
            this.jamendoClientIds.addAll(newConfig.getJamendoClientIds());
        }
    }

    public String getAdMobAppId() {
        return adMobAppId;
    }

    public String getAnalyticsKey() {
        return this.analyticsKey;
    }

    public String getAppShareIconUrl() {
        return this.appShareIconUrl;
    }

    public String getBannerAdMobUnitId() {
        return bannerAdMobUnitId;
    }

    public String getConfigRemoteUrl() {
        return this.configRemoteUrl;
    }

    public String getInterstitialAdMobUnitId() {
        return interstitialAdMobUnitId;
    }

    public List<String> getJamendoClientIds() {
        return jamendoClientIds;
    }

    public int getListNativeAdInterval() {
        return this.listNativeAdInterval;
    }

    public String getNativeAdMobUnitId() {
        return nativeAdMobUnitId;
    }

    public int getShowInterstitialFrequency() {
        return this.showInterstitialFrequency;
    }

    public List<ApiKeyInfo> getSoundCloudApiKeys() {
        return this.soundCloudApiKeys;
    }

    public boolean isShowAd() {
        return this.isShowAd;
    }

    public boolean isShowBanner() {
        return this.isShowBanner;
    }

    public void setAdMobAppId(String adMobAppId) {
        this.adMobAppId = adMobAppId;
    }

    /**
     * Ignoring empty keys here is what lets copy keep an existing analytics key.
     */
    public void setAnalyticsKey(String newKey) {
        if (isValid(newKey))
            this.analyticsKey = newKey;
    }

    public void setAppShareIconUrl(String newIconUrl) {
        this.appShareIconUrl = newIconUrl;
    }

    public void setBannerAdMobUnitId(String bannerAdMobUnitId) {
        if (isValid(bannerAdMobUnitId))
            this.bannerAdMobUnitId = bannerAdMobUnitId;
    }

    public void setConfigRemoteUrl(String newConfigUrl) {
        if (isValid(newConfigUrl))
            this.configRemoteUrl = newConfigUrl;
    }

    public void setInterstitialAdMobUnitId(String interstitialAdMobUnitId) {
        if (isValid(interstitialAdMobUnitId))
            this.interstitialAdMobUnitId = interstitialAdMobUnitId;
    }

    /**
     * Unlike copy, this stores the given reference directly, null included.
     */
    public void setJamendoClientIds(List<String> jamendoClientIds) {
        this.jamendoClientIds = jamendoClientIds;
    }

    public void setListNativeAdInterval(int newListNativeAdInterval) {
        this.listNativeAdInterval = newListNativeAdInterval;
    }

    public void setNativeAdMobUnitId(String nativeAdMobUnitId) {
        if (isValid(nativeAdMobUnitId))
            this.nativeAdMobUnitId = nativeAdMobUnitId;
    }

    public void setShowAd(boolean newShowAd) {
        this.isShowAd = newShowAd;
    }

    public void setShowBanner(boolean showBanner) {
        this.isShowBanner = showBanner;
    }

    public void setShowInterstitialFrequency(int frequency) {
        this.showInterstitialFrequency = frequency;
    }

    /**
     * Stores the given reference directly, null included, as the Jamendo setter does.
     */
    public void setSoundCloudApiKeys(List<ApiKeyInfo> soundCloudApiKeys) {
        this.soundCloudApiKeys = soundCloudApiKeys;
    }
}
