/*
 * Exercises the -verify, -discover and -verifyUpgrade options of RHPHelper12102 on small response
 * files written for each test. verify() puts a password on standard input before each run and
 * passes the temporary root, the response file and two flag positions, with the literal null in
 * place of an absent flag. The cases show which failed checks count as errors (error 3) and which
 * count as warnings (warning 1). They also show how -fixup and -ignorewarn turn each into plain
 * success. Tests that touch cluster data call RunOption.state themselves, since there is no setUp.
 */
package oracle.cluster.gridhome.giprov12102;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VerifyTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file names one node, localhost with VIP localhost-vip. The group root is expected to
     * exist and nosuchgroup is not, which is how the tests pick between passing and failing the
     * group check.
     */
    private String rsp(String option, String base, String asmGroup) throws Exception
    {
        File f = tmp.newFile();
        Files.write(f.toPath(), ("oracle.install.option=" + option + "\nORACLE_BASE=" + base
                + "\noracle.install.crs.config.clusterNodes=localhost:localhost-vip\n"
                + "oracle.install.asm.OSDBA=root\noracle.install.asm.OSASM=" + asmGroup + "\n")
                .getBytes());
        return f.getPath();
    }

    private RunOption verify(String rsp, String ignoreWarn, String fixup)
    {
        // A fresh stream is needed for every run because reading consumes it; the original
        // System.in is not put back.
        System.setIn(new ByteArrayInputStream("password\n".getBytes()));
        return RunOption.run("-verify", tmp.getRoot().getPath(), rsp, ignoreWarn, fixup, "-root",
                "null");
    }

    @Test
    public void verifyMissingBaseIsAnErrorThatFixupCorrects() throws Exception
    {
        File base = new File(tmp.getRoot(), "base");
        String rsp = rsp("CRS_CONFIG", base.getPath(), "root");
        RunOption r = verify(rsp, "null", "null");
        // The message starts on a new line after the error prefix. With -fixup, the same response
        // file succeeds because the missing base folder gets created.
        assertTrue(r.out, r.out.startsWith("error 3: \nOracle base check failed: " + base));
        r = verify(rsp, "null", "-fixup");
        assertEquals("execution success\n", r.out);
        assertTrue(base.isDirectory());
    }

    @Test
    public void verifyMissingGroupIsAWarningThatIgnorewarnSilences() throws Exception
    {
        String rsp = rsp("CRS_CONFIG", tmp.getRoot().getPath(), "nosuchgroup");
        // A missing group is only a warning, and -ignorewarn turns it into plain success.
        assertTrue(verify(rsp, "null", "null").out.startsWith(
                "warning 1: \nGroup existence check failed: group nosuchgroup"));
        assertEquals("execution success\n", verify(rsp, "-ignorewarn", "null").out);
    }

    @Test
    public void verifyHaConfigAndMissingFile() throws Exception
    {
        // For HA_CONFIG, the failure names a node, but not the localhost listed in the response
        // file.
        RunOption r = verify(rsp("HA_CONFIG", "/nonexistent/base", "root"), "null", "null");
        assertTrue(r.out, r.out.contains("does not exist on node "));
        assertFalse(r.out.contains("localhost"));
        r = verify(new File(tmp.getRoot(), "none.rsp").getPath(), "null", "null");
        assertTrue(r.out.startsWith("error 3: Cannot read response file"));
    }

    @Test
    public void discover() throws Exception
    {
        RunOption.state(tmp.getRoot());
        // The edit turns an NFS entry into home, and the expected voting disk location shows it
        // resolved under the temporary root.
        RunOption.change("/tmp:NFS", "home:NFS");
        String rsp = rsp("CRS_CONFIG", "/b", "root");
        RunOption r = RunOption.run("-discover", tmp.getRoot().getPath(), rsp);
        assertEquals(r.out, "execution success\n", r.out);
        String text = new String(Files.readAllBytes(new File(rsp).toPath()));
        assertTrue(text, text.contains("oracle.install.crs.config.sharedFileSystemStorage"
                + ".votingDiskLocations=" + tmp.getRoot() + "/home\n"));
        assertTrue(text.contains("oracle.install.crs.config.networkInterfaceList=lo:127.0.0.0:5"));
        // A field that stays empty is written with a MANDATORY comment line above it.
        assertTrue(text.contains("#MANDATORY: a value is required\n"
                + "oracle.install.crs.config.gpnp.scanName=\n"));
    }

    @Test
    public void discoverLeavesFileWhenFrameworkCheckFails() throws Exception
    {
        String rsp = rsp("CRS_CONFIG", "/b", "root");
        // The node name uses the reserved .invalid domain, so it cannot resolve; the response file
        // must come back unchanged when the framework check fails.
        byte[] before = new String(Files.readAllBytes(new File(rsp).toPath()))
                .replace("localhost:", "nosuchnode.invalid:").getBytes();
        Files.write(new File(rsp).toPath(), before);
        RunOption r = RunOption.run("-discover", "/nonexistent", rsp);
        assertTrue(r.out, r.out.startsWith("error 3: Framework setup check failed"));
        assertTrue(r.out.contains("node nosuchnode.invalid is not reachable"));
        assertEquals(new String(before), new String(Files.readAllBytes(new File(rsp).toPath())));
    }

    @Test
    public void verifyUpgrade() throws Exception
    {
        RunOption.state(tmp.getRoot());
        String dst = new File(tmp.getRoot(), "home").getPath();
        // Without the fifth argument, an unconfigured destination gives a status 3 success that
        // begins the pre-checks. With true, it gives plain success. Once crsconfig_params exists,
        // both runs fail, the first because the home is now configured and the second as
        // configured already.
        RunOption r = RunOption.run("-verifyUpgrade", dst, "node1", dst);
        assertTrue(r.out, r.out.startsWith("success 3: Performing pre-checks"));
        assertEquals("execution success\n",
                RunOption.run("-verifyUpgrade", dst, "node1", dst, "true").out);
        new File(dst, "crs/install").mkdirs();
        new File(dst, "crs/install/crsconfig_params").createNewFile();
        r = RunOption.run("-verifyUpgrade", dst, "node1", dst);
        assertTrue(r.out.startsWith("error 3: ") && r.out.contains("not configured yet ... failed"));
        r = RunOption.run("-verifyUpgrade", dst, "node1", dst, "true");
        assertTrue(r.out, r.out.startsWith("error 3: \nDestination home check failed: " + dst
                + " is configured already on node "));
    }
}
