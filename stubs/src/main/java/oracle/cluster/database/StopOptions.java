/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.cluster.database;

public enum StopOptions
{
    NORMAL, IMMEDIATE, TRANSACTIONAL, ABORT;

    /** The option of that name, regardless of case; an unknown name fails. */
    public static StopOptions getEnumMember(String name) { return valueOf(name.toUpperCase()); }
}
