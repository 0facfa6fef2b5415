// Stand-in for the Wearable node client (not served here): reports the node list the stand-in device holds (see Wearable.setConnectedNodes).
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class NodeClient {
    NodeClient() {}

    /** An already-completed task with a copy of the current list. */
    public Task<List<Node>> getConnectedNodes() {
        return Tasks.forResult(Wearable.connectedNodes());
    }
}
