/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.deployment;

import oracle.ops.mgmt.cluster.StandInState;
import oracle.ops.mgmt.cluster.Version;

public class ClusterwareInfo
{
    public String getCRSHome(Version version) { return StandInState.load().file("cluster.crsHome"); }

    public String getOracleBaseLoc(String crsHome, Version version)
    {
        return StandInState.load().file("cluster.crsBase");
    }
}
