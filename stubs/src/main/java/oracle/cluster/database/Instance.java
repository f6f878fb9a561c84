/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.server.Node;

public interface Instance extends SoftwareModule
{
    Node node();
}
