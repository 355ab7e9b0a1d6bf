package oracle.opatch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/** Base of every action a patch performs on a home. */
public abstract class PatchAction
{
    private boolean applyFailed = false;

    public void setApplyFailed()
    {
        applyFailed = true;
    }

    public boolean isApplyFailed()
    {
        return applyFailed;
    }

    /** True when both streams hold the same bytes. */
    public static boolean fileCompare(InputStream a, InputStream b) throws IOException
    {
        byte[] bufA = new byte[8192];
        byte[] bufB = new byte[8192];
        while (true)
        {
            int n = a.readNBytes(bufA, 0, bufA.length);
            int m = b.readNBytes(bufB, 0, bufB.length);
            if (n != m || !Arrays.equals(bufA, 0, n, bufB, 0, m))
            {
                return false;
            }
            if (n < bufA.length)
            {
                return true;
            }
        }
    }
}
