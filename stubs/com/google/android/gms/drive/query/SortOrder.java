// Stand-in for a Drive sort order (not served here): ascending/descending keys applied in the order added, built by SortOrder.Builder.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SortableMetadataField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class SortOrder {
    private final List<SortableMetadataField<?>> fields;
    private final List<Boolean> ascending;

    private SortOrder(List<SortableMetadataField<?>> fields, List<Boolean> ascending) {
        this.fields = Collections.unmodifiableList(new ArrayList<>(fields));
        this.ascending = Collections.unmodifiableList(new ArrayList<>(ascending));
    }

    /** Compares two items' stored metadata by the keys in order; text ignores case, dates compare as numbers. */
    public Comparator<Properties> comparator() {
        return new Comparator<Properties>() {
            @Override
            public int compare(Properties x, Properties y) {
                for (int k = 0; k < fields.size(); k++) {
                    SortableMetadataField<?> f = fields.get(k);
                    int r = compareValues(f, x.getProperty(f.getName()), y.getProperty(f.getName()));
                    if (r != 0) return ascending.get(k) ? r : -r;
                }
                return 0;
            }
        };
    }

    private static int compareValues(SortableMetadataField<?> f, String x, String y) {
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        if (f.isNumeric()) {
            try {
                return Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException ignored) {
                // fall through to text
            }
        }
        return String.CASE_INSENSITIVE_ORDER.compare(x, y);
    }

    @Override
    public String toString() {
        return "SortOrder" + fields + ascending;
    }

    /** Builder. */
    public static class Builder {
        private final List<SortableMetadataField<?>> fields = new ArrayList<>();
        private final List<Boolean> ascending = new ArrayList<>();

        public Builder addSortAscending(SortableMetadataField<?> field) {
            fields.add(field);
            ascending.add(true);
            return this;
        }

        public Builder addSortDescending(SortableMetadataField<?> field) {
            fields.add(field);
            ascending.add(false);
            return this;
        }

        public SortOrder build() {
            return new SortOrder(fields, ascending);
        }
    }
}
