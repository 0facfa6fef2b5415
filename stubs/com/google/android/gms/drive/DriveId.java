// Stand-in for a Drive item id (not served here): the id of an item in the stand-in drive folder; encodes as "DriveId:<id>".
package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveId implements Parcelable {
    private static final String PREFIX = "DriveId:";

    private final String resourceId;

    DriveId(String resourceId) {
        if (resourceId == null || resourceId.isEmpty()) throw new IllegalArgumentException("empty drive id");
        this.resourceId = resourceId;
    }

    /** Throws IllegalArgumentException for anything that is not an encoded id. */
    public static DriveId decodeFromString(String encoded) {
        if (encoded == null || !encoded.startsWith(PREFIX) || encoded.length() == PREFIX.length()) {
            throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        }
        String id = encoded.substring(PREFIX.length());
        if (!id.matches("[A-Za-z0-9_-]+")) throw new IllegalArgumentException("Invalid DriveId: " + encoded);
        return new DriveId(id);
    }

    public DriveFile asDriveFile() {
        return new FileRef(this);
    }

    public DriveFolder asDriveFolder() {
        return new FolderRef(this);
    }

    public String encodeToString() {
        return PREFIX + resourceId;
    }

    String resourceId() {
        return resourceId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DriveId && resourceId.equals(((DriveId) o).resourceId);
    }

    @Override
    public int hashCode() {
        return resourceId.hashCode();
    }

    @Override
    public String toString() {
        return encodeToString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
    }

    public static final Parcelable.Creator<DriveId> CREATOR = new Parcelable.Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel in) {
            return new DriveId(in.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };

    private static final class FileRef implements DriveFile {
        private final DriveId id;

        FileRef(DriveId id) {
            this.id = id;
        }

        @Override
        public DriveId getDriveId() {
            return id;
        }

        @Override
        public String toString() {
            return "DriveFile(" + id + ")";
        }
    }

    private static final class FolderRef implements DriveFolder {
        private final DriveId id;

        FolderRef(DriveId id) {
            this.id = id;
        }

        @Override
        public DriveId getDriveId() {
            return id;
        }

        @Override
        public String toString() {
            return "DriveFolder(" + id + ")";
        }
    }
}
