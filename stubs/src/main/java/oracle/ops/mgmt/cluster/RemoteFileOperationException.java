/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.ops.mgmt.cluster;

/** A file operation that failed on a node. */
public class RemoteFileOperationException extends Exception
{
    public RemoteFileOperationException(String message) { super(message); }

    public String getErrorMessage(String node) { return getMessage(); }

    public String[] getErrorMessages(String node) { return new String[] {getMessage()}; }

    public Exception getException(String node) { return this; }
}
