/* Stand-in for Google Play services' DataBuffer: a list of results, read by position. */
package com.google.android.gms.common.data;

public interface DataBuffer<T> {
    int getCount();

    T get(int position);
}
