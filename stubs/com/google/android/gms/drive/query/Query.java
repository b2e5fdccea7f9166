/*
 * Stand-in for Google Play services' Drive Query. The Drive stand-in answers every query with
 * everything not trashed, a page at a time from the page token, and nothing is ever trashed
 * there; so the filters the app gives (TRASHED = false) change nothing and are not kept.
 */
package com.google.android.gms.drive.query;

public class Query {
    private final String pageToken;

    private Query(String pageToken) {
        this.pageToken = pageToken;
    }

    /** Null for the first page. */
    public String getPageToken() {
        return pageToken;
    }

    public static class Builder {
        private String pageToken;

        public Builder setPageToken(String token) {
            pageToken = token;
            return this;
        }

        public Builder addFilter(Filter filter) {
            return this;
        }

        public Query build() {
            return new Query(pageToken);
        }
    }
}
