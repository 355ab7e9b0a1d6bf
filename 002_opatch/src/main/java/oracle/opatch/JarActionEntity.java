package oracle.opatch;

import java.io.File;

/**
 * An action on one entry of a jar that may be nested in other jars of the home. jarName names
 * the jar from the home down, one level per "!/" (e.g. "lib/outer.jar!/lib/inner.jar");
 * childPath is the entry inside it with a leading "/" (e.g. "/a/b/C.class").
 */
public class JarActionEntity extends PatchAction
{
    public static final String LEVEL_SEPARATOR = "!/";

    private final String jarName;

    private final String childPath;

    private final boolean backupZip;

    private boolean triedToBackUp = false;

    private boolean alreadyPatched = false;

    private boolean rollbackFailed = false;

    private String errorMsg;

    private String backupForRollbackDesc;

    public JarActionEntity(String jarName, String childPath, boolean backupZip)
    {
        this.jarName = jarName;
        this.childPath = childPath;
        this.backupZip = backupZip;
    }

    public String getJarName()
    {
        return jarName;
    }

    public String getChildPath()
    {
        return childPath;
    }

    /**
     * The entry's path through all its jars, e.g. "lib/outer.jar/lib/inner.jar/a/b/C.class":
     * unique per entry, it places the backup and the patch's source file.
     */
    public String getClassName()
    {
        return (jarName.replace(LEVEL_SEPARATOR, "/") + childPath).replace('/', File.separatorChar);
    }

    /** The patch's new file for this entry: under the patch's "files", at the class name. */
    public String getSourceFile(String patchLocation)
    {
        return patchLocation + File.separator + "files" + File.separator + getClassName();
    }

    public boolean isBackupZip()
    {
        return backupZip;
    }

    public void setTriedToBackUp(boolean tried)
    {
        triedToBackUp = tried;
    }

    public void setErrorMsg(String msg)
    {
        errorMsg = msg;
    }

    public void setBackupForRollbackDesc(String desc)
    {
        backupForRollbackDesc = desc;
    }

    public void setAlreadyPatched(boolean patched)
    {
        alreadyPatched = patched;
    }

    public void setRollbackFailed()
    {
        rollbackFailed = true;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[" + getClassName() + ", triedToBackUp=" + triedToBackUp
            + ", alreadyPatched=" + alreadyPatched + ", applyFailed=" + isApplyFailed()
            + ", rollbackFailed=" + rollbackFailed + ", error=" + errorMsg
            + (backupForRollbackDesc == null ? "" : ", " + backupForRollbackDesc) + "]";
    }
}
