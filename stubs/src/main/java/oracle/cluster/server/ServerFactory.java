/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.server;

import oracle.ops.mgmt.cluster.StandInState;

public class ServerFactory
{
    public static ServerFactory getInstance() { return new ServerFactory(); }

    /** A node of the cluster; an unknown name fails. */
    public Node getNode(String name)
    {
        if (!StandInState.load().list("cluster.nodes").contains(name))
            throw new IllegalArgumentException("Node " + name + " is not a node of the cluster");
        return new Node(name);
    }
}
