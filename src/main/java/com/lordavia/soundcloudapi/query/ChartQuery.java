/*
 * Builds chart parameters, storing kind as its getKind() text and genre in its String.valueOf
 * form.
 */
package com.lordavia.soundcloudapi.query;

import com.lordavia.soundcloudapi.bean.Chart;

import java.util.Map;

public class ChartQuery extends SimpleQuery {

    private ChartQuery(Map<String, String> params) {
        super(params);
    }

    public static class Builder extends BaseBuilder<Builder> {
        public Builder setKind(Chart.Kind kind) {
            return put("kind", kind.getKind());
        }

        /**
         * Sent as "soundcloud:genres:<genre>", the genre's toString().
         */
        public Builder setGenre(Chart.Genre genre) {
            return put("genre", genre);
        }

        public ChartQuery build() {
            // The query keeps the builder's own map, so setters called after build still change
            // it; createMap hands out a copy.
            return new ChartQuery(params);
        }
    }
}
