/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

public class VerificationError
{
    private final String m_message;

    VerificationError(String message) { m_message = message; }

    public String getErrorMessage() { return m_message; }
}
