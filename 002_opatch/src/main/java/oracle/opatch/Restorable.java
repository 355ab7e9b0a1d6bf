package oracle.opatch;

/** An action whose file can be saved before a session and put back after a failure. */
public interface Restorable
{
    boolean restorable(String oracleHomePath, String cookedPatchID);

    void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    void restore(String oracleHomePath, String sessionID, boolean apply, boolean rollback,
                 String cookedPatchID) throws RuntimeException;

    String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID);

    boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply);
}
