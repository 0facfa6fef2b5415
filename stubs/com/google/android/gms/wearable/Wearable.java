// Stand-in for the Wearable entry point (not served here): no watch is paired unless a run sets a node list.
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Wearable {
    private static final List<Node> nodes = new ArrayList<>();

    private Wearable() {}

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    /** Sets the nodes the stand-in device reports as connected (null or empty = none). */
    public static void setConnectedNodes(List<? extends Node> connected) {
        synchronized (nodes) {
            nodes.clear();
            if (connected != null) nodes.addAll(connected);
        }
    }

    static List<Node> connectedNodes() {
        synchronized (nodes) {
            return Collections.unmodifiableList(new ArrayList<>(nodes));
        }
    }
}
