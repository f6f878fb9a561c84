/* Stand-in of the cluster verification framework, written from the helper's callers. Its checks
 * are plain but real: they look at this machine, where every node of the cluster runs. */
package oracle.cluster.verification;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.install.ConfigurationSetup;
import oracle.cluster.install.UserInfo;
import oracle.ops.mgmt.cluster.StandInState;
import oracle.ops.verification.framework.network.NetworkConstants;

public class ClusterVerification
{
    public enum PathType { FRAMEWORK_HOME }

    private final String m_home;
    private boolean m_fixup;
    private final Map<String, String> m_vars = new HashMap<String, String>();
    /** Every task and subtask of the last prerequisite list. */
    private final List<VerificationTask> m_tasks = new ArrayList<VerificationTask>();
    private List<VerificationTask> m_fixups = Collections.emptyList();

    private ClusterVerification(String home)
    {
        m_home = home;
    }

    public static ClusterVerification getInstance(String home, PathType type)
    {
        return new ClusterVerification(home);
    }

    public void setDefaultFixupRequirement(boolean fixup)
    {
        m_fixup = fixup;
    }

    public void setVariableValue(String name, String value)
    {
        m_vars.put(name, value);
    }

    /** Passes when the framework home exists and every node resolves as a host name. */
    public ResultSet checkFrameworkSetup(String[] nodes)
    {
        ResultSet rs = new ResultSet();
        if (!new File(m_home).isDirectory())
            rs.fail(null, "Framework setup check failed: home " + m_home + " does not exist");
        for (String node : nodes)
            resolve(node, rs);
        return rs;
    }

    private static void resolve(String node, ResultSet rs)
    {
        try
        {
            InetAddress.getByName(node);
        }
        catch (UnknownHostException e)
        {
            rs.fail(node, "Node reachability check failed: node " + node + " is not reachable");
        }
    }

    public List<VerificationTask> getPreReqTasksForCRSInst(String[] nodes)
    {
        VerificationTask reach = new VerificationTask("Node reachability",
                "Checks that every node is reachable", SeverityType.CRITICAL);
        for (String node : nodes)
        {
            VerificationTask sub = new VerificationTask("Node reachability: " + node,
                    "Checks that node " + node + " is reachable", SeverityType.CRITICAL);
            resolve(node, sub.m_result);
            reach.m_subtasks.add(sub);
        }
        return tasks(reach, nodes);
    }

    public List<VerificationTask> getPreReqTasksForSIHAInst() throws UnknownHostException
    {
        return tasks(null, new String[] {
                InetAddress.getLocalHost().getHostName().split("\\.")[0]});
    }

    /**
     * The node task when given, then the destination home, Oracle base and group checks of the
     * variables set.
     */
    private List<VerificationTask> tasks(VerificationTask nodeTask, String[] nodes)
    {
        List<VerificationTask> list = new ArrayList<VerificationTask>();
        if (nodeTask != null)
            list.add(nodeTask);
        String crsHome = m_vars.get("CRS_HOME");
        if (crsHome != null)
        {
            File home = new File(crsHome);
            VerificationTask t = new VerificationTask("Destination home: " + crsHome,
                    "Checks that the destination home is writable and not configured yet",
                    SeverityType.CRITICAL);
            String why = !home.isDirectory() ? "does not exist" : !home.canWrite()
                    ? "is not writable" : new File(home, "crs/install/crsconfig_params").exists()
                    ? "is configured already" : null;
            if (why != null)
                for (String node : nodes)
                    t.m_result.fail(node, "Destination home check failed: " + crsHome + " "
                            + why + " on node " + node);
            list.add(t);
        }
        String base = m_vars.get(VerificationAPIConstants.VAR_ORACLE_BASE);
        if (base != null)
        {
            VerificationTask t = new VerificationTask("Oracle base: " + base,
                    "Checks that the Oracle base exists", SeverityType.CRITICAL);
            if (!new File(base).isDirectory())
            {
                for (String node : nodes)
                    t.m_result.fail(node, "Oracle base check failed: " + base
                            + " does not exist on node " + node);
                t.m_fixupDir = new File(base);
                t.m_result.m_fixable = m_fixup;
            }
            list.add(t);
        }
        List<String> groups = groups();
        for (String var : Arrays.asList(VerificationAPIConstants.VAR_DBA_GROUP,
                VerificationAPIConstants.VAR_ASM_GROUP))
        {
            String group = m_vars.get(var);
            if (group == null)
                continue;
            VerificationTask t = new VerificationTask("Group existence: " + group,
                    "Checks that group " + group + " exists", SeverityType.IGNORABLE);
            if (!groups.contains(group))
                t.m_result.fail(null, "Group existence check failed: group " + group
                        + " does not exist");
            list.add(t);
        }
        m_tasks.clear();
        for (VerificationTask t : list)
        {
            m_tasks.add(t);
            m_tasks.addAll(t.m_subtasks);
        }
        return list;
    }

    private static List<String> groups()
    {
        List<String> names = new ArrayList<String>();
        try
        {
            for (String line : Files.readAllLines(Paths.get("/etc/group")))
                names.add(line.split(":")[0]);
        }
        catch (IOException e)
        {
            // no group database: every group is missing
        }
        return names;
    }

    /** The failed tasks of the last prerequisite list that have a fixup. */
    public List<VerificationTask> getFixupTaskList()
    {
        List<VerificationTask> list = new ArrayList<VerificationTask>();
        for (VerificationTask t : m_tasks)
            if (t.m_fixupDir != null)
                list.add(t);
        return list;
    }

    public void setRootExecutionInfo(ConfigurationSetup.ConfigMethod method, UserInfo user)
    {
    }

    public void setRootExecutionInfo(ConfigurationSetup.ConfigMethod method, UserInfo user,
                                     String sudoPath)
    {
    }

    public void setupFixups(List<VerificationTask> tasks)
    {
        m_fixups = tasks;
    }

    /** Runs each fixup set up: creates its folder, and reports failure on every node. */
    public void executeFixupsAutomated()
    {
        for (VerificationTask t : m_fixups)
        {
            t.m_fixupResult = new FixupResultSet();
            if (!t.m_fixupDir.mkdirs() && !t.m_fixupDir.isDirectory())
                for (String node : t.m_result.getFailedNodes())
                    t.m_fixupResult.fail(node, "Fixup failed: cannot create " + t.m_fixupDir
                            + " on node " + node);
        }
    }

    /** The storage entries of the cluster state (path:TYPE) whose path exists here. */
    public SharedStorageResultSet checkSharedStorageAccessibility(String[] nodes)
    {
        SharedStorageResultSet rs = new SharedStorageResultSet();
        if (StandInState.path() == null)
            return rs;
        StandInState s = StandInState.load();
        for (String entry : s.list("cluster.storage"))
        {
            String[] pathType = entry.split(":");
            String path = s.resolve(pathType[0]);
            if (new File(path).exists())
                rs.m_storage.add(new SharedStorageInfo(path, StorageType.valueOf(pathType[1])));
        }
        return rs;
    }

    /**
     * This machine's IPv4 interfaces by subnet: loopback subnets are private, all others public.
     */
    public NodeConnectivityResultSet checkNodeConnectivity(String[] nodes) throws SocketException
    {
        NodeConnectivityResultSet rs = new NodeConnectivityResultSet();
        Map<String, SubnetAndInterfaceInfo> subnets = new HashMap<String, SubnetAndInterfaceInfo>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            for (InterfaceAddress ia : nif.getInterfaceAddresses())
            {
                if (!(ia.getAddress() instanceof Inet4Address))
                    continue;
                byte[] number = ia.getAddress().getAddress();
                int mask = ia.getNetworkPrefixLength() == 0 ? 0
                        : -1 << (32 - ia.getNetworkPrefixLength());
                for (int i = 0; i < 4; i++)
                    number[i] &= (byte) (mask >> (24 - 8 * i));
                int type = ia.getAddress().isLoopbackAddress() ? NetworkConstants.NETTYPE_PRIVATE
                        : NetworkConstants.NETTYPE_PUBLIC;
                SubnetAndInterfaceInfo subnet = subnets.get(Arrays.toString(number));
                if (subnet == null)
                {
                    subnet = new SubnetAndInterfaceInfo(number, type);
                    subnets.put(Arrays.toString(number), subnet);
                    rs.m_subnets.add(subnet);
                }
                subnet.m_interfaces.add(new NetworkInterfaceInfo(nif.getName(), ia.getAddress()));
            }
        }
        return rs;
    }
}
