/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The result of a check: overall errors and the errors of each failed node. */
public class ResultSet
{
    /** FIXABLE: failed, and a fixup that the caller asked for will correct it. */
    public enum Status { SUCCESSFUL, FAILED, FIXABLE }

    private final List<VerificationError> m_errors = new ArrayList<VerificationError>();
    private final Map<String, Result> m_failed = new LinkedHashMap<String, Result>();
    boolean m_fixable;

    /** Records a failure of the node, or an overall one when node is null. */
    void fail(String node, String message)
    {
        if (node == null)
            m_errors.add(new VerificationError(message));
        else
            m_failed.computeIfAbsent(node, n -> new Result()).m_errors.add(
                    new VerificationError(message));
    }

    public Status getOverallResult()
    {
        if (m_errors.isEmpty() && m_failed.isEmpty())
            return Status.SUCCESSFUL;
        return m_fixable ? Status.FIXABLE : Status.FAILED;
    }

    public List<VerificationError> getErrors() { return m_errors; }

    public List<String> getFailedNodes() { return new ArrayList<String>(m_failed.keySet()); }

    public Result getResult(String node) { return m_failed.get(node); }
}
