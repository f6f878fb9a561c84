/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The result of a fixup: overall errors and the errors of each node where it failed. */
public class FixupResultSet
{
    private final List<VerificationError> m_errors = new ArrayList<VerificationError>();
    private final Map<String, FixupResult> m_failed = new LinkedHashMap<String, FixupResult>();

    void fail(String node, String message)
    {
        m_errors.add(new VerificationError(message));
        m_failed.computeIfAbsent(node, n -> new FixupResult()).m_errors.add(
                new VerificationError(message));
    }

    public FixupOverallStatus getFixupOverallStatus()
    {
        return m_failed.isEmpty() ? FixupOverallStatus.SUCCESSFUL : FixupOverallStatus.FAILED;
    }

    public List<VerificationError> getErrors() { return m_errors; }

    public List<String> getFailedNodes() { return new ArrayList<String>(m_failed.keySet()); }

    public FixupResult getResult(String node) { return m_failed.get(node); }
}
