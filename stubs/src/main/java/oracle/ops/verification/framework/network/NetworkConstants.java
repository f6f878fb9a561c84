/* Stand-in of the verification framework's network constants, written from the helper's callers. */
package oracle.ops.verification.framework.network;

public class NetworkConstants
{
    public static final Integer NETTYPE_PUBLIC = 1;
    public static final Integer NETTYPE_PRIVATE = 2;

    public enum NetworkType { PUBLIC, PRIVATE }
}
