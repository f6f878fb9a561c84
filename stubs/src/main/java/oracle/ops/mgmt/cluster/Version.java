/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.ops.mgmt.cluster;

public class Version
{
    public static Version get12102Version() { return new Version(); }
}
