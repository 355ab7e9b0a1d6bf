package oracle.opatch;

import java.io.IOException;

/** An action that can check before apply that it will succeed. */
public interface Verifiable
{
    boolean verify(String oracleHomePath, String patchLocation) throws IOException;
}
