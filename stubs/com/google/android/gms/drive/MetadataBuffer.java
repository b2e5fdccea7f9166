/* Stand-in for Google Play services' MetadataBuffer: one page of a listing (the stand-in has only one). */
package com.google.android.gms.drive;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class MetadataBuffer implements DataBuffer<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Metadata get(int position) {
        return items.get(position);
    }

    /** Null: every listing fits in one page. */
    public String getNextPageToken() {
        return null;
    }
}
