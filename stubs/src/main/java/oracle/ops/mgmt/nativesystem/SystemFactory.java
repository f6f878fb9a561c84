/* Stand-in of the cluster stack's native system layer, written from the helper's callers. */
package oracle.ops.mgmt.nativesystem;

public class SystemFactory
{
    public NativeSystem CreateSystem() { return new NativeSystem(); }
}
