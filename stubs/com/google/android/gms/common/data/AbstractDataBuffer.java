// Stand-in for the Play Games services SDK AbstractDataBuffer; only members the project calls.
package com.google.android.gms.common.data;

import java.util.List;

public abstract class AbstractDataBuffer<T> {
    private List<T> mItems;

    protected AbstractDataBuffer(List<T> items) {
        mItems = items;
    }

    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    public T get(int position) {
        if (mItems == null) {
            throw new IllegalStateException("buffer is closed");
        }
        return mItems.get(position);
    }

    public void close() {
        mItems = null;
    }
}
