/* Stand-in for Google Play services' Drive SearchableField: the metadata fields a Query can filter on. */
package com.google.android.gms.drive.query;

public final class SearchableField<T> {
    public static final SearchableField<Boolean> TRASHED = new SearchableField<>();

    private SearchableField() {
    }
}
