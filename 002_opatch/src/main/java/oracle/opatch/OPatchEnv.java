package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The patching session's environment: the Oracle home named by ORACLE_HOME, the platform,
 * the patch-storage layout under the home, and the session's switches.
 */
public class OPatchEnv
{
    public static StringPool stringPool = new StringPool();

    private static final String oracleHome = System.getenv("ORACLE_HOME");

    private static boolean obfuscatePsEnable = false;

    private static boolean faTwoPhase = false;

    // ids of the patches whose rollback copies a restore backup may link to
    private static final List<String> autoRollbackList = new ArrayList<String>();

    public static String getOracleHome()
    {
        return oracleHome;
    }

    public static boolean isWindows()
    {
        return File.separatorChar == '\\';
    }

    /** True when backups in patch storage are kept encoded (see ObfuscationUtil). */
    public static boolean isObfuscatePsEnable()
    {
        return obfuscatePsEnable;
    }

    public static void setObfuscatePsEnable(boolean enable)
    {
        obfuscatePsEnable = enable;
    }

    public static boolean isFATwoPhase()
    {
        return faTwoPhase;
    }

    public static void setFATwoPhase(boolean twoPhase)
    {
        faTwoPhase = twoPhase;
    }

    public static List<String> getAutoRollbackList()
    {
        return autoRollbackList;
    }

    /** The log directory of the home, created when missing. */
    public static String getLogFileLocation(String home)
    {
        File dir = new File(home, "cfgtoollogs" + File.separator + "opatch");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getPatchStorageDirectoryPath(String home, String patchID)
    {
        return home + File.separator + ".patch_storage" + File.separator + patchID;
    }

    /** Where a patch keeps the files it replaced or removed, for rollback. */
    public static String getRollbackDirectoryPath(String home, String patchID)
    {
        return getPatchStorageDirectoryPath(home, patchID) + File.separator + "files";
    }

    /** Where a session keeps copies of the home's files, for restore. */
    public static String getBackupDirectoryPath(String home, String sessionID)
    {
        return getPatchStorageDirectoryPath(home, sessionID) + File.separator + "backup";
    }
}
