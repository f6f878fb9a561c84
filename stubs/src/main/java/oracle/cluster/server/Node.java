/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.server;

import oracle.ops.mgmt.cluster.StandInState;

public class Node
{
    private final String m_name;

    public Node(String name) { m_name = name; }

    public String getName() { return m_name; }

    /** HUB or LEAF. */
    public String getRole() { return StandInState.load().get("node." + m_name + ".role"); }

    public String toString() { return m_name; }
}
