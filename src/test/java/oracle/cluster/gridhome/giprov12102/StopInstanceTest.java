/*
 * Exercises the -stopInstance and -backupOsconfig options of RHPHelper12102 against a per-test
 * copy of the cluster state. After each run, the state file is read back as Properties to see
 * which instances, services and RACOneNode databases were stopped, moved or left running. Some
 * tests edit the state before the run to set up a case. Some time the run to check how long the
 * stop waits for sessions to drain.
 */
package oracle.cluster.gridhome.giprov12102;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StopInstanceTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * This is the copy that setUp made, which the option rewrites during a run.
     */
    private File state;

    @Before
    public void setUp() throws Exception
    {
        state = RunOption.state(tmp.getRoot());
    }

    private Properties state() throws Exception
    {
        Properties p = new Properties();
        // The file is loaded again on every call, so a read after a run sees what the option
        // wrote.
        p.load(Files.newInputStream(state.toPath()));
        return p;
    }

    @Test
    public void stopInstanceRelocatesCardinalServicesStopsTheRestAndDrainsToTheTimeout()
            throws Exception
    {
        // report has no instance here, and the oltpx row must not be read for oltp
        RunOption.change("svc.report.nodes=node1", "svc.report.nodes=node2");
        RunOption.change("sessions.orcl1=", "sessions.orcl1=oltpx:0,");
        long start = System.currentTimeMillis();
        // The other tests show what these positions accept: relocation is on only with
        // RELOCATE_SERVICE, soon in the second place fails with -05, and the fourth is
        // NOT_SPECIFIED or a comma list of databases. An unknown stop option in the last place
        // fails with -06.
        RunOption r = RunOption.run("-stopInstance", "RELOCATE_SERVICE", "1", "RELOCATE_RACONE",
                "NOT_SPECIFIED", "IMMEDIATE");
        // A successful stop prints no success message before the closing line.
        assertEquals("execution success\n", r.out);
        assertTrue(System.currentTimeMillis() - start >= 5000);
        Properties p = state();
        // Taken together, these values show that node1 is the node emptied. Services that ran
        // there end on node2, orcl keeps only orcl2, and the RACOneNode database sales has its
        // instance moved to node2, where it runs.
        assertEquals("node2", p.getProperty("svc.oltp.running"));
        assertEquals("node2", p.getProperty("svc.batch.running"));
        // report ends with no running node at all, so it was stopped, not moved.
        assertEquals("", p.getProperty("svc.report.running"));
        assertEquals("node2", p.getProperty("svc.salessvc.running"));
        assertEquals("orcl2", p.getProperty("db.orcl.running"));
        assertEquals("sales_1:node2", p.getProperty("db.sales.instances"));
        assertEquals("sales_1", p.getProperty("db.sales.running"));
    }

    @Test
    public void stopInstanceRelocatesNothingWithoutRelocateService() throws Exception
    {
        // Without RELOCATE_SERVICE, the services are stopped along with the instances, so they run
        // nowhere afterwards.
        RunOption.run("-stopInstance", "x", "0", "RELOCATE_RACONE", "NOT_SPECIFIED", "NOT_SPECIFIED");
        assertEquals("", state().getProperty("svc.oltp.running"));
        assertEquals("", state().getProperty("svc.salessvc.running"));
    }

    @Test
    public void stopInstancePicksOnlyNamedLocalDatabasesAndEndsWithoutSessions() throws Exception
    {
        long start = System.currentTimeMillis();
        // Only sales is stopped. The unknown name nosuch is passed over and the status is still 0.
        // orcl and its oltp service stay on node1, and the run ends well before the 60 given.
        assertEquals(0, RunOption.run("-stopInstance", "RELOCATE_SERVICE", "60", "x",
                "sales,nosuch", "NOT_SPECIFIED").status);
        assertTrue(System.currentTimeMillis() - start < 5000);
        Properties p = state();
        assertEquals("", p.getProperty("db.sales.running"));
        assertEquals("orcl1,orcl2", p.getProperty("db.orcl.running"));
        assertEquals("node1", p.getProperty("svc.oltp.running"));
    }

    @Test
    public void stopInstanceRejectsBadValues()
    {
        // Both bad values fail as error 2, each with its own message number.
        assertTrue(RunOption.run("-stopInstance", "x", "soon", "x", "NOT_SPECIFIED",
                "NOT_SPECIFIED").out.startsWith("error 2: RHPHELP_stopinstance-05"));
        assertTrue(RunOption.run("-stopInstance", "x", "0", "x", "orcl", "bogus")
                .out.startsWith("error 2: RHPHELP_stopinstance-06"));
    }

    @Test
    public void backupOsconfigNamesArchiveAndRecentBaseline() throws Exception
    {
        File cvures = new File(tmp.getRoot(), "base/crsdata/@global/cvu/baseline/cvures");
        cvures.mkdirs();
        File old = new File(cvures, "old.zip");
        old.createNewFile();
        // The archive is made 13 hours old, so the first run must not report it. The second run
        // reports only the new.ZIP created just before it, which also shows the extension matches
        // regardless of case.
        old.setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        File rhpdata = new File(tmp.getRoot(), "home/crs/install/rhpdata");
        RunOption r = RunOption.run("-backupOsconfig", "site1", "node1", "S1", "T1");
        // The archive name joins the arguments as S1_site1_node1_T1, and the expected path has a
        // doubled separator between folder and name.
        assertEquals("success 0: " + rhpdata + "//S1_site1_node1_T1.zip\nexecution success\n",
                r.out);
        assertTrue(new File(rhpdata, "S1_site1_node1_T1.zip").length() > 0);
        new File(cvures, "new.ZIP").createNewFile();
        r = RunOption.run("-backupOsconfig", "site1", "node1", "S1", "T2");
        assertTrue(r.out, r.out.contains("T2.zip," + cvures + "/new.ZIP\n"));
    }

    @Test
    public void backupOsconfigFailsWhenTheToolFails() throws Exception
    {
        // With the script removed, perl fails; the option reports error 2 with the tool's exit
        // code 1 and its message, and returns status 1.
        new File(tmp.getRoot(), "home/crs/install/rhpdata/rhposconfig.pl").delete();
        RunOption r = RunOption.run("-backupOsconfig", "site1", "node1", "S1", "T1");
        assertEquals(1, r.status);
        assertTrue(r.out, r.out.startsWith("error 2: 1 |Can't open perl script"));
    }
}
