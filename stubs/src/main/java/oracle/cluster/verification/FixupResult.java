/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.List;

/** One node's result of a fixup. */
public class FixupResult
{
    final List<VerificationError> m_errors = new ArrayList<VerificationError>();

    public List<VerificationError> getErrors() { return m_errors; }
}
