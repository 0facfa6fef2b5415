// Stand-in for a Drive query result buffer (not served here): a list of Metadata snapshots.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    /** release: the buffer is empty afterwards (Metadata already taken from it stay readable). */
    public synchronized void a() {
        items.clear();
    }

    /** get. */
    public synchronized Metadata b(int index) {
        return items.get(index);
    }

    /** getCount. */
    public synchronized int c() {
        return items.size();
    }

    @Override
    public synchronized String toString() {
        return "MetadataBuffer" + items;
    }
}
