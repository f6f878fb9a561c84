/*
 * Checks the helper's option handling and its network file merges, running each option through
 * RunOption and inspecting its output, exit status and the files it leaves. home builds
 * <name>/network/admin with an optional file, and merge feeds it a two-entry source and a
 * one-entry destination.
 */
package oracle.cluster.gridhome.giprov12102;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrameTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void optionIsFoundRegardlessOfCaseAndCountsItsValues()
    {
        // Matching ignores case, but the message uses the option's own spelling; with a single
        // value the run ends with the general execution error.
        RunOption r = RunOption.run("-REMOVEFILE", "node1");
        assertTrue(r.out, r.out.contains("Too few values for -removeFile"));
        assertTrue(r.out.endsWith("execution error: RHPHELP12102_main-02\n"));
    }

    @Test
    public void unknownOptionListsEveryOption()
    {
        RunOption r = RunOption.run("-noSuchOption");
        assertTrue(r.out, r.out.contains("Unknown option: -noSuchOption"));
        // The listing includes both dashed and undashed option names.
        assertTrue(r.out.contains("isSharedPath: ") && r.out.contains("-verifyUpgrade: "));
        assertEquals(1, r.status);
    }

    @Test
    public void removeFile() throws Exception
    {
        File f = tmp.newFile();
        RunOption r = RunOption.run("-removeFile", "node1", f.getPath());
        assertEquals("execution success\n", r.out);
        assertFalse(f.exists());
        // Removing an already removed file fails with status 1 and error code 01.
        r = RunOption.run("-removeFile", "node1", f.getPath());
        assertEquals(1, r.status);
        assertTrue(r.out.startsWith("error 2: RHPHELP_removeFile-01"));
    }

    private File home(String name, String file, String text) throws Exception
    {
        File admin = new File(tmp.getRoot(), name + "/network/admin");
        admin.mkdirs();
        if (text != null)
            Files.write(new File(admin, file).toPath(), text.getBytes());
        // Returns the home directory, two levels above network/admin.
        return admin.getParentFile().getParentFile();
    }

    private String merge(String option, String file) throws Exception
    {
        File src = home("src", file, "A = (X = 1)\nB =\n  (Y =\n    2)\n");
        // The destination's lower-case "b" matches the source's "B", so B counts as already
        // present.
        File dst = home("dst", file, "# own\nb = (Y = 3)\n");
        RunOption r = RunOption.run(option, src.getPath(), dst.getPath());
        assertEquals(r.out, 0, r.status);
        return new String(Files.readAllBytes(new File(dst, "network/admin/" + file).toPath()));
    }

    @Test
    public void mergeListenerOra() throws Exception
    {
        // Destination lines stay first and unchanged; only A, missing from the destination, is
        // appended.
        assertEquals("# own\nb = (Y = 3)\nA = (X = 1)\n",
                merge("-mergeListenerOra", "listener.ora"));
    }

    @Test
    public void mergeSqlNetOraCreatesMissingDestination() throws Exception
    {
        File src = home("s", "sqlnet.ora", "SQLNET.EXPIRE_TIME = 10\nN = (A,\n  B)\n");
        File dst = new File(tmp.getRoot(), "d");
        // The destination home does not exist yet, so its directories are created and the source
        // file, including its multi-line entry, is copied whole.
        RunOption r = RunOption.run("-mergeSqlNetOra", src.getPath(), dst.getPath());
        assertEquals(r.out, 0, r.status);
        assertEquals("SQLNET.EXPIRE_TIME = 10\nN = (A,\n  B)\n", new String(Files.readAllBytes(
                new File(dst, "network/admin/sqlnet.ora").toPath())));
    }

    @Test
    public void mergeTNSNames() throws Exception
    {
        assertEquals("# own\nb = (Y = 3)\nA = (X = 1)\n", merge("-mergeTNSNames", "tnsnames.ora"));
        // parentheses after # are no part of an entry
        File src = home("c", "tnsnames.ora", "A = (X = 1)\n# moved (see 1\nB = (Y = 2)\n");
        // The destination's A is kept at its own value, and B is added.
        File dst = home("d", "tnsnames.ora", "# old (x\nA = (X = 0)\n");
        RunOption.run("-mergeTNSNames", src.getPath(), dst.getPath());
        assertEquals("# old (x\nA = (X = 0)\nB = (Y = 2)\n", new String(Files.readAllBytes(
                new File(dst, "network/admin/tnsnames.ora").toPath())));
        // A source home that has no tnsnames.ora fails with status 1 and error code 01.
        RunOption r = RunOption.run("-mergeTNSNames", home("none", "x", null).getPath(), "/tmp");
        assertEquals(1, r.status);
        assertTrue(r.out, r.out.startsWith("error 2: RHPHELP_mergeTNSNames-01"));
    }
}
