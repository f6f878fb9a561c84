/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.List;

public class NodeConnectivityResultSet
{
    final List<SubnetAndInterfaceInfo> m_subnets = new ArrayList<SubnetAndInterfaceInfo>();

    public List<SubnetAndInterfaceInfo> getAvailableSubnets() { return m_subnets; }
}
