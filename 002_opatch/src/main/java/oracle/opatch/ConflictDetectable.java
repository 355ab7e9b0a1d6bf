package oracle.opatch;

/** An action whose files can be checked against those of installed one-offs. */
public interface ConflictDetectable
{
    boolean conflictDetectable(String oracleHomePath);

    String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException;

    String[] filesTouched(String oracleHomePath) throws RuntimeException;
}
