// Stand-in for Drive's SortableField (not served here): the title and modified date of an item.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SortableMetadataField;

import java.util.Date;

public final class SortableField {
    private SortableField() {}

    public static final SortableMetadataField<String> TITLE = new SortableMetadataField<>("title", false);
    public static final SortableMetadataField<Date> MODIFIED_DATE = new SortableMetadataField<>("modified", true);
}
