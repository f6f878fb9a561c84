/* Stand-in of the cluster stack: the state file that every stand-in class reads on each call and
 * writes back when a call changes something. Its path comes from the system property
 * crs.standin.state, else the environment variable CRS_STANDIN_STATE. */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public final class StandInState
{
    private final File m_file;
    private final List<String> m_lines;

    private StandInState(File file) throws IOException
    {
        m_file = file;
        m_lines = new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
    }

    /** The state file's path, or null when none is set. */
    public static String path()
    {
        String p = System.getProperty("crs.standin.state");
        return p != null ? p : System.getenv("CRS_STANDIN_STATE");
    }

    public static StandInState load()
    {
        if (path() == null)
            throw new IllegalStateException(
                    "No cluster state: set crs.standin.state or CRS_STANDIN_STATE");
        try
        {
            return new StandInState(new File(path()));
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot read cluster state " + path(), e);
        }
    }

    /** Loads, changes and writes back the state, one change at a time. */
    public static synchronized void change(Consumer<StandInState> change)
    {
        StandInState s = load();
        change.accept(s);
        try
        {
            // a new file moved into place, so that a reader never sees half of it
            File tmp = new File(s.m_file.getPath() + ".new");
            Files.write(tmp.toPath(), s.m_lines, StandardCharsets.UTF_8);
            Files.move(tmp.toPath(), s.m_file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException("Cannot write cluster state " + path(), e);
        }
    }

    private int index(String key)
    {
        for (int i = 0; i < m_lines.size(); i++)
            if (m_lines.get(i).startsWith(key + "="))
                return i;
        return -1;
    }

    /** The value of key, or null. */
    public String get(String key)
    {
        int i = index(key);
        return i < 0 ? null : m_lines.get(i).substring(key.length() + 1).trim();
    }

    /** The comma-separated list under key; empty when absent. */
    public List<String> list(String key)
    {
        String v = get(key);
        List<String> l = new ArrayList<String>();
        if (v != null && !v.isEmpty())
            l.addAll(Arrays.asList(v.split("\\s*,\\s*")));
        return l;
    }

    public void set(String key, String value)
    {
        int i = index(key);
        if (i < 0)
            m_lines.add(key + "=" + value);
        else
            m_lines.set(i, key + "=" + value);
    }

    public void setList(String key, List<String> values)
    {
        set(key, String.join(",", values));
    }

    /** Adds the value to the list under key, once. */
    public void add(String key, String value)
    {
        List<String> l = list(key);
        if (!l.contains(value))
            l.add(value);
        setList(key, l);
    }

    public void remove(String key, String value)
    {
        List<String> l = list(key);
        l.remove(value);
        setList(key, l);
    }

    /** The path under key; a relative one is taken from the state file's folder. */
    public String file(String key)
    {
        return resolve(get(key));
    }

    /** The path; a relative one is taken from the state file's folder. */
    public String resolve(String v)
    {
        if (v == null || v.startsWith("/"))
            return v;
        return new File(m_file.getAbsoluteFile().getParentFile(), v).getPath();
    }

    /** A node's path on this machine: under the node's root folder, "/" when none is given. */
    public File nodeFile(String node, String path)
    {
        String root = file("node." + node + ".root");
        return new File(root == null ? "/" : root, path);
    }
}
