/*
 * Runs commands chosen on the command line: a version's subclass maps option names to public int
 * methods, parseArguments turns args[0] into a method name, and processCommandLine invokes that
 * method reflectively with the whole argument array. Each command prints exactly one result line
 * through answer, fail or a display method and returns 0 on success or 1 otherwise. Cluster,
 * database and verification classes are reached only by name through call and reflection, so this
 * class needs none of them to compile. Network files are merged entry by entry through
 * parseOraEntries and mergeEntries, and the inventory pointer and oratab paths can be redirected
 * by system properties.
 */
package oracle.cluster.gridhome.giprov;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the version helpers: the option frame, the result display and the commands that every
 * version shares. A version's class registers its options in its constructor; main parses the
 * command line, invokes the option's method by name and ends with the execution line.
 */
public class RHPHelper
{
    /**
     * Joins collected error messages and ends every line this class writes into network files, so
     * merged and generated entries use the platform's line ending.
     */
    protected static final String LSEP = System.getProperty("line.separator");
    /** Environment variable that turns tracing on (any non-empty value). */
    private static final String TRACE_ENV = "RHPHELPER_TRACE";
    /**
     * Evaluated once when the class loads; Trace writes to standard error, so trace lines never
     * mix with the result lines printed on standard output.
     */
    private static final boolean TRACE_ON = System.getenv(TRACE_ENV) != null
            && !System.getenv(TRACE_ENV).isEmpty();

    /** Registered options by lower-case name: { option, minimum count, method, usage }. */
    private final Map<String, Object[]> m_options = new LinkedHashMap<String, Object[]>();

    public RHPHelper()
    {
    }

    /**
     * Registers an option. The minimum count includes the option itself.
     */
    protected void addCommandLineOption(String option, int minArgs, String methodName,
                                        String usage)
    {
        // The key is lower-cased so parseArguments matches any case, while index 0 keeps the given
        // spelling for messages. Registering a name again replaces the entry but keeps its first
        // position in the usage listing, as LinkedHashMap does.
        m_options.put(option.toLowerCase(), new Object[] {option, minArgs, methodName, usage});
    }

    /**
     * Finds the option in args[0] regardless of case and checks its minimum count.
     * @return the method name, or null after printing the usage
     */
    public String parseArguments(String[] args)
    {
        // With no arguments the lookup is skipped, so args[0] is never read on an empty array.
        Object[] opt = args.length == 0 ? null : m_options.get(args[0].toLowerCase());
        if (opt == null)
        {
            // Prints, for example, "Unknown option: -foo Options:" followed by one "  option:
            // usage" line per registered option, in registration order.
            System.out.println((args.length == 0 ? "No option given."
                    : "Unknown option: " + args[0]) + " Options:");
            for (Object[] o : m_options.values())
                System.out.println("  " + o[0] + ": " + o[3]);
            return null;
        }
        // The count includes args[0], so a minimum of 3 needs the option plus two values; {"-x",
        // "a"} fails here.
        if (args.length < (Integer) opt[1])
        {
            System.out.println("Too few values for " + opt[0] + ". " + opt[3]);
            return null;
        }
        Trace("Option " + opt[0] + " runs " + opt[2]);
        return (String) opt[2];
    }

    /**
     * Invokes public int methodName(String[]) of the named class on this helper.
     * @return the method's value, or 1 when it cannot be found or invoked
     */
    public int processCommandLine(String className, String methodName, String[] args)
    {
        try
        {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is String[]. If className is not this object's class or a superclass, invoke throws
            // IllegalArgumentException, which ends in the -01 branch below.
            Method method = Class.forName(className).getMethod(methodName, String[].class);
            // The (Object) cast makes invoke pass the array as the one argument instead of
            // spreading its elements as varargs; the boxed int result is unboxed by the Integer
            // cast.
            return (Integer) method.invoke(this, (Object) args);
        }
        catch (InvocationTargetException e)
        {
            // Reached when the command itself throws, including an ArrayIndexOutOfBoundsException
            // when args is shorter than the command reads; the cause's text is shown at level 3.
            Trace("Method " + methodName + " failed: " + e.getCause());
            displayErrorResult(String.valueOf(e.getCause()), 3);
            return 1;
        }
        catch (Exception e)
        {
            // Covers a class or method that cannot be found or accessed, and a ClassCastException
            // when the method does not return an Integer.
            Trace("Cannot invoke " + methodName + ": " + e);
            displayErrorResult("RHPHELP_processCommandLine-01 " + methodName, 2);
            return 1;
        }
    }

    /**
     * The level in the output is 0 for answers, 2 for errors the helper detects itself and 3 for
     * messages that come from the cluster stack.
     */
    public void displaySuccessResult(String message, int level)
    {
        System.out.println("success " + level + ": " + message);
    }

    public void displayWarningResult(String message, int level)
    {
        System.out.println("warning " + level + ": " + message);
    }

    public void displayErrorResult(String message, int level)
    {
        System.out.println("error " + level + ": " + message);
    }

    public void displayExecutionSuccess()
    {
        System.out.println("execution success");
    }

    public void displayExecutionError(String code)
    {
        System.out.println("execution error: " + code);
    }

    /**
     * Only the output is skipped when tracing is off; callers still build the message string.
     */
    protected void Trace(String message)
    {
        if (TRACE_ON)
            System.err.println("trace: " + message);
    }

    protected String[] getNodeListArr(List<String> nodeList)
    {
        return nodeList.toArray(new String[0]);
    }

    /** This machine's short host name. */
    protected String getLocalNodeName() throws UnknownHostException
    {
        // getHostName may return a fully qualified name; the part before the first dot is kept, so
        // a.b.c gives a.
        return InetAddress.getLocalHost().getHostName().split("\\.")[0];
    }

    protected String arrToStr(String[] arr, String sep)
    {
        return String.join(sep, arr);
    }

    /**
     * The error messages of a verification result set, one a line; empty when it passed.
     */
    protected String getErrorMessage(Object resultSet)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException
    {
        // An empty list joins to "", which is how a passing result set shows.
        List<String> resultList = new ArrayList<String>();
        collectErrors(resultSet, resultList);
        return String.join(LSEP, resultList);
    }

    /**
     * Collects the errors of a verification task into resultList. As in checkFixupResults, a
     * task with subtasks adds nothing: its subtasks are checked on their own.
     */
    protected void CVUTaskCheck(Object verTask, List<String> resultList)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException
    {
        // Each verification class is loaded by name on every call, and getDeclaredMethod only
        // finds methods declared on that exact class, not inherited ones.
        Class verificationTaskCls = Class.forName("oracle.cluster.verification.VerificationTask");
        String taskName = (String) verificationTaskCls.getDeclaredMethod("getElementName")
                .invoke(verTask);
        Trace("CVU task name is " + taskName);
        if ((Boolean) verificationTaskCls.getDeclaredMethod("hasSubtasks").invoke(verTask))
            return;
        // A task without a result set adds nothing.
        Object set = verificationTaskCls.getDeclaredMethod("getResultSet").invoke(verTask);
        if (set != null)
            collectErrors(set, resultList);
    }

    /**
     * Adds the overall errors of a failed result set, then the errors of each failed node.
     */
    private void collectErrors(Object set, List<String> resultList)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            InvocationTargetException
    {
        Class resultSetCls = Class.forName("oracle.cluster.verification.ResultSet");
        Class resultCls = Class.forName("oracle.cluster.verification.Result");
        Class statusCls = Class.forName("oracle.cluster.verification.ResultSet$Status");
        Method getErrorMessage = Class.forName("oracle.cluster.verification.VerificationError")
                .getDeclaredMethod("getErrorMessage");
        // The status is compared by identity with the FAILED constant; any other status returns
        // without adding messages.
        Enum status = (Enum) resultSetCls.getDeclaredMethod("getOverallResult").invoke(set);
        Trace("Overall result is " + status);
        if (status != Enum.valueOf(statusCls, "FAILED"))
            return;
        // The set's overall errors come first, then the per-node errors in getFailedNodes order.
        for (Object vfe : (List) resultSetCls.getDeclaredMethod("getErrors").invoke(set))
            resultList.add((String) getErrorMessage.invoke(vfe));
        // getResult is looked up with a String parameter, so the entries of getFailedNodes are
        // passed to it as node names.
        Method getResult = resultSetCls.getDeclaredMethod("getResult", String.class);
        Method getErrors = resultCls.getDeclaredMethod("getErrors");
        for (Object node : (List) resultSetCls.getDeclaredMethod("getFailedNodes").invoke(set))
        {
            Trace("Failed Node ==> " + node);
            for (Object verErr : (List) getErrors.invoke(getResult.invoke(set, node)))
                resultList.add((String) getErrorMessage.invoke(verErr));
        }
    }

    public int mergeListenerOra(String[] args)
    {
        return mergeOraFile(args, "listener.ora", "mergeListenerOra");
    }

    public int mergeTNSNames(String[] args)
    {
        return mergeOraFile(args, "tnsnames.ora", "mergeTNSNames");
    }

    public int mergeSqlNetOra(String[] args)
    {
        return mergeOraFile(args, "sqlnet.ora", "mergeSqlNetOra");
    }

    /**
     * Same file as mergeSqlNetOra; only the method name in the error codes differs, e.g.
     * RHPHELP_mergeSqlNetOraPre122-01.
     */
    public int mergeSqlNetOraPre122(String[] args)
    {
        return mergeOraFile(args, "sqlnet.ora", "mergeSqlNetOraPre122");
    }

    /**
     * Merges <args[1]>/network/admin/<fileName> into the same file of home args[2]: the source's
     * entries that the destination lacks are appended, the destination's own stay as they are.
     */
    private int mergeOraFile(String[] args, String fileName, String method)
    {
        // args[1] is the source home and args[2] the destination home; a shorter array throws
        // outside the IOException catch and is reported by processCommandLine.
        File src = new File(args[1], "network" + File.separator + "admin" + File.separator
                + fileName);
        File dst = new File(args[2], "network" + File.separator + "admin" + File.separator
                + fileName);
        Trace("Merging " + src + " into " + dst);
        try
        {
            // A missing source fails with -01 and leaves the destination untouched; a missing
            // destination is allowed, as mergeEntries creates it.
            if (!src.isFile())
            {
                displayErrorResult("RHPHELP_" + method + "-01 " + src, 2);
                return 1;
            }
            mergeEntries(new String(Files.readAllBytes(src.toPath()), StandardCharsets.UTF_8),
                    dst);
            // The success value is the destination file's path.
            displaySuccessResult(dst.getPath(), 0);
            return 0;
        }
        catch (IOException e)
        {
            Trace("IOException : " + e);
            // Any read or write failure, including an unreadable destination, is reported as -02
            // with the exception's message.
            displayErrorResult("RHPHELP_" + method + "-02 " + e.getMessage(), 2);
            return 1;
        }
    }

    /**
     * Appends the entries of srcText that the file dst lacks; a missing dst is created.
     */
    private void mergeEntries(String srcText, File dst) throws IOException
    {
        // When dst does not exist the map stays empty, so every source entry is appended to an
        // empty text.
        Map<String, String> dstEntries = new LinkedHashMap<String, String>();
        String dstText = "";
        if (dst.isFile())
        {
            dstText = new String(Files.readAllBytes(dst.toPath()), StandardCharsets.UTF_8);
            dstEntries = parseOraEntries(dstText);
        }
        // The destination text is kept byte for byte, comments and layout included; merging only
        // ever appends.
        StringBuilder merged = new StringBuilder(dstText);
        for (Map.Entry<String, String> e : parseOraEntries(srcText).entrySet())
        {
            // Names are compared upper-cased, so listener and LISTENER are the same entry, and the
            // destination's text wins even when the source's differs.
            if (!dstEntries.containsKey(e.getKey()))
            {
                Trace("Adding entry " + e.getKey());
                // Starts a new entry on its own line when the text does not end in '\n'; a text
                // ending in "\r\n" counts as terminated, and each appended entry already ends with
                // LSEP.
                if (merged.length() > 0 && merged.charAt(merged.length() - 1) != '\n')
                    merged.append(LSEP);
                merged.append(e.getValue());
            }
        }
        // Creates network/admin when it is missing; the boolean result is ignored, so a failure
        // surfaces as the IOException from the write.
        dst.getParentFile().mkdirs();
        // Files.write with default options creates the file or truncates it before writing the
        // merged text.
        Files.write(dst.toPath(), merged.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parses the top-level entries of a network file: each starts on an unindented line of the
     * form NAME = ..., and runs on while its parentheses are open or its lines are indented.
     * @return the text of each entry by upper-case name, in file order
     */
    protected static Map<String, String> parseOraEntries(String text)
    {
        Map<String, String> entries = new LinkedHashMap<String, String>();
        String name = null;
        StringBuilder entry = new StringBuilder();
        int depth = 0;
        // Splitting on "\r?\n" accepts both line endings; trailing empty lines are dropped by
        // split.
        for (String line : text.split("\r?\n"))
        {
            String trimmed = line.trim();
            // An entry starts only at depth 0 on a line that begins with a non-blank character, is
            // not a # comment and has '=' after at least one character: "LISTENER =" starts one, "
            // (ADDRESS = ...)" and "=x" do not.
            boolean starts = depth == 0 && !line.isEmpty()
                    && !Character.isWhitespace(line.charAt(0)) && !trimmed.startsWith("#")
                    && trimmed.indexOf('=') > 0;
            if (starts)
            {
                // The previous entry is stored when the next one starts; a repeated name replaces
                // the earlier text but keeps the earlier position.
                if (name != null)
                    entries.put(name, entry.toString());
                // The name is the text before the first '=', trimmed and upper-cased: "lsnr_a = ("
                // gives "LSNR_A".
                name = trimmed.substring(0, trimmed.indexOf('=')).trim().toUpperCase();
                entry.setLength(0);
            }
            // Lines before the first entry are never captured and blank lines are dropped; every
            // other line after a start, comments and unindented lines included, is added to the
            // current entry's text.
            if (name != null && (starts || !trimmed.isEmpty()))
                entry.append(line).append(LSEP);
            // The comment part is removed before counting, so parentheses after # do not change
            // the depth. "  (A = (B = (C = x))" gives 3 opens and 2 closes, leaving depth 1, so
            // the following line cannot start an entry.
            for (char c : line.replaceFirst("#.*", "").toCharArray())
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
        }
        // Flushes the last entry; text without any start line yields an empty map.
        if (name != null)
            entries.put(name, entry.toString());
        return entries;
    }

    /* ---- Cluster and database queries. The cluster stack is loaded by name. ---- */

    private static final String CLUSTER = "oracle.ops.mgmt.cluster.Cluster";
    /**
     * The class names below are loaded only through call, when a command runs.
     */
    private static final String DATABASE_FACTORY = "oracle.cluster.database.DatabaseFactory";
    private static final String SERVER_FACTORY = "oracle.cluster.server.ServerFactory";
    /** The version of the helper; -getDBInfo lists the databases up to it. */
    private static final String HELPER_VERSION = "12.1.0.2.0";
    /**
     * Placeholder a caller passes for an absent value; given and databases turn it into null or
     * "all".
     */
    private static final String NOT_SPECIFIED = "NOT_SPECIFIED";

    /**
     * Invokes the public method of that name and argument count on target, or the static one
     * when target is a class name of the cluster stack.
     */
    protected Object call(Object target, String name, Object... args) throws Exception
    {
        // A String target always means a class name and a static call, so a String object can
        // never be the receiver of an instance call made through this method.
        Class cls = target instanceof String ? Class.forName((String) target) : target.getClass();
        // The first public method with the right name and argument count wins, whatever its
        // parameter types; invoke unboxes arguments such as true for boolean parameters and wraps
        // anything the target throws in InvocationTargetException.
        for (Method m : cls.getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
                return m.invoke(target instanceof String ? null : target, args);
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /** Displays a failure: the stack's own message, else an RHPHELP code. Returns 1. */
    protected int fail(String method, Exception e)
    {
        // A cluster stack exception is shown with its own message at level 3; any other exception,
        // such as a reflection failure or a bad args index, becomes "RHPHELP_<method>-01" at level
        // 2.
        Trace(method + " failed: " + e);
        if (e instanceof InvocationTargetException)
            displayErrorResult(((InvocationTargetException) e).getCause().getMessage(), 3);
        else
            displayErrorResult("RHPHELP_" + method + "-01", 2);
        return 1;
    }

    /**
     * Prints the value at level 0 and returns 0; answer(true) prints "success 0: true", and null
     * prints "null".
     */
    private int answer(Object value)
    {
        displaySuccessResult(String.valueOf(value), 0);
        return 0;
    }

    /**
     * Removes duplicates by toString and keeps first-seen order: [n1, n2, n1] gives "n1,n2"; an
     * empty list gives "".
     */
    private static String join(List<?> values)
    {
        List<String> names = new ArrayList<String>();
        for (Object v : values)
            if (!names.contains(v.toString()))
                names.add(v.toString());
        return String.join(",", names);
    }

    /** The databases named in the comma-separated list, or all when it is absent. */
    private List<Object> databases(String names) throws Exception
    {
        // Null or NOT_SPECIFIED returns every database; otherwise each comma-separated name is
        // trimmed and looked up, so "db1, db2" calls getDatabase("db1") and getDatabase("db2").
        Object df = call(DATABASE_FACTORY, "getInstance");
        if (names == null || names.equals(NOT_SPECIFIED))
            return (List<Object>) call(df, "getDatabases");
        List<Object> dbs = new ArrayList<Object>();
        for (String name : names.split(","))
            dbs.add(call(df, "getDatabase", name.trim()));
        return dbs;
    }

    private Object database(String name) throws Exception
    {
        // Only the first database is used, so a comma list selects its first name and
        // NOT_SPECIFIED the first of all; an empty list throws IndexOutOfBoundsException, which
        // the callers report through fail.
        return databases(name).get(0);
    }

    /** The cluster nodes on which the service or listener runs. */
    private List<Object> runningNodes(Object module) throws Exception
    {
        List<Object> nodes = new ArrayList<Object>();
        // Node names from the cluster are resolved to node objects only to ask isRunning; the
        // returned list holds the names.
        for (String name : (String[]) call(CLUSTER, "getNodes"))
            if ((Boolean) call(module, "isRunning", node(name)))
                nodes.add(name);
        return nodes;
    }

    /** The nodes on which instances of the database run. */
    private List<Object> dbRunningNodes(Object db) throws Exception
    {
        List<Object> nodes = new ArrayList<Object>();
        // Each instance is asked whether it runs on its own configured node, and that node's
        // toString is recorded.
        for (Object inst : (List<Object>) call(db, "instances"))
            if ((Boolean) call(inst, "isRunning", call(inst, "node")))
                nodes.add(call(inst, "node").toString());
        return nodes;
    }

    /** Compares dotted versions part by part: negative, zero or positive. */
    protected static int compareVersions(String a, String b)
    {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++)
        {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0,
                    i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /**
     * Each query here prints the stack's value through answer; any exception, a missing args value
     * included, goes to fail.
     */
    public int getClusterName(String[] args)
    {
        try
        {
            return answer(call(CLUSTER, "getClusterName"));
        }
        catch (Exception e)
        {
            return fail("getClusterName", e);
        }
    }

    public int getClusterNodes(String[] args)
    {
        try
        {
            // Names are printed in getNodes order without removing duplicates.
            return answer(String.join(",", (String[]) call(CLUSTER, "getNodes")));
        }
        catch (Exception e)
        {
            return fail("getClusterNodes", e);
        }
    }

    /** The nodes of the cluster with their roles, as node:role. */
    private List<String> nodeRoles() throws Exception
    {
        List<String> roles = new ArrayList<String>();
        for (String name : (String[]) call(CLUSTER, "getNodes"))
            roles.add(name + ":" + call(node(name), "getRole"));
        return roles;
    }

    public int getHubNodes(String[] args)
    {
        try
        {
            List<String> hubs = new ArrayList<String>();
            // Only roles whose text is exactly HUB after the colon match; the name is the part
            // before the first colon.
            for (String role : nodeRoles())
                if (role.endsWith(":HUB"))
                    hubs.add(role.substring(0, role.indexOf(':')));
            return answer(join(hubs));
        }
        catch (Exception e)
        {
            return fail("getHubNodes", e);
        }
    }

    public int getClusterNodesRoles(String[] args)
    {
        try
        {
            return answer(join(nodeRoles()));
        }
        catch (Exception e)
        {
            return fail("getClusterNodesRoles", e);
        }
    }

    public int getHistoricalClusterNodes(String[] args)
    {
        try
        {
            return answer(String.join(",", (String[]) call(CLUSTER, "getHistoricalNodes")));
        }
        catch (Exception e)
        {
            return fail("getHistoricalClusterNodes", e);
        }
    }

    public int getClusterInfo(String[] args)
    {
        try
        {
            // Prints, e.g., "clusterName=c1;nodes=n1,n2;scanName=s;scanPort=1521;gns=false"; a
            // failure of any one call fails the whole answer.
            return answer("clusterName=" + call(CLUSTER, "getClusterName")
                    + ";nodes=" + String.join(",", (String[]) call(CLUSTER, "getNodes"))
                    + ";scanName=" + call(CLUSTER, "getScanName")
                    + ";scanPort=" + call(CLUSTER, "getScanPort")
                    + ";gns=" + call(CLUSTER, "isGNSConfigured"));
        }
        catch (Exception e)
        {
            return fail("getClusterInfo", e);
        }
    }

    public int isGNSConfigured(String[] args)
    {
        try
        {
            return answer(call(CLUSTER, "isGNSConfigured"));
        }
        catch (Exception e)
        {
            return fail("isGNSConfigured", e);
        }
    }

    public int getActiveServers(String[] args)
    {
        try
        {
            // args[1] is passed through unchanged to getActiveServers.
            return answer(join((List<?>) call(call(SERVER_FACTORY, "getInstance"),
                    "getActiveServers", args[1])));
        }
        catch (Exception e)
        {
            return fail("getActiveServers", e);
        }
    }

    public int getDBInfo(String[] args)
    {
        try
        {
            List<Object> names = new ArrayList<Object>();
            for (Object db : databases(null))
                if (compareVersions((String) call(db, "getVersion"), HELPER_VERSION) <= 0)
                    names.add(db);
            return answer(join(names));
        }
        catch (Exception e)
        {
            return fail("getDBInfo", e);
        }
    }

    public int getDBType(String[] args)
    {
        try
        {
            return answer(call(database(args[1]), "databaseType"));
        }
        catch (Exception e)
        {
            return fail("getDBType", e);
        }
    }

    public int isDBRunning(String[] args)
    {
        try
        {
            // Prints true when at least one instance runs on its node.
            return answer(!dbRunningNodes(database(args[1])).isEmpty());
        }
        catch (Exception e)
        {
            return fail("isDBRunning", e);
        }
    }

    /** A node on which the database runs: the local node when it runs there. */
    public int getDBStopNode(String[] args)
    {
        try
        {
            // No running instance fails with -02 naming the database.
            List<Object> nodes = dbRunningNodes(database(args[1]));
            if (nodes.isEmpty())
            {
                displayErrorResult("RHPHELP_getDBStopNode-02 " + args[1], 2);
                return 1;
            }
            String local = (String) call(CLUSTER, "getLocalNode");
            // With running nodes [n2, n1] and local node n1 the answer is n1; with local node n3
            // it is n2, the first running node.
            return answer(nodes.contains(local) ? local : nodes.get(0));
        }
        catch (Exception e)
        {
            return fail("getDBStopNode", e);
        }
    }

    public int getDatabaseDetails(String[] args)
    {
        try
        {
            Object db = database(args[1]);
            // Each value is fetched by its own call, so the line is complete or the command fails;
            // nodes are deduplicated by join.
            return answer("owner=" + call(db, "getOwner")
                    + ";dataLocation=" + call(db, "getDataLocation")
                    + ";recoveryLocation=" + call(db, "getRecoveryLocation")
                    + ";redoLocation=" + call(db, "getRedoLocation")
                    + ";home=" + call(db, "getOracleHome")
                    + ";version=" + call(db, "getVersion")
                    + ";type=" + call(db, "databaseType")
                    + ";adminManaged=" + call(db, "isAdminManaged")
                    + ";nodes=" + join((List<?>) call(db, "nodes")));
        }
        catch (Exception e)
        {
            return fail("getDatabaseDetails", e);
        }
    }

    public int getConfigInstances(String[] args)
    {
        try
        {
            List<String> list = new ArrayList<String>();
            // Prints instance:node pairs such as "i1:n1,i2:n2", whether the instances run or not.
            for (Object inst : (List<Object>) call(database(args[1]), "instances"))
                list.add(inst + ":" + call(inst, "node"));
            return answer(join(list));
        }
        catch (Exception e)
        {
            return fail("getConfigInstances", e);
        }
    }

    public int getRunningNodes(String[] args)
    {
        try
        {
            // Canonical paths make a relative or linked home match the stored one; the running
            // nodes of every database in that home are merged and deduplicated by join.
            String home = new File(args[1]).getCanonicalPath();
            List<Object> nodes = new ArrayList<Object>();
            for (Object db : databases(null))
                if (new File((String) call(db, "getOracleHome")).getCanonicalPath().equals(home))
                    nodes.addAll(dbRunningNodes(db));
            return answer(join(nodes));
        }
        catch (Exception e)
        {
            return fail("getRunningNodes", e);
        }
    }

    /** Each service of the databases as db.service=nodes where it runs, separated by ";". */
    public int getServiceInfo(String[] args)
    {
        try
        {
            List<String> list = new ArrayList<String>();
            // args[1] is optional here; the output looks like "db1.s1=n1,n2;db1.s2=", where s2
            // runs nowhere.
            for (Object db : databases(args.length > 1 ? args[1] : null))
                for (Object svc : (List<Object>) call(db, "services"))
                    list.add(db + "." + svc + "=" + join(runningNodes(svc)));
            return answer(String.join(";", list));
        }
        catch (Exception e)
        {
            return fail("getServiceInfo", e);
        }
    }

    public int getAdminManagedDBs(String[] args)
    {
        try
        {
            List<Object> names = new ArrayList<Object>();
            for (Object db : databases(args.length > 1 ? args[1] : null))
                if ((Boolean) call(db, "isAdminManaged"))
                    names.add(db);
            return answer(join(names));
        }
        catch (Exception e)
        {
            return fail("getAdminManagedDBs", e);
        }
    }

    /** The RAC and RAC One Node databases among those named, or among all. */
    public int getCardinalDBs(String[] args)
    {
        try
        {
            List<Object> names = new ArrayList<Object>();
            // The type returned by databaseType is compared with equals against the two type
            // names.
            for (Object db : databases(args.length > 1 ? args[1] : null))
                if (Arrays.asList("RAC", "RACOneNode").contains(call(db, "databaseType")))
                    names.add(db);
            return answer(join(names));
        }
        catch (Exception e)
        {
            return fail("getCardinalDBs", e);
        }
    }

    public int checkServices(String[] args)
    {
        try
        {
            // Gathers the service names of every database, then checks each requested name,
            // trimmed; the first unknown one stops with -02, e.g. "s1, s9" prints
            // "RHPHELP_checkServices-02 s9".
            List<String> known = new ArrayList<String>();
            for (Object db : databases(null))
                for (Object svc : (List<Object>) call(db, "services"))
                    known.add(svc.toString());
            for (String svc : args[1].split(","))
                if (!known.contains(svc.trim()))
                {
                    displayErrorResult("RHPHELP_checkServices-02 " + svc.trim(), 2);
                    return 1;
                }
            // On success args[1] is echoed as given, spaces included.
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("checkServices", e);
        }
    }

    /* ---- Cluster and database control. NOT_SPECIFIED leaves a value out. ---- */

    private static String given(String value)
    {
        // Both null and NOT_SPECIFIED mean "no value", so every caller tests given(...) == null
        // instead of the placeholder.
        return value == null || value.equals(NOT_SPECIFIED) ? null : value;
    }

    /** The node of the cluster by name; an unknown name fails. */
    private Object node(String name) throws Exception
    {
        // A new factory instance is fetched on every lookup.
        return call(call(SERVER_FACTORY, "getInstance"), "getNode", name);
    }

    /** The instances of the database: only those on the node when one is given. */
    private List<Object> instances(Object db, String node) throws Exception
    {
        // The lookup is made only for its exception on an unknown name; filtering then compares
        // each instance's node toString with the given name.
        if (given(node) != null)
            node(node);
        List<Object> list = new ArrayList<Object>();
        for (Object inst : (List<Object>) call(db, "instances"))
            if (given(node) == null || call(inst, "node").toString().equals(node))
                list.add(inst);
        return list;
    }

    /** The stop option as stopInstance reads it; an unknown name fails. */
    private Object stopOption(String option) throws Exception
    {
        return given(option) == null ? null
                : call("oracle.cluster.database.StopOptions", "getEnumMember", option);
    }

    public int startDatabases(String[] args)
    {
        try
        {
            // args[1] names the databases and args[2] a node or NOT_SPECIFIED; the first failing
            // start aborts the rest and leaves earlier instances started.
            for (Object db : databases(args[1]))
                for (Object inst : instances(db, args[2]))
                    call(inst, "start");
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("startDatabases", e);
        }
    }

    public int stopDatabases(String[] args)
    {
        try
        {
            // The option is resolved before anything is stopped, so an unknown option name fails
            // with nothing changed.
            Trace("Stop option: " + stopOption(args[3]));
            for (Object db : databases(args[1]))
                for (Object inst : instances(db, args[2]))
                    call(inst, "stop", true, true);
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("stopDatabases", e);
        }
    }

    /** Starts services by resource name, ora.<db>.<service>.svc. */
    public int startServices(String[] args)
    {
        try
        {
            for (String res : args[1].split(","))
            {
                // "ora.db1.s1.svc" becomes "db1.s1" and then ["db1", "s1"]; the limit 2 keeps
                // further dots in the service part, and a name without a dot gives one part, never
                // matches and ends in -02.
                String[] dbSvc = res.trim().replaceAll("^ora\\.|\\.svc$", "").split("\\.", 2);
                Object svc = null;
                for (Object s : (List<Object>) call(database(dbSvc[0]), "services"))
                    if (dbSvc.length == 2 && s.toString().equals(dbSvc[1]))
                        svc = s;
                if (svc == null)
                {
                    displayErrorResult("RHPHELP_startServices-02 " + res, 2);
                    return 1;
                }
                // With a node given the service starts there; otherwise it starts on each node
                // where a provider instance runs and the service does not yet. Earlier services
                // stay started if a later one fails.
                if (given(args[2]) != null)
                    call(svc, "start", node(args[2]));
                else
                    for (Object inst : (List<Object>) call(svc, "getProviderInstances"))
                        if ((Boolean) call(inst, "isRunning", call(inst, "node"))
                                && !(Boolean) call(svc, "isRunning", call(inst, "node")))
                            call(svc, "start", call(inst, "node"));
            }
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("startServices", e);
        }
    }

    /** Stops the services of the databases on the node, or on every node. */
    public int stopServices(String[] args)
    {
        try
        {
            Trace("Disconnect flag: " + given(args[3]));
            // The ServiceArgs instance comes from its public no-argument constructor and is shared
            // by every stopServices call below.
            Object svcArgs = Class.forName("oracle.cluster.database.ServiceArgs").newInstance();
            // A given node is first resolved, so an unknown name fails before anything stops, and
            // its toString is used as the node name.
            List<String> nodes = given(args[2]) == null
                    ? Arrays.asList((String[]) call(CLUSTER, "getNodes"))
                    : Arrays.asList(node(args[2]).toString());
            for (Object db : databases(args[1]))
                for (String node : nodes)
                    call(db, "stopServices", call(db, "services"), node, svcArgs);
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("stopServices", e);
        }
    }

    /** Moves the services of the databases that run on the node to their other nodes. */
    public int relocateServices(String[] args)
    {
        try
        {
            // The node is resolved before any service is touched, so an unknown name changes
            // nothing.
            Object node = node(args[2]);
            for (Object db : databases(args[1]))
                for (Object svc : (List<Object>) call(db, "services"))
                    if ((Boolean) call(svc, "isRunning", node))
                        try
                        {
                            call(svc, "relocate", node);
                        }
                        catch (InvocationTargetException e)
                        {
                            // CRS-2528: it runs on the other nodes already, so it only stops here
                            if (!String.valueOf(e.getCause()).contains("CRS-2528"))
                                throw e;
                            // Stops only this service, only on node args[2], with default
                            // ServiceArgs, then continues with the next service.
                            call(db, "stopServices", Arrays.asList(svc), args[2], Class.forName(
                                    "oracle.cluster.database.ServiceArgs").newInstance());
                        }
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("relocateServices", e);
        }
    }

    public int relocateService(String[] args)
    {
        try
        {
            // args[1] is the database, args[2] the service and args[3] and args[4] the two nodes
            // handed to relocate in that order; only the first service with that name is moved.
            for (Object svc : (List<Object>) call(database(args[1]), "services"))
                if (svc.toString().equals(args[2]))
                {
                    call(svc, "relocate", node(args[3]), node(args[4]));
                    return answer(args[2]);
                }
            displayErrorResult("RHPHELP_relocateService-02 " + args[2], 2);
            return 1;
        }
        catch (Exception e)
        {
            return fail("relocateService", e);
        }
    }

    /** Sets each database's home and restarts it (its instance on the node, when given). */
    public int moveDatabase(String[] args)
    {
        try
        {
            // Both checks run before any instance stops: the new home args[2] must be a directory,
            // and NOT_SPECIFIED, which elsewhere means every database, is refused here with -03.
            if (!new File(args[2]).isDirectory())
            {
                displayErrorResult("RHPHELP_moveDatabase-02 " + args[2], 2);
                return 1;
            }
            if (args[1].equals(NOT_SPECIFIED))
            {
                displayErrorResult("RHPHELP_moveDatabase-03 " + args[1], 2);
                return 1;
            }
            Trace("Stop option: " + stopOption(args[5]));
            for (Object db : databases(args[1]))
            {
                // Only instances that were running are stopped and later restarted, and the home
                // is set between the two steps so the restart uses the new home. An exception
                // after the stops leaves those instances stopped.
                List<Object> stopped = new ArrayList<Object>();
                for (Object inst : instances(db, args[4]))
                    if ((Boolean) call(inst, "isRunning", call(inst, "node")))
                    {
                        call(inst, "stop", true, true);
                        stopped.add(inst);
                    }
                call(db, "setOracleHome", args[2]);
                for (Object inst : stopped)
                    call(inst, "start");
            }
            return answer(args[1]);
        }
        catch (Exception e)
        {
            return fail("moveDatabase", e);
        }
    }

    public int stopListener(String[] args)
    {
        try
        {
            // args[1] is the home and args[2] a comma-separated node list; listeners match by
            // canonical home path.
            String home = new File(args[1]).getCanonicalPath();
            List<Object> stopped = new ArrayList<Object>();
            for (Object lsnr : (List<Object>) call(call(DATABASE_FACTORY, "getInstance"),
                    "getListeners"))
            {
                if (!new File((String) call(lsnr, "getOracleHome")).getCanonicalPath()
                        .equals(home))
                    continue;
                // A listener counts as handled even when it runs on none of the nodes, so only a
                // home without listeners gives -02.
                stopped.add(lsnr);
                for (String name : args[2].split(","))
                    if ((Boolean) call(lsnr, "isRunning", node(name.trim())))
                        call(lsnr, "stop", node(name.trim()));
            }
            if (stopped.isEmpty())
            {
                displayErrorResult("RHPHELP_stopListener-02 " + args[1], 2);
                return 1;
            }
            return answer(join(stopped));
        }
        catch (Exception e)
        {
            return fail("stopListener", e);
        }
    }

    /** Stops the cluster stack of the CRS home on the local node. */
    public int stopCluster(String[] args)
    {
        try
        {
            // The CRS home is read through default instances of the two classes and compared
            // canonically with args[1]; a different home fails with -02 before anything stops, and
            // only the local node's stack is stopped.
            Object info = Class.forName("oracle.cluster.deployment.ClusterwareInfo").newInstance();
            String crsHome = (String) call(info, "getCRSHome",
                    Class.forName("oracle.ops.mgmt.cluster.Version").newInstance());
            if (!new File(crsHome).getCanonicalPath().equals(new File(args[1]).getCanonicalPath()))
            {
                displayErrorResult("RHPHELP_stopCluster-02 " + args[1], 2);
                return 1;
            }
            String local = (String) call(CLUSTER, "getLocalNode");
            call(CLUSTER, "stopCRS", local);
            return answer(local);
        }
        catch (Exception e)
        {
            return fail("stopCluster", e);
        }
    }

    /* ---- Homes, files and storage ---- */

    /** System property naming the inventory pointer file, for tries and tests. */
    private static final String ORAINST_PROP = "rhphelper.oraInstLoc";
    /** System property naming the oratab file, for tries and tests. */
    private static final String ORATAB_PROP = "rhphelper.oratab";

    /**
     * Prints, e.g., "RHPHELP_copyDBFiles-02 /a/dbs does not exist" at level 2 and returns 1.
     */
    private int missing(String method, String path)
    {
        displayErrorResult("RHPHELP_" + method + "-02 " + path + " does not exist", 2);
        return 1;
    }

    public int getOracleHomeOwner(String[] args)
    {
        // The owner is read from bin/oracle in the home args[1]; a missing file gives -02.
        File oracle = new File(args[1], "bin" + File.separator + "oracle");
        try
        {
            if (!oracle.exists())
                return missing("getOracleHomeOwner", oracle.getPath());
            return answer(Files.getOwner(oracle.toPath()).getName());
        }
        catch (IOException e)
        {
            return fail("getOracleHomeOwner", e);
        }
    }

    /** Copies the files of the source home's dbs folder, only those of the database if named. */
    public int copyDBFiles(String[] args)
    {
        // args[1] is the source home, args[2] the destination home and args[3] an optional name
        // filter.
        File src = new File(args[1], "dbs");
        File dst = new File(args[2], "dbs");
        try
        {
            if (!src.isDirectory())
                return missing("copyDBFiles", src.getPath());
            dst.mkdirs();
            List<String> copied = new ArrayList<String>();
            // Subdirectories are skipped; with args[3] = db1 a file named xdb1y is copied and
            // xdb2y is not. Existing files are replaced and attributes such as timestamps are kept
            // where the file system supports it.
            for (File f : src.listFiles())
                if (f.isFile() && (args.length < 4 || f.getName().contains(args[3])))
                {
                    Files.copy(f.toPath(), new File(dst, f.getName()).toPath(),
                            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    copied.add(f.getName());
                }
            return answer(join(copied));
        }
        catch (IOException e)
        {
            return fail("copyDBFiles", e);
        }
    }

    /**
     * Copies the contents of the directory to each destination on each node; a node that fails
     * is reported with its message.
     */
    private int copyToNodes(String method, String src, String[] dsts, List<String> excludes,
                            String nodes)
    {
        try
        {
            // The source must be a local directory.
            if (!new File(src).isDirectory())
                return missing(method, src);
            // Drops empty exclude names, e.g. from a trailing comma or a blank line; the list is
            // changed in place, so callers pass a modifiable copy.
            excludes.removeAll(Arrays.asList(""));
            List<String> failed = new ArrayList<String>();
            // Every node is tried with every destination; a failed copy is recorded and the loop
            // goes on, so one unreachable node does not stop the others.
            for (String node : nodes.split(","))
                for (String dst : dsts)
                    try
                    {
                        call(CLUSTER, "copyDirectory", node.trim(), src, dst.trim(), excludes);
                    }
                    catch (InvocationTargetException e)
                    {
                        // Only exceptions thrown by copyDirectory itself are collected; a
                        // reflection failure aborts the whole copy through fail.
                        failed.add(e.getCause().getMessage());
                    }
            if (!failed.isEmpty())
            {
                // All collected messages are printed together at level 3, one a line.
                displayErrorResult(String.join(LSEP, failed), 3);
                return 1;
            }
            // The success value is the node list as given.
            return answer(nodes);
        }
        catch (Exception e)
        {
            return fail(method, e);
        }
    }

    public int transfer(String[] args)
    {
        // args[2] holds the nodes, args[3] the source, args[4] the destinations and the optional
        // args[5] the excludes; the ArrayList wrapper keeps removeAll from throwing on the
        // fixed-size list of Arrays.asList.
        return copyToNodes("transfer", args[3], args[4].split(","), new ArrayList<String>(
                Arrays.asList(args.length > 5 ? args[5].split(",") : new String[0])), args[2]);
    }

    public int copyDir(String[] args)
    {
        try
        {
            // Copies args[2] to the same path on the nodes in args[4], excluding the names read
            // one a line from the file args[3].
            return copyToNodes("copyDir", args[2], new String[] {args[2]}, new ArrayList<String>(
                    Files.readAllLines(new File(args[3]).toPath())), args[4]);
        }
        catch (IOException e)
        {
            // Only the exclude file's read can throw here, since copyToNodes catches its own
            // failures.
            return missing("copyDir", args[3]);
        }
    }

    /**
     * Adds entries <db>_<uid> for the source and snapshot databases, reached through the SCAN,
     * to the home's tnsnames.ora; entries already there stay.
     */
    public int updateTnsnames4ZDU(String[] args)
    {
        // args[1] and args[2] are the two databases, args[3] the home, args[4] and args[5] the
        // host and port, and args[6] the suffix: db1 with suffix 7 gives entry db1_7.
        File tns = new File(args[3], "network" + File.separator + "admin" + File.separator
                + "tnsnames.ora");
        try
        {
            if (!new File(args[3]).isDirectory())
                return missing("updateTnsnames4ZDU", args[3]);
            StringBuilder entries = new StringBuilder();
            // Each entry starts unindented with "name =" and continues on indented lines, so
            // parseOraEntries reads it back as one entry.
            for (String db : new String[] {args[1], args[2]})
                entries.append(db + "_" + args[6] + " =" + LSEP
                        + "  (DESCRIPTION =" + LSEP
                        + "    (ADDRESS = (PROTOCOL = TCP)(HOST = " + args[4] + ")(PORT = "
                        + args[5] + "))" + LSEP
                        + "    (CONNECT_DATA = (SERVER = DEDICATED)(SERVICE_NAME = " + db + "))"
                        + LSEP + "  )" + LSEP);
            // An entry whose name already exists, in any case, is left as it is, so repeated runs
            // add nothing; a missing network/admin is created.
            mergeEntries(entries.toString(), tns);
            return answer(tns);
        }
        catch (IOException e)
        {
            return fail("updateTnsnames4ZDU", e);
        }
    }

    public int isPathOnACFS(String[] args)
    {
        try
        {
            return answer(call(CLUSTER, "isACFSPath", args[1]));
        }
        catch (Exception e)
        {
            return fail("isPathOnACFS", e);
        }
    }

    public int isSharedPath(String[] args)
    {
        try
        {
            // isSharedPath takes the node list in args[1] and the path in args[2].
            return answer(call(CLUSTER, "isSharedPath", args[1].split(","), args[2]));
        }
        catch (Exception e)
        {
            return fail("isSharedPath", e);
        }
    }

    public int checkSharedStorage(String[] args)
    {
        try
        {
            // The same check with the arguments swapped: the path is args[1] and the node list
            // args[2].
            return answer(call(CLUSTER, "isSharedPath", args[2].split(","), args[1]));
        }
        catch (Exception e)
        {
            return fail("checkSharedStorage", e);
        }
    }

    /** Whether the directory has size MB free on every node listed; names the nodes short of it. */
    public int checkEnoughSpace(String[] args)
    {
        try
        {
            List<String> shortNodes = new ArrayList<String>();
            // args[2] holds the nodes, args[3] the directory and args[4] the size in MB; 500 MB
            // becomes 524,288,000 bytes, compared as long with the free space.
            for (String node : args[2].split(","))
                if ((Long) call(CLUSTER, "getFreeSpace", node.trim(), args[3])
                        < Long.parseLong(args[4]) * 1024 * 1024)
                    shortNodes.add(node.trim());
            // Prints "true", or e.g. "false: n2,n3" naming the nodes short of space.
            return answer(shortNodes.isEmpty() ? "true" : "false: " + join(shortNodes));
        }
        catch (Exception e)
        {
            return fail("checkEnoughSpace", e);
        }
    }

    /** The inventory location from the inventory pointer file. */
    private String inventoryLoc() throws IOException
    {
        // The first line starting with inventory_loc= gives the trimmed location; a file without
        // such a line throws IOException, reported as -01.
        for (String line : Files.readAllLines(new File(System.getProperty(ORAINST_PROP,
                "/etc/oraInst.loc")).toPath()))
            if (line.startsWith("inventory_loc="))
                return line.substring("inventory_loc=".length()).trim();
        throw new IOException("no inventory_loc");
    }

    public int getInventoryLoc(String[] args)
    {
        try
        {
            return answer(inventoryLoc());
        }
        catch (IOException e)
        {
            return fail("getInventoryLoc", e);
        }
    }

    /** The homes that the central inventory lists. */
    public int getOracleHomes(String[] args)
    {
        try
        {
            // Reads ContentsXML/inventory.xml under the inventory location found by inventoryLoc.
            String xml = new String(Files.readAllBytes(new File(inventoryLoc(),
                    "ContentsXML" + File.separator + "inventory.xml").toPath()),
                    StandardCharsets.UTF_8);
            List<String> homes = new ArrayList<String>();
            // The \s after HOME keeps elements such as HOME_LIST from matching; <HOME NAME="h1"
            // LOC="/a/h1"/> yields /a/h1, and a tag containing REMOVED="T" anywhere is skipped.
            Matcher m = Pattern.compile("<HOME\\s[^>]*LOC=\"([^\"]*)\"[^>]*>").matcher(xml);
            while (m.find())
                if (!m.group().contains("REMOVED=\"T\""))
                    homes.add(m.group(1));
            return answer(join(homes));
        }
        catch (IOException e)
        {
            return fail("getOracleHomes", e);
        }
    }

    /** Sets the SID's home in the oratab file, adding the line when it is missing. */
    public int updateOratab(String[] args)
    {
        // args[1] is the SID and args[2] the new home, which must be a directory; a missing oratab
        // is created with just the new line.
        File oratab = new File(System.getProperty(ORATAB_PROP, "/etc/oratab"));
        try
        {
            if (!new File(args[2]).isDirectory())
                return missing("updateOratab", args[2]);
            List<String> lines = oratab.exists() ? Files.readAllLines(oratab.toPath())
                    : new ArrayList<String>();
            boolean found = false;
            // The prefix includes the colon, so SID db1 does not match a db10 line, and every
            // matching line is updated.
            for (int i = 0; i < lines.size(); i++)
                if (lines.get(i).startsWith(args[1] + ":"))
                {
                    // The limit 3 keeps any further colons inside the third field: "s1:/old:Y"
                    // becomes "s1:/new:Y".
                    String[] f = lines.get(i).split(":", 3);
                    lines.set(i, f[0] + ":" + args[2] + (f.length > 2 ? ":" + f[2] : ""));
                    found = true;
                }
            if (!found)
                lines.add(args[1] + ":" + args[2] + ":N");
            // Rewrites the whole file with the platform line separator, replacing the previous
            // contents.
            Files.write(oratab.toPath(), lines);
            return answer(oratab);
        }
        catch (IOException e)
        {
            return fail("updateOratab", e);
        }
    }
}
