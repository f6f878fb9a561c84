/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import oracle.cluster.server.Node;
import oracle.ops.mgmt.cluster.StandInState;

public class DatabaseInstance implements Instance
{
    private final Database m_db;
    private final String m_sid;
    private final String m_node;

    DatabaseInstance(Database db, String sid, String node)
    {
        m_db = db;
        m_sid = sid;
        m_node = node;
    }

    public Node node() { return new Node(m_node); }

    public boolean isRunning(Node node)
    {
        return m_node.equals(node.getName())
                && StandInState.load().list(m_db.key("running")).contains(m_sid);
    }

    /** Starts the instance: it runs. */
    public void start()
    {
        StandInState.change(s -> s.add(m_db.key("running"), m_sid));
    }

    /** Stops the instance: it no longer runs, nor do its database's services on its node. */
    public void stop(boolean force, boolean abort)
    {
        StandInState.change(s -> {
            s.remove(m_db.key("running"), m_sid);
            for (String svc : s.list(m_db.key("services")))
                s.remove("svc." + svc + ".running", m_node);
        });
    }

    public String toString() { return m_sid; }
}
