/* Stand-in of the cluster stack's native system layer, written from the helper's callers. */
package oracle.ops.mgmt.nativesystem;

/** What a command gave: success, its output lines and its error lines. */
public class NativeResult
{
    boolean m_success;
    String[] m_result;
    String[] m_output;

    public boolean getBooleanResult() { return m_success; }

    /** The lines of standard output. */
    public String[] getResultString() { return m_result; }

    /** The lines of standard error. */
    public String[] getOutputString() { return m_output; }
}
