// Stand-in for Drive's SearchableField (not served here): the title, MIME type and trashed flag of an item.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public final class SearchableField {
    private SearchableField() {}

    public static final SearchableMetadataField<String> TITLE = new SearchableMetadataField<>("title", String.class);
    public static final SearchableMetadataField<String> MIME_TYPE = new SearchableMetadataField<>("mimeType", String.class);
    public static final SearchableMetadataField<Boolean> TRASHED = new SearchableMetadataField<>("trashed", Boolean.class);
}
