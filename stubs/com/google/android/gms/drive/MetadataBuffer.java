// Stand-in for a Drive query result buffer (not served here): a list of Metadata snapshots.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    /** The buffer is empty afterwards (Metadata already taken from it stay readable). */
    public synchronized void release() {
        items.clear();
    }

    public synchronized Metadata get(int index) {
        return items.get(index);
    }

    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public synchronized String toString() {
        return "MetadataBuffer" + items;
    }
}
