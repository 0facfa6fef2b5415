// Stand-in for Fabric (not served here): remembers the kits it was given and starts them; nothing leaves the device.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric instance;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {}

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) instance = new Fabric();
        if (kits != null) {
            for (Kit kit : kits) {
                if (kit == null || instance.kits.contains(kit)) continue;
                instance.kits.add(kit);
                kit.onStart(context);
            }
        }
        Log.i(TAG, "Fabric stand-in started with " + Arrays.toString(kits));
        return instance;
    }
}
