/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.util.ArrayList;
import java.util.List;

public class SharedStorageResultSet
{
    final List<SharedStorageInfo> m_storage = new ArrayList<SharedStorageInfo>();

    public List<SharedStorageInfo> getSharedStorage() { return m_storage; }
}
