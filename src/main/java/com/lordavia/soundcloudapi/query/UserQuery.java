/*
 * Builds user search parameters with the search text under q; as with every builder here, calling
 * build twice yields queries that share one map.
 */
package com.lordavia.soundcloudapi.query;

import java.util.Map;

public class UserQuery extends SimpleQuery {

    private UserQuery(Map<String, String> params) {
        super(params);
    }

    public static class Builder extends BaseBuilder<Builder> {
        public Builder setQuery(String query) {
            return put("q", query);
        }

        public UserQuery build() {
            return new UserQuery(params);
        }
    }
}
