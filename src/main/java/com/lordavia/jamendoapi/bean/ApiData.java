/*
 * Generic envelope for an API response: a Header with status, code, error message, result count
 * and warnings, plus a list of typed results. Callers check isSuccess before reading results. The
 * two-argument constructor builds an error envelope whose header carries only a code and a
 * message, so its status stays null and isSuccess returns false for it.
 */
package com.lordavia.jamendoapi.bean;

import java.util.List;

public class ApiData<T> {

    private Header headers;
    private List<T> results;

    public ApiData() {
    }

    /**
     * Builds an error response with no results list, so getResults returns null for such an
     * instance.
     */
    public ApiData(String error_message, int err_code) {
        headers = new Header();
        headers.setCode(err_code);
        headers.setError_message(error_message);
    }

    public Header getHeaders() {
        return headers;
    }

    public List<T> getResults() {
        return results;
    }

    /**
     * Success needs a header whose status is exactly "success". A missing header, a null status or
     * any other text all count as failure.
     */
    public boolean isSuccess() {
        return headers!=null && "success".equals(headers.getStatus());
    }

    public void setHeaders(Header header) {
        this.headers = header;
    }

    public void setResults(List<T> results) {
        this.results = results;
    }

    public static final class Header {
        private int code;
        private String error_message;
        private int results_count;
        private String status;
        private String warnings;

        public int getCode() {
            return code;
        }

        public String getError_message() {
            return error_message;
        }

        public int getResults_count() {
            return results_count;
        }

        public String getStatus() {
            return status;
        }

        public String getWarnings() {
            return warnings;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setError_message(String error_message) {
            this.error_message = error_message;
        }

        public void setResults_count(int results_count) {
            this.results_count = results_count;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setWarnings(String warnings) {
            this.warnings = warnings;
        }
    }
}
