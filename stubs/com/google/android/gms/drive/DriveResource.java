// Stand-in for a Drive resource (not served here): anything with a DriveId; DriveFile and DriveFolder extend it.
package com.google.android.gms.drive;

public interface DriveResource {
    DriveId getDriveId();
}
