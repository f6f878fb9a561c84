/* Stand-in of the cluster stack, written from the helper's callers; it works on the state of StandInState. */
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

public class Cluster
{
    public static String getLocalNode() { return StandInState.load().get("cluster.localNode"); }

    public static String getClusterName() { return StandInState.load().get("cluster.name"); }

    public static String getScanName() { return StandInState.load().get("cluster.scanName"); }

    public static String getScanPort() { return StandInState.load().get("cluster.scanPort"); }

    public static boolean isGNSConfigured()
    {
        return "true".equals(StandInState.load().get("cluster.gns"));
    }

    /** Every node the cluster has had. */
    public static String[] getHistoricalNodes()
    {
        return StandInState.load().list("cluster.historicalNodes").toArray(new String[0]);
    }

    /** Stops the cluster stack on the node: what ran there no longer runs. */
    public static void stopCRS(String node)
    {
        StandInState.change(s -> {
            s.remove("cluster.crsRunning", node);
            for (String l : s.list("listener.names"))
                s.remove("listener." + l + ".running", node);
            for (String db : s.list("db.names"))
            {
                for (String svc : s.list("db." + db + ".services"))
                    s.remove("svc." + svc + ".running", node);
                for (String entry : s.list("db." + db + ".instances"))
                    if (entry.endsWith(":" + node))
                        s.remove("db." + db + ".running", entry.split(":")[0]);
            }
        });
    }

    private static File onNode(StandInState s, String node, String path)
            throws RemoteFileOperationException
    {
        if (!s.list("cluster.nodes").contains(node))
            throw new RemoteFileOperationException("Node " + node + " is not a node of the cluster");
        return s.nodeFile(node, path);
    }

    /**
     * Copies the contents of the local directory src to the directory dst of the node, leaving
     * out the entries excluded (paths relative to src, or names).
     */
    public static void copyDirectory(String node, String src, String dst, List<String> excludes)
            throws RemoteFileOperationException
    {
        Path from = Paths.get(src);
        Path to = onNode(StandInState.load(), node, dst).toPath();
        try (Stream<Path> files = Files.walk(from))
        {
            for (Path p : (Iterable<Path>) files::iterator)
            {
                Path rel = from.relativize(p);
                boolean excluded = false;
                for (Path part = rel; part != null && !excluded; part = part.getParent())
                    excluded = excludes.contains(part.toString())
                            || excludes.contains(part.getFileName().toString());
                if (excluded && !rel.toString().isEmpty())
                    continue;
                // a link is copied as a link; the directory given is followed
                if (rel.toString().isEmpty() || Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
                    Files.createDirectories(to.resolve(rel.toString()));
                else
                    Files.copy(p, to.resolve(rel.toString()), StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS);
            }
        }
        catch (IOException | UncheckedIOException e)
        {
            throw new RemoteFileOperationException("Copy to node " + node + " failed: " + e);
        }
    }

    /** The bytes free in the directory on the node. */
    public static long getFreeSpace(String node, String dir) throws RemoteFileOperationException
    {
        File f = onNode(StandInState.load(), node, dir);
        if (!f.isDirectory())
            throw new RemoteFileOperationException("Directory " + dir + " does not exist on node "
                    + node);
        return f.getUsableSpace();
    }

    /** Whether the path lies under one of the cluster's ACFS paths. */
    public static boolean isACFSPath(String path)
    {
        return under(path, StandInState.load().list("cluster.acfsPaths"));
    }

    /** Whether the path lies under a shared or ACFS path, seen by every node listed. */
    public static boolean isSharedPath(String[] nodes, String path)
            throws RemoteFileOperationException
    {
        StandInState s = StandInState.load();
        for (String node : nodes)
            onNode(s, node, path);
        List<String> shared = s.list("cluster.sharedPaths");
        shared.addAll(s.list("cluster.acfsPaths"));
        return under(path, shared);
    }

    private static boolean under(String path, List<String> roots)
    {
        for (String root : roots)
            if (Paths.get(path).normalize().startsWith(root))
                return true;
        return false;
    }

    /** The active nodes. */
    public static String[] getNodes()
    {
        return StandInState.load().list("cluster.nodes").toArray(new String[0]);
    }
}
