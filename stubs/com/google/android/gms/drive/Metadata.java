// Stand-in for Drive item metadata (not served here): a snapshot of one item's stored id, modified date, title and trashed flag.
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId id;
    private final Date modified;
    private final String title;
    private final boolean trashed;

    Metadata(DriveId id, Date modified, String title, boolean trashed) {
        this.id = id;
        this.modified = modified;
        this.title = title;
        this.trashed = trashed;
    }

    public DriveId getDriveId() {
        return id;
    }

    public Date getModifiedDate() {
        return new Date(modified.getTime());
    }

    public String getTitle() {
        return title;
    }

    public boolean isTrashed() {
        return trashed;
    }

    @Override
    public String toString() {
        return "Metadata{" + id + ", '" + title + "', modified " + modified + (trashed ? ", trashed" : "") + "}";
    }
}
