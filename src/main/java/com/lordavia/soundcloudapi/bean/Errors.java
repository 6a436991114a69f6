/*
 * Models an error reply as nested beans: Errors holds a list of Error, each Error holds one Meta,
 * and Meta holds a RateLimit plus a remaining request count and a reset time. Every level keeps
 * its fields private behind getters and setters whose names repeat the underscored field names.
 * Nothing here computes or checks values; int counts start at 0 and references at null until set.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Errors {

    private List<Error> errors;

    public List<Error> getErrors() {
        return errors;
    }

    public void setErrors(List<Error> errors) {
        this.errors = errors;
    }

    /**
     * Static nested, so it can be built without an Errors instance; inside this file the simple
     * name Error means this class, not java.lang.Error.
     */
    public static class Error {

        private Meta meta;

        public Meta getMeta() {
            return meta;
        }

        public void setMeta(Meta meta) {
            this.meta = meta;
        }

        public static class Meta {

            /**
             * Primitive int, so an absent value reads as 0, not null.
             */
            private int remaining_requests;
            /**
             * Kept as raw text; no parsing into a time happens here.
             */
            private String reset_time;
            private RateLimit rate_limit;

            public RateLimit getRate_limit() {
                return rate_limit;
            }

            public int getRemaining_requests() {
                return remaining_requests;
            }

            public String getReset_time() {
                return reset_time;
            }

            public void setRate_limit(RateLimit rate_limit) {
                this.rate_limit = rate_limit;
            }

            public void setRemaining_requests(int remaining_requests) {
                this.remaining_requests = remaining_requests;
            }

            public void setReset_time(String reset_time) {
                this.reset_time = reset_time;
            }

            /**
             * Describes the limit that was hit: its window, its request ceiling and its group, as
             * plain values.
             */
            public static class RateLimit {
                private String time_window;
                /**
                 * Primitive, so a missing ceiling reads as 0.
                 */
                private int max_nr_of_requests;
                private String group;

                public String getGroup() {
                    return group;
                }

                public int getMax_nr_of_requests() {
                    return max_nr_of_requests;
                }

                public String getTime_window() {
                    return time_window;
                }

                public void setGroup(String group) {
                    this.group = group;
                }

                public void setMax_nr_of_requests(int max_nr_of_requests) {
                    this.max_nr_of_requests = max_nr_of_requests;
                }

                public void setTime_window(String time_window) {
                    this.time_window = time_window;
                }
            }

        }

    }

}
