/*
 * Exercises the helper's database, service, listener and cluster control options against a
 * simulated cluster that each test resets. Each answers call gives the expected output followed by
 * the option and its values; fails gives the expected error text instead. Calls within one test
 * share state, so later queries check the effects of earlier stops, starts and relocations.
 */
package oracle.cluster.gridhome.giprov12102;

import static oracle.cluster.gridhome.giprov12102.QueryTest.answers;
import static oracle.cluster.gridhome.giprov12102.QueryTest.fails;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Passed wherever an option value is left unset, such as the node or the stop mode.
     */
    private static final String NS = "NOT_SPECIFIED";

    @Before
    public void setUp() throws Exception
    {
        // Resets the simulated cluster under the test's temporary folder, so no state leaks
        // between tests.
        RunOption.state(tmp.getRoot());
    }

    @Test
    public void stopAndStartDatabasesOnOneNodeOrAll()
    {
        // Stopping orcl on node2 leaves node1 as its reported stop node; stopping both databases
        // everywhere then shows orcl not running and every one of its services on no node.
        answers("orcl", "-stopDatabases", "orcl", "node2", "immediate");
        answers("node1", "-getDBStopNode", "orcl");
        answers("orcl,hr", "-stopDatabases", "orcl,hr", NS, NS);
        answers("false", "-isDBRunning", "orcl");
        answers("orcl.oltp=;orcl.batch=;orcl.report=", "-getServiceInfo", "orcl");
        // Starting orcl on node2 alone makes node2 its reported node; hr started without a node
        // reports running.
        answers("orcl", "-startDatabases", "orcl", "node2");
        answers("node2", "-getDBStopNode", "orcl");
        answers("hr", "-startDatabases", "hr", NS);
        answers("true", "-isDBRunning", "hr");
    }

    @Test
    public void unknownNamesAndOptionsFail()
    {
        fails("error 3: Node node9 is not a node of the cluster", "-startDatabases", "orcl", "node9");
        fails("error 3: Database x is not configured", "-stopDatabases", "x", NS, NS);
        // The stop mode text is upper-cased and looked up as an enum constant, so an unknown mode
        // fails with the enum lookup message.
        fails("error 3: No enum constant oracle.cluster.database.StopOptions.SOON",
                "-stopDatabases", "orcl", NS, "soon");
        fails("error 2: RHPHELP_startServices-02 ora.orcl.x.svc", "-startServices",
                "ora.orcl.x.svc", NS);
    }

    @Test
    public void stopAndStartServices()
    {
        answers("orcl", "-stopServices", "orcl", "node1", NS);
        // After orcl is stopped on node1, only batch is shown still placed on node2.
        answers("orcl.oltp=;orcl.batch=node2;orcl.report=", "-getServiceInfo", "orcl");
        answers("orcl", "-stopServices", "orcl", NS, "true");
        answers("orcl", "-stopDatabases", "orcl", "node2", NS);
        // The services are named in ora.<db>.<svc>.svc form; afterwards all three end up on node1.
        answers("ora.orcl.oltp.svc,ora.orcl.batch.svc", "-startServices",
                "ora.orcl.oltp.svc,ora.orcl.batch.svc", NS);
        answers("ora.orcl.report.svc", "-startServices", "ora.orcl.report.svc", "node1");
        answers("orcl.oltp=node1;orcl.batch=node1;orcl.report=node1", "-getServiceInfo", "orcl");
    }

    @Test
    public void relocateServices()
    {
        // Moving orcl's services away from node1 leaves all three on node2; once orcl is stopped
        // on node1, moving away from node2 fails because no other node has the database.
        answers("orcl", "-relocateServices", "orcl", "node1", NS, NS);
        answers("orcl.oltp=node2;orcl.batch=node2;orcl.report=node2", "-getServiceInfo", "orcl");
        answers("orcl", "-stopDatabases", "orcl", "node1", NS);
        fails("error 3: Service oltp cannot be relocated from node2: database orcl runs on no"
                + " other node", "-relocateServices", "orcl", "node2", NS, NS);
    }

    @Test
    public void relocateService()
    {
        // Moving oltp from node1 to node2 leaves batch running on both nodes, so moving batch to
        // node2 is refused with the CRS-2528 message.
        answers("oltp", "-relocateService", "orcl", "oltp", "node1", "node2");
        answers("orcl.oltp=node2;orcl.batch=node1,node2;orcl.report=node1",
                "-getServiceInfo", "orcl");
        fails("error 3: CRS-2528: service batch is already running on node node2",
                "-relocateService", "orcl", "batch", "node1", "node2");
        // With only three values instead of four, the option prints its usage message and is not
        // run.
        assertTrue(RunOption.run("-relocateService", "orcl", "oltp", "node1").out.startsWith(
                "Too few values for -relocateService."));
        fails("error 2: RHPHELP_relocateService-02 x", "-relocateService", "orcl", "x", "node1",
                "node2");
    }

    @Test
    public void moveDatabase() throws Exception
    {
        String home = tmp.newFolder("newhome").getPath();
        // orcl is stopped on node2 first, so after the move the new home reports only node1 as
        // running.
        answers("orcl", "-stopDatabases", "orcl", "node2", NS);
        answers("orcl", "-moveDatabase", "orcl", home, NS, NS, NS, NS, NS);
        answers("node1", "-getRunningNodes", home);
        fails("error 2: RHPHELP_moveDatabase-03 NOT_SPECIFIED", "-moveDatabase", NS, home, NS,
                NS, NS, NS, NS);
        fails("error 2: RHPHELP_moveDatabase-02 /nonexistent", "-moveDatabase", "orcl",
                "/nonexistent", NS, NS, NS, NS, NS);
    }

    @Test
    public void stopListener()
    {
        // The listener is stopped for the home under the temporary root; /tmp is not a known home
        // and gives error 2.
        answers("LISTENER", "-stopListener", tmp.getRoot() + "/home", "node2");
        fails("error 3: Node node9 is not a node of the cluster", "-stopListener",
                tmp.getRoot() + "/home", "node9");
        fails("error 2: RHPHELP_stopListener-02 /tmp", "-stopListener", "/tmp", "node1");
    }

    @Test
    public void stopCluster()
    {
        // Stopping the cluster on node1 leaves only batch placed on node2, and node2 becomes
        // orcl's reported node.
        answers("node1", "-stopCluster", tmp.getRoot() + "/home");
        answers("orcl.oltp=;orcl.batch=node2;orcl.report=", "-getServiceInfo", "orcl");
        answers("node2", "-getDBStopNode", "orcl");
        fails("error 2: RHPHELP_stopCluster-02 /tmp", "-stopCluster", "/tmp");
    }
}
