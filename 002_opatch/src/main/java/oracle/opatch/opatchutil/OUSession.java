/*
 * Holds the single delta-file recorder shared across the process.
 */
package oracle.opatch.opatchutil;

/** The patching session. */
public class OUSession
{
    private static final DeltaFileProcessor deltaFileProcessor = new DeltaFileProcessor();

    public static DeltaFileProcessor getDeltaFileProcessor()
    {
        return deltaFileProcessor;
    }
}
