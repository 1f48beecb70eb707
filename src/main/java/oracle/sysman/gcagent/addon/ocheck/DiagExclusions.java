package oracle.sysman.gcagent.addon.ocheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;

/**
 * This class keeps track of the groups and checks that are excluded from the diagnostic checks of a target.
 *
 */
public class DiagExclusions {

    /**
     * Directory and template names for exclude files. This class only reads and writes
     * diagexclude_<tty>.ini directly under the directory passed to the constructor.
     */
    public static final String DIAG_EXCL_DIR = "diagchecks_exclude";
    public static final String DIAG_EXCL_TEMPLATE = "diagexclude.template";
    private static Logger s_log = Logger.getInstance(DiagExclusions.class);
    /**
     * Entries are stored as trimmed lines and looked up with exact, case-sensitive contains(),
     * while section headers and excludeAll are matched ignoring case. Duplicate entries collapse
     * into one.
     */
    private Set               m_excludeGroupsSet = null;
    private Set               m_excludeChecksSet =null;
    /**
     * When true, every group and check counts as excluded, whatever the sets hold.
     */
    private boolean           m_excludeAll = false;
    private String m_fullPath = null; // full path of the exclude file.

    private static final String EXCLUDED_GROUPS = "[ExcludedGroups]";
    private static final String EXCLUDED_CHECKS = "[ExcludedChecks]";
    private static final String EXCLUDE_ALL = "excludeAll";

    //state-machine states for the input file parsing logic
    private static final int TYPE_CHECK = 0;
    private static final int TYPE_GROUP = 1;

    /**
     * Constructor.
     *
     * @param outputDir directory in which the file is located
     * @param tty name of the target (based on targetType + targetName)
     */
    public DiagExclusions(String outputDir, String tty) {
        BufferedReader br = null;
        try {
            m_excludeGroupsSet = new HashSet();
            m_excludeChecksSet = new HashSet();

            // For example, tty "db_orcl" gives diagexclude_db_orcl.ini inside outputDir. save()
            // later overwrites this same path.
            m_fullPath = FileSpec.catfile(
                    new String[]{outputDir, "diagexclude_" + tty + ".ini"});
            //file may not exist - don't throw an exception and return empty hashset
            File f = new File(m_fullPath);
            if (f.exists()) {
                FileReader fr = new FileReader(m_fullPath);
                br = new BufferedReader(fr);
                String line;
                // -1 means no section header seen yet. Any name line before the first header is
                // logged and dropped.
                int type = -1; //initialize to an invalid type
                while ((line = br.readLine()) != null) {
                    // Trimming keeps indentation and trailing blanks out of stored names, and
                    // makes blank lines empty so they are skipped.
                    line = line.trim();
                    if (line.length() == 0) {
                        continue;
                    }
                    // Headers are tested before the name branch, so a header line is never stored
                    // as a group or check name.
                    if (line.equalsIgnoreCase(EXCLUDED_GROUPS)) {
                        type = TYPE_GROUP;
                        continue;
                    }
                    else if (line.equalsIgnoreCase(EXCLUDED_CHECKS)) {
                        type = TYPE_CHECK;
                        continue;
                    }
                    else if (line.equalsIgnoreCase(EXCLUDE_ALL)) {
                        // excludeAll counts only before any header. Later it is logged and ignored
                        // instead of being stored as a name.
                        if (type == -1) { //excludeAll must appear before any section header
                            setExcludeAll(true);
                        }
                        else {
                            //ERROR
                            s_log.warn(DiagCheckerMsgID.DIAG_EXCL_INVALID_ENTRY, new String[]{line, m_fullPath});
                        }
                        continue;
                    }
                    //based on type, add to one of the hash tables
                    if (type == TYPE_GROUP) {
                        //We got GroupName
                        m_excludeGroupsSet.add(line);
                    }
                    else if (type == TYPE_CHECK) {
                        //We got CheckName
                        m_excludeChecksSet.add(line);
                    }
                    else { //error
                        s_log.warn(DiagCheckerMsgID.DIAG_EXCL_INVALID_ENTRY, new String[]{line, m_fullPath});
                    }
                }
            }
        }
        catch (FileNotFoundException fnfe) {
            s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]{m_fullPath, fnfe.getMessage()});
        }
        catch (IOException ioe) {
            s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]{m_fullPath, ioe.getMessage()});
        } finally {
            // br is null when the file does not exist or could not be opened, so there is nothing
            // to close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    s_log.warn(DiagCheckerMsgID.DIAG_EXCL_READ_ERROR, new String[]{m_fullPath, e.getMessage()});
                }
            }
        }
    }

    /**
     * @param groupName
     * @return true if the group is excluded.
     */
    public boolean isGroupExcluded(String groupName) {
        // excludeAll takes precedence over the per-group entries.
        if (m_excludeAll) {
            return true;
        }

        if ((m_excludeGroupsSet == null) || (m_excludeGroupsSet.isEmpty())) {
            return false;
        }

        return m_excludeGroupsSet.contains(groupName);
    }

    /**
     * @param checkname
     * @return true if the check is excluded.
     */
    public boolean isCheckExcluded(String checkname) {
        // excludeAll takes precedence over the per-check entries.
        if (m_excludeAll) {
            return true;
        }

        if ((m_excludeChecksSet == null) || (m_excludeChecksSet.isEmpty())) {
            return false;
        }

        return m_excludeChecksSet.contains(checkname);
    }

    /**
     *
     * @return true if the flag for excluding all groups/checks has been set.
     */
    public boolean isExcludeAll() {
        return m_excludeAll;
    }

    /**
     * Sets the flag to exclude all groups and checks.
     *
     * @param excludeAll true to exclude all groups/checks. false to reset the flag.
     */
    public void setExcludeAll(boolean excludeAll) {
        // Changing the flag leaves both sets unchanged. Resetting it to false brings back per-name
        // lookups.
        this.m_excludeAll = excludeAll;
    }

    /**
     * This method allows the caller to save the exclude file.
     */
    public void save() {
        // Rewrites the whole file at m_fullPath in the layout the constructor reads. excludeAll
        // goes first because the reader rejects it after a header. Both headers are always
        // written, even for empty sets. HashSet order is unspecified, so names may come out in a
        // different order than they were read. Failures are logged at debug level only and never
        // reach the caller.
        BufferedWriter bw = null;
        try                        {
            // write the output.
            FileOutputStream fos = new FileOutputStream(m_fullPath);
            bw = new BufferedWriter(new OutputStreamWriter(fos, "8859_1")); //$NON-NLS-1$

            if (m_excludeAll) {
                bw.write(EXCLUDE_ALL);
                bw.newLine();
            }

            bw.write(EXCLUDED_GROUPS);
            bw.newLine();
            if (!m_excludeGroupsSet.isEmpty()) {
                Iterator itr = m_excludeGroupsSet.iterator();
                while (itr.hasNext()) {
                    bw.write((String)itr.next());
                    bw.newLine();
                }
            }

            bw.write(EXCLUDED_CHECKS);
            bw.newLine();
            if (!m_excludeChecksSet.isEmpty()) {
                Iterator itr = m_excludeChecksSet.iterator();
                while (itr.hasNext()) {
                    bw.write((String)itr.next());
                    bw.newLine();
                }
            }
        }
                catch (UnsupportedEncodingException unsencexc) {
                    //can never happen since 8859_1 is a standard encoding
                    if (s_log.isDebugEnabled()) {
                        s_log.debug("Unsupported encoding: 8859_1"); //$NON-NLS-1$
                    }
                }
                catch (FileNotFoundException fnfexc)                                                                             {
                    if (s_log.isDebugEnabled()) {
                        s_log.debug("Cannot create file " + m_fullPath); //$NON-NLS-1$
                    }
                }
                catch (IOException e) {
                    if (s_log.isDebugEnabled()) {
                        s_log.debug("IOException while writing exclusions to file: " + m_fullPath); //$NON-NLS-1$
                    }
                }
                finally {
                    // flush and close run in finally, so lines written before an exception still
                    // reach the file.
                    try {
                        if (bw != null) {
                            try {
                                bw.flush();
                            } finally {
                                bw.close();
                            }
                        }
                    }
                    catch (IOException exiobc) {
                        if (s_log.isDebugEnabled()) {
                            s_log.debug("IOException while closing exclusion file: " + m_fullPath); //$NON-NLS-1$
                        }
                    }
                }
    }
}
