/* Stand-in for Google Play services' MetadataBuffer: one page of a listing and the token of the next. */
package com.google.android.gms.drive;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class MetadataBuffer implements DataBuffer<Metadata> {
    private final List<Metadata> items;
    private final String nextPageToken;

    MetadataBuffer(List<Metadata> items, String nextPageToken) {
        this.items = items;
        this.nextPageToken = nextPageToken;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Metadata get(int position) {
        return items.get(position);
    }

    /** Null on the last page. */
    public String getNextPageToken() {
        return nextPageToken;
    }
}
