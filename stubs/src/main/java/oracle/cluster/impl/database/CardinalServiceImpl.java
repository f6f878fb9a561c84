/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseInstance;
import oracle.cluster.database.Service;
import oracle.cluster.server.Node;
import oracle.ops.mgmt.cluster.StandInState;

public class CardinalServiceImpl implements Service
{
    private final Database m_db;
    private final String m_name;

    public CardinalServiceImpl(Database db, String name)
    {
        m_db = db;
        m_name = name;
    }

    private String key(String value) { return "svc." + m_name + "." + value; }

    public Database database() { return m_db; }

    public List<DatabaseInstance> getProviderInstances()
    {
        List<String> nodes = StandInState.load().list(key("nodes"));
        List<DatabaseInstance> list = new ArrayList<DatabaseInstance>();
        for (DatabaseInstance i : m_db.instances())
            if (nodes.contains(i.node().getName()))
                list.add(i);
        return list;
    }

    public boolean isCardinal() { return "true".equals(StandInState.load().get(key("cardinal"))); }

    public boolean isRunning(Node node)
    {
        return StandInState.load().list(key("running")).contains(node.getName());
    }

    public void start(Node node)
    {
        move(null, node.getName());
    }

    /** Moves the service from one node to the other. */
    public void relocate(Node from, Node to)
    {
        if (!isRunning(from))
            throw new IllegalStateException("Service " + m_name + " is not running on node " + from);
        move(from.getName(), to.getName());
    }

    /**
     * Stops the service on node from (when given) and starts it on node to, where an instance of
     * its database must run; fails when it already runs there.
     */
    private void move(String from, String to)
    {
        boolean dbRuns = false;
        for (DatabaseInstance i : m_db.instances())
            dbRuns |= i.isRunning(new Node(to));
        if (!dbRuns)
            throw new IllegalStateException("Service " + m_name + " cannot run on node " + to
                    + ": database " + m_db + " does not run there");
        StandInState.change(s -> {
            if (s.list(key("running")).contains(to))
                throw new IllegalStateException("CRS-2528: service " + m_name
                        + " is already running on node " + to);
            s.remove(key("running"), from);
            s.add(key("running"), to);
        });
    }

    /**
     * Moves the service from the node to the first other node where its database runs; fails
     * when it already runs there. A RACOneNode database that runs on no other node first moves
     * its instance to the first other active node.
     */
    public void relocate(Node from)
    {
        String target = null;
        for (DatabaseInstance i : m_db.instances())
            if (target == null && !i.node().getName().equals(from.getName())
                    && i.isRunning(i.node()))
                target = i.node().getName();
        if (target == null && "RACOneNode".equals(m_db.databaseType()))
            for (String n : StandInState.load().list("cluster.nodes"))
                if (target == null && !n.equals(from.getName()))
                {
                    target = n;
                    m_db.relocateInstance(from.getName(), n);
                }
        if (target == null)
            throw new IllegalStateException("Service " + m_name + " cannot be relocated from "
                    + from + ": database " + m_db + " runs on no other node");
        move(from.getName(), target);
    }

    public String toString() { return m_name; }
}
