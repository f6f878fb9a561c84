/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.impl.database.CardinalServiceImpl;
import oracle.cluster.server.Node;
import oracle.ops.mgmt.cluster.StandInState;

public class Database
{
    private final String m_name;

    Database(String name) { m_name = name; }

    /** The state key of one of this database's values. */
    public String key(String value) { return "db." + m_name + "." + value; }

    public String getDBName() { return m_name; }

    /** The nodes of its instances. */
    public List<Node> nodes()
    {
        List<Node> nodes = new ArrayList<Node>();
        for (DatabaseInstance i : instances())
            nodes.add(i.node());
        return nodes;
    }

    public List<Service> services()
    {
        List<Service> svcs = new ArrayList<Service>();
        for (String name : StandInState.load().list(key("services")))
            svcs.add(new CardinalServiceImpl(this, name));
        return svcs;
    }

    public List<DatabaseInstance> instances()
    {
        List<DatabaseInstance> list = new ArrayList<DatabaseInstance>();
        for (String entry : StandInState.load().list(key("instances")))
            list.add(new DatabaseInstance(this, entry.split(":")[0], entry.split(":")[1]));
        return list;
    }

    public String getOracleHome() { return StandInState.load().file(key("home")); }

    public void setOracleHome(String home) { StandInState.change(s -> s.set(key("home"), home)); }

    public String getVersion() { return StandInState.load().get(key("version")); }

    public String getOwner() { return StandInState.load().get(key("owner")); }

    public String getDataLocation() { return StandInState.load().get(key("dataLocation")); }

    public String getRecoveryLocation() { return StandInState.load().get(key("recoveryLocation")); }

    public String getRedoLocation() { return StandInState.load().get(key("redoLocation")); }

    public boolean isAdminManaged()
    {
        return "administrator".equals(StandInState.load().get(key("management")));
    }

    public String databaseType() { return StandInState.load().get(key("type")); }

    /** Moves the instance on node from to node to; it runs, or not, as before. */
    public void relocateInstance(String from, String to)
    {
        StandInState.change(s -> {
            List<String> entries = new ArrayList<String>();
            for (String e : s.list(key("instances")))
                entries.add(e.endsWith(":" + from) ? e.split(":")[0] + ":" + to : e);
            s.setList(key("instances"), entries);
        });
    }

    /** Stops the services on the node: they no longer run there. */
    public void stopServices(List<Service> services, String node, ServiceArgs args)
    {
        StandInState.change(s -> {
            for (Service svc : services)
                s.remove("svc." + svc + ".running", node);
        });
    }

    public String toString() { return m_name; }
}
