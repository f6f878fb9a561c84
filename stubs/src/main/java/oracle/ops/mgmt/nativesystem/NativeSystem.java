/* Stand-in of the cluster stack's native system layer: runs the command line on this machine,
 * where every node runs, with the given environment added to this process's own. */
package oracle.ops.mgmt.nativesystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NativeSystem
{
    /** Runs the command line (and its arguments) through /bin/sh. */
    public void runRemoteExecCmd(String cmd, String[] args, String[] env, NativeResult result)
            throws IOException, InterruptedException
    {
        List<String> out = new ArrayList<String>();
        List<String> err = new ArrayList<String>();
        String line = (cmd + " " + String.join(" ", args)).trim();
        result.m_success = RuntimeExec.run(new String[] {"/bin/sh", "-c", line}, env, out, err) == 0;
        result.m_result = out.toArray(new String[0]);
        result.m_output = err.toArray(new String[0]);
    }
}
