/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.server;

import java.util.ArrayList;
import java.util.List;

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

    /** The servers active in the server pool; an unknown pool fails. */
    public List<Node> getActiveServers(String pool)
    {
        StandInState s = StandInState.load();
        if (s.get("pool." + pool + ".servers") == null)
            throw new IllegalArgumentException("Server pool " + pool + " does not exist");
        List<Node> nodes = new ArrayList<Node>();
        for (String name : s.list("pool." + pool + ".servers"))
            nodes.add(new Node(name));
        return nodes;
    }
}
