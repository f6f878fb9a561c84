/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.server;

public class Node
{
    private final String m_name;

    public Node(String name) { m_name = name; }

    public String getName() { return m_name; }

    public String toString() { return m_name; }
}
