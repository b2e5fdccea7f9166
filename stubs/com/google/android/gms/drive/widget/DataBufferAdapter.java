/*
 * Stand-in for Google Play services' Drive DataBufferAdapter: a BaseAdapter over the items of the
 * appended DataBuffers. Rows come from the subclass's getView.
 */
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBufferAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();

    /**
     * Ignores resource, unlike the real adapter, whose own getView inflates it for rows;
     * subclasses here must implement getView.
     */
    public DataBufferAdapter(Context context, int resource) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void append(DataBuffer<T> buffer) {
        for (int i = 0; i < buffer.getCount(); i++) {
            items.add(buffer.get(i));
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
