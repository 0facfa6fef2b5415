// Stand-in for a connected Wear OS node (not served here): the app only counts them.
package com.google.android.gms.wearable;

public interface Node {
}
