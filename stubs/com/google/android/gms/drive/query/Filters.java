/* Stand-in for Google Play services' Drive Filters: builds the conditions of a Query. */
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    public static <T> Filter eq(SearchableField<T> field, T value) {
        return new Filter() {
        };
    }
}
