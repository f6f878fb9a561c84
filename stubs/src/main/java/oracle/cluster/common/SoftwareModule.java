/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.common;

import oracle.cluster.server.Node;

public interface SoftwareModule
{
    boolean isRunning(Node node);
}
