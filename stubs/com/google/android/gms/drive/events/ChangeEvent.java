// Stand-in for a Drive change event (not served here): which item changed and whether its contents did.
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveId;

public final class ChangeEvent {
    private final DriveId driveId;
    private final boolean contentChanged;

    public ChangeEvent(DriveId driveId, boolean contentChanged) {
        this.driveId = driveId;
        this.contentChanged = contentChanged;
    }

    public boolean hasContentChanged() {
        return contentChanged;
    }

    @Override
    public String toString() {
        return "ChangeEvent{" + driveId + (contentChanged ? ", content changed" : "") + "}";
    }
}
