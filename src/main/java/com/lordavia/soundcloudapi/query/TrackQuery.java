/*
 * Builds track search parameters: the search text goes under q and the genres string is sent as
 * given, and each setter replaces any earlier value of its key.
 */
package com.lordavia.soundcloudapi.query;

import java.util.Map;

public class TrackQuery extends SimpleQuery {

    private TrackQuery(Map<String, String> params) {
        super(params);
    }

    public static class Builder extends BaseBuilder<Builder> {
        public Builder setQuery(String query) {
            return put("q", query);
        }

        public Builder setGenres(String genres) {
            return put("genres", genres);
        }

        public TrackQuery build() {
            return new TrackQuery(params);
        }
    }
}
