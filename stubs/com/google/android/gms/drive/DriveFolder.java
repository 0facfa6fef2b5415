// Stand-in for a Drive folder handle (not served here).
package com.google.android.gms.drive;

public interface DriveFolder extends DriveResource {
}
