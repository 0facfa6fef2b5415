// Stand-in for the Fabric kit base type (not served here): a named add-on that Fabric.with() starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    /** Called once by Fabric.with(). */
    protected void onStart(Context context) {}
}
