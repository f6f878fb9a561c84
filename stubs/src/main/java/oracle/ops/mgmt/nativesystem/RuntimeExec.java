/* Stand-in of the cluster stack's command runner: runs the command on this machine, where every
 * node runs, with the given environment added to this process's own. */
package oracle.ops.mgmt.nativesystem;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.ops.mgmt.cluster.StandInState;

public class RuntimeExec
{
    private final String[] m_cmd;
    private final String[] m_env;
    private final List<String> m_output = new ArrayList<String>();
    private final List<String> m_error = new ArrayList<String>();
    private int m_exit;

    /** @param input unused here */
    public RuntimeExec(String[] cmd, String[] input, String[] env)
    {
        m_cmd = cmd;
        m_env = env;
    }

    /** @param node unused here: every node is this machine */
    public RuntimeExec(String node, String[] cmd, String[] input, String[] env)
    {
        this(cmd, input, env);
    }

    public int runCommand() throws IOException, InterruptedException
    {
        m_exit = run(m_cmd, m_env, m_output, m_error);
        return m_exit;
    }

    public String[] getOutput() { return m_output.toArray(new String[0]); }

    public String[] getError() { return m_error.toArray(new String[0]); }

    public int getExitValue() { return m_exit; }

    /**
     * Runs cmd with env (NAME=value entries) added to this process's environment, and to the
     * cluster state's path, collecting the lines of standard output and error.
     * @return the exit value
     */
    static int run(String[] cmd, String[] env, List<String> out, List<String> err)
            throws IOException, InterruptedException
    {
        ProcessBuilder pb = new ProcessBuilder(cmd);
        if (StandInState.path() != null)
            pb.environment().put("CRS_STANDIN_STATE", StandInState.path());
        for (String e : env == null ? new String[0] : env)
            pb.environment().put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
        File errFile = File.createTempFile("rhphelper", ".err");
        try
        {
            Process p = pb.redirectError(errFile).redirectInput(new File("/dev/null")).start();
            out.addAll(Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\n", -1)));
            int exit = p.waitFor();
            if (!out.isEmpty() && out.get(out.size() - 1).isEmpty())
                out.remove(out.size() - 1);
            err.addAll(Files.readAllLines(errFile.toPath()));
            return exit;
        }
        finally
        {
            errFile.delete();
        }
    }
}
