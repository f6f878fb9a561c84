/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.ops.mgmt.cluster;

public class Cluster
{
    public static String getLocalNode() { return StandInState.load().get("cluster.localNode"); }

    public static String getClusterName() { return StandInState.load().get("cluster.name"); }

    public static String getScanName() { return StandInState.load().get("cluster.scanName"); }

    public static String getScanPort() { return StandInState.load().get("cluster.scanPort"); }

    public static boolean isGNSConfigured()
    {
        return "true".equals(StandInState.load().get("cluster.gns"));
    }

    /** Every node the cluster has had. */
    public static String[] getHistoricalNodes()
    {
        return StandInState.load().list("cluster.historicalNodes").toArray(new String[0]);
    }

    /** Stops the cluster stack on the node: what ran there no longer runs. */
    public static void stopCRS(String node)
    {
        StandInState.change(s -> {
            s.remove("cluster.crsRunning", node);
            for (String l : s.list("listener.names"))
                s.remove("listener." + l + ".running", node);
            for (String db : s.list("db.names"))
            {
                for (String svc : s.list("db." + db + ".services"))
                    s.remove("svc." + svc + ".running", node);
                for (String entry : s.list("db." + db + ".instances"))
                    if (entry.endsWith(":" + node))
                        s.remove("db." + db + ".running", entry.split(":")[0]);
            }
        });
    }

    /** The active nodes. */
    public static String[] getNodes()
    {
        return StandInState.load().list("cluster.nodes").toArray(new String[0]);
    }
}
