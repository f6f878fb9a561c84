/* Stand-in of the cluster stack's install library, written from the helper's callers. */
package oracle.cluster.install;

/** The user that privileged fixups run as. */
public class UserInfo
{
    public UserInfo(String user, String password)
    {
    }
}
