/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

public enum SeverityType { CRITICAL, IGNORABLE }
