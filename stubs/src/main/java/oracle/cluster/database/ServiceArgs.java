/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

/** How services stop. */
public class ServiceArgs
{
    private StopOptions[] m_stopOptions;

    public ServiceArgs()
    {
    }

    public void setStopOptions(StopOptions[] stopOptions) { m_stopOptions = stopOptions; }
}
