/*
 * Loads an installer response file of key=value lines, lets discovery fill in parameters that are
 * still empty, and writes the result back with each original line kept in its place. The
 * constructor splits the file into m_params (values) and m_lines (line order). The getters read
 * m_params, and the addDiscovered methods add to it without overwriting anything. addMandatoryTag
 * records which required keys are still empty, so it must run before generateResponseFile if those
 * keys are to be tagged. generateResponseFile then replays m_lines, appends keys that were not in
 * the file, and ends with the discovery comments.
 */
package oracle.cluster.gridhome.giprov12102;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.gridhome.giprov.GIResponseFileHandlerException;

/**
 * Reads a grid install response file (key=value lines with the installer's parameter names),
 * records what discovery finds and writes the file back.
 */
public class GIResponseFileHandler12102
{
    private static final String INSTALL_OPTION = "oracle.install.option";
    private static final String ORACLE_HOME = "ORACLE_HOME";
    private static final String ORACLE_BASE = "ORACLE_BASE";
    private static final String CLUSTER_NODES = "oracle.install.crs.config.clusterNodes";
    private static final String INTERFACES = "oracle.install.crs.config.networkInterfaceList";
    private static final String SCAN_NAME = "oracle.install.crs.config.gpnp.scanName";
    private static final String VOTING = 
            "oracle.install.crs.config.sharedFileSystemStorage.votingDiskLocations";
    private static final String OCR = 
            "oracle.install.crs.config.sharedFileSystemStorage.ocrLocations";
    private static final String DISKS = "oracle.install.asm.diskGroup.disks";
    private static final String DBA_GROUP = "oracle.install.asm.OSDBA";
    private static final String ASM_GROUP = "oracle.install.asm.OSASM";
    /** Parameters that an install cannot do without. */
    private static final List<String> MANDATORY = Arrays.asList(INSTALL_OPTION, ORACLE_HOME,
            ORACLE_BASE, CLUSTER_NODES, INTERFACES, SCAN_NAME, DBA_GROUP, ASM_GROUP);
    /**
     * Read and write both depend on this exact text: the writer puts it above each missing
     * mandatory key, and the reader drops lines equal to it.
     */
    private static final String MANDATORY_TAG = "#MANDATORY: a value is required";
    /**
     * Lines starting with this prefix are written only at the end of the file and dropped on read,
     * so rewriting a file never piles up old discovery notes.
     */
    private static final String DISCOVERED_TAG = "#discovered ";

    /** The parameters in file order, then those that discovery adds. */
    private final Map<String, String> m_params = new LinkedHashMap<String, String>();
    /** The file's other lines (comments, blanks), each before the parameter that follows it. */
    private final List<String[]> m_lines = new ArrayList<String[]>();
    /**
     * Discovery notes that are written after every parameter line.
     */
    private final List<String> m_comments = new ArrayList<String>();
    /**
     * Filled by addMandatoryTag; generateResponseFile consults it to add empty keys and their tag
     * lines.
     */
    private final List<String> m_mandatory = new ArrayList<String>();

    /**
     * @param responseFile the file to read
     * @param isTemplate unused: this handler always reads an existing file
     */
    public GIResponseFileHandler12102(String responseFile, boolean isTemplate)
            throws GIResponseFileHandlerException
    {
        try
        {
            // A repeated key keeps only its last value in m_params but appears twice in m_lines,
            // so the writer prints that value at both positions.
            for (String line : Files.readAllLines(Paths.get(responseFile),
                    StandardCharsets.UTF_8))
            {
                int eq = line.indexOf('=');
                // Tag and discovery lines from an earlier write are dropped here, so they are
                // regenerated afresh and never doubled.
                if (line.equals(MANDATORY_TAG) || line.startsWith(DISCOVERED_TAG))
                    continue;
                // Comment lines and lines without '=' are kept verbatim and tied to no key; for
                // example "# nodes" becomes {null, "# nodes"}.
                if (line.trim().startsWith("#") || eq < 0)
                    m_lines.add(new String[] {null, line});
                else
                {
                    // Only the first '=' splits the line, so "a=b=c" gives key "a" and value
                    // "b=c"; both sides are trimmed.
                    m_params.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    m_lines.add(new String[] {line.substring(0, eq).trim(), null});
                }
            }
        }
        catch (IOException e)
        {
            throw new GIResponseFileHandlerException("Cannot read response file " + responseFile
                    + ": " + e);
        }
    }

    /**
     * Treats an empty value like an absent key, so "ORACLE_BASE=" reads as null to every getter.
     */
    private String get(String key)
    {
        String value = m_params.get(key);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * A value already in the file always wins; discovery only fills keys that are missing or
     * blank.
     */
    private void setIfEmpty(String key, String value)
    {
        if (get(key) == null)
            m_params.put(key, value);
    }

    public String getInstallOption() { return get(INSTALL_OPTION); }
    public String getOracleHome() { return get(ORACLE_HOME); }
    public String getOracleBase() { return get(ORACLE_BASE); }
    public String getVotingLocations() { return get(VOTING); }
    public String getOCRLocations() { return get(OCR); }
    public String getIPMI() { return get("oracle.install.crs.config.useIPMI"); }
    public String getInterConnectList() { return get(INTERFACES); }
    public String getConfigGNS() { return get("oracle.install.crs.config.gpnp.configureGNS"); }
    public String getSCANName() { return get(SCAN_NAME); }
    public String getAutoConfigureClusterNodeVIP()
    {
        return get("oracle.install.crs.config.autoConfigureClusterNodeVIP");
    }
    public String getGNSVIP() { return get("oracle.install.crs.config.gpnp.gnsVIPAddress"); }
    public String getGNSSubdomain() { return get("oracle.install.crs.config.gpnp.gnsSubDomain"); }
    public String getUseSharedGNS() { return get("oracle.install.crs.config.useSharedGNS"); }
    public String getASMDiscoveryString()
    {
        return get("oracle.install.asm.diskGroup.diskDiscoveryString");
    }
    public String getDisks() { return get(DISKS); }
    public String getDBAGroup() { return get(DBA_GROUP); }
    public String getASMGroup() { return get(ASM_GROUP); }

    /** The cluster nodes parameter as given: node:vip pairs, comma-separated. */
    public String getNodeListString() { return get(CLUSTER_NODES); }

    /** The node names of the cluster nodes parameter (node:vip entries, comma-separated). */
    public List<String> getNodeList()
    {
        // Keeps only the part before ':' in each entry, e.g. "n1:n1-vip, n2:n2-vip" gives [n1,
        // n2]; a null parameter gives an empty list.
        List<String> nodes = new ArrayList<String>();
        if (getNodeListString() != null)
            for (String entry : getNodeListString().split(","))
                nodes.add(entry.split(":")[0].trim());
        return nodes;
    }

    public void addDiscoveredDisks(String disks)
    {
        setIfEmpty(DISKS, disks);
    }

    public void addDiscoveredVoteDisksOCR(String paths)
    {
        // The same discovered paths fill both the voting and the OCR locations, each only if it is
        // empty.
        setIfEmpty(VOTING, paths);
        setIfEmpty(OCR, paths);
    }

    /** The first pair found fills the interface list; every pair is noted in a comment. */
    public void addDiscoveredInterfaces(String pair)
    {
        setIfEmpty(INTERFACES, pair);
        m_comments.add(DISCOVERED_TAG + "interface pair: " + pair);
    }

    public void addDiscoveredInterfacesList(List<String> interfaces)
    {
        for (String inf : interfaces)
            m_comments.add(DISCOVERED_TAG + "interface: " + inf);
    }

    /** Marks the mandatory parameters that are still empty. */
    public void addMandatoryTag()
    {
        // Running this twice adds the same keys again; the writer only tests membership, so the
        // output is unchanged.
        for (String key : MANDATORY)
            if (get(key) == null)
                m_mandatory.add(key);
    }

    public void generateResponseFile(String responseFile) throws GIResponseFileHandlerException
    {
        // Makes every tagged key exist, so one that was never in the file is still written as
        // "key=".
        for (String key : MANDATORY)
            if (m_mandatory.contains(key))
                m_params.putIfAbsent(key, "");
        // Lines from the file keep their order; keys added later (discovered values or tagged
        // mandatory keys) follow in insertion order. For example, a file holding only ORACLE_HOME
        // ends with INSTALL_OPTION and the other missing mandatory keys, each preceded by the tag
        // line.
        List<String[]> order = new ArrayList<String[]>(m_lines);
        for (String key : m_params.keySet())
            if (!m_lines.stream().anyMatch(l -> key.equals(l[0])))
                order.add(new String[] {key, null});
        List<String> lines = new ArrayList<String>();
        for (String[] l : order)
        {
            if (l[0] == null)
                lines.add(l[1]);
            else
            {
                // The tag line goes directly above its key, which lets the reader drop it on the
                // next load.
                if (m_mandatory.contains(l[0]))
                    lines.add(MANDATORY_TAG);
                lines.add(l[0] + "=" + m_params.get(l[0]));
            }
        }
        lines.addAll(m_comments);
        try
        {
            Files.write(Paths.get(responseFile), lines, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new GIResponseFileHandlerException("Cannot write response file " + responseFile
                    + ": " + e);
        }
    }
}
