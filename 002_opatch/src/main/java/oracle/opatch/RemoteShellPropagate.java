package oracle.opatch;

/** An action whose file is propagated to the other nodes of a cluster. */
public interface RemoteShellPropagate
{
    String getFilePathToPropagate(String oracleHomePath) throws RuntimeException;
}
