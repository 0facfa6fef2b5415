// Stand-in for Drive's Filters (not served here): eq and contains match text case-insensitively by "contains" and other values by equality; and(f1, f2...) needs every filter to pass.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class Filters {
    private Filters() {}

    /**
     * A field test, lenient with text: text values pass when the stored text contains the
     * value, ignoring case (so "vnd.zenlerix.lockrz" finds "application/vnd.zenlerix.Lockrz",
     * ".lockr" finds "Home.lockr"); Boolean and other values must be equal.
     */
    public static <T> Filter eq(final SearchableMetadataField<T> field, final T value) {
        if (field == null) throw new IllegalArgumentException("field must not be null");
        return new Filter() {
            @Override
            public boolean matches(Properties item) {
                String stored = item.getProperty(field.getName());
                if (value == null) return stored == null;
                if (stored == null) {
                    // an absent flag reads as false
                    return value instanceof Boolean && !((Boolean) value);
                }
                if (value instanceof String) {
                    return stored.toLowerCase(Locale.ROOT).contains(((String) value).toLowerCase(Locale.ROOT));
                }
                if (value instanceof Boolean) {
                    return Boolean.parseBoolean(stored) == (Boolean) value;
                }
                return stored.equals(String.valueOf(value));
            }

            @Override
            public String toString() {
                return field + (value instanceof String ? " contains " : " = ") + value;
            }
        };
    }

    /** The same test as eq: the stored text contains the value, ignoring case. */
    public static Filter contains(SearchableMetadataField<String> field, String value) {
        return eq(field, value);
    }

    /** Every filter must pass. */
    public static Filter and(Filter first, Filter... more) {
        final List<Filter> all = new ArrayList<>();
        all.add(first);
        if (more != null) all.addAll(Arrays.asList(more));
        all.removeAll(Collections.singleton((Filter) null));
        return new Filter() {
            @Override
            public boolean matches(Properties item) {
                for (Filter f : all) {
                    if (!f.matches(item)) return false;
                }
                return true;
            }

            @Override
            public String toString() {
                return "and" + all;
            }
        };
    }
}
