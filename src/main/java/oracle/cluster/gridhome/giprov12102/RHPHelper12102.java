package oracle.cluster.gridhome.giprov12102;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.cluster.gridhome.giprov.GIResponseFileHandlerException;
import oracle.cluster.gridhome.giprov.RHPHelper;

/**
 * Extends RHPHelper and relies on its Trace, display, parseArguments and processCommandLine
 * methods. The two string fields are set by fetchClusterInfo and read by findRecentCVUResBaseline,
 * so they stay null until a backup call has fetched cluster info.
 */
public class RHPHelper12102 extends RHPHelper
{
    /**
     * Set by fetchClusterInfo from ClusterwareInfo.getCRSHome. backupOsconfig builds the perl
     * path, the ORACLE_HOME value and the rhpdata directory from it.
     */
    private String m_crsHome = null;
    /**
     * Set by fetchClusterInfo. While it is null, findRecentCVUResBaseline returns null; otherwise
     * that method searches CVURES_DIR beneath it.
     */
    private String m_oraBase = null;
    /**
     * discover appends this as the last colon-separated field of a private interface entry, giving
     * name:subnet:5. PUBLIC below plays the same role for public entries.
     */
    private static final String PRIVATEANDASM = "5";
    private static final String PUBLIC = "1";
    private static final String ROOT_USER = "root";
    private static final String ZIP_SUFFIX = ".zip";
    private static final String COMMA = ",";
    /**
     * Prefix that marks a runtimeExec result as an error. backupOsconfig tests for it with
     * startsWith, so ordinary output that happened to begin with these characters would also be
     * taken as an error.
     */
    private static final String ERR_TAG = "1 |";
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String RHPOSCONFIG_PL = "rhposconfig.pl";
    private static final String FSEP = File.separator;
    /**
     * Relative path appended to the CRS home. It ends with a separator, so backupOsconfig's
     * rhpdata directory is m_crsHome followed by crs/install/rhpdata/.
     */
    private static final String RHPDATA_DIR = FSEP + "crs" + FSEP
            + "install" + FSEP + "rhpdata" + FSEP;
    private static final String HELPER_DIR = RHPDATA_DIR + FSEP + "helper"
            + FSEP;
    /**
     * Relative to the destination home given to verifyUpgrade, which runs this script as the first
     * word of its command.
     */
    private static final String CLUVFY = FSEP + "crs" 
                    + FSEP + "sbs" + FSEP + "cluvfy.sbs";
    /**
     * Negative hour offset added to the current time. findRecentCVUResBaseline accepts a baseline
     * zip only if it was modified after now minus 12 hours.
     */
    private static final int CVURES_LAST_RUN_HRS = -12;
    /**
     * Relative to m_oraBase and joined to it with FSEP, although its own separators are fixed
     * forward slashes.
     */
    private static final String CVURES_DIR = "crsdata/@global/cvu/baseline/cvures";
    /**
     * stopInstance compares args[1] with this exact string to turn relocation on; any other value,
     * such as NOT_SPECIFIED, leaves it off. RELOCATE_RACONE plays the same role for args[3].
     */
    private static final String RELOCATE_SERVICE = "RELOCATE_SERVICE";
    private static final String RELOCATE_RACONE = "RELOCATE_RACONE";

    /**
     * Loaded by setupClassesAndMethods. verify and discover call that method before any reflective
     * lookup on this field, which is null until then.
     */
    private Class m_clusterVerificationCls;

    /**
     * Registers every command-line option. For each method defined in this class, the integer
     * equals the number of leading args entries the method needs, index 0 included. For example,
     * stopInstance reads args[1] to args[5], so its option takes 6.
     */
    public RHPHelper12102()
    {
        super();
        addCommandLineOption("-stopInstance", 6, "stopInstance", 
        		"stop services on local instance with drain logic, then stop local instance" 
        		+ "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -stopInstance "    
                + "<service_list> <drain_timeout><raconedb_list> [dbname_list] [stopoption]");
        addCommandLineOption("-verify", 7, "verify",
            "Verify the parameters supplied in the "
            + "responsefile. Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -verify "
            + "<Oracle home> <response_file> {-ignorewarn|null} {-fixup|null} "
            + "{-root|<sudo_user>} {<sudopath>|null}");
        addCommandLineOption("-verifyUpgrade",4, "verifyUpgrade",
                "Perform verification for pre upgrade GI home."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -verifyUpgrade "
            + "<Oracle home> <nodelist> <dstHome>");
        addCommandLineOption("-discover", 3, "discover",
            "Discovers the parameters on the given " 
            + "nodelist. Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -discover " 
            + "<Oracle home> <response_file>");
        addCommandLineOption("-getOracleUser", 2, "getOracleHomeOwner",
            "Determine the owner of the oracle binary in the specified "
            + "Oracle home."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getOracleUser "
            + "<Oracle home>");
        addCommandLineOption("-copydbs", 3, "copyDBFiles", 
            "Copy files from source Oracle home's dbs directory to destination"
            + " Oracle home's dbs directory."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -copydbs"
            + " <source_home_path> <destination_home_path>"
            + " [database_unique_name]");
        addCommandLineOption("-transfer", 5, "transfer",
            "Copies the directory to the specified path on "
            + "the specified node list."
            + " Usage: rhphelper <ORACLE_HOME> 11.2.0.{3|4}.0 -transfer"
            + " <oracle_home> <node_list> <source_path> <destination_paths>"
            + " [exclude_list]");
        addCommandLineOption("-mergeListenerOra", 3, "mergeListenerOra",
            "Merge two listener.ora files."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -mergelistenerora"
            + " <source_home_path> <destination_home_path>");
        addCommandLineOption("-mergeSqlNetOra", 3, "mergeSqlNetOra",
            "Merge two sqlnet.ora files."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -mergesqlnetora"
            + " <source_home_path> <destination_home_path>");
        addCommandLineOption("-mergeTNSNames", 3, "mergeTNSNames",
            "Merge two tnsnames.ora files."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -mergetnsnames"
            + " <source_home_path> <destination_home_path>");
        addCommandLineOption("-updateTnsnames4ZDU", 7, "updateTnsnames4ZDU", 
            "Adds entries to tnsnames.ora file for ZDU."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0"
            + " -updateTnsnames4ZDU "
            + " <source_DB_name> <snap_DB_name> <Oracle_home>"
            + " <scan_name> <scan_port> <uid>");
        addCommandLineOption("-moveDatabase", 8, "moveDatabase", 
        		"Modify ORACLE_HOME attribute and restart databases. Can specify NOT_SPECIFIED for any option except <db_names>. Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -moveDatabase "
                + "<db_names> <destination_home_path> <plsnr_host_port> <node_name> <stop_option> <disconnect_flag> <noreplay_flag>");
        addCommandLineOption("-startDatabases", 3, "startDatabases",
        	 "Start the specified databases."
             + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -startDatabases <db_names> "
             + "{node|NOT_SPECIFIED}");
        addCommandLineOption("-stopDatabases", 4, "stopDatabases",
       	 	"Stop the specified databases."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -stopDatabases <db_names> "
            + "{node|NOT_SPECIFIED} {stop_option|NOT_SPECIFIED}");
        addCommandLineOption("-startServices", 3, "startServices",
          	 "Start the specified services."
             + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -startServices <service_resource_names> "
             + "{node|NOT_SPECIFIED}");
        addCommandLineOption("-stopServices", 4, "stopServices",
         	"Stop the specified services."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -stopServices <db_unique_names> "
            + "{node|NOT_SPECIFIED} {disconnect_flag|NOT_SPECIFIED}");
        addCommandLineOption("-checkServices", 2, "checkServices",
          	 "Determine  if services exist"            
             + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -checkServices "
             + "<services_list>");
        addCommandLineOption("-relocateServices", 5, "relocateServices",
        	 "Relocates the services of the specified databases from the specifed node."            
             + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -relocateServices "
             + "<db_names> <node_name> {disconnect_flag|NOT_SPECIFIED} "
             + "{noreplay_flag|NOT_SPECIFIED}");
        addCommandLineOption("-getDBInfo", 1, "getDBInfo", 
            "Print names of all configured databases on the cluster whose "
            + "version is equivalent or lower to the software home version."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getDBInfo");
        addCommandLineOption("-getDBType", 2, "getDBType",
            "Determine the type of the specied database."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getDBType <dbName>");
        addCommandLineOption("-isDBRunning", 2, "isDBRunning",
            "Determine if the specified database is running or not."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -isDBRunning <dbName>");
        addCommandLineOption("-getDBStopNode", 2, "getDBStopNode",
            "Determine the node on which dbca needs to be executed to stop "
            + "the database."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getDBStopNode "
            + "<dbName>");
        addCommandLineOption("-copyDir", 5, "copyDir", 
            "Copy the specified directory's contents from local node to the "
            + "given list of nodes."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -copyDir "
            + "<CRS home> <source_directory> <exclude_list_file> <node_list>");
        addCommandLineOption("-getClusterName", 1, "getClusterName",
            "Determine the cluster name."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getClustername");
        addCommandLineOption("-getClusterNodes", 1, "getClusterNodes",
            "Retrieve names of nodes in the cluster."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getClusterNodes");
        addCommandLineOption("-getClusterInfo", 1, "getClusterInfo",
            "Retrieve cluster information. Example: cluster name, "
            + "nodes, SCAN name, etc."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getClusterInfo");
        addCommandLineOption("-getDatabaseDetails", 2, "getDatabaseDetails",
            "Retrieves database information. Example: owner, datafile loc, "
            + "recovery loc, redo loc, ..."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getDatabaseDetails"
            + " <db_name>");
        addCommandLineOption("-getConfigInstances", 2, "getConfigInstances", 
            "Retrieves information about configured DB instances."
            	+ "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getConfigInstances <db_name>");
        addCommandLineOption("-isPathOnACFS", 2, "isPathOnACFS",
            "Checks if the specified path is on ACFS."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -isPathOnACFS "
            + "<absolute_path>");
        addCommandLineOption("-getHubNodes", 1, "getHubNodes",
            "Retrieve names of hub nodes in the cluster."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getHubNodes");
        addCommandLineOption("-getClusterNodesRoles", 2, 
            "getClusterNodesRoles",
            "Retrieve names of nodes and roles in the cluster."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getClusterNodesRoles <crsHome>");
        addCommandLineOption("-getHistoricalClusterNodes", 2, 
        	 "getHistoricalClusterNodes",
        	 "Retrieve names of nodes in the cluster."
             + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getHistoricalClusterNodes <crsHome>");
        addCommandLineOption("-stopCluster", 2, "stopCluster", 
            "Stop CRS stack from the specified clusterware home on the "
            + "specified nodes."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -stopCluster "
            + "<crsHome>");
        addCommandLineOption("-stopListener", 3, "stopListener",
            "Stops the listeners running from the specified Oracle home "
            + "on the specified nodes."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -stopListener "
            + "<Oracle home> <node_list>");
        addCommandLineOption("-getRunningNodes", 2, "getRunningNodes", 
            "Get nodes on which databases belonging to the specified "
            + "Oracle home are running."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getRunningNodes "
            + "<Oracle home>");
        addCommandLineOption("isSharedPath", 3, "isSharedPath", 
            "Determine if directory (absolute path) is shared."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 isSharedPath "
            + "<nodelist> <dir>");
        addCommandLineOption("-getServiceInfo", 1, "getServiceInfo", 
            "Retrieve information about services of sepcified databases."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getServiceInfo"
            + " [db_names]");
        addCommandLineOption("-getAdminManagedDatabases", 1, 
            "getAdminManagedDBs",
            "Retrieve unique names of admin-managed databases. If db_names "
            + "are specified, only those databases will be checked."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0"
            + " -getAdminManagedDatabases [db_names]");
        addCommandLineOption("-getCardinalDatabases", 1, "getCardinalDBs", 
            "Retrieve unique names of RAC or RAC One databases. If db_names "
            + "are specified, only those databases will be checked."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0"
            + " -getCardinalDatabases [db_names]");
        addCommandLineOption("-relocateService", 5, "relocateService", 
            "Relocates specified service from the specified source to "
            + "specified target."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0"
            + " -relocateService <db_unq_name> <svc_name> <src_node>"
            + " <dst_node>");
        addCommandLineOption("-getInventory", 1, "getInventoryLoc",
            "Determine the Oracle Inventory location."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getInventory");
        addCommandLineOption("-getOracleHomes", 1, "getOracleHomes",
            "Determine the Oracle Inventory location."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getOracleHomes");
        addCommandLineOption("-updateOratab", 3, "updateOratab",
            "Updates the specified SIDB to use the specified home directory"
            + " in /etc/oratab."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -updateOratab"
            + " <sid> <home>");
        addCommandLineOption("-getActiveServers", 2, "getActiveServers",
            "Determine the activeservers in the specified serverpool"
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -getActiveServers"
            + " <serverpool name>");
        addCommandLineOption("-checkEnoughSpace", 5, "checkEnoughSpace",
            "Determine if directory (absolute path) has enough space."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -checkEnoughSpace"
            + " <Oracle home> <nodelist> <dir> <size>");
        addCommandLineOption("-checkSharedStorage", 3, "checkSharedStorage",
            "Determine if the storage location is on a shared file system."
            + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0"
            + " checkSharedStorage <storage_location> <nodelist>");
        addCommandLineOption("-isGNSConfigured", 2, "isGNSConfigured",
            "Determine if GNS is configured on the cluster."
            + " Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -isGNSConfigured <crsHome>");
        addCommandLineOption("-backupOsconfig", 4, "backupOsconfig",
        "Backup osconfig data for the cluster nodes "
        + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -backupOsconfig <site> <node> <series>"); 
        addCommandLineOption("-removeFile", 3, "removeFile",
        "Removes specified file"
        + "Usage: rhphelper <ORACLE_HOME> 12.1.0.2.0 -removeFile "
        +  " <node> < file>");

    }

    /**
     * Main method
     * @param args 
     */
    public static void main (String[] args)
    {
        // Starts at 1, so an option that parseArguments rejects leaves the error value as the exit
        // status.
        int     retVal = 1;
        RHPHelper12102 helper = new RHPHelper12102();

        // parseArguments returns the method name registered for the option in args. It returns
        // null when none matches, and then nothing is executed.
        String methodName = helper.parseArguments(args);
        if (methodName != null)
        {
            // The class name, the method name and the full args array go to processCommandLine. A
            // result of 1 is reported as an error and any other value as success, and the same
            // value is passed to System.exit below.
            retVal = helper.processCommandLine(
                    "oracle.cluster.gridhome.giprov12102.RHPHelper12102",
                    methodName, args);
            if (retVal != 1)
                helper.displayExecutionSuccess();
            else
                helper.displayExecutionError("RHPHELP12102_main-01");
        }
        else
            helper.displayExecutionError("RHPHELP12102_main-02");

        // The stopInstance helpers shut their thread pools down once their tasks are submitted.
        System.exit(retVal);
    }

    /**
     * Must run before verify or discover touch m_clusterVerificationCls. If the verification class
     * cannot be loaded, Class.forName throws ClassNotFoundException, which both callers map to
     * their -01 error code.
     */
    private void setupClassesAndMethods() throws ClassNotFoundException 
    {
        m_clusterVerificationCls = Class.forName(
                "oracle.cluster.verification.ClusterVerification");
    }

    /**
     * Execute verification. 
     * @param args <response_file> 
     */
    public int verify(String[] args)
    {
        Trace("Entering verify method");
        // args[1] is the home the verification object is created for. args[2] names the response
        // file, which is read in every case except a call that is both SIHA and upgrade.
        String frameworkHome = args[1];
        String responseFile = args[2];
        // The flags need exact, case-sensitive matches. Any other text, such as the literal null
        // that verifyUpgrade passes, leaves them false.
        boolean isIgnoreWarn = args[3].equals("-ignorewarn");
        boolean isFixup = args[4].equals("-fixup");
        boolean isRoot = args[5].equals("-root");
        // args[5] doubles as the sudo user; it is used as a user name only on the non-root fixup
        // path.
        String sudoUser = args[5];
        String sudoPath = args[6];
        String password = null;
        boolean isSIHA =false;
        boolean isUpgrade =false;
        
        Trace("Start executing the verify method");
        // The SIHA and upgrade flags are read only when both args[7] and args[8] exist. Any value
        // other than false, in any case, sets its flag, so the string null also counts as true.
        if(args.length > 8)
        {
            String isSIHAStr = args[7];
            String isUpgradeStr = args[8];
            if(null != isSIHAStr && !isSIHAStr.equalsIgnoreCase("false"))
                isSIHA = true;
            if(null != isUpgradeStr && !isUpgradeStr.equalsIgnoreCase("false"))
                isUpgrade = true;
        }
        Trace("isSIHA: " + isSIHA + " isUpgrade: " +  isUpgrade);
        List<Object> giTaskList = new ArrayList<Object>();
        List<Object> fixUpTaskList = new ArrayList<Object>();
        String errMsg="";
        int count =0;
        int warnCount =0;
        try
        {
            // With -fixup, one line of standard input is read as the password for the UserInfo
            // built later. readLine blocks until the caller supplies a line, and yields null at
            // end of stream.
            if(isFixup)
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                password = in.readLine();
            }
            setupClassesAndMethods();
            String[] nodeListArr= null;
            GIResponseFileHandler12102 gihdl = null;
            // The response file is skipped only when both SIHA and upgrade are set, so gihdl stays
            // null in just that case; each later use of gihdl sits under a condition that excludes
            // it. An install option of HA_CONFIG in the file turns the run into SIHA.
            if(!isSIHA || !isUpgrade) {
                Trace("Response File path is " + responseFile);
                gihdl = new GIResponseFileHandler12102(responseFile, false);
                String installOption = gihdl.getInstallOption();
                if(null != installOption && installOption.equalsIgnoreCase("HA_CONFIG"))
                    isSIHA =true;
            }
            // The node list has three cases. A cluster run takes the nodes from the response file,
            // SIHA without upgrade uses the local node alone, and SIHA upgrade leaves nodeListArr
            // null.
            if(!isSIHA) {
                List<String> nodeList = gihdl.getNodeList();
                nodeListArr = getNodeListArr(nodeList);
            }else if(!isUpgrade){
                nodeListArr =new String[] {getLocalNodeName()};
            }
            /*Now that all the set up has been done lets start with the 
             * invokation of CVU.
             */
            //Fetch enum for path type
            Class pathTypeCls = Class.forName(
                    "oracle.cluster.verification.ClusterVerification$PathType");
            Trace("Verification task: Got the class type");
            Enum pathType = Enum.valueOf(pathTypeCls, "FRAMEWORK_HOME");
            Trace("Verification task: Got the enum type");
            /* Now we got the Path type, it will be required mainly for two 
             * purposes:
             * a) In order to invoke the getInstance method of the Cluster 
             * Verification class
             * b) Defines the location for the Framework. 
             */
            Class argTypes[] = new Class[] {
                    String.class, pathTypeCls};
            
            Method method = m_clusterVerificationCls.getDeclaredMethod(
                    "getInstance",argTypes);
            // getInstance is invoked with a null receiver, as a static method. The object it
            // returns is the one every later reflective call in verify acts on.
            Object cvu = method.invoke(null, frameworkHome, pathType);
            Trace("Got the CVU Object");
            // Now we have to set the default fixup requirenment.
            //For which we again need to extract the method.
            Class[] argBooleanType = new Class[] {boolean.class};
            Object[] argBoolean = new Object[] {isFixup};
            Method setDfltFixupMethod = m_clusterVerificationCls.
                    getDeclaredMethod("setDefaultFixupRequirement",
                            argBooleanType);
            // Set before any task list is requested.
            setDfltFixupMethod.invoke(cvu,argBoolean);
            // Now we will start with the Framework Setup
            Class[] argStrings = new Class[] {
                    String.class, String.class};
            Object[] argumentStrings =null;

            // For an upgrade, INSTALL_OPTION and CRS_HOME are set first. In a non-SIHA upgrade,
            // the response-file variables are applied afterwards through the same setter.
            if(isUpgrade) {
                Trace("Settign the install option to upgrade");
                Method setVariableValMethod =m_clusterVerificationCls.
                        getDeclaredMethod("setVariableValue", argStrings); 
                argumentStrings = new Object[] {"INSTALL_OPTION", "UPGRADE"};
                setVariableValMethod.invoke(cvu, argumentStrings);
                argumentStrings = new Object[] {"CRS_HOME", frameworkHome};
                setVariableValMethod.invoke(cvu, argumentStrings);
            }
            // Wrapping nodeListArr in an Object[] makes invoke pass the String[] as one argument
            // instead of spreading its elements as separate arguments.
            Object[] argumentNodeList = new Object[] {nodeListArr};
            Class[] argTypesNodeList = new Class[] {String[].class};
            // The framework check runs unless the call is both SIHA and upgrade. Any non-empty
            // message from getErrorMessage ends verify before tasks are fetched.
            if(!isSIHA || !isUpgrade) {
                Method methodCheck = m_clusterVerificationCls.
                        getDeclaredMethod("checkFrameworkSetup",
                                argTypesNodeList);
                Trace("Got the method checkFrameworkSetup");
                Object resultSet = 
                        methodCheck.invoke(cvu, argumentNodeList);
                Trace("Executed the method checkFrameworkSetup");
                String errorMessage = getErrorMessage(resultSet);
                if(errorMessage.length() > 0)
                {
                    displayErrorResult(errorMessage, 3);
                    return 0;

                }
                else
                {
                    Trace("Checked the results for error messages."
                            + "No error found.");
                }
            }
            /* Now we will set all the variable and values received coming from
             * the response file.
             */
            if(!isSIHA || !isUpgrade) {
                // The keys come from constants in VerificationAPIConstants. Entries whose value is
                // null are not passed to setVariableValue, and the HashMap gives no fixed order
                // for the calls.
                HashMap<String, String> varVal = new HashMap<String, String>();
                fillVarValMap(varVal, gihdl);
                Method setVariableValMethod =m_clusterVerificationCls.
                        getDeclaredMethod("setVariableValue", argStrings);
                Set<String> varMapSet = varVal.keySet();
                for(String s:varMapSet) {
                    argumentStrings =new Object[] {s, varVal.get(s)};
                    Trace("Setting variable: "+s + " With values: " + 
                            varVal.get(s));
                    // Invoke the setVariableVal method
                    if(null != varVal.get(s))
                        setVariableValMethod.invoke(cvu, argumentStrings);
                }
            }
            // We have setup the variables and values,
            //The onus to use it correctly will lie with the CVU.
            //Now's the time to get the tasks.
            // First we will have to get list of tasks as per the classification
            String taskStr = null;
            // SIHA runs use the no-argument task method and cluster runs use the one that takes
            // the node array. Both results are cast to List.
            if(isSIHA)
                taskStr ="getPreReqTasksForSIHAInst";
            else
                taskStr ="getPreReqTasksForCRSInst";
            Trace("getting task list for .. " + taskStr);
            Class[] argTypeNone = new Class[]{};
            Object[] argumentNone =null;
            List<Object> taskList =null;
            if(!isSIHA) {
                Method methodgetTaskList = m_clusterVerificationCls.
                        getDeclaredMethod(taskStr, argTypesNodeList);
                taskList = (List)methodgetTaskList.invoke(cvu,
                        argumentNodeList);
            }else {
                Method methodgetTaskList = m_clusterVerificationCls.
                        getDeclaredMethod(taskStr,argTypeNone);
                taskList = (List)methodgetTaskList.invoke(cvu,
                        argumentNone);
            }
            Trace("Got all of task list");
            
            // Collect every task together with its subtasks.
            Class verificationTaskCls =
                    Class.forName("oracle.cluster.verification.VerificationTask");
            
            // Flattening goes one level deep: a task is added before its subtasks, and subtasks of
            // subtasks are not expanded. If reading the subtasks fails, the parent stays in the
            // list and the failure is only traced.
            for(Object verTask: taskList)
            {
                giTaskList.add(verTask);
                Method methodHasSubtask =
                        verificationTaskCls.getDeclaredMethod("hasSubtasks", argTypeNone);
                Boolean isSubTask =
                        (Boolean)methodHasSubtask.invoke(verTask, argumentNone);
                try {
                    if(isSubTask)
                    {
                        Method methodGetSubtask =
                                verificationTaskCls.getDeclaredMethod("getSubtasks",argTypeNone);
                        List<Object> subTasks =
                                (List)methodGetSubtask.invoke(verTask, argumentNone);
                        Trace("Extracting subtasks, Got subtasks.");
                        for(Object subtask: subTasks)
                        {
                            giTaskList.add(subtask);
                        }
                    }
                }catch(Exception ce)
                {
                    Trace("Got errors while extracting the subTasks:"
                            + ce.getMessage());
                }
            }
            Trace("Got all tasks and subtasks");
            
            // giTaskList now holds all tasks and subtasks; check them one at a time.
            for(Object verTask: giTaskList) {
                // A fresh list per task keeps one task's messages from counting against the next.
                // An empty list after CVUTaskCheck means the task passed.
                List<String> resultLst =new ArrayList<String>();
                //collect the task's errors into resultLst
                CVUTaskCheck(verTask, resultLst);
                Method methodGetSeverity =
                        verificationTaskCls.getDeclaredMethod("getSeverity", argTypeNone);
                // Enum constants are singletons, so comparing severity with critical by == is a
                // valid identity test.
                Enum severity =
                        (Enum)methodGetSeverity.invoke(verTask, argumentNone);
                Trace("Got severity from the call " + severity.toString());
                Class clsSeverityType =
                        Class.forName("oracle.cluster.verification.SeverityType");
                Trace("Extracting the value of SeverityType Enum");
                Enum critical =Enum.valueOf(clsSeverityType, "CRITICAL");
                // Each failed task counts once, as critical or as warning, however many messages
                // it produced. Example: three failed tasks, one CRITICAL with two messages and two
                // others with one each, give count 1 and warnCount 2.
                if(!resultLst.isEmpty()) {
                    Trace("Task failed with an error");
                    // Messages from critical failures are always collected. Warning messages are
                    // collected only without -ignorewarn. errMsg keeps growing through the fixup
                    // phase, so a final report includes both phases.
                    if(critical == severity ||
                            !isIgnoreWarn) {
                        for(String rstr:resultLst) {
                            // LSEP comes from the base class and is placed before every message,
                            // so a non-empty errMsg starts with a separator.
                            errMsg = errMsg + LSEP + rstr;
                        }
                    }
                    Trace("CVU task error message is " + errMsg);
                    if(critical == severity)
                        count++;
                    else
                        warnCount++;
                }
            }
            // Without -fixup, a critical failure takes precedence over warnings. With -fixup,
            // neither branch applies, so verification failures are held and judged together with
            // the fixup results.
            if (count>0 && !isFixup)
            {
                Trace("No of critical cvu tasks that failed are "
                        + count);
                displayErrorResult(errMsg, 3);
                return 0;
            }
            else if(warnCount>0 && !isFixup) {
                // With -ignorewarn and only warnings, control falls through and verify ends
                // without displaying a result.
                Trace("Number of warnings from cvu tasks are " + warnCount);
                if(!isIgnoreWarn) {
                    displayWarningResult(errMsg, 1);
                    return 0;
                }
                
            }
            /*FixupSection*/
            if(isFixup){
              // Counts failed fixup tasks separately from count and warnCount, so the final
              // decision can combine both phases.
              int fixupErrCnt = 0;
              int fixupWarnCnt = 0;
              Trace("getting fixup task list .. ");
              //get the taskListfixup
              Method getFixupTaskListMethod =
                      m_clusterVerificationCls.getDeclaredMethod("getFixupTaskList", argTypeNone);
              List<Object> taskListFixUp =
                      (List)getFixupTaskListMethod.invoke(cvu, argumentNone);
              // If CVU returns no fixup tasks, nothing runs and the decision below rests on the
              // verification counts alone.
              if(!taskListFixUp.isEmpty()) {
                //setup user info object to be passed to setupAutomated execution.
                  Trace("Setup user info object to be passed to setup automated execution");
                Class configurationSetupCls = 
                    Class.forName("oracle.cluster.install.ConfigurationSetup$ConfigMethod");
                Class userInfoCls =Class.forName("oracle.cluster.install.UserInfo");
                Trace("Got the userInfo class, now set the object");
                // Root mode uses the two-argument setRootExecutionInfo with user root and the
                // password read from standard input. Sudo mode uses the three-argument form with
                // the user from args[5] and the sudo path from args[6].
                if(isRoot) {
                    Class[] argTypeExecInfo = new Class[] {configurationSetupCls, userInfoCls};
                    Method setRootExecutionInfoMethod =
                          m_clusterVerificationCls.getDeclaredMethod("setRootExecutionInfo", argTypeExecInfo);
                    Enum rootType = Enum.valueOf(configurationSetupCls, "ROOT");
                    Trace("Got the enum root type");
                    Class[] argTypeUserInfo = new Class[] {String.class, String.class};
                    Object[] argumentUserInfo = new Object[] {ROOT_USER, password};
                    Constructor uinfoConst = userInfoCls.getConstructor(argTypeUserInfo);
                    Object uinfo = uinfoConst.newInstance(argumentUserInfo);
                    Trace("Got the userInfo Object");
                    Object[] argumentExecInfo = new Object[] {rootType, uinfo};
                    setRootExecutionInfoMethod.invoke(cvu, argumentExecInfo);
                    Trace("Setup the Root method");
                }else {
                    Class[] argTypeExecInfo =
                            new Class[] {configurationSetupCls, userInfoCls, String.class};
                    Method setRootExecutionInfoMethod =
                            m_clusterVerificationCls.getDeclaredMethod("setRootExecutionInfo", argTypeExecInfo);
                    Enum rootType = Enum.valueOf(configurationSetupCls, "SUDO");
                    Trace("Got the enum sudo type");
                    Class[] argTypeUserInfo =
                            new Class[] {String.class, String.class};
                    Object[] argumentUserInfo = new Object[] {sudoUser, password};
                    Constructor uinfoConst = userInfoCls.getConstructor(argTypeUserInfo);
                    Object uinfo = uinfoConst.newInstance(argumentUserInfo);
                    Trace("Got the userInfo Object");
                    Object[] argumentExecInfo =
                            new Object[] {rootType, uinfo, sudoPath};
                    setRootExecutionInfoMethod.invoke(cvu, argumentExecInfo);
                    Trace("Setup the sudo method");
                    }
                  Trace("Setup userInfo. Now setupFixups");
                 // Now from the next call onwards we will go for the real fixup
                  Class[] argFixupType = new Class[] {List.class};
                  Object[] argumentFixup = new Object[] {taskListFixUp};
                  Method setupFixUpsMethod =
                      m_clusterVerificationCls.getDeclaredMethod("setupFixups", argFixupType);
                  // setupFixups receives the unflattened task list before executeFixupsAutomated
                  // runs. The flattened copy built next is used only to read results.
                  setupFixUpsMethod.invoke(cvu, argumentFixup);
                  Trace("Setup the fixup method");
                  // Same one-level flattening as for the verification tasks. A failure while
                  // reading subtasks is traced with its message only.
                  for (Object verTask: taskListFixUp) {
                      fixUpTaskList.add(verTask);
                      Method methodHasSubtask =
                              verificationTaskCls.getDeclaredMethod("hasSubtasks", argTypeNone);
                      Boolean isSubTask =
                              (Boolean)methodHasSubtask.invoke(verTask, argumentNone);
                      try {
                          if(isSubTask) {
                              Method methodGetSubtask =
                                      verificationTaskCls.getDeclaredMethod("getSubtasks",
                                      argTypeNone);
                              List<Object> subTasks =
                                   (List)methodGetSubtask.invoke(verTask, argumentNone);
                              Trace("Extracted Subtasks");
                              for(Object subtask: subTasks) {
                                  fixUpTaskList.add(subtask);
                              }
                          }
                      }catch(Exception ce)
                      {
                          Trace(ce.getMessage());
                      }
                      
                  }
                  // We now have the exhaustive list setup.
                  //Now execute the Fixups.
                  Method execFixupMethod =
                          m_clusterVerificationCls.getDeclaredMethod("executeFixupsAutomated", argTypeNone);
                  // Runs all prepared fixups. Each task's outcome is read back afterwards through
                  // its fixup result set.
                  execFixupMethod.invoke(cvu, argumentNone);
                  // We got the results now, we need to check and see
                  // what is the status of the established list of fixups.
                  for(Object verTask: fixUpTaskList) {
                      List<String> resultLst =new ArrayList<String>();
                      // checkFixupResults adds messages only for tasks without subtasks. A parent
                      // task therefore contributes through its subtasks, which are separate
                      // entries in fixUpTaskList.
                      checkFixupResults(verTask, resultLst);
                      Method methodGetSeverity =
                              verificationTaskCls.getDeclaredMethod("getSeverity", argTypeNone);
                      Enum severity =(Enum)methodGetSeverity.invoke(verTask, argumentNone);
                      Trace("Got severity from the call " + severity.toString());
                      Class severityTypeCls =
                              Class.forName("oracle.cluster.verification.SeverityType");
                      Trace("Extracting the value for critical type");
                      Enum critical =Enum.valueOf(severityTypeCls, "CRITICAL");
                      Method isRebootRequiredMethod =
                              verificationTaskCls.getDeclaredMethod("isRebootRequiredForFixup", argTypeNone);
                      // Read for every task but used only when that task also failed, where it
                      // adds one extra line to errMsg.
                      Boolean isRebootRequired =(Boolean)isRebootRequiredMethod.invoke(verTask, argumentNone);
                      if(!resultLst.isEmpty()) {
                          Trace("Task: failed with an error");
                            if(critical == severity ||
                                    !isIgnoreWarn) {
                                for(String rstr:resultLst) {
                                    errMsg = errMsg + LSEP + rstr;
                                }
                            }
                            Trace("CVU task error message is " + errMsg); 
                            if(isRebootRequired) {
                                errMsg = errMsg + LSEP +
                                        "node reboot required to complete fixup";
                            }
                            if(critical == severity)
                               fixupErrCnt++;
                            else
                               fixupWarnCnt++;
                      }

                  }
             
              }
              // Final decision after fixups. Any critical failure from either phase is an error;
              // otherwise warnings from either phase are shown unless -ignorewarn was given.
              // Example: count 0, warnCount 1, fixupWarnCnt 0 and no -ignorewarn give a warning
              // result.
              if(count > 0 || fixupErrCnt > 0)            {
                  Trace("No of critical cvu fixup tasks that failed are "
                          + fixupErrCnt);
                  Trace("No of critical cvu verification tasks that failed are "
                      + count);
                  displayErrorResult(errMsg, 3);
                  return 0;
              }
              else if(warnCount > 0 || fixupWarnCnt > 0) {
                      Trace("Number of warnings from cvu verification tasks are " +
                                                      warnCount);
                  Trace("Number of warnings from cvu fixup tasks are " +
                          fixupWarnCnt);
                  if(!isIgnoreWarn) {
                      displayWarningResult(errMsg, 1);
                      return 0;
                    }
                  
              }
            }
        }
        catch(GIResponseFileHandlerException e)
        {
            Trace(e.getMessage());
            // A response-file handler error is shown with the handler's own message instead of a
            // fixed code.
            displayErrorResult(e.getMessage(), 3);
            return 0;
        }
        catch(ClassNotFoundException e)
        {
            Trace(e.getMessage());
            // Reflection failures map to fixed codes by exception type, from -01 for a missing
            // class to -05 for a failed instantiation, with -06 for I/O and -07 for anything else.
            displayErrorResult("RHPHELP_verify-01", 2);
            return 0;
        }
        catch(NoSuchMethodException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-02", 2);
            return 0;
        }
        catch(NoSuchFieldException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-03", 2);
            return 0;
        }
        catch(IllegalAccessException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-04", 2);
            return 0;
        }
        catch(InvocationTargetException e)
        {
            Trace(e.getCause().getMessage());
            // invoke wraps any exception thrown by the called method, so the cause's message is
            // displayed instead of a fixed code.
            displayErrorResult(e.getCause().getMessage(), 3);
            return 0;
        }
        catch(InstantiationException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-05", 2);
            return 0;
        }
        catch(IOException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-06", 2);
            return 0;
        }
        catch(Throwable e){
            // Catches any other Throwable, including runtime exceptions from the reflective casts
            // and calls.
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verify-07", 2);
            return 0;
            
            
        }
        
        Trace("Exit verify method");
        // verify returns 0 on every path; its outcome reaches the caller only through the display
        // calls.
        return 0;
    }

    @Override
    public int mergeSqlNetOra(String[] args) {
    	// Overrides the base implementation by routing to the base class's mergeSqlNetOraPre122.
    	return super.mergeSqlNetOraPre122(args);
    }
    
    /**
     * Implements the verify upgrade. Currently will call 'Cluvfy' command.
     * @param args
     */
    public int verifyUpgrade(String[] args)
    {
        Trace("Entering verify upgrade method");
        // args[3] is the destination home; the command line gives it after args[1] and args[2],
        // which this method does not read.
        String dstHomePath = args[3];
        String localnode = null;
        Trace("dst homepath is " + dstHomePath);
        // With a fifth argument of true, in any case, the check is done in-process by verify
        // instead of by the cluvfy script.
        if (args.length > 4 && args[4].equalsIgnoreCase("true")) {
        	// Builds the nine entries verify reads. The literal null strings match none of
        	// verify's flags, so warnings are not ignored, no fixup runs and no password is read.
        	// args[7] and args[8] set SIHA and upgrade, which also makes verify skip the response
        	// file.
        	String[] argsPar = new String[9];
            argsPar[0] = args[0];
            argsPar[1] = dstHomePath; //frameworkHome;
            argsPar[2] = "null"; //responseFile
            argsPar[3] = "null"; //boolean isIgnoreWarn
            argsPar[4] = "null"; //boolean isFixup;
            argsPar[5] = "null"; //boolean isRoot / sudoUser;
            argsPar[6] = "null"; //sudoPath;
            argsPar[7] = "true"; //isSIHA;
            argsPar[8] = "true"; // isUpgrade
            return verify(argsPar);
        }
 
        // Command for the external path: the script under the destination home, given stage -pre
        // crsinst -upgrade arguments that name that home and a fixed destination version.
        String[] cvuCmdArgs = new String[9];
        cvuCmdArgs[0] = dstHomePath + CLUVFY;

        cvuCmdArgs[1] = "stage";
        cvuCmdArgs[2] = "-pre";
        cvuCmdArgs[3] = "crsinst";
        cvuCmdArgs[4] = "-upgrade";
        cvuCmdArgs[5] = "-dest_crshome";
        cvuCmdArgs[6] = dstHomePath;
        cvuCmdArgs[7] = "-dest_version";
        cvuCmdArgs[8] = "12.1.0.2.0";

        // The env array given to RuntimeExec holds just CV_HOME, set to the destination home.
        String[] envs = new String[1];
        envs[0] = "CV_HOME=" + dstHomePath;

        // The joined command string is built only for tracing; RuntimeExec receives the argument
        // array.
        StringBuilder cvuCmd = new StringBuilder();
        for (String arg : cvuCmdArgs) {
            cvuCmd.append(arg + SPACE);
        }
        Trace("CVU command: " + cvuCmd);
        Trace("env = " + envs[0]);
        try {

            Class runtimeExecCls = Class.forName(
                        "oracle.ops.mgmt.nativesystem.RuntimeExec");
            
            // The constructor arguments are the command array, null for the second String[]
            // parameter, and the env array.
            Object[] argRuntime = new Object[] {
            			cvuCmdArgs, null, envs };         
            Constructor runtimeConst = runtimeExecCls.getConstructor(
                    String[].class, String[].class, String[].class);
            Object runtime = runtimeConst.newInstance(argRuntime);
            
            Class[] argTypeNone = new Class[] {};
            Object[] argumentNone = null;
        
            Trace("Got the RuntimeExec object");
            
            // Call runCommand() on the instance
            Method runCommandMethod = runtimeExecCls.getDeclaredMethod(
            				"runCommand", argTypeNone);
            // runCommand's return value is traced but not used in the decision; the value from
            // getExitValue below is.
            int retVal = (Integer) runCommandMethod.invoke(runtime, 
            				argumentNone);
            
            Trace("After invoking runCommand");
         // Call getOutput() on the instance
            Method getOutputMethod = runtimeExecCls.getDeclaredMethod(
            				"getOutput", argTypeNone);
            String[] cmdOutput = (String[]) getOutputMethod.invoke(
            				runtime, argumentNone);
            
            Trace("After invoking getOutput");

            // Call getError() on the instance
            Method getErrorMethod = runtimeExecCls.getDeclaredMethod(
            				"getError", argTypeNone);
            String[] cmdError = (String[]) getErrorMethod.invoke(
            				runtime, argumentNone);
                        
            Trace("After invoking getError");

            // Call getExitValue() on the instance
            Method getExitValueMethod = runtimeExecCls.getDeclaredMethod(
            				"getExitValue", argTypeNone);
            int exitVal = (Integer) getExitValueMethod.invoke(
            				runtime, argumentNone);
            
            Trace("After invoking getExitValue");
            
            Trace("retval = " + retVal);
            Trace("exitval = " + exitVal);
            if (cmdError != null) {
                Trace("cmdError length = " + cmdError.length);
            }
            // Any standard-error text counts as failure regardless of the exit value, and its
            // lines, not the standard output, are displayed.
            if (cmdError != null && cmdError.length != 0) {
                StringBuilder error = new StringBuilder();
                for (int i = 0; i < cmdError.length; i++) {
                    error.append(cmdError[i] + NEW_LINE);
                }
                String errorMsg = error.toString();
                Trace("CVU verification command error:" + errorMsg);
                if (errorMsg.length() > 0)
                {
                    displayErrorResult(errorMsg, 3);
                    return 0;
                }
            }
            // Otherwise the standard output is shown, as success when the exit value is 0 and as
            // an error for any other value. With neither error nor output lines, nothing is
            // displayed and 0 is returned.
            if (cmdOutput != null && cmdOutput.length > 0)
            {
                StringBuilder output = new StringBuilder();
                Trace("CVU verification output:");
                for (int i = 0; i < cmdOutput.length; i++) {
                    Trace(cmdOutput[i]);
                    output.append(cmdOutput[i] + NEW_LINE);
                }
                String outputMsg = output.toString();
                if (outputMsg.length() > 0)
                {
                    if (exitVal == 0)
                    	displaySuccessResult(outputMsg, 3);
                    else 
	                    displayErrorResult(outputMsg, 3);
                    return 0;
                }
            }
        }catch(ClassNotFoundException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verifyUpgrade-01", 2);
            return 0;
        }
        catch(NoSuchMethodException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verifyUpgrade-02", 2);
            return 0;
        }
        catch(IllegalAccessException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verifyUpgrade-03", 2);
            return 0;
        }
        catch(InvocationTargetException e)
        { 
            Trace(e.getCause().getMessage());
            // A failure inside a reflective call is shown with the cause's message rather than a
            // fixed code.
            displayErrorResult(e.getCause().getMessage(), 3);
            return 0;
        }
        catch(InstantiationException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_verifyUpgrade-04", 2);
            return 0;
        }
        Trace("Exit 12.1.0.2 verify upgrade method");
        return 0;
    }
    
    /**
     * execute runtimeExec
     * @param nodename 
     * @param cmdArgs
     * @param envs
     * @return command output, or an error prefixed with ERR_TAG
     */
    private String runtimeExec(String nodename, String[] cmdArgs, String[] envs)
    {
        // Output handling matches verifyUpgrade, but the result is returned instead of displayed,
        // and the four-argument RuntimeExec constructor takes the node name first. backupOsconfig
        // passes null for the node.
        StringBuilder cmd = new StringBuilder();
        for (String arg : cmdArgs) {
            cmd.append(arg + SPACE);
        }
        Trace("command: " + cmd.toString());
        StringBuilder env = new StringBuilder();
        // Tracing loop; envs must not be null, or this loop throws NullPointerException before the
        // command runs.
        for (String arg : envs) {
            env.append(arg + SPACE);
        }
        Trace("Envs: " + env.toString());        

        try {
            Class runtimeExecCls = Class.forName(
                        "oracle.ops.mgmt.nativesystem.RuntimeExec");
            
            Object[] argRuntime = new Object[] {nodename, cmdArgs, null, envs};
         
            // The signature is String, String[], String[], String[]; the third argument is passed
            // as null, as in verifyUpgrade.
            Constructor runtimeConst = runtimeExecCls.getConstructor(
                    String.class, String[].class, String[].class, String[].class);
            Object runtime = runtimeConst.newInstance(argRuntime);
            
            Class[] argTypeNone = new Class[] {};
            Object[] argumentNone = null;
        
            Trace("Got the RuntimeExec object");
            
            // Call runCommand() on the instance
            Method runCommandMethod = runtimeExecCls.getDeclaredMethod(
            				"runCommand", argTypeNone);
            int retVal = (Integer) runCommandMethod.invoke(runtime, argumentNone);
            
            Trace("After invoking runCommand");
         // Call getOutput() on the instance
            Method getOutputMethod = runtimeExecCls.getDeclaredMethod(
            				"getOutput", argTypeNone);
            String[] cmdOutput = (String[]) getOutputMethod.invoke(runtime, argumentNone);
            
            Trace("After invoking getOutput");

            // Call getError() on the instance
            Method getErrorMethod = runtimeExecCls.getDeclaredMethod(
            				"getError", argTypeNone);
            String[] cmdError = (String[]) getErrorMethod.invoke(runtime, argumentNone);
                        
            Trace("After invoking getError");

            // Call getExitValue() on the instance
            Method getExitValueMethod = runtimeExecCls.getDeclaredMethod(
            				"getExitValue", argTypeNone);
            int exitVal = (Integer) getExitValueMethod.invoke(runtime, argumentNone);
            Trace("After invoking getExitValue");
            
            Trace("retval = " + retVal);
            Trace("exitval = " + exitVal);
            if (cmdError != null) {
                Trace("cmdError length = " + cmdError.length);
            }
            // Standard-error text takes precedence: the result is ERR_TAG followed by every error
            // line, each ended by NEW_LINE. Example: error lines a and b give ERR_TAG + a +
            // NEW_LINE + b + NEW_LINE.
            if (cmdError != null && cmdError.length != 0) {
                StringBuilder error = new StringBuilder();
                for (int i = 0; i < cmdError.length; i++) {
                    error.append(cmdError[i] + NEW_LINE);
                }
                String errorMsg = error.toString();
                Trace("command error:" + errorMsg);
                if (errorMsg.length() > 0)
                {
                    return ERR_TAG + errorMsg;
                }
            }
            // Output lines are joined the same way and returned without a prefix.
            if (cmdOutput != null && cmdOutput.length > 0)
            {
                StringBuilder output = new StringBuilder();
                Trace("Command output:");
                for (int i = 0; i < cmdOutput.length; i++) {
                    Trace(cmdOutput[i]);
                    output.append(cmdOutput[i] + NEW_LINE);
                }
                String outputMsg = output.toString();
                if (outputMsg.length() > 0)
                {
                    return outputMsg;
                }
            }
        }catch(ClassNotFoundException e)
        {
            Trace(e.getMessage());
            // Reflective failures return ERR_TAG plus a fixed code, so callers detect them with
            // the same startsWith test as command errors.
            return ERR_TAG + "RHPHELP_runtimeExec-01";
        }
        catch(NoSuchMethodException e)
        {
            Trace(e.getMessage());
            return ERR_TAG + "RHPHELP_runtimeExec-02";
        }
        catch(IllegalAccessException e)
        {
            Trace(e.getMessage());
            return ERR_TAG + "RHPHELP_runtimeExec-03";
        }
        catch(InvocationTargetException e)
        { 
            Trace(e.getCause().getMessage());
            return ERR_TAG + "RHPHELP_runtimeExec-04";
        }
        catch(InstantiationException e)
        {
            Trace(e.getMessage());
            return ERR_TAG + "RHPHELP_runtimeExec-05";
        }
        Trace("Exit 12.1.0.2 runtimeExec method");
        // Returned when the command wrote nothing to either stream. It carries no ERR_TAG, so
        // backupOsconfig treats it as success.
        return "0";
    }
    /**
     * We will be filling up the values into the setVariableValue.
     * @param varMap
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private void fillVarValMap(HashMap<String,String> varMap,
                               GIResponseFileHandler12102 gihdl)
                                       throws ClassNotFoundException, NoSuchFieldException,
                                       IllegalAccessException {
        // Each key is the value of a static String field of VerificationAPIConstants, read by
        // name. A missing field throws NoSuchFieldException, which verify maps to its -03 code.
        Class vCCls = Class.forName("oracle.cluster.verification.VerificationAPIConstants");
        Trace("Come to setup the variables");
        boolean isSIHA = false;
        String installOption = gihdl.getInstallOption();
        // Same HA_CONFIG test as verify. An SIHA install omits the node, voting, OCR, IPMI,
        // interconnect, GNS, SCAN and VIP variables.
        if(null != installOption && installOption.equalsIgnoreCase("HA_CONFIG"))
            isSIHA =true;
        // Values are stored as the handler returns them, null included; verify drops the null
        // values when applying them.
        varMap.put((String)vCCls.getDeclaredField("VAR_ORACLE_HOME").get(null),
                   gihdl.getOracleHome());
        varMap.put((String)vCCls.getDeclaredField("VAR_ORACLE_BASE").
                 get(null), gihdl.getOracleBase());
        if(!isSIHA) {
        varMap.put((String)vCCls.getDeclaredField("VAR_NODE_NAME_LIST").
                 get(null), gihdl.getNodeListString());
        varMap.put((String)vCCls.getDeclaredField("VAR_VOTING_LOCATIONS").
                 get(null), gihdl.getVotingLocations());
        varMap.put((String)vCCls.getDeclaredField("VAR_OCR_LOCATIONS").
                 get(null), gihdl.getOCRLocations());
        varMap.put((String)vCCls.getDeclaredField("VAR_USE_IPMI").get(null),
                 gihdl.getIPMI());
        varMap.put((String)vCCls.getDeclaredField("VAR_INTERCONNECT_LIST").
                 get(null), gihdl.getInterConnectList());
        varMap.put((String)vCCls.getDeclaredField("VAR_CONFIGURE_GNS").
                 get(null), gihdl.getConfigGNS());
        varMap.put((String)vCCls.getDeclaredField("VAR_SCAN_NAME").
                 get(null), gihdl.getSCANName());
        varMap.put((String)vCCls.getDeclaredField("VAR_VIP_AUTO_CONFIG").
                 get(null), gihdl.getAutoConfigureClusterNodeVIP());
        varMap.put((String)vCCls.getDeclaredField("VAR_GNS_VIP_ADDRESS").
                 get(null), gihdl.getGNSVIP());
        varMap.put((String)vCCls.getDeclaredField("VAR_GNS_DOMAIN_NAME").
                 get(null), gihdl.getGNSSubdomain());
        varMap.put((String)vCCls.getDeclaredField("VAR_USE_SHARED_GNS").
                 get(null), gihdl.getUseSharedGNS());
        }
        // The ASM, install option and group variables are set for both cluster and SIHA installs.
        varMap.put((String)vCCls.getDeclaredField(
        "VAR_ASM_DISK_DISCOVERY_STRING").get(null), 
        gihdl.getASMDiscoveryString());
        varMap.put((String)vCCls.getDeclaredField("VAR_ASM_DISKGROUP_DISKS").
                 get(null), gihdl.getDisks());
        varMap.put((String)vCCls.getDeclaredField("VAR_INSTALL_OPTION").
                 get(null), gihdl.getInstallOption());
        varMap.put((String)vCCls.getDeclaredField("VAR_DBA_GROUP").
                 get(null), gihdl.getDBAGroup());
        varMap.put((String)vCCls.getDeclaredField("VAR_ASM_GROUP").
                 get(null), gihdl.getASMGroup());
    }
    
    /**
     * Execute discover. 
     * @param args <response_file> 
     */
    public int discover(String[] args)
    {
        Trace("Enter discover method");
        // args[1] is the framework home. args[2] is the response file, which is read here and
        // rewritten in place at the end.
        String frameworkHome = args[1];
        String responseFile = args[2];
        Trace("Response File input is" + args[2]);
        Trace("Framework Home is " + args[1]);

        String errMsg = "";
        Class[] argTypeNone = new Class[]{};
        Object[] argumentNone =null;

        Trace("Process the input file");
        try
        {
            setupClassesAndMethods();
            Trace("Response File path is " + responseFile);
            //Validate responseFile and get handle
            GIResponseFileHandler12102 gihdl = new GIResponseFileHandler12102(responseFile, false);
            //Form node list
            List<String> nodeList = gihdl.getNodeList();
            // Unlike verify, discover has no SIHA branch: the node list comes only from the
            // response file.
            String [] nodeListArr =getNodeListArr(nodeList);
            Trace("Verification task:");
            //Fetch enum for path type
            Class pathTypeCls = Class.forName(
                    "oracle.cluster.verification.ClusterVerification$PathType");
            Trace("Verification task: Got the class type");
            Enum pathType = Enum.valueOf(pathTypeCls, "FRAMEWORK_HOME");
            Trace("Verification task: Got the enum type");
            /* Now we got the Path type, it will be required mainly for two 
             * purposes:
             * a) In order to invoke the getInstance method of the Cluster 
             * Verification class
             * b) Defines the location for the Framework. 
             */
            Class argTypes[] = new Class[] {
                    String.class, pathTypeCls};
            // Same getInstance call and framework check as verify. A framework error ends discover
            // before any discovery step.
            Method method = m_clusterVerificationCls.getDeclaredMethod(
                    "getInstance",argTypes);
            Object cvu = method.invoke(null, frameworkHome, pathType);
 
            Class[] argTypesNodeList = new Class[] {String[].class};
            Object[] argumentNodeList = new Object[] {nodeListArr};
            Method checkMethod =m_clusterVerificationCls.getDeclaredMethod("checkFrameworkSetup",argTypesNodeList);
            Trace("Got the method checkFrameworkSetup");
            Object resultSet = checkMethod.invoke(cvu, argumentNodeList);
            Trace("Executed the method");
            String errorMessage = getErrorMessage(resultSet);
            if(errorMessage.length() > 0)
            {
                displayErrorResult(errorMessage, 3);
                return 0;

            }
            else
            {
                Trace("Checked the results for error messages."
                        + "No error found.");
            }

            // First we will get the disk information
            Class shStorageResultSetCls = Class.forName(
                    "oracle.cluster.verification.SharedStorageResultSet");
            Class shStorageInfoCls = Class.forName(
                    "oracle.cluster.verification.SharedStorageInfo");

            Method sharedStorageMethod =
                    m_clusterVerificationCls.getDeclaredMethod("checkSharedStorageAccessibility",argTypesNodeList);
            Trace("Got the method checkSharedStorageAccessibility");
            // checkSharedStorageAccessibility runs over the whole node list; only the storage
            // paths and types in its result are used.
            Object sResultSet = sharedStorageMethod.invoke(cvu, argumentNodeList);
            // get list of Shared Storage
            Method shStorageMethod =shStorageResultSetCls.getDeclaredMethod("getSharedStorage", argTypeNone);
            List<Object> storageList =(List) shStorageMethod.invoke(sResultSet, argumentNone);

            StringBuilder disksDiscoveredString = new StringBuilder();
            StringBuilder sharedPathDiscoveredString =new StringBuilder();

            for (Object storage: storageList) {
                // The path and type are read reflectively from each storage entry, and the
                // StorageType constants below are fetched again for every entry.
                Method getStorageMethod = shStorageInfoCls.getDeclaredMethod("getStoragePath",argTypeNone);
                String storagePath =(String)getStorageMethod.invoke(storage, argumentNone);

                Method getStorageType = shStorageInfoCls.getDeclaredMethod("getStorageType",argTypeNone);
                Enum stType =(Enum)getStorageType.invoke(storage, argumentNone);

                Class storageTypeCls = Class.forName(
                        "oracle.cluster.verification.StorageType");
                Enum NFS = Enum.valueOf(storageTypeCls, "NFS");
                Enum DISK = Enum.valueOf(storageTypeCls, "DISK");
                Enum ISCSI = Enum.valueOf(storageTypeCls, "ISCSI");
                Enum FILESYSTEM = Enum.valueOf(storageTypeCls, "FILESYSTEM");
                Trace("Enum recieved is:" +stType.toString());
                // NFS and FILESYSTEM paths become shared-path candidates, DISK and ISCSI paths
                // become disk candidates, and any other type is dropped. Each kept path is
                // followed by a comma.
                if(NFS == stType) {
                    sharedPathDiscoveredString.append(storagePath);
                    sharedPathDiscoveredString.append(COMMA);
                }else if (DISK == stType) {
                    disksDiscoveredString.append(storagePath);
                    disksDiscoveredString.append(COMMA);
                }else if(ISCSI == stType) {
                    disksDiscoveredString.append(storagePath);
                    disksDiscoveredString.append(COMMA);
                }else if (FILESYSTEM == stType) {
                    sharedPathDiscoveredString.append(storagePath);
                    sharedPathDiscoveredString.append(COMMA);
                }
                Trace("The path recieved is:" +storagePath);
            }
            //Add the Discovered disks acquired from discovery.
            if(disksDiscoveredString.length() != 0) {
                // Drops the trailing comma. Example: DISK /d1 then ISCSI /d2 build /d1,/d2,
                // followed by a comma, and addDiscoveredDisks receives /d1,/d2.
                disksDiscoveredString.deleteCharAt(disksDiscoveredString.length() - 1);
                gihdl.addDiscoveredDisks(disksDiscoveredString.toString());
            }
            //Add the discovered Shared acquired from discovery.
            if(sharedPathDiscoveredString.length() != 0) {
                // Shared paths are handed over as candidate voting disk and OCR locations.
                sharedPathDiscoveredString.deleteCharAt(sharedPathDiscoveredString.length() - 1);
                gihdl.addDiscoveredVoteDisksOCR(sharedPathDiscoveredString.toString());
            }
            Trace("Closing over here");
            Class nodeConnResSetCls = Class.forName(
                    "oracle.cluster.verification.NodeConnectivityResultSet");
            Class subnetInterfaceCls = Class.forName(
                    "oracle.cluster.verification.SubnetAndInterfaceInfo");
            Class networkInterfaceCls = Class.forName(
                    "oracle.cluster.verification.NetworkInterfaceInfo");
            Class intNetTypeCls = Class.forName(
                    "oracle.ops.verification.framework.network.NetworkConstants");
            Class enumNetTypeCls = Class.forName(
                    "oracle.ops.verification.framework.network.NetworkConstants$NetworkType");

            Method checkNodeConnectivityMethod =m_clusterVerificationCls.getDeclaredMethod("checkNodeConnectivity",argTypesNodeList);
            Trace("Got the method checkNodeConnectivity");
            // checkNodeConnectivity over the node list supplies the subnets, and each subnet holds
            // the interfaces seen on it.
            Object nResultSet = checkNodeConnectivityMethod.invoke(cvu, argumentNodeList);
            Method getSubnetMethod =nodeConnResSetCls.getDeclaredMethod("getAvailableSubnets", argTypeNone);
            List<Object> siInfoSubnet = (List)getSubnetMethod.invoke(nResultSet, argumentNone);
            Trace("Got available subnets");
            //Discovered interfaces grouped by network type
            ArrayList<String> privateInf =new ArrayList<String>();
            ArrayList<String> publicInf =new ArrayList<String>();
            ArrayList<String> interfaceList = new ArrayList<String>();
            for (Object sIInfo : siInfoSubnet) {
                Method getInterfaceMethod =subnetInterfaceCls.getDeclaredMethod("getInterfaceInfo",argTypeNone);
                List<Object> nwInfList =(List) getInterfaceMethod.invoke(sIInfo, argumentNone);
                Trace("Got Interface info");
                for(Object nwinterface: nwInfList) { 
                    //  Tokens that will be used this time        
                    StringBuilder nwInterfaceDiscoveredString = new StringBuilder();    
                    StringBuilder interfaceString =new StringBuilder();
                    Method getInfnameMethod =networkInterfaceCls.getDeclaredMethod("getInterfaceName",argTypeNone);
                    //By now we have the interface
                    String infName = (String)getInfnameMethod.invoke(nwinterface, argumentNone);
                    Method getInetAddressMethod =networkInterfaceCls.getDeclaredMethod("getInetAddress", argTypeNone);
                    // getHostAddress gives the interface's textual address, which is used only in
                    // the interface-list entry.
                    InetAddress inAddress =(InetAddress) getInetAddressMethod.invoke(nwinterface, argumentNone);
                    String infAddress = inAddress.getHostAddress();
                    Method getSubnetTypeMethod =subnetInterfaceCls.getDeclaredMethod("getSubnetType",argTypeNone);
                    int subnetType = (Integer)getSubnetTypeMethod.invoke(sIInfo, argumentNone);
                    Method getSubnetNumberMethod =subnetInterfaceCls.getDeclaredMethod("getSubnetNumber",argTypeNone);
                    byte[] subnetNumArr =(byte[])getSubnetNumberMethod.invoke(sIInfo, argumentNone);
                    String subnetNum = null;
                    try {
                        // The subnet number bytes become text the same way. If getByAddress
                        // rejects the byte array, subnetNum stays null and the entry carries the
                        // text null.
                        subnetNum = InetAddress.getByAddress(subnetNumArr).getHostAddress();
                    }catch(UnknownHostException uhe)
                    {
                        Trace("SubnetNumber: Unknown Host Exception"+uhe);
                    }
                    // The integer network-type constants are read from static fields and compared
                    // with getSubnetType. The PUBLIC and PRIVATE enum constants only supply label
                    // text.
                    Integer NETTYPE_PUBLIC = (Integer)intNetTypeCls.getDeclaredField("NETTYPE_PUBLIC").get(null);
                    Integer NETTYPE_PRIVATE = (Integer)intNetTypeCls.getDeclaredField("NETTYPE_PRIVATE").get(null);
                    Trace("Recived the values for public interface type " + NETTYPE_PUBLIC.intValue());
                    Enum pub = Enum.valueOf(enumNetTypeCls, "PUBLIC");
                    Enum pri = Enum.valueOf(enumNetTypeCls, "PRIVATE");
                    Trace("Recived the value : public enum  is " + pub.toString());
                    Trace("Inf Name :" + infName+ " infAddress :" + infAddress
                            +" Subnet type: " + subnetType +
                            " SubnetNumber: " + subnetNum);
                
                    // Only public and private subnets produce entries. Each interface yields
                    // name:subnet:code for the pair list and name address LABEL for the interface
                    // list, where code is PRIVATEANDASM for private and PUBLIC for public.
                    if((subnetType == NETTYPE_PUBLIC.intValue()) || 
                    (subnetType == NETTYPE_PRIVATE.intValue())) {
                        nwInterfaceDiscoveredString.append(infName);
                        nwInterfaceDiscoveredString.append(COLON);
                        nwInterfaceDiscoveredString.append(subnetNum);
                        nwInterfaceDiscoveredString.append(COLON);
                        interfaceString.append(infName);
                        interfaceString.append(SPACE);
                        interfaceString.append(infAddress);
                        interfaceString.append(SPACE);
                        if(NETTYPE_PRIVATE.intValue() == subnetType) {
                            Trace("Interface number is "+ subnetType);
                            nwInterfaceDiscoveredString.append(PRIVATEANDASM);
                            // Private entries go to privateInf and public ones to publicInf. The
                            // label is the toString of the matching enum constant.
                            privateInf.add(nwInterfaceDiscoveredString.toString());
                            interfaceString.append(pri.toString());
                        }else if (NETTYPE_PUBLIC.intValue() == subnetType) {
                            nwInterfaceDiscoveredString.append(PUBLIC);
                            Trace("Interface number is "+ subnetType);
                            publicInf.add(nwInterfaceDiscoveredString.toString());
                            interfaceString.append(pub.toString());
                        }
                        interfaceList.add(interfaceString.toString());
                    }
                }
            }
            // Pairs every private entry with every public one, private first. Example: public P
            // and privates A and B give A,P and B,P. With no public entries the lists swap, and
            // because the inner list is then empty each private entry is added alone; with no
            // private entries each public entry is added alone.
            ArrayList<String> outerInfListVar = publicInf;
            ArrayList<String> innerInfListVar = privateInf;
            if(publicInf.isEmpty()) {
                outerInfListVar = privateInf;
                innerInfListVar = publicInf;
            }
            for( String outInf : outerInfListVar) {
               if(!innerInfListVar.isEmpty()) {
                  for( String inInf : innerInfListVar) {
                      gihdl.addDiscoveredInterfaces(inInf + COMMA + outInf);
                  }
               }else {
                   gihdl.addDiscoveredInterfaces(outInf);
               }
            }
            // The full interface list, with addresses and labels, is stored separately from the
            // pairs.
            gihdl.addDiscoveredInterfacesList(interfaceList);

            // addMandatoryTag runs before generateResponseFile, which writes to the same path the
            // input was read from.
            gihdl.addMandatoryTag();
            gihdl.generateResponseFile(responseFile);
        }
        catch(GIResponseFileHandlerException e)
        {
            // As in verify, a response-file handler error is shown with its own message.
            Trace(e.getMessage());
            displayErrorResult(e.getMessage(), 3);
            return 0;
        }
        catch(ClassNotFoundException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_discover-01", 2);
            return 0;
        }
        catch(NoSuchMethodException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_discover-02", 2);
            return 0;
        }
        catch(NoSuchFieldException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_discover-03", 2);
            return 0;
        }
        catch(IllegalAccessException e)
        {
            Trace(e.getMessage());
            displayErrorResult("RHPHELP_discover-04", 2);
            return 0;
        }
        catch(InvocationTargetException e)
        { 
            Trace(e.getCause().getMessage());
            displayErrorResult(e.getCause().getMessage(), 3);
            return 0;
        }
        Trace("Exit discover method");     
        if (errMsg.length() > 0)
        {
            displayErrorResult(errMsg, 3);
            return 0;
        }
        else
            return 0;
    }
    
    /**
     * Check the fixup results. 
     * @param verTask 
     * @param resultList (output)
     * @throws NoSuchMethodException 
     * @throws IllegalAccessException 
     * @throws ClassNotFoundException 
     * @throws InvocationTargetException 
     */
    private void checkFixupResults(Object verTask, List resultList) 
                throws 
                NoSuchMethodException, 
                IllegalAccessException, 
                ClassNotFoundException      ,
                InvocationTargetException  {
        String failedNodesString = null;
        Class[] argTypeNone = new Class[]{};
        Object[] argumentNone =null;
        // The classes are looked up on every call; verify calls this once per entry of its
        // flattened fixup list.
        Class verificationTaskCls = Class.forName(
                "oracle.cluster.verification.VerificationTask");
        Class fixupResultSetCls = Class.forName(
                "oracle.cluster.verification.FixupResultSet");
        Class fixupResultCls = Class.forName(
                "oracle.cluster.verification.FixupResult");
        Class verificationErrorCls = Class.forName(
                "oracle.cluster.verification.VerificationError");
        Method getElementNameMethod =verificationTaskCls.
                getDeclaredMethod("getElementName", argTypeNone);
        Method getDescriptionMethod =verificationTaskCls.
                getDeclaredMethod("getDescription", argTypeNone);
        // The name and description are only traced.
        String taskName =(String)getElementNameMethod.invoke(
                verTask, argumentNone);
        String taskDescr =(String)getDescriptionMethod.invoke(
                verTask, argumentNone);
        Trace("CVU task name is "+ taskName);
        Trace("CVU task description is "+ taskDescr);

        Object set = null;
        // Now that we have details, lets move on to result
        Method hasSubtaskMethod =verificationTaskCls.getDeclaredMethod("hasSubtasks", argTypeNone);
        Boolean subTasks =(Boolean)hasSubtaskMethod.invoke(verTask, argumentNone);
        Trace("Checking if there are subtasks");
        // A task with subtasks adds nothing here; verify checks its subtasks as separate entries.
        if(!subTasks) {
            Method getFixupResultSetMethod =verificationTaskCls.getDeclaredMethod("getFixupResultSet", argTypeNone);
            set = getFixupResultSetMethod.invoke(verTask, argumentNone);
            // A task without a fixup result set adds no messages, so verify counts it as passed.
            if(null != set){
                Method fixupStatusMethod =fixupResultSetCls.getDeclaredMethod("getFixupOverallStatus", argTypeNone);
                Enum status = (Enum)fixupStatusMethod.invoke(set, argumentNone);
                Class fixupOverStatusCls = Class.forName("oracle.cluster.verification.FixupOverallStatus");
                Trace("Extracting the values");
                Enum successful =Enum.valueOf(fixupOverStatusCls, "SUCCESSFUL");
                Trace("Enum successful is " + successful.toString());
                // Any overall status other than SUCCESSFUL adds the result set's general error
                // messages.
                if(status != successful)
                {
                    Trace("Status is unsuccessful, get the error messages");
                    Method getErrorsMethod = fixupResultSetCls.getDeclaredMethod("getErrors", argTypeNone);
                    List<Object> errorSet =(List)getErrorsMethod.invoke(set, argumentNone);
                    for(Object vfe: errorSet)
                    {
                        Method getErrorMessageMethod = verificationErrorCls.getDeclaredMethod("getErrorMessage", argTypeNone);
                        String errormessage = (String)getErrorMessageMethod.invoke(vfe, argumentNone);
                        Trace("Got The error set :"+errormessage);
                        resultList.add(errormessage);
                    }
                }
                // Per-node errors are read for each failed node even when the overall status is
                // SUCCESSFUL.
                Method getFailedNodesMethod = fixupResultSetCls.getDeclaredMethod("getFailedNodes", argTypeNone);
                List<String> failedNodes =(List)getFailedNodesMethod.invoke(set, argumentNone);
                if (failedNodes.size() > 0) {
                    Trace("Fixup failed on some nodes");
                }
                for(String nodeName : failedNodes){
                    StringBuffer failedMsg =new StringBuffer();
                    Trace("Failed Node ==> " + nodeName );          
                    if(failedNodesString != null){  
                        failedNodesString = failedNodesString + COMMA + nodeName;
                    }else{
                        failedNodesString = nodeName;
                    }
                    // Fetch the meaningful failed message
                    try{
                        Class[] argTypeNode = new Class[]{String.class};
                        Object[] argumentNode = new Object[]{nodeName};
                        Method getResultMethod = fixupResultSetCls.getDeclaredMethod("getResult", argTypeNode);
                        Object vr = getResultMethod.invoke(set, argumentNode);
                        Method getErrorsMethod = fixupResultCls.getDeclaredMethod("getErrors", argTypeNone);
                        List<Object> verErrList = (List)getErrorsMethod.invoke(vr, argumentNone);
                        Trace("Got list of errors");
                        for(Object verErr: verErrList)
                        {
                            Method getErrorMessageMethod = 
                                    verificationErrorCls.getDeclaredMethod("getErrorMessage", argTypeNone);
                            String errorMessage =
                                    (String)getErrorMessageMethod.invoke(verErr, argumentNone);
                            Trace("Failed Node msg ==> " + errorMessage);
                            failedMsg.append(errorMessage);
                            resultList.add(errorMessage);
                        }

                    }catch (Exception ex) {
                        // A failure while reading one node's result adds the exception message in
                        // place of that node's errors, and the loop continues with the next node.
                        Trace("Got Exception " + ex.getMessage());
                        resultList.add(ex.getMessage());
                    }
                    
                }
            }
        }
    }
    /**
     * Removes the specified file. 
     * @param args node and file
     */
    public int removeFile(String[] args){
        	// args[2] is the path, deleted on the local file system through File.delete.
        	String file = args[2];
        	String node = args[1];
        try{
        		Trace("Removing file " + file);
            	File f = new File(file);
            	// delete returns false when the file is absent or cannot be removed. That case
            	// returns 1 after displaying the -01 code, so a missing file counts as failure.
            	if(f.delete()){
                	return 0;
            	}
            	else{
            	    Trace("Failed to remove the file: " + file);
            	    displayErrorResult("RHPHELP_removeFile-01", 2);
            	    return 1;            	
            	}          
        }
        catch (SecurityException e){
            // A SecurityException raised by a security manager that denies the delete is reported
            // with the -02 code.
            Trace("SecException : " + e);
            displayErrorResult("RHPHELP_removeFile-02", 2);
            return 1;            	
         }     
    }    
    /**
     * Backup OSCONFIG data. 
     * @param args site, node, the node's oscSeries and an optional
     *        timestamp to be used for the archive name
     */
    public int backupOsconfig(String[] args) {
        // args[1] serves as the site name in both the script arguments and the archive name;
        // args[2] appears only in the archive name.
        String clusterName = args[1];
        String tgtNode = args[2];
        String oscSeries = args[3]; 
        Date date = new Date();
        // Default timestamp, replaced when exactly five args are given. Example: with args[4] of
        // T1, the archive name ends in T1.zip.
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String timestamp = sdf.format(date);
        if(args.length == 5){
        	timestamp = args[4];
        	Trace("Picked the timestamp " + timestamp);
        }
        // fetchClusterInfo must succeed first, because it fills m_crsHome for the perl paths and
        // m_oraBase for the baseline search. On failure it has already displayed the error, so its
        // 1 is returned directly.
        int res = fetchClusterInfo();
        if(res != 0) {
            return res;
        }
        String archive = timestamp + ZIP_SUFFIX;
        String rhpDataDir = m_crsHome + RHPDATA_DIR;
        String perlCmd =  m_crsHome + "/perl/bin/perl";
        String[] envs = new String[1];
        // The script runs with ORACLE_HOME set to the CRS home.
        envs[0] = "ORACLE_HOME=" + m_crsHome;
        Trace("Setting env");
        String bkpDir = rhpDataDir;
        Trace("backup directory " + bkpDir);        
        Class remFileOpExceptionCls = null;
        Method getErrorMessage = null;
        Method getErrorMessages = null;
        Method getException = null;
        try {
            // RemoteFileOperationException and three of its methods are resolved before the script
            // runs. If any of them is missing, the backup is not attempted and the -03 or -07 code
            // is shown.
            remFileOpExceptionCls = Class.forName(
                    "oracle.ops.mgmt.cluster.RemoteFileOperationException");
            getErrorMessage = remFileOpExceptionCls.getMethod("getErrorMessage", String.class);
            getErrorMessages = remFileOpExceptionCls.getMethod("getErrorMessages", String.class);
            getException = remFileOpExceptionCls.getMethod("getException", String.class);         
                Trace("Executing the backup");
                // The argument order is perl, the script, then flag and value pairs. The
                // timestamp, site, work directory and series all go to the script.
                List<String> cmdArgs = new ArrayList<String>();
                cmdArgs.add(perlCmd); 
                cmdArgs.add(bkpDir + FSEP + RHPOSCONFIG_PL); 
                cmdArgs.add("-backup");
                cmdArgs.add("-timestamp");
                cmdArgs.add(timestamp);
                cmdArgs.add("-site");
                cmdArgs.add(clusterName);
                cmdArgs.add("-workDir");
                cmdArgs.add(bkpDir);
                cmdArgs.add("-series");
                cmdArgs.add(oscSeries);              
                // The reported archive path is built from the same parts passed to the script.
                // Example: series S, site C, target node N and timestamp T give bkpDir, FSEP, then
                // S_C_N_T.zip.
                String fileArchive = bkpDir + FSEP + oscSeries + "_" + clusterName 
                   + "_" + tgtNode  + "_" + archive;
                Trace(tgtNode + " constructed perl command " + cmdArgs.toString());
                // Runs locally, since the node is null. The result carries the ERR_TAG prefix when
                // the script writes error output or a reflective step fails.
                String result = runtimeExec(null, cmdArgs.toArray(new String[0]), envs);              
                // An error from the script is displayed and ends the method with 1, since the
                // archive was not written.
                if(result.startsWith(ERR_TAG)) {
                    displayErrorResult(result, 2);
                    return 1;
                }
        String output = fileArchive;
        // get recent modified CVU res baseline zip file
            String cvuResBaseline = findRecentCVUResBaseline();
            // The output is the archive path, plus a comma and the CVU baseline path when a
            // baseline zip from the last 12 hours exists.
            if(cvuResBaseline != null) {
                output = fileArchive + COMMA + cvuResBaseline;
            }
            Trace("Returning " + output);
            displaySuccessResult(output, 0);           
            return 0;
        } 
        catch (ClassNotFoundException e)    
        {                
                Trace("osc-backup-ClassNotFoundException  : " + e);
                displayErrorResult("RHPHELP_osc-backup-03", 2);
                return 1;
        } 
        catch (IllegalArgumentException e)  
        {
                Trace("osc-backup-IllegalArgumentException : " + e);
                displayErrorResult("RHPHELP_osc-backup-06", 2);
                return 1;
        } 
        catch (NoSuchMethodException e)     
        {
                Trace("osc-backup-NoSuchMethodException : " + e);
                displayErrorResult("RHPHELP_osc-backup-07", 2);
                return 1;
        } 
        catch (NullPointerException e)       
        {
                Trace("osc-backup-NullPointerException : " + e);
                displayErrorResult("RHPHELP_osc-backup-08", 2);
                return 1;
        }
        catch (ExceptionInInitializerError e)
        {
            Trace("osc-backup-ExceptionInInitializerError : " + e);
            displayErrorResult("RHPHELP_osc-backup-09", 2);
            return 1;
        }
        catch (IOException e) 
        {
                Trace("osc-backup-IOException : " + e);
                displayErrorResult("RHPHELP_osc-backup-10", 2);
                return 1;
        }
    }

    /**
     * stop the given serives on local instance, stop local instance with optional service relocation and drain logic
     * @param args
     * args elements meaning:0 path to 12.1.0.2 bin/rhphelper plus the args to parse
     * 1 if need relocate service
     * 2 drain_timeout 
     * 3 if need relocate hub or leaf racone service
     * 4 String separated by , of dbs which need to stop 
     * 5 stop_options_string separated by , 
     * @return int 0 if succeed otherwise return 1 if fail
     */
	public int stopInstance(String[] args) {
		// The steps run in a fixed order: optional relocation of running cardinal services,
		// stopping services on the local node, draining until sessions end or the timeout passes,
		// then stopping the local instances. Helper failures are rethrown wrapped in a plain
		// Exception, or arrive as ExecutionException from a future, so they reach the final catch
		// and show the -08 code.
		try {
		Class dfCls = Class.forName("oracle.cluster.database.DatabaseFactory");
		Class dbCls = Class.forName("oracle.cluster.database.Database");
		Class nodeCls = Class.forName("oracle.cluster.server.Node");
		Class clusterCls = Class.forName("oracle.ops.mgmt.cluster.Cluster");
		Method getDfInstance = dfCls.getMethod("getInstance", 
				(Class[])null);
		Method getLocalNode = clusterCls.getMethod("getLocalNode", 
				(Class[])null); 
		Method getNodes = clusterCls.getMethod("getNodes");
		Object df= getDfInstance.invoke(null);
		// Cluster.getNodes and getLocalNode are invoked with no receiver. The local node's string
		// form is the name matched against database nodes below.
		String[] clusterNodes = (String[]) getNodes.invoke(null);
		String localNodeName = getLocalNode.invoke(null).toString();
		
		List<Object> dbListSpecified = new ArrayList<Object> ();
        List<Object> dbListLocalNode = new ArrayList<Object> ();
		List<Object> dbList = new ArrayList<Object> ();
		
		// NOT_SPECIFIED in args[4] selects every database that lists the local node among its
		// nodes. Otherwise args[4] is a comma-separated list of database names.
		if("NOT_SPECIFIED".equals(args[4])) {
			Trace("drain all dbs on this instance");
			Method getDatabases = dfCls.getMethod("getDatabases", 
					(Class[])null);
			Method nodes = dbCls.getMethod("nodes", 
					(Class[])null);
			Method getName = nodeCls.getMethod("getName",
					(Class[]) null);
	        List<Object> dbListCluster = (List<Object>) getDatabases.invoke(
	        		df);
	        for (Object currDB : dbListCluster) {
	       	 List<Object> nodesList = (List<Object>) nodes.invoke(
	       			 currDB);
	       	 for (Object currNode : nodesList) {
	
	       		 if (getName.invoke(currNode).toString().equals(
	       				 localNodeName)) {
	       			 dbListLocalNode.add(currDB);
	       		 }
	       	 }
	        }
	        dbList = dbListLocalNode;
		}else {
			Trace("drain selected dbs");
			Method getDatabase = dfCls.getMethod("getDatabase", 
					String.class);

			// Example: with args[4] of db1,db2 and only db1 present on this node, only db1 is
			// kept. Names must equal getDBName exactly, case included.
			List<String> dbArgs = new ArrayList<String>(Arrays.asList(
					args[4].split(COMMA)));
	        // Named databases are kept only if getLocalDBNames lists them for this node.
	        // Unknown names, and names with no local presence, are dropped without any message.
	        List<String> localDBNames = getLocalDBNames(df, localNodeName);
	        for(String dbArg:dbArgs){
	            if(localDBNames.contains(dbArg)){
	                dbListSpecified.add(getDatabase.invoke(df, dbArg));
	            }
	        }
	        dbList = dbListSpecified;
		}

         //parse other args
        boolean relocate_service = false;
        if (RELOCATE_SERVICE.equals(args[1])){
        	relocate_service = true;
        	Trace("-relocate_service option is set");
        }    
        // args[2] is the drain timeout in seconds, compared with elapsed seconds in drainServices.
        // A non-numeric value throws NumberFormatException, which is an IllegalArgumentException
        // and so shows the -05 code.
        int drainTimeout = Integer.parseInt(args[2]);
        boolean relocate_racone = false;
        if (RELOCATE_RACONE.equals(args[3])){
        	relocate_racone = true;
        	Trace("-relocate_racone option is set");
        }
	
	    //create serviceargs and set stop options
	    Class serviceArgsCls = Class.forName(
	                "oracle.cluster.database.ServiceArgs");
	    // A default ServiceArgs is passed to stopServices even when no stop option is given.
	    Constructor svcArgsConstructors = serviceArgsCls.getConstructor();
	    Object svcArgs = svcArgsConstructors.newInstance();

	    // args[5] names one stop option, which the static getEnumMember turns into a StopOptions
	    // constant. setStopOptions is found by name among the declared methods, with the last
	    // match winning. The option is placed in a one-element array of its own runtime class, and
	    // passed as the sole argument of invoke it reaches setStopOptions as that array.
	    if (!"NOT_SPECIFIED".equals(args[5])) {
	    	Class stopOptionsCls = Class.forName(
	                "oracle.cluster.database.StopOptions");
        	Method setStopOptions = null;
        	for (int i=0; i<serviceArgsCls.getDeclaredMethods().length; i++)
            {
        		if (serviceArgsCls.getDeclaredMethods()[i].getName().equals("setStopOptions"))
                {
        			setStopOptions = serviceArgsCls.getDeclaredMethods()[i];
                }
            }
			Method getEnumMember = stopOptionsCls.getDeclaredMethod(
	    			"getEnumMember", String.class);
	    

			Object stopOption = getEnumMember.invoke(null, args[5]);
			Object stopOptions = Array.newInstance(stopOption.getClass(), 1); 
			Array.set(stopOptions, 0, stopOption);
	        setStopOptions.invoke(svcArgs, stopOptions);
	        Trace("set stop option");
	    }

	    Class serverFactoryCls = Class.forName(
                "oracle.cluster.server.ServerFactory");
        		
        Method getSfInstance = serverFactoryCls.getMethod("getInstance", 
        				(Class[])null);
        Method getNode = serverFactoryCls.getMethod("getNode", 
        		String.class);
        			
        Object sf = getSfInstance.invoke(null);
        // The local node as a server object, needed by the isRunning checks, relocation and
        // instance matching; only its string form goes to stopServices.
        Object localNode = getNode.invoke(sf, localNodeName);

        //relocate services if needed
	    List<Object> svcsList = getAllSvcs(dbList);
	    // getAllSvcs returns null for an empty database list, and every later helper does nothing
	    // for a null or empty list. Relocation covers only cardinal services currently running
	    // here, while the drain covers every service of the selected databases. The drain clock
	    // starts after the services are stopped, so the timeout counts from then.
	    List<Object> cardinalSvcsList = getCardinalSvcs(svcsList, localNode);
	    if (relocate_service) {
	        relocateSvcs(cardinalSvcsList, localNode, relocate_racone);
	    }
	    Trace("comletes relocating services");

	    //stop services
	    stopSvcs(dbList, localNode, svcArgs);
        Trace("completes stopping services");

	    //drain services
	    drainServices(svcsList, System.currentTimeMillis()/1000L, drainTimeout, localNodeName);
        Trace("completes draining services");

	    //stopinstance
	    shutdownInstances(dbList, localNode);
        Trace("completes shutting down instances");

        // Returns 0 only after all four steps finish; any exception returns 1 after a single
        // display call.
        return 0;
        }catch (ClassNotFoundException e)    
        {                
                Trace("stopinstance-ClassNotFoundException  : " + e);
                displayErrorResult("RHPHELP_stopinstance-01", 2);
                return 1;
        } 
        catch (NoSuchMethodException e)    
        {
            Trace("stopinstance-NoSuchMethodException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-02", 2);
            return 1;
        }  
        catch (SecurityException e)   
        {
            Trace("stopinstance-SecurityException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-03", 2);
            return 1;
        }  
        
		catch (IllegalAccessException e)     
		{
		    Trace("stopinstance-IllegalAccessException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-04", 2);
            return 1;
        }  
        
        catch (IllegalArgumentException e)     
        {
            Trace("stopinstance-IllegalArgumentException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-05", 2);
            return 1;
        }  
        
        catch (InvocationTargetException e)      
        {
            Trace("stopinstance-InvocationTargetException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-06", 2);
            return 1;
        }  
        catch (InstantiationException e)     
        {
            Trace("stopinstance-InstantiationException  : " + e);
            displayErrorResult("RHPHELP_stopinstance-07", 2);
            return 1;
        }  
        catch (Exception e)     
        {
            Trace("stopinstance-exception  : " + e);
            displayErrorResult("RHPHELP_stopinstance-08", 2);
            return 1;
        }  
	}
	 
    /**
     *  Read the properties from ClusterwareInfo.  
     */    
    private int fetchClusterInfo() {
        // Fills m_crsHome, then m_oraBase from it, so the second lookup depends on the first.
        // ClusterwareInfo and Version are created through their no-argument constructors.
        try {  
            Class clustInfoCls = Class.forName(
                "oracle.cluster.deployment.ClusterwareInfo");
            Object cinfo = clustInfoCls.newInstance(); 
            Trace("Created ClusterwareInfo object");
            Class versionCls = Class.forName(
                "oracle.ops.mgmt.cluster.Version");
            Object verObject = versionCls.newInstance();
            Method getVersion = versionCls.getDeclaredMethod("get12102Version"); 
            Object curVersion = getVersion.invoke(new Object[] {});
            Trace("Created Version object");
            Method getCrsHome = clustInfoCls.getDeclaredMethod(
                "getCRSHome", versionCls);
            Trace("Got getCRSHome method");
            // getCRSHome receives the default-constructed Version object, while getOracleBaseLoc
            // receives the one returned by get12102Version.
            m_crsHome = (String)getCrsHome.invoke(cinfo, verObject);
            Trace("CRS home is " + m_crsHome);
            Method getOraBase = clustInfoCls.getDeclaredMethod(
                "getOracleBaseLoc", String.class, versionCls );
            Trace("Got getOraBase method");
            m_oraBase = (String)getOraBase.invoke(cinfo, m_crsHome, curVersion);
            Trace("orabase is " + m_oraBase);
            return 0;
        } 
        catch (ClassNotFoundException e)    
        {                
            Trace("ClassNotFoundException : " + e);
            displayErrorResult("RHPHELP_initClusterInfo-01", 2);
            return 1;
        } 
        catch (NoSuchMethodException e)
        { 
            Trace("NoSuchMethodException : " + e);
            displayErrorResult("RHPHELP_initClusterInfo-02", 2);
            return 1;
        }
        catch (IllegalAccessException e)
        {
           Trace("IllegalAccessException : " + e);
           displayErrorResult("RHPHELP_initClusterInfo-03", 2);
           return 1;
        }
        catch (InstantiationException e)
        {
          Trace("InstantiationException : " + e); 
          displayErrorResult("RHPHELP_initClusterInfo-04", 2);
          return 1;
        }
        catch (InvocationTargetException e)
        {
        	// The cause of a failing call is displayed. The fields keep whatever was set before
        	// the failure, and the returned 1 makes backupOsconfig stop.
        	Trace("InvocationTargetException : " + e.getCause()); 
        	displayErrorResult(e.getCause().getMessage(), 3);
        	return 1;
        }
    }
         
    /**
     * Find the recently collected CVU result baseline file
     */    
    private String findRecentCVUResBaseline() throws IOException{
        // With no oracle base there is no search, and backupOsconfig reports the archive path
        // alone.
        if(m_oraBase == null) {
            Trace("orabase cant be null");
            return null;
        }
        String cvuResDir = m_oraBase + FSEP + CVURES_DIR;
        File dir = new File(cvuResDir);
        // Only names ending in .zip, in any case, are considered. listFiles returns null when the
        // directory does not exist or cannot be read, which the next test treats like an empty
        // result.
        File[]files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(ZIP_SUFFIX);
            }
        });
        if (files == null || 
            files.length == 0) {
            Trace("No baseline collected");
            return null;
        }
        Date modifiedDate = null;
        //finding the most recently modified file
        File lastModifiedFile = files[0];
        // Linear scan for the largest lastModified value. On a tie, the earlier entry in listFiles
        // order is kept, because the comparison is strict.
        for(int i=1; i<files.length; i++){
            if(lastModifiedFile.lastModified() < files[i].lastModified()){
                lastModifiedFile = files[i];
            }            
        }
        //checking if baseline is collected recently.
        modifiedDate =  new Date(lastModifiedFile.lastModified());
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        // Example: if the newest zip changed 11 hours ago, it is after now minus 12 hours and is
        // returned; if it changed 13 hours ago, the method returns null.
        cal.add(Calendar.HOUR, CVURES_LAST_RUN_HRS);
        Date lastHrs = cal.getTime();
        if(modifiedDate != null && modifiedDate.after(lastHrs)){
        Trace("Identified baseline " + lastModifiedFile.getName());
        // The returned path is the directory joined with the file name, and backupOsconfig appends
        // it after a comma.
        return  cvuResDir + FSEP +  lastModifiedFile.getName();
        }
        Trace("No baseline collected in recent hrs"); 
        return null; 
    }
	
	/**
	 * Collects getDBName of every database that has a node named localNode. A database with
	 * several matching node entries appears more than once, which does not affect the contains
	 * test in stopInstance. Reflective failures are traced and rethrown wrapped in Exception.
	 */
	private List<String> getLocalDBNames(Object df, String localNode)
			throws Exception {
		List<String> localDBNames = new ArrayList<String>();
		try {
			Class dfCls = Class.forName("oracle.cluster.database.DatabaseFactory");
			Class dbCls = Class.forName("oracle.cluster.database.Database");
			Class nodeCls = Class.forName("oracle.cluster.server.Node");
			
			Method getDatabases = dfCls.getMethod("getDatabases", 
					(Class[])null);
			Method nodes = dbCls.getMethod("nodes", 
					(Class[])null);
			Method getName = nodeCls.getMethod("getName",
					(Class[]) null);
			Method getDBName = dbCls.getMethod("getDBName", 
					(Class[])null);

	        List<Object> dbListCluster = (List<Object>) getDatabases.invoke(df);
	        for (Object currDatabase : dbListCluster) {
	        	List<Object> nodesList = (List<Object>) nodes.invoke(currDatabase);
	        	for (Object currNode : nodesList) {
	        		if (getName.invoke(currNode).toString().equals(localNode)) {
	                    	localDBNames.add(getDBName.invoke(currDatabase).toString());
	        		}
	        	}
	        }
	        return localDBNames;
		} catch (ClassNotFoundException e) {
			Trace("ClassNotFoundException: " + e);
			throw new Exception(e);
		} catch (NoSuchMethodException e) {
			Trace("NoSuchMethodException: " + e);
			throw new Exception(e);
		} catch (SecurityException e) {
			Trace("SecurityException: " + e);
			throw new Exception(e);
		} catch (IllegalAccessException e) {
			Trace("IllegalAccessException: " + e);
			throw new Exception(e);
		} catch (IllegalArgumentException e) {
			Trace("IllegalArgumentException: " + e);
			throw new Exception(e);
		} catch (InvocationTargetException e) {
			Trace("InvocationTargetException: " + e);
			throw new Exception(e);
		}
	}
	
	/**
	 * Polls hasAliveSession every 5 seconds until no session remains or drainTimeout seconds have
	 * passed since startTime, both measured in seconds. Example: a timeout of 30 allows about six
	 * checks, fewer when each check takes noticeable time; a timeout of 0 or less returns at once
	 * without checking.
	 */
	public void drainServices(List<Object> svcsList, long startTime, 
			int drainTimeout, String localNodeName) throws InterruptedException {
		if (svcsList==null || svcsList.size() == 0) {
	    	Trace("there is no services to drain");
	    	return;
	    }
		// hasAliveSession returns false on any exception it catches, so a failure to count
		// sessions also ends the wait early.
		while (System.currentTimeMillis()/1000L - startTime < drainTimeout &&
    		hasAliveSession(svcsList, localNodeName)) {
			Trace("still draining svcs...");
			Thread.sleep(5000);
    	}
	}
	
	/**
	 * Sums per-service session counts computed in parallel, one pool thread per service, and
	 * returns true only when the total is non-zero.
	 */
	public boolean hasAliveSession(List<Object> svcsList, String localNodeName) {
		AtomicInteger totalSessionCnt = new AtomicInteger(0);
	    try {
	    	Class svcCls = Class.forName("oracle.cluster.database.Service");
	    	Class instanceCls = Class.forName("oracle.cluster.database.Instance");
	    	Class databaseCls = Class.forName("oracle.cluster.database.Database");
	    	
		    Method getProviderInstances = svcCls.getMethod("getProviderInstances",
			        (Class[]) null);
		    Method node = instanceCls.getMethod("node", (Class[]) null);
		    Method database = svcCls.getMethod("database", (Class[]) null);
		    Method getOracleHome = databaseCls.getMethod("getOracleHome", (Class[]) null);
		    
		    // The pool size equals the service count, so every check can start at once; shutdown
		    // lets submitted tasks finish while refusing new ones.
		    ExecutorService service = Executors.newFixedThreadPool(svcsList.size());
		    List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
		    
		    for (Object currSvc : svcsList) {
		    	futures.add(service.submit(new CheckSessionCntThread(
		    			currSvc, localNodeName)));
		    }
		    service.shutdown();
		    for (int i=0; i<svcsList.size(); i++){
	        	// get blocks until each task ends. A failing task surfaces as ExecutionException
	        	// and makes the whole check return false, which stops the draining.
	        	Integer result = futures.get(i).get();
	        	totalSessionCnt.addAndGet(result);
	        }
		    Trace("total session count is: " + totalSessionCnt.intValue());
	    } catch (ClassNotFoundException e) {
	        Trace("ClassNotFoundException: " + e);
	        return false;
	    } catch (NoSuchMethodException e) {
	        Trace("NoSuchMethodException: " + e);
	        return false;
	    } catch (SecurityException e) {
	        Trace("SecurityException: " + e);
	        return false;
	    } catch (InterruptedException e) {
	        Trace("InterruptedException: " + e);
	        return false;
	    } catch (ExecutionException e) {
	        Trace("ExecutionException: " + e);
	        return false;
	    }

	    if (totalSessionCnt.intValue() == 0) {
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Concatenates services() of each database in list order. Null or empty input returns null
	 * instead of an empty list.
	 */
	public List<Object> getAllSvcs(List<Object> dbList) throws Exception {
		List<Object> svcsList = new ArrayList<Object>();
		if (dbList!=null && !dbList.isEmpty()) {
		    try {
		        Class dbCls = Class.forName("oracle.cluster.database.Database");

		        Method services = dbCls.getMethod("services", (Class[]) null);

		        for (Object currDB : dbList) {
		        	List<Object> currSvcsList = (List<Object>) services.invoke(currDB);
		        	svcsList.addAll(currSvcsList);
		        }
	            return svcsList;
		    } catch (ClassNotFoundException e) {
		        Trace("ClassNotFoundException: " + e);
		        throw new Exception(e);
		    } catch (NoSuchMethodException e) {
		        Trace("NoSuchMethodException: " + e);
		        throw new Exception(e);
		    } catch (SecurityException e) {
		        Trace("SecurityException: " + e);
		        throw new Exception(e);
		    } catch (IllegalAccessException e) {
		        Trace("IllegalAccessException: " + e);
		        throw new Exception(e);
		    } catch (IllegalArgumentException e) {
		        Trace("IllegalArgumentException: " + e);
		        throw new Exception(e);
		    } catch (InvocationTargetException e) {
		        Trace("InvocationTargetException: " + e);
		        throw new Exception(e);
		    }
		} else {
			return null;
		}
	}
	
	/**
	 * Keeps the services for which isCardinal is true and the SoftwareModule isRunning method,
	 * called with the local node, returns true. isRunning is found among the declared methods by
	 * name and a single parameter, with the last match winning. Null or empty input yields an
	 * empty list.
	 */
	private List<Object> getCardinalSvcs(List<Object> svcsList, Object localNode) throws Exception {
		List<Object> cardinalSvcsList = new ArrayList<Object>();
		if (svcsList != null && !svcsList.isEmpty()) {
		try {	
	    
			Class smCls = Class.forName("oracle.cluster.common.SoftwareModule");
	    	Method[] methods = smCls.getDeclaredMethods();
    		Method isRunning = null;
	    	for (Method currMethod : methods) {
	    		if (currMethod.getName().equals("isRunning") && 
	    				currMethod.getParameterTypes().length == 1) {
	    			isRunning = currMethod;
	    		}
	    	}
	    	
	    	Class svcCls = Class.forName("oracle.cluster.database.Service");
	    	Method isCardinal = svcCls.getMethod("isCardinal", 
	    			(Class[]) null);	

	    	for (Object currSvc : svcsList) {
	    		if (((Boolean) isCardinal.invoke(currSvc)) && 
	    				((Boolean) isRunning.invoke(currSvc, localNode))) {
	    			cardinalSvcsList.add(currSvc);
	    		}
	    	}
	        return cardinalSvcsList;
		    } catch (ClassNotFoundException e) {
		        Trace("ClassNotFoundException: " + e);
		        throw new Exception(e);
		    } catch (NoSuchMethodException e) {
		        Trace("NoSuchMethodException: " + e);
		        throw new Exception(e);
		    } catch (SecurityException e) {
		        Trace("SecurityException: " + e);
		        throw new Exception(e);
		    } catch (IllegalAccessException e) {
		        Trace("IllegalAccessException: " + e);
		        throw new Exception(e);
		    } catch (IllegalArgumentException e) {
		        Trace("IllegalArgumentException: " + e);
		        throw new Exception(e);
		    } catch (InvocationTargetException e) {
		        Trace("InvocationTargetException: " + e);
		        throw new Exception(e);
		    }
		}
		return cardinalSvcsList;
	}
	
	/**
	 * Relocates each service in parallel through the one-parameter relocate method of
	 * CardinalServiceImpl, invoked on the service with the local node. Method.invoke requires each
	 * service to be an instance of that class.
	 */
	private void relocateSvcs(List<Object> svcsList, Object localNode, boolean relocateRacone) throws Exception {
		if (svcsList != null && !svcsList.isEmpty()) {
		    try {	    	
		    	Class cardinalServiceImplCls = Class
		                .forName("oracle.cluster.impl.database.CardinalServiceImpl");

		        Method[] methods = cardinalServiceImplCls.getDeclaredMethods();
		        Method relocate = null;
		        for (Method m : methods) {
		            if (m.getName().equals("relocate") && m.getParameterTypes().length == 1) {
		                relocate = m;
		            } 
		        }

		        if (relocate == null) {
		            throw new NoSuchMethodException("relocate method not found");
		        }

		    	ExecutorService service = Executors.newFixedThreadPool(svcsList.size());
			    List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
			    
			    for (int i=0; i<svcsList.size(); i++){
			    	futures.add(service.submit(new RelocateThread(
			    			svcsList.get(i), localNode, relocate, relocateRacone))); 
			    }
			    service.shutdown();
			    // A failed relocation is only traced, so the other relocations and the later stop
			    // steps still run.
			    for (int i=0; i<svcsList.size(); i++){
		        	try {
		        		futures.get(i).get();
		        	} catch(ExecutionException e){
		                Trace("Got Exception " + e.getMessage()); 
		            }
		        }
			    Trace("relocation completes");
		    } catch (ClassNotFoundException e) {
		        Trace("ClassNotFoundException: " + e);
		        throw new Exception(e);
		    } catch (NoSuchMethodException e) {
		        Trace("NoSuchMethodException: " + e);
		        throw new Exception(e);
		    } catch (SecurityException e) {
		        Trace("SecurityException: " + e);
		        throw new Exception(e);
		    } catch (IllegalArgumentException e) {
		        Trace("IllegalArgumentException: " + e);
		        throw new Exception(e);
		    } catch (InterruptedException e){
		    	Trace("InterruptedException: " + e);
		        throw new Exception(e);
		    }
		}
	}
	
	private void stopSvcs(List<Object> dbList, Object localNode, Object svcArgs) throws Exception {
		if (dbList != null && !dbList.isEmpty()) {
		    try {
		    	// getMethod matches parameter types exactly, so the stopServices lookup needs
		    	// svcArgs' runtime class to be the declared type, as it is for the ServiceArgs
		    	// built by stopInstance. For each database, the services that isRunning reports on
		    	// the local node are stopped in one task; a database with none gets no task.
		    	Class dbCls = Class.forName("oracle.cluster.database.Database");
		    	//the third parameter type is taken from svcArgs
			    Method stopServices = dbCls.getMethod("stopServices", 
			    		List.class, String.class, svcArgs.getClass());
		        Method services = dbCls.getMethod("services", (Class[]) null);
		        
			    Class smCls = Class.forName("oracle.cluster.common.SoftwareModule");
			    Method[] m = smCls.getDeclaredMethods();
	    		Method isRunning = null;
		    	for (Method currMethod : m) {
		    		if (currMethod.getName().equals("isRunning") && 
		    				currMethod.getParameterTypes().length == 1) {
		    			isRunning = currMethod;
		    		}
		    	}
			        
		        // The pool size is dbList.size(), at least the number of tasks submitted, so
		        // futures may be shorter than dbList.
		        ExecutorService service = Executors.newFixedThreadPool(dbList.size());
			    List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
			    
		        for (Object currDB : dbList) {
		        	List<Object> currSvcList = (List<Object>) services.invoke(currDB);
		        	List<Object> runningSvcList = new ArrayList<Object>();
		        	for (Object svc : currSvcList) {	
		        		if ((Boolean) isRunning.invoke(svc, localNode)) {
		        			runningSvcList.add(svc);
		        		}	
		        	}

		        	if (!runningSvcList.isEmpty()) {
		        		futures.add(service.submit(new StopSvcsThread(currDB, 
		        			runningSvcList, localNode, svcArgs, stopServices)));
		        	}
		        }
		        service.shutdown();
			    // get waits for every stop. The first failing task's ExecutionException propagates
			    // out of stopSvcs, so draining and the instance shutdown do not run.
			    for (int i=0; i<futures.size(); i++){
		        	futures.get(i).get();
		        }
			    Trace("all services have been stopped");

	        } catch (ClassNotFoundException e) {
	            Trace("ClassNotFoundException: " + e);
	            throw new Exception(e);
	        } catch (NoSuchMethodException e) {
	            Trace("NoSuchMethodException: " + e);
	            throw new Exception(e);
	        } catch (SecurityException e) {
	            Trace("SecurityException: " + e);
	            throw new Exception(e);
	        } catch (IllegalAccessException e) {
	            Trace("IllegalAccessException: " + e);
	            throw new Exception(e);
	        } catch (IllegalArgumentException e) {
	            Trace("IllegalArgumentException: " + e);
	            throw new Exception(e);
	        } catch (InvocationTargetException e) {
	            Trace("InvocationTargetException: " + e);
	            throw new Exception(e);
	        }
	    }
	}
	
	/**
	 * Runs one ShutdownInstanceThread per database in parallel. Every future is awaited, and the
	 * first failure in list order propagates as ExecutionException to stopInstance.
	 */
	private void shutdownInstances(List<Object> dbList, Object localNode) throws Exception {
		if (dbList != null && !dbList.isEmpty()) {
		    try {
		    	ExecutorService service = Executors.newFixedThreadPool(dbList.size());
			    List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
			    
			    for (int i=0; i<dbList.size(); i++){
			    	futures.add(service.submit(new ShutdownInstanceThread(
			    			dbList.get(i), localNode))); 
			    }
			    service.shutdown();
			    for (int i=0; i<dbList.size(); i++){
		        	futures.get(i).get();
		        }
			    Trace("completes shutting down instances");
		    } catch (SecurityException e) {
		        Trace("SecurityException: " + e);
		        throw new Exception(e);
		    } catch (IllegalArgumentException e) {
		        Trace("IllegalArgumentException: " + e);
		        throw new Exception(e);
		    }
		}
	}
 
    /**
     * This method is used to execute a query in the database installed at the passed location 
     * with the passed sid name.
     * 
     * @param dbHome
     * @param sid
     * @param query
     * @return the query output between the last two SQL prompts
     * @throws InstantiationException
     * @throws InvocationTargetException
     * @throws Exception
     */
    public String executeQuery(String dbHome, String sid, String query)
    		throws InstantiationException, InvocationTargetException,
    		Exception {

    	Trace(String.format("query to execute : %s", query));
    	String sqlplusBin = dbHome + "/bin/sqlplus / as sysdba";
    	String[] env = { "ORACLE_HOME=" + dbHome, "ORACLE_SID=" + sid };

    	// The query is piped into sqlplus through a shell. echo -e turns the literal backslash-n
    	// sequences in the query into line breaks, and inside double quotes the shell reads
    	// backslash-dollar as a plain dollar sign.
    	String sqlplusCmd = String.format("/bin/sh -c 'echo -e \"%s\"|%s'", query, sqlplusBin);
    	Trace(String.format("executing command : %s", sqlplusCmd));

    	// executeCmd returns the joined result lines on success, an empty string when the call
    	// succeeded without result lines, and throws on failure.
    	String result = executeCmd(sqlplusCmd,new String[0], env);
    	Trace(String.format("query result : %s", result));

    	String sqlPrompt = "SQL>";
    	// Keeps the text between the last two SQL> prompts. Example: a banner, SQL>, then 3 svcA,
    	// then a final SQL> leave 3 svcA with its surrounding whitespace. The output needs at
    	// least two prompts; with none, lastIndexOf gives -1 and substring throws
    	// StringIndexOutOfBoundsException.
    	result = result.substring(0, result.lastIndexOf(sqlPrompt));
    	result = result.substring(result.lastIndexOf(sqlPrompt) + sqlPrompt.length());

    	Trace(String.format("query result : %s", result));
    	return result;
    }

    /**
     * This method is used to execute a command through the native system
     * layer with the passed arguments and environment.
     * 
     * @param cmd
     * @param args
     * @param env
     * @return the command result joined by new lines, or an empty string
     * @throws InstantiationException
     * @throws InvocationTargetException
     * @throws Exception
     */
    public String executeCmd(String cmd, String[] args, String[] env)
            throws InstantiationException,
            InvocationTargetException, Exception {

        Trace(String.format("command to execute : %s", cmd));

        String output = new String();
        try {
            // Resolves SystemFactory, NativeResult and NativeSystem. runRemoteExecCmd fills the
            // NativeResult passed as its last argument, and success and result lines are then read
            // from it.
            Class systemFactoryCls = Class.forName("oracle.ops.mgmt.nativesystem.SystemFactory");
            Method createSystem = systemFactoryCls.getMethod("CreateSystem");

            Class nativeResultCls = Class.forName("oracle.ops.mgmt.nativesystem.NativeResult");

            Method getBooleanResult = nativeResultCls.getMethod("getBooleanResult");
            Method getResultString = nativeResultCls.getMethod("getResultString");
            Method getOutputString = nativeResultCls.getMethod("getOutputString");

            Class nativeSystemCls = Class.forName("oracle.ops.mgmt.nativesystem.NativeSystem");
            Method runRemoteExecCmd = nativeSystemCls.getMethod("runRemoteExecCmd", String.class, String[].class,
                    String[].class, nativeResultCls);

            Object result = nativeResultCls.getConstructor().newInstance();

            Object systemFactory = systemFactoryCls.getConstructor().newInstance();
            Object nativeSystem = createSystem.invoke(systemFactory);

            Trace(String.format("executing command: %s %s with env: %s", cmd, Arrays.asList(args),Arrays.asList(env)));

            // cmd, args and env are passed as given; executeQuery supplies an empty args array.
            runRemoteExecCmd.invoke(nativeSystem, cmd, args, env, result);

            if (result == null) {
                throw new Exception("RHPHelper-execCmd-NPE1");
            }

            boolean isSucc = (Boolean) getBooleanResult.invoke(result);

            String[] resultStr = (String[]) getResultString.invoke(result);
            String[] outputStr = (String[]) getOutputString.invoke(result);
            
            
            // On success, result lines are returned joined by newline through arrToStr.
            if (resultStr != null && resultStr.length > 0) {
                Trace("command result : " + Arrays.asList(resultStr).toString());
                if(isSucc){
                	return arrToStr(resultStr, "\n");
                }
            }

            // A failure throws an Exception whose message ends with the command text. Success
            // without result lines falls through to the empty string.
            if (!isSucc){
                throw new Exception("RHPHelper-execCmd-"+cmd);
            }
        } catch (ClassNotFoundException e) {
            // Missing classes or methods are only traced and yield the empty string, the same
            // value as a successful call with no output.
            Trace("ClassNotFoundException : "+e.getMessage());
        } catch (NoSuchMethodException e) {
            Trace("NoSuchMethodException : "+e.getMessage());
        } catch (IllegalAccessException e) {
            Trace("IllegalAccessException : "+e.getMessage());
        }
        return output;
    }    
        
        
    /**
     * Callable that relocateSvcs runs for one service. As an inner class it uses the enclosing
     * helper's Trace.
     */
    class RelocateThread implements Callable<Integer> {
        private Object service;
        private Object localNode;
        private Method relocate;
        private boolean relocateRacone;
        
        RelocateThread(Object service, Object localNode, Method relocate, boolean relocateRacone) {         
        	Trace("Creating relocate thread for: " + service.toString());
            this.service = service;
            this.localNode = localNode;
            this.relocate = relocate;
            this.relocateRacone = relocateRacone;
        }
        
        @Override
        public Integer call() throws IllegalAccessException, 
        		IllegalArgumentException, InvocationTargetException, 
        		ClassNotFoundException, NoSuchMethodException, 
        		SecurityException {
        	Trace("relocating service: " + service.toString());
        	try{
        	    Class svcCls = Class.forName("oracle.cluster.database.Service");
        	    Method database = svcCls.getDeclaredMethod("database", (Class[])null) ; 
        	    Object currDatabase = database.invoke(service);
        	    
        	    Class databaseCls = Class.forName("oracle.cluster.database.Database");
        	    Method databaseType = databaseCls.getDeclaredMethod("databaseType", (Class[])null);
        	    String currDBType = databaseType.invoke(currDatabase).toString();
        	    // Services of RACOneNode databases are skipped unless RELOCATE_RACONE is given. The
        	    // comparison uses the exact string form of databaseType.
        	    if (relocateRacone || !currDBType.equals("RACOneNode")){
        	        // relocate is the Method resolved once in relocateSvcs and shared by all
        	        // threads; it gets the local node as its single argument.
        	        relocate.invoke(service, localNode);
        	    } else {
        	        Trace("skip relocate for service: " + 
        	            service.toString() + " because it is on raconenode db");
        	    }
        	} catch(InvocationTargetException e){
        		// A failure whose cause text contains CRS-2528 is treated, as the trace says, as
        		// the service already running on the target, and counts as success. Any other
        		// failure is rethrown, and relocateSvcs then only traces it.
        		if (!e.getCause().toString().contains("CRS-2528")){
        			throw e;
        		} else {
        			Trace("service already running on target node");
        		}
        	}
        	Trace("Relocate Thread for: " + service.toString() + " completes");
            // relocateSvcs ignores the returned 0; only success or an exception matters.
            return 0;
        }
    }
    
    /**
     * Stops the running services of one database through Database.stopServices, invoked with the
     * service list, the local node's string form and the shared ServiceArgs.
     */
    class StopSvcsThread implements Callable<Integer> {
        private Object currDatabase;
        private List<Object> runningSvcsList;
        private Object localNode;
        private Object svcArgs;
        private Method stopServices;
        
        StopSvcsThread(Object currDatabase, List<Object> runningSvcsList,
        		Object localNode, Object svcArgs, Method stopServices) {         
        	Trace("Creating stop svc thread for database: " 
    	            + currDatabase.toString());
            this.currDatabase = currDatabase;
            this.runningSvcsList = runningSvcsList;
            this.localNode = localNode;
            this.svcArgs = svcArgs; 
            this.stopServices = stopServices;
        }
        
        @Override
        public Integer call() throws IllegalAccessException, 
        		IllegalArgumentException, InvocationTargetException {
        	Trace("stoping all services on database:" + 
        	        currDatabase.toString());
            // Every thread receives the same svcArgs object, which stopInstance prepared before
            // any thread was created.
            stopServices.invoke(currDatabase, runningSvcsList,
            		localNode.toString(), svcArgs);
            Trace("Stop svcs thread for database: " + 
                    currDatabase.toString() + " completes");
            return 0;
        }
    }
    
    /**
     * Counts the sessions of one service on the local node by querying the local instance through
     * sqlplus. It is an inner class so it can call executeQuery and Trace.
     */
    class CheckSessionCntThread implements Callable<Integer> {
        private Object service;
        private String localNodeName;
        
        CheckSessionCntThread(Object service, String localNodeName) {
            this.service = service;
            this.localNodeName = localNodeName;
        }
        
        @Override
        public Integer call() throws InstantiationException, Exception {

        	Class svcCls = Class.forName("oracle.cluster.database.Service");
        	Class instanceCls = Class.forName("oracle.cluster.database.Instance");
        	Class databaseCls = Class.forName("oracle.cluster.database.Database");
        	
            Method getProviderInstances = svcCls.getMethod("getProviderInstances",
                    (Class[]) null);
            Method node = instanceCls.getMethod("node", (Class[]) null);
            Method database = svcCls.getMethod("database", (Class[]) null);
            Method getOracleHome = databaseCls.getMethod("getOracleHome", (Class[]) null);
            Trace("current svc is: " + service.toString());
            
            int currSessionCnt = 0;
            String oracleHome = null;
            String instanceId = null;
            List<Object> providerInstances = (List<Object>) getProviderInstances.invoke(service);
            Object currDB = database.invoke(service);
            //get the oracleHome and instanceID for the passed service
            for (Object dbInstance : providerInstances) {
                // If several provider instances are on the local node, the last one wins. Its
                // string form serves as ORACLE_SID and the database's home as ORACLE_HOME.
                if (node.invoke(dbInstance).toString().equals(localNodeName)) {
                	instanceId = dbInstance.toString();
                	oracleHome = getOracleHome.invoke(currDB).toString();
                }
            }
            // No instance of the service on this node: it has no session here.
            if (instanceId == null) {
                Trace("no local instance for svc: " + service.toString());
                return 0;
            }
            
          //SQL Query to get alive session count
            String sqlQuery = 
            		"set feedback off\\n" + 
            		"set HEA off\\n" + 
            		"set line 5000\\n" + 
                    "SELECT count(*), service_name FROM v\\$session " +
                    "GROUP BY service_name;";   

            //execute the above SQL query to get total session count from the db
            String result = executeQuery(oracleHome, instanceId, sqlQuery);
            // The query lists session counts grouped by service name, with feedback and headings
            // off, so each data line is a count followed by a name. The text is trimmed, then
            // split on newline only.
            result = result.trim();
            //scan the result to find out the entry corresponding to the passed svcName
            String[] resultSet = result.split("\n");
            String resultLine = null; 
            
            // The row whose service_name column is the service's name is used. If no row matches,
            // the count is 0.
            for (int i = 0; i < resultSet.length; i++){
            	// The match requires a space before the name, so svcA matches 3 svcA but not 3
            	// xsvcA.
            	if (resultSet[i].trim().endsWith(SPACE + service.toString())){
            	    resultLine = resultSet[i];
            	    break;
            	}
            }
            if (resultLine == null) {
                Trace("no alive session for svc: " + service.toString());
                currSessionCnt = 0;
            } else {
                resultLine = resultLine.trim();
                String[] resultLineSet = resultLine.split(SPACE);
                if (resultLineSet.length == 2){
                    //session_count for a service_name is startwith a number directly 
                	currSessionCnt = Integer.parseInt(resultLineSet[0]);
                } else {
                    //otherwise the count is the second token
                	currSessionCnt = Integer.parseInt(resultLineSet[1]);
                }
                		

                Trace("service name is: " + service.toString() + 
                        " and its session cnt is: " + currSessionCnt);
            }
            
            return currSessionCnt;
        }
    }
    
    /**
     * Stops the running local instance of one database, if there is one. Matching compares the
     * instance's node string with the local node's string and also requires isRunning with the
     * local node.
     */
    class ShutdownInstanceThread implements Callable<Integer> {
        private Object currDatabase;
        private Object localNode;
        
        ShutdownInstanceThread(Object currDatabase, Object localNode) {         
        	Trace("Creating shutdown instance thread for database: " 
        			+ currDatabase.toString());
            this.currDatabase = currDatabase;
            this.localNode = localNode;
        }
        
        @Override
        public Integer call() throws ClassNotFoundException, 
        		NoSuchMethodException, SecurityException, 
        		IllegalAccessException, IllegalArgumentException, 
        		InvocationTargetException {
		    // isRunning is found the same way as in stopSvcs, with the last one-parameter match
		    // winning.
		    Class smCls = Class.forName("oracle.cluster.common.SoftwareModule");
		    Method[] m = smCls.getDeclaredMethods();
    		Method isRunning = null;
	    	for (Method currMethod : m) {
	    		if (currMethod.getName().equals("isRunning") && 
	    				currMethod.getParameterTypes().length == 1) {
	    			isRunning = currMethod;
	    		}
	    	}
        	
            Class instanceCls = Class.forName("oracle.cluster.database.Instance");
            Class databaseInstanceCls = Class.forName("oracle.cluster.database.DatabaseInstance");
            Class databaseCls = Class.forName("oracle.cluster.database.Database");

        	Method instances = databaseCls.getMethod("instances", (Class[]) null);
	        Method node = instanceCls.getMethod("node", (Class[]) null);
	        Method stop = databaseInstanceCls.getMethod("stop", boolean.class, boolean.class);
	        
	        Object localInstance = null;
	        List<Object> instancesList = (List<Object>) instances.invoke(currDatabase);
	        for (Object currIns : instancesList) {
	        	if (node.invoke(currIns).toString().equals(localNode.toString()) && 
	        			(Boolean)isRunning.invoke(currIns, localNode)) {
	        		Trace("find local instance: " + currIns.toString());
	        		// If several instances match, the last one found is stopped.
	        		localInstance = currIns;
	        	}
	        }
	        
	        // Stopping local instance 
	        if (localInstance != null)
	        	stop.invoke(localInstance, true, true);
	        
            // With no running local instance nothing is stopped, and the task still returns 0.
            return 0;
         }
    }
}
