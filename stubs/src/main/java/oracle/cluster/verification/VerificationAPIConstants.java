/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

/** The names of the variables that setVariableValue takes. */
public class VerificationAPIConstants
{
    public static final String VAR_ORACLE_HOME = "ORACLE_HOME";
    public static final String VAR_ORACLE_BASE = "ORACLE_BASE";
    public static final String VAR_NODE_NAME_LIST = "NODE_NAME_LIST";
    public static final String VAR_VOTING_LOCATIONS = "VOTING_LOCATIONS";
    public static final String VAR_OCR_LOCATIONS = "OCR_LOCATIONS";
    public static final String VAR_USE_IPMI = "USE_IPMI";
    public static final String VAR_INTERCONNECT_LIST = "INTERCONNECT_LIST";
    public static final String VAR_CONFIGURE_GNS = "CONFIGURE_GNS";
    public static final String VAR_SCAN_NAME = "SCAN_NAME";
    public static final String VAR_VIP_AUTO_CONFIG = "VIP_AUTO_CONFIG";
    public static final String VAR_GNS_VIP_ADDRESS = "GNS_VIP_ADDRESS";
    public static final String VAR_GNS_DOMAIN_NAME = "GNS_DOMAIN_NAME";
    public static final String VAR_USE_SHARED_GNS = "USE_SHARED_GNS";
    public static final String VAR_ASM_DISK_DISCOVERY_STRING = "ASM_DISK_DISCOVERY_STRING";
    public static final String VAR_ASM_DISKGROUP_DISKS = "ASM_DISKGROUP_DISKS";
    public static final String VAR_INSTALL_OPTION = "INSTALL_OPTION";
    public static final String VAR_DBA_GROUP = "DBA_GROUP";
    public static final String VAR_ASM_GROUP = "ASM_GROUP";
}
