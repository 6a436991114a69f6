/*
 * Picks an API client id at random from those whose block has expired, taking the keys from the
 * Context when it implements KeyProvider. Block-until timestamps live in an in-memory map seeded
 * once from SharedPreferences. Each call that names a blocked id writes its new time to both
 * places, so blocks outlive the process. nextClientId is synchronized on the singleton, which
 * guards the map.
 */
package com.lordavia.soundcloudapi.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lordavia.soundcloudapi.bean.ApiKeyInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ApiKeyPool {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built pool to other
     * threads.
     */
    private static volatile ApiKeyPool instance;
    /**
     * Client id to the epoch-millisecond time it becomes usable; built lazily and touched only
     * inside nextClientId.
     */
    private LinkedHashMap<String, Long> unlockTimes;

    public static ApiKeyPool getInstance() {
        if (instance == null) {
            synchronized (ApiKeyPool.class) {
                if (instance == null) {
                    instance = new ApiKeyPool();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null, never an empty list, when the context is not a KeyProvider or supplies no
     * keys.
     */
    private List<ApiKeyInfo> getKeys(Context context) {
        List<ApiKeyInfo> keys = new ArrayList<>();

        if (context instanceof KeyProvider) {
            KeyProvider keyProvider = (KeyProvider) context;
            keys = keyProvider.getKeys();
        }

        if (keys == null || keys.size() == 0) {
            return null;
        }

        return keys;
    }

    /**
     * An empty or null blockedClientId just draws a key; unlockTime is compared with
     * System.currentTimeMillis, so it is in epoch milliseconds.
     */
    public synchronized String nextClientId(Context context, String blockedClientId, long unlockTime) {

        List<ApiKeyInfo> keys = getKeys(context);
        if (keys == null) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences("soundcloudkey", Context.MODE_PRIVATE);

        // Seeded only on the first call, from the keys present then; a missing stored entry reads
        // as 0, meaning usable now.
        if (unlockTimes == null) {
            unlockTimes = new LinkedHashMap<>();
            //初始化每一个key解封时间戳
            for (ApiKeyInfo apiKeyInfo : keys) {
                String clientId = apiKeyInfo.getClientId();
                unlockTimes.put(clientId, sp.getLong(clientId, 0L));
            }
        }

        // Recording the block before filtering keeps the just-blocked id out of this draw when
        // unlockTime is in the future; the id is added to the map even if the provider never
        // listed it.
        if(!TextUtils.isEmpty(blockedClientId)){
            sp.edit().putLong(blockedClientId, unlockTime).apply();
            unlockTimes.put(blockedClientId, unlockTime);
        }

        final List<String> usableKeys = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : unlockTimes.entrySet()) {
            // Inclusive: an unlock time of 1000 with now at 1000 counts as usable.
            if (currentTimeMillis >= entry.getValue())
                usableKeys.add(entry.getKey());
        }
        // Returns null when every key is still blocked; otherwise each usable key is equally
        // likely.
        return usableKeys.size() <= 0 ? null : usableKeys.get(new Random().nextInt(usableKeys.size()));
    }

    public interface KeyProvider {
        List<ApiKeyInfo> getKeys();

        void onKeyBlocked(String key);
    }
}
