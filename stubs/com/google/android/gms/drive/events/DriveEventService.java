// Stand-in for Drive's event service base (not served here): a Service whose onChange the app overrides; the stand-in drive sends no events by itself.
package com.google.android.gms.drive.events;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DriveEventService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with a change to a subscribed file. */
    public void onChange(ChangeEvent event) {
    }
}
