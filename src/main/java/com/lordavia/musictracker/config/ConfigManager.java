/*
 * Supplies the app-wide Configuration, built lazily on the first getConfiguration call from field
 * defaults overlaid by an encrypted JSON config. The copy cached in app storage is preferred, and
 * the bundled asset is the fallback. parseConfig decrypts each source with CryptoUtils and parses
 * it with Gson, and a failing source is logged and skipped. checkRemoteUpdate runs only with
 * network and at most once per 24 hours: a background task downloads the remote config and, if it
 * parses, caches the raw bytes and merges the result into the live object. The static helpers read
 * single fields through the singleton.
 */
package com.lordavia.musictracker.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.CryptoUtils;
import com.lordavia.musictracker.util.FileUtils;
import com.lordavia.musictracker.util.HttpUtils;
import com.android.uamp.util.LogUtils;
import com.lordavia.musictracker.util.StreamFileWriter;
import com.lordavia.soundcloudapi.bean.ApiKeyInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ConfigManager extends ConfigBase {
    /**
     * Preference key holding the millisecond timestamp of the last remote fetch attempt.
     */
    private static String lastUpdateKey = "_config_last_update_time";
    private static ConfigManager instance;
    private Context context;
    private Configuration configuration;

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Decryption errors are rethrown as IOException so callers handle one failure type. A null
     * decryption result makes this return null instead of parsing.
     */
    private Configuration parseConfig(InputStream stream) throws IOException {
        String content = readToString(stream);
        String json;
        try {
            json = CryptoUtils.decrypt("YOUR_CONFIG_KEY", content);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        if (json != null) {
            Gson gson = new Gson();
            return gson.fromJson(json, Configuration.class);
        }

        return null;
    }

    /**
     * Not synchronized; the first context passed is stored and reused by every later call.
     */
    public static final ConfigManager getInstance(Context context) {
        if (instance == null)
            instance = new ConfigManager(context);
        return instance;
    }

    public static final int getListNativeAdInterval(Context context) {
        return getInstance(context)
                .getConfiguration()
                .getListNativeAdInterval();
    }

    /**
     * Buffers the whole stream in 4 KB chunks and decodes UTF-8 only at the end, so a multibyte
     * character split across chunks still decodes intact. The stream is closed.
     */
    private String readToString(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int len = 0;
        try {
            while (-1 != (len = stream.read(buff))) {
                out.write(buff, 0, len);
            }
        } finally {
            stream.close();
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    public static final List<ApiKeyInfo> getSoundCloudApiKeys(Context context) {
        return getInstance(context).
                getConfiguration()
                .getSoundCloudApiKeys();
    }

    private Configuration createDefaultConfiguration() {
        return new Configuration();
    }

    public static final List<String> getJamendoClientIds(Context context) {
        return getInstance(context).
                getConfiguration()
                .getJamendoClientIds();
    }

    /**
     * The cache is the file named config in the configs storage directory. loadCachedConfiguration
     * reads it and checkRemoteUpdate overwrites it.
     */
    private File getConfigFile() {
        File dir = FileUtils.getStorageDir(context, "configs");
        return new File(dir, "config");
    }

    public static final String getAppShareIconUrl(Context context) {
        return getInstance(context).
                getConfiguration()
                .getAppShareIconUrl();
    }

    private Configuration loadCachedConfiguration() {
        File configFile = getConfigFile();
        // A missing file gives null so getConfiguration falls back to the asset. An unreadable or
        // undecryptable file is logged and also gives null.
        if (configFile.exists()) {
            try {
                FileInputStream stream = new FileInputStream(configFile);
                return parseConfig(stream);
            } catch (Exception e) {
                LogUtils.logError("NetworkConfig", e.getMessage());
            }
        }
        return null;
    }

    private Configuration loadAssetConfiguration() {
        try {
            AssetManager manager = context.getResources()
                    .getAssets();
            // The asset stream is closed by readToString inside parseConfig.
            InputStream stream = manager.open("config");
            return parseConfig(stream);
        } catch (Exception e) {
            LogUtils.logError("NetworkConfig", e.getMessage());
        }

        return null;
    }

    /**
     * Synchronized so that concurrent first calls build only one object. Loaded values are copied
     * into the default object rather than replacing it, so references handed out earlier also see
     * later remote merges.
     */
    public synchronized Configuration getConfiguration() {
        if (configuration == null) {
            configuration = createDefaultConfiguration();
            Configuration newConfig = loadCachedConfiguration();

            if (newConfig == null)
                newConfig = loadAssetConfiguration();

            // If both sources fail, the field defaults remain, e.g. isShowAd false and
            // listNativeAdInterval 15.
            if (newConfig != null) {
                configuration.copy(newConfig);
            }
        }
        return configuration;
    }

    public void checkRemoteUpdate() {
        if (HttpUtils.isNetworkAvailable(context)) {
            long lastUpdateTime = PreferenceManager.getDefaultSharedPreferences(context)
                    .getLong(lastUpdateKey, 0);
            // fetch the remote configuration at most once every 24 hours
            long passed = (System.currentTimeMillis() - lastUpdateTime) / 1000L / 3600L;
            // Integer division truncates. After 23 h 59 min, passed is 23 and the method returns.
            // On first run the stored 0 makes passed very large, so the fetch goes ahead.
            if (passed < 24)
                return;

            AsyncTask task = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    // The timestamp is written before the download, so a failed fetch also waits
                    // another 24 hours before retrying.
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putLong(lastUpdateKey, System.currentTimeMillis())
                            .apply();

                    // This may load from the cache or asset on this background thread if nothing
                    // has been loaded yet.
                    Configuration config = getConfiguration();
                    String configUrl = config.getConfigRemoteUrl();

                    try {
                        // Read once: the same bytes are parsed, then cached.
                        byte[] content = readToString(HttpUtils.openStream(configUrl)).getBytes("UTF-8");
                        Configuration newConfig = parseConfig(new ByteArrayInputStream(content));
                        if (newConfig != null) {
                            // The encrypted bytes, not the decrypted JSON, are cached, so
                            // loadCachedConfiguration can parse them the same way as the asset.
                            StreamFileWriter.write(new ByteArrayInputStream(content), getConfigFile());
                            config.copy(newConfig);
                        }
                    } catch (Exception e) {
                        LogUtils.logError("NetworkConfig", e.getMessage());
                    }

                    return null;
                }
            };

            AsyncTaskUtils.execute(task);
        }
    }
}
