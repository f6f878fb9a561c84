/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.ops.mgmt.cluster;

public class Cluster
{
    public static String getLocalNode() { return StandInState.load().get("cluster.localNode"); }

    public static String[] getNodes()
    {
        return StandInState.load().list("cluster.nodes").toArray(new String[0]);
    }
}
