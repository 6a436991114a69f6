package com.lordavia.soundcloudapi.query;

import java.util.HashMap;
import java.util.Map;

/**
 * Query parameters of a SoundCloud list request; the subclasses add their own parameters.
 */
public class SimpleQuery {

    private final Map<String, String> params;

    protected SimpleQuery(Map<String, String> params) {
        this.params = params;
    }

    public Map<String, String> createMap() {
        return new HashMap<>(params);
    }

    public static class Builder extends BaseBuilder<Builder> {
        public SimpleQuery build() {
            return new SimpleQuery(params);
        }
    }

    /**
     * Setters return the concrete builder B so calls chain.
     */
    @SuppressWarnings("unchecked")
    public static abstract class BaseBuilder<B extends BaseBuilder<B>> {
        protected final Map<String, String> params = new HashMap<>();

        protected B put(String key, Object value) {
            params.put(key, String.valueOf(value));
            return (B) this;
        }

        public B setLimit(int limit) {
            return put("limit", limit);
        }

        public B setOffset(int offset) {
            return put("offset", offset);
        }
    }
}
