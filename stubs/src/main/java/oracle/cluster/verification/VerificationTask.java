/* Stand-in of the cluster verification framework, written from the helper's callers. */
package oracle.cluster.verification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A check that has run, with its subtasks, result and, once run, its fixup's result. */
public class VerificationTask
{
    private final String m_name;
    private final String m_description;
    private final SeverityType m_severity;
    final List<VerificationTask> m_subtasks = new ArrayList<VerificationTask>();
    final ResultSet m_result = new ResultSet();
    /** The folder that this task's fixup creates, or null when it has no fixup. */
    File m_fixupDir;
    FixupResultSet m_fixupResult;

    VerificationTask(String name, String description, SeverityType severity)
    {
        m_name = name;
        m_description = description;
        m_severity = severity;
    }

    public boolean hasSubtasks() { return !m_subtasks.isEmpty(); }

    public List<VerificationTask> getSubtasks() { return m_subtasks; }

    public SeverityType getSeverity() { return m_severity; }

    public String getElementName() { return m_name; }

    public String getDescription() { return m_description; }

    public ResultSet getResultSet() { return m_result; }

    public FixupResultSet getFixupResultSet() { return m_fixupResult; }

    public boolean isRebootRequiredForFixup() { return false; }
}
