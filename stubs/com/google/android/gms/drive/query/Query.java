// Stand-in for a Drive query (not served here): all added filters must pass; results follow the sort order. Built by Query.Builder.
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = Collections.unmodifiableList(new ArrayList<>(filters));
        this.sortOrder = sortOrder;
    }

    /** True when every filter passes for the item's stored metadata. */
    public boolean matches(Properties itemMetadata) {
        for (Filter f : filters) {
            if (!f.matches(itemMetadata)) return false;
        }
        return true;
    }

    /** The result order, or null to leave items unsorted. */
    public Comparator<Properties> comparator() {
        return sortOrder == null ? null : sortOrder.comparator();
    }

    @Override
    public String toString() {
        return "Query" + filters + (sortOrder == null ? "" : " " + sortOrder);
    }

    /** Builder. */
    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            if (filter != null) filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder order) {
            sortOrder = order;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
