/*
 * Stand-in for Google Play services' Drive Query. The Drive stand-in answers every query with
 * everything not trashed, in one page, and nothing is ever trashed there; so the page token and
 * the filters the app gives (TRASHED = false) change nothing and are not kept.
 */
package com.google.android.gms.drive.query;

public class Query {
    public static class Builder {
        public Builder setPageToken(String token) {
            return this;
        }

        public Builder addFilter(Filter filter) {
            return this;
        }

        public Query build() {
            return new Query();
        }
    }
}
