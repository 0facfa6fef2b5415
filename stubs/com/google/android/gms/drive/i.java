// Stand-in for Drive's OpenFileActivityOptions (not served here): picker title and selection filter, built by i.a.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public final class i {
    private final String title;
    private final Filter filter;

    private i(String title, Filter filter) {
        this.title = title;
        this.filter = filter;
    }

    String title() {
        return title;
    }

    Filter filter() {
        return filter;
    }

    /** Builder. */
    public static final class a {
        private String title;
        private Filter filter;

        /** setActivityTitle. */
        public a a(String value) {
            title = value;
            return this;
        }

        /** setSelectionFilter. */
        public a a(Filter value) {
            filter = value;
            return this;
        }

        /** build. */
        public i a() {
            return new i(title, filter);
        }
    }
}
