/*
 * Checks the helper's file, copy and configuration options against files created in a temporary
 * folder that also serves as the simulated cluster's root. write and read resolve paths relative
 * to that root. Copies made to another node are checked under root/nodes/<node> followed by the
 * absolute target path.
 */
package oracle.cluster.gridhome.giprov12102;

import static oracle.cluster.gridhome.giprov12102.QueryTest.answers;
import static oracle.cluster.gridhome.giprov12102.QueryTest.fails;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String root;

    @Before
    public void setUp() throws Exception
    {
        RunOption.state(tmp.getRoot());
        root = tmp.getRoot().getPath();
    }

    /**
     * Creates any missing parent directories first, so tests can write nested paths in one call.
     */
    private File write(String path, String text) throws Exception
    {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private String read(String path) throws Exception
    {
        return new String(Files.readAllBytes(new File(root, path).toPath()));
    }

    @Test
    public void getOracleUser() throws Exception
    {
        File oracle = write("home/bin/oracle", "");
        // The expected user is the real owner of home/bin/oracle, so the test holds for whoever
        // runs it.
        answers(Files.getOwner(oracle.toPath()).getName(), "-getOracleUser", root + "/home");
        fails("error 2: RHPHELP_getOracleHomeOwner-02 /none/bin/oracle does not exist",
                "-getOracleUser", "/none");
    }

    @Test
    public void copydbsFiltersByDatabase() throws Exception
    {
        write("src/dbs/initorcl.ora", "x");
        write("src/dbs/orapwsales", "y");
        // With a database name, only that database's files are copied, here initorcl.ora; with no
        // name, orapwsales is copied as well.
        answers("initorcl.ora", "-copydbs", root + "/src", root + "/dst", "orcl");
        assertFalse(new File(root, "dst/dbs/orapwsales").exists());
        RunOption.run("-copydbs", root + "/src", root + "/dst");
        assertEquals("y", read("dst/dbs/orapwsales"));
    }

    @Test
    public void transferLeavesOutExcludedEntriesOnEveryNode() throws Exception
    {
        write("tree/a/b/f", "1");
        write("tree/log/x.log", "2");
        write("tree/top", "3");
        // One link points at an existing entry and one at nothing; both must be copied as links
        // with their targets unchanged.
        Files.createSymbolicLink(new File(root, "tree/toA").toPath(), new File("a").toPath());
        Files.createSymbolicLink(new File(root, "tree/gone").toPath(), new File("none").toPath());
        // Exclusions are paths relative to the tree: "log" drops the whole directory, while "a/b"
        // drops only the subdirectory and keeps a.
        answers("node1,node2", "-transfer", "/h", "node1,node2", root + "/tree",
                root + "/out", "log,a/b");
        assertEquals("3", read("out/top"));
        assertTrue(new File(root, "out/a").isDirectory());
        assertFalse(new File(root, "out/a/b").exists() || new File(root, "out/log").exists());
        assertEquals("3", read("nodes/node2" + root + "/out/top"));
        assertEquals("a", Files.readSymbolicLink(new File(root, "out/toA").toPath()).toString());
        assertEquals("none", Files.readSymbolicLink(new File(root, "out/gone").toPath()).toString());
    }

    @Test
    public void copyDirReadsExclusionsFromFileAndNamesFailedNode() throws Exception
    {
        write("tree/log/x.log", "2");
        write("tree/top", "3");
        File excl = write("excl", "log\n");
        // The exclusions come from a file with one entry per line; the answer names the node that
        // was copied to.
        answers("node2", "-copyDir", "/crs", root + "/tree", excl.getPath(), "node2");
        assertEquals("3", read("nodes/node2" + root + "/tree/top"));
        assertFalse(new File(root, "nodes/node2" + root + "/tree/log").exists());
        fails("error 3: Node node9 is not a node of the cluster", "-copyDir", "/crs",
                root + "/tree", excl.getPath(), "node9");
    }

    @Test
    public void updateTnsnames4ZDUKeepsExistingEntries() throws Exception
    {
        write("home/network/admin/tnsnames.ora", "SRC_u1 = (DESCRIPTION = (OWN))\n");
        // Existing entries stay as they are; a new entry, named from the second argument and the
        // suffix, is appended, with the scan host and port.
        answers(root + "/home/network/admin/tnsnames.ora", "-updateTnsnames4ZDU", "SRC", "SNAP",
                root + "/home", "scan1", "1521", "u1");
        assertEquals("SRC_u1 = (DESCRIPTION = (OWN))\nSNAP_u1 =\n  (DESCRIPTION =\n"
                + "    (ADDRESS = (PROTOCOL = TCP)(HOST = scan1)(PORT = 1521))\n"
                + "    (CONNECT_DATA = (SERVER = DEDICATED)(SERVICE_NAME = SNAP))\n  )\n",
                read("home/network/admin/tnsnames.ora"));
    }

    @Test
    public void acfsAndSharedPaths()
    {
        // "/acfsdb" is false while "/acfs/db" is true, so the match is on a whole path component
        // and not on a text prefix.
        answers("true", "-isPathOnACFS", "/acfs/db");
        answers("false", "-isPathOnACFS", "/acfsdb");
        // This option is spelled without a leading dash.
        answers("true", "isSharedPath", "node1,node2", "/acfs/db");
        answers("false", "-checkSharedStorage", "/u01/data", "node1");
        fails("error 3: Node node9 is not a node of the cluster", "isSharedPath", "node9", "/tmp");
    }

    @Test
    public void checkEnoughSpaceNamesNodesShortOfIt() throws Exception
    {
        // node2's copy of the checked directory must exist, or the check would fail with the
        // directory error.
        new File(root, "nodes/node2" + root).mkdirs();
        answers("true", "-checkEnoughSpace", "/h", "node1,node2", root, "1");
        // Every node short of the asked size is listed after "false:".
        answers("false: node1,node2", "-checkEnoughSpace", "/h", "node1,node2", root, "999999999");
        fails("error 3: Directory /none does not exist on node node1", "-checkEnoughSpace", "/h",
                "node1", "/none", "1");
    }

    @Test
    public void inventoryAndHomes() throws Exception
    {
        // The system property points the helper at a test oraInst.loc, whose inventory_loc names
        // the inventory directory.
        System.setProperty("rhphelper.oraInstLoc", write("oraInst.loc",
                "inventory_loc=" + root + "/inv\n").getPath());
        write("inv/ContentsXML/inventory.xml", "<HOME_LIST>\n<HOME NAME=\"A\" LOC=\"/u01/a\"/>\n"
                + "<HOME NAME=\"B\" LOC=\"/u01/b\" REMOVED=\"T\"/>\n<HOME LOC=\"/u01/c\" IDX=\"3\"/>\n");
        answers(root + "/inv", "-getInventory");
        // The home marked REMOVED="T" is left out; a home with no NAME attribute is still listed.
        answers("/u01/a,/u01/c", "-getOracleHomes");
    }

    @Test
    public void updateOratabSetsOrAddsTheLine() throws Exception
    {
        System.setProperty("rhphelper.oratab", write("oratab", "# x\norcl1:/old:Y\n").getPath());
        RunOption.run("-updateOratab", "orcl1", root);
        RunOption.run("-updateOratab", "hr", root);
        // The existing orcl1 line gets the new home and keeps its Y flag, a new database line is
        // appended with N, and comment lines are kept.
        assertEquals("# x\norcl1:" + root + ":Y\nhr:" + root + ":N\n", read("oratab"));
        fails("error 2: RHPHELP_updateOratab-02 /none does not exist", "-updateOratab", "hr",
                "/none");
    }
}
