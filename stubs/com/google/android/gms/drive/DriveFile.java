// Stand-in for a Drive file handle (not served here).
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
}
