// Stand-in for Drive's SortableField (not served here): a = title, c = modified date.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SortableMetadataField;

import java.util.Date;

public final class SortableField {
    private SortableField() {}

    /** TITLE. */
    public static final SortableMetadataField<String> a = new SortableMetadataField<>("title", false);
    /** MODIFIED_DATE. */
    public static final SortableMetadataField<Date> c = new SortableMetadataField<>("modified", true);
}
