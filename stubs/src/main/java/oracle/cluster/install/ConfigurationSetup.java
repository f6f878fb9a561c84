/* Stand-in of the cluster stack's install library, written from the helper's callers. */
package oracle.cluster.install;

public class ConfigurationSetup
{
    /** How fixups run with privileges. */
    public enum ConfigMethod { ROOT, SUDO }
}
