/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.server.Node;

public interface Service extends SoftwareModule
{
    Database database();

    /** The instances of the database on the nodes where the service may run. */
    List<DatabaseInstance> getProviderInstances();

    boolean isCardinal();

    /** Starts the service on the node, where an instance of its database must run. */
    void start(Node node);
}
