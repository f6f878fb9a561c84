/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.server.Node;
import oracle.ops.mgmt.cluster.StandInState;

public class Listener implements SoftwareModule
{
    private final String m_name;

    Listener(String name) { m_name = name; }

    private String key(String value) { return "listener." + m_name + "." + value; }

    public String getOracleHome() { return StandInState.load().file(key("home")); }

    public boolean isRunning(Node node)
    {
        return StandInState.load().list(key("running")).contains(node.getName());
    }

    /** Stops the listener on the node. */
    public void stop(Node node) { StandInState.change(s -> s.remove(key("running"), node.getName())); }

    public String toString() { return m_name; }
}
