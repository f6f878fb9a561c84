/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.cluster.StandInState;

public class DatabaseFactory
{
    public static DatabaseFactory getInstance() { return new DatabaseFactory(); }

    public List<Database> getDatabases()
    {
        List<Database> dbs = new ArrayList<Database>();
        for (String name : StandInState.load().list("db.names"))
            dbs.add(new Database(name));
        return dbs;
    }

    public List<Listener> getListeners()
    {
        List<Listener> list = new ArrayList<Listener>();
        for (String name : StandInState.load().list("listener.names"))
            list.add(new Listener(name));
        return list;
    }

    /** A configured database; an unknown name fails. */
    public Database getDatabase(String name)
    {
        if (!StandInState.load().list("db.names").contains(name))
            throw new IllegalArgumentException("Database " + name + " is not configured");
        return new Database(name);
    }
}
