/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.List;

/** A subnet, its type (NetworkConstants.NETTYPE_*) and the interfaces on it. */
public class SubnetAndInterfaceInfo
{
    private final byte[] m_number;
    private final int m_type;
    final List<NetworkInterfaceInfo> m_interfaces = new ArrayList<NetworkInterfaceInfo>();

    SubnetAndInterfaceInfo(byte[] number, int type) { m_number = number; m_type = type; }

    public List<NetworkInterfaceInfo> getInterfaceInfo() { return m_interfaces; }

    public int getSubnetType() { return m_type; }

    public byte[] getSubnetNumber() { return m_number; }
}
