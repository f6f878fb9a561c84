/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import java.util.List;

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

    /** Stops the instance: it no longer runs. */
    public void stop(boolean force, boolean abort)
    {
        StandInState.change(s -> {
            List<String> running = s.list(m_db.key("running"));
            running.remove(m_sid);
            s.setList(m_db.key("running"), running);
        });
    }

    public String toString() { return m_sid; }
}
