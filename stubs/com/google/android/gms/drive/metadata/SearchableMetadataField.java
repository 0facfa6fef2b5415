// Stand-in for a searchable Drive metadata field (not served here): names the stored metadata entry a query filter looks at.
package com.google.android.gms.drive.metadata;

public final class SearchableMetadataField<T> {
    private final String name;
    private final Class<T> type;

    public SearchableMetadataField(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    /** Key of the entry in the stand-in's per-item metadata file. */
    public String getName() {
        return name;
    }

    public Class<T> getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
