// Stand-in for Drive's SearchableField (not served here): a = title, b = MIME type, c = trashed.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class SearchableField {
    private SearchableField() {}

    /** TITLE. */
    public static final SearchableMetadataField<String> a = new SearchableMetadataField<>("title", String.class);
    /** MIME_TYPE. */
    public static final SearchableMetadataField<String> b = new SearchableMetadataField<>("mimeType", String.class);
    /** TRASHED. */
    public static final SearchableMetadataField<Boolean> c = new SearchableMetadataField<>("trashed", Boolean.class);
}
