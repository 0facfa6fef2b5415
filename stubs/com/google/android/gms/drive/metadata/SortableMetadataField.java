// Stand-in for a sortable Drive metadata field (not served here): names the stored metadata entry a sort order looks at.
package com.google.android.gms.drive.metadata;

public final class SortableMetadataField<T> {
    private final String name;
    private final boolean numeric;

    public SortableMetadataField(String name, boolean numeric) {
        this.name = name;
        this.numeric = numeric;
    }

    /** Key of the entry in the stand-in's per-item metadata file. */
    public String getName() {
        return name;
    }

    /** True when the stored value is a number (dates are kept as epoch milliseconds). */
    public boolean isNumeric() {
        return numeric;
    }

    @Override
    public String toString() {
        return name;
    }
}
