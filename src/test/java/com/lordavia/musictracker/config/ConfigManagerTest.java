package com.lordavia.musictracker.config;

import android.content.Context;

import com.lordavia.musictracker.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertDefaults(Configuration config) {
        assertFalse(config.isShowAd() || config.isShowBanner());
        assertEquals(15, config.getListNativeAdInterval());
        assertEquals(7, config.getShowInterstitialFrequency());
    }

    @Test
    public void withoutAssetTheDefaultsApply() {
        assertDefaults(ConfigManager.getInstance(context).getConfiguration());
        assertEquals(15, ConfigManager.getListNativeAdInterval(context));
    }

    @Test
    public void aCachedFileThatCannotBeDecryptedLeavesTheDefaults() throws Exception {
        File file = new File(FileUtils.getStorageDir(context, "configs"), "config");
        FileOutputStream out = new FileOutputStream(file);
        out.write("{\"isShowAd\":true,\"listNativeAdInterval\":3}".getBytes("UTF-8"));
        out.close();
        assertDefaults(new ConfigManager(context).getConfiguration());
    }
}
