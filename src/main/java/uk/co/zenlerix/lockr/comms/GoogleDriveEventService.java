package uk.co.zenlerix.lockr.comms;

import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.DriveEventService;

import uk.co.zenlerix.lockr.common.Log;
import uk.co.zenlerix.lockr.comms.sync.SyncUtils;

/**
 * Receives Google Drive change notifications for the app.
 */
public class GoogleDriveEventService extends DriveEventService {
	private static final String TAG = "GoogleDriveEventService";

	@Override
	public void onChange(ChangeEvent event) {
		Log.d(TAG, event.toString());
		// A sync refresh is triggered only when the file's contents changed.
		if (event.hasContentChanged()) {
			SyncUtils.TriggerRefresh();
		}
	}
}
