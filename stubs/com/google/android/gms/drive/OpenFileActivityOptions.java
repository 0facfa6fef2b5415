// Stand-in for Drive's OpenFileActivityOptions (not served here): picker title and selection filter, built by OpenFileActivityOptions.Builder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Filter;

public final class OpenFileActivityOptions {
    private final String title;
    private final Filter filter;

    private OpenFileActivityOptions(String title, Filter filter) {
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
    public static final class Builder {
        private String title;
        private Filter filter;

        public Builder setActivityTitle(String value) {
            title = value;
            return this;
        }

        public Builder setSelectionFilter(Filter value) {
            filter = value;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(title, filter);
        }
    }
}
