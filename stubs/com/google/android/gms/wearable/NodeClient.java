// Stand-in for the Wearable node client (not served here): reports the node list the stand-in device holds (see l.setConnectedNodes).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {
    NodeClient() {}

    /** getConnectedNodes: an already-completed task with a copy of the current list. */
    public Task<List<Node>> a() {
        return Tasks.forResult(l.connectedNodes());
    }
}
