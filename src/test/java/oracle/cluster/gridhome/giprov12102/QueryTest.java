/*
 * Checks the query options of RHPHelper12102 by running each one in-process through RunOption
 * against a copy of the cluster state file, then comparing the captured output exactly. Every test
 * starts from the copy that setUp makes. Some tests first edit that copy with RunOption.change and
 * then run the same option again. A success must print just the answer line and the closing line.
 * A failure must print its message, then the main-01 closing error, and return status 1.
 */
package oracle.cluster.gridhome.giprov12102;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QueryTest
{
    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards, so edits made through
     * change() never carry over into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception
    {
        // This must run before any option or change() call, because state() is what sets the
        // crs.standin.state property that change() reads to find the file.
        RunOption.state(tmp.getRoot());
    }

    static void answers(String expected, String... args)
    {
        // The whole output must match, so any extra printed line fails the test; for example,
        // answers("rhpclu", ...) expects exactly "success 0: rhpclu\nexecution success\n".
        assertEquals("success 0: " + expected + "\nexecution success\n", RunOption.run(args).out);
    }

    static void fails(String expected, String... args)
    {
        RunOption r = RunOption.run(args);
        // The option's own message comes first; run() then prints the main-01 closing error
        // because the option returned status 1, and the next line checks that status.
        assertEquals(expected + "\nexecution error: RHPHELP12102_main-01\n", r.out);
        assertEquals(1, r.status);
    }

    @Test
    public void getClusterName()
    {
        answers("rhpclu", "-getClusterName");
    }

    @Test
    public void getClusterNodes() throws Exception
    {
        // Dropping node2 from the state must shrink the answer to node1, which shows the node list
        // is read again on every run.
        RunOption.change("cluster.nodes=node1,node2", "cluster.nodes=node1");
        answers("node1", "-getClusterNodes");
    }

    @Test
    public void getHistoricalClusterNodes()
    {
        // node0 is not in the current node list (getClusterInfo shows node1,node2), so the
        // historical list must come from a separate source.
        answers("node0,node1,node2", "-getHistoricalClusterNodes", "/crs");
    }

    @Test
    public void getClusterInfo()
    {
        answers("clusterName=rhpclu;nodes=node1,node2;scanName=rhpclu-scan;scanPort=1521;gns=false",
                "-getClusterInfo");
    }

    @Test
    public void isGNSConfigured() throws Exception
    {
        RunOption.change("cluster.gns=false", "cluster.gns=true");
        answers("true", "-isGNSConfigured", "/crs");
    }

    @Test
    public void getHubNodesAndRoles() throws Exception
    {
        // With node2 made a LEAF, only node1 remains a hub, and the roles listing pairs each node
        // with its role as name:ROLE.
        RunOption.change("node.node2.role=HUB", "node.node2.role=LEAF");
        answers("node1", "-getHubNodes");
        answers("node1:HUB,node2:LEAF", "-getClusterNodesRoles", "/crs");
    }

    @Test
    public void getActiveServers()
    {
        answers("node1,node2", "-getActiveServers", "Generic");
        // An unknown server pool is an error 3, not an empty answer.
        fails("error 3: Server pool Free does not exist", "-getActiveServers", "Free");
    }

    @Test
    public void getDBInfoComparesVersionsPartByPart() throws Exception
    {
        answers("orcl,sales", "-getDBInfo");
        // As text, 9.2.0.8.0 sorts after 19.0.0.0.0 and 12.1.0.10.0 sorts before 12.1.0.2.0. So hr
        // joining the answer and orcl leaving it holds only if each dot-separated part is compared
        // as a number.
        RunOption.change("db.hr.version=19.0.0.0.0", "db.hr.version=9.2.0.8.0");
        RunOption.change("db.orcl.version=12.1.0.2.0", "db.orcl.version=12.1.0.10.0");
        answers("sales,hr", "-getDBInfo");
    }

    @Test
    public void getDBTypeAndUnknownDatabase()
    {
        answers("RACOneNode", "-getDBType", "sales");
        // The expected message is the text of the exception that DatabaseFactory.getDatabase
        // throws for a name missing from db.names.
        fails("error 3: Database nodb is not configured", "-getDBType", "nodb");
    }

    @Test
    public void isDBRunning() throws Exception
    {
        answers("true", "-isDBRunning", "hr");
        RunOption.change("db.hr.running=hr", "db.hr.running=");
        answers("false", "-isDBRunning", "hr");
    }

    @Test
    public void getDBStopNodePrefersLocalNode() throws Exception
    {
        // orcl has instances on node1 and node2 and the expected answer is node1; hr's only
        // instance is on node2. Once hr runs nowhere, the option fails with error 2 and names the
        // database.
        answers("node1", "-getDBStopNode", "orcl");
        answers("node2", "-getDBStopNode", "hr");
        RunOption.change("db.hr.running=hr", "db.hr.running=");
        fails("error 2: RHPHELP_getDBStopNode-02 hr", "-getDBStopNode", "hr");
    }

    @Test
    public void getDatabaseDetails()
    {
        // The state gives hr's home as the relative value home (see getRunningNodes), and the
        // expected answer shows it resolved under the temporary root.
        answers("owner=oradb;dataLocation=/u02/oradata;recoveryLocation=/u02/fra;redoLocation="
                + "/u02/oradata;home=" + tmp.getRoot() + "/home;version=19.0.0.0.0;type="
                + "SingleInstance;adminManaged=true;nodes=node2", "-getDatabaseDetails", "hr");
    }

    @Test
    public void getConfigInstances()
    {
        answers("orcl1:node1,orcl2:node2", "-getConfigInstances", "orcl");
    }

    @Test
    public void getRunningNodes() throws Exception
    {
        RunOption.change("db.orcl.running=orcl1,orcl2", "db.orcl.running=orcl2");
        RunOption.change("db.hr.home=home", "db.hr.home=/elsewhere");
        // After the edits, orcl runs only orcl2 on node2, and hr no longer uses the given home, so
        // hr must not add to the answer; the expected order is node2 first, then node1.
        answers("node2,node1", "-getRunningNodes", tmp.getRoot() + "/home");
    }

    @Test
    public void getServiceInfo()
    {
        answers("orcl.oltp=node1;orcl.batch=node1,node2;orcl.report=node1;sales.salessvc=node1;"
                + "hr.hrsvc=node2", "-getServiceInfo");
        // The optional argument limits the listing to the named database's services.
        answers("hr.hrsvc=node2", "-getServiceInfo", "hr");
    }

    @Test
    public void getAdminManagedDatabases()
    {
        answers("orcl,hr", "-getAdminManagedDatabases");
        // sales is not administrator-managed, so filtering by it gives an empty answer that still
        // prints as a success line. A list that contains one unknown name fails as a whole with
        // error 3.
        answers("", "-getAdminManagedDatabases", "sales");
        fails("error 3: Database x is not configured", "-getAdminManagedDatabases", "sales,x");
    }

    @Test
    public void getCardinalDatabases()
    {
        answers("orcl,sales", "-getCardinalDatabases");
        // The filter keeps only the cardinal databases among those named, so hr is dropped.
        answers("sales", "-getCardinalDatabases", "hr,sales");
    }

    @Test
    public void checkServices()
    {
        answers("oltp,hrsvc", "-checkServices", "oltp,hrsvc");
        // A single unknown service fails the whole check with error 2 and names that service.
        fails("error 2: RHPHELP_checkServices-02 nosvc", "-checkServices", "oltp,nosvc");
    }
}
