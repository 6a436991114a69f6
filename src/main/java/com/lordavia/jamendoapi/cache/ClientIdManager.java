/*
 * Chooses a client id from the list a ClientIdProvider context supplies and tracks, for each id, a
 * time before which it is blocked. Expiries are loaded once from private shared preferences into
 * memory, and each block is written to both.
 */
package com.lordavia.jamendoapi.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ClientIdManager {
    private volatile static ClientIdManager instance;
    /**
     * Maps each client id to its blocked-until time in milliseconds; 0 means usable now.
     */
    private LinkedHashMap<String, Long> clientIdExpiries;
    public static ClientIdManager getInstance() {
        if (instance == null) {
            synchronized (ClientIdManager.class) {
                if (instance == null) {
                    instance = new ClientIdManager();
                }
            }
        }
        return instance;
    }

    private List<String> getClientIds(Context context) {
        List<String> clientIds = new ArrayList<>();
        if (context instanceof ClientIdProvider) {
            clientIds = ((ClientIdProvider) context).getClientIds();
        }
        // Returns null both for a context that is not a provider and for a null or empty list.
        if (clientIds != null && clientIds.size() != 0)
            return clientIds;
        else
            return null;
    }

    public synchronized String nextAvailableClientId(Context context, String current, long expireTime) {
        List<String> ids = getClientIds(context);
        if (ids == null)
            return null;

        SharedPreferences preferences = context.getSharedPreferences("jamendoclientid", Context.MODE_PRIVATE);
        if (clientIdExpiries == null) {
            clientIdExpiries = new LinkedHashMap<>();
            for (String id : ids) {
                long expire = preferences.getLong(id, 0);
                clientIdExpiries.put(id, expire);
            }
        }

        // An empty current only picks an id. Example: ids A and B, with A blocked until next
        // month, returns B; if B is also blocked, it returns null.
        if (!TextUtils.isEmpty(current)) {
            preferences.edit().putLong(current, expireTime).apply();
            clientIdExpiries.put(current, expireTime);
        }

        List<String> available = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> item: clientIdExpiries.entrySet()) {
            if (now >= item.getValue())
                available.add(item.getKey());
        }

        if (available.size() <= 0) {
            return null;
        } else {
            // Picks uniformly among the usable ids, so repeated calls may differ.
            Random random = new Random();
            int index = random.nextInt(available.size());
            return available.get(index);
        }
    }

    public interface ClientIdProvider {
        List<String> getClientIds();
        void onRateLimited(String clientId);
    }
}
