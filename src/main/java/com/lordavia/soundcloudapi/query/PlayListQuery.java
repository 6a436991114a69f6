/*
 * Builds playlist search parameters: the search text goes under q, next to the shared limit and
 * offset, and a null text is stored as the string null.
 */
package com.lordavia.soundcloudapi.query;

import java.util.Map;

public class PlayListQuery extends SimpleQuery {

    private PlayListQuery(Map<String, String> params) {
        super(params);
    }

    public static class Builder extends BaseBuilder<Builder> {
        public Builder setQuery(String query) {
            return put("q", query);
        }

        public PlayListQuery build() {
            return new PlayListQuery(params);
        }
    }
}
