package oracle.opatch;

import java.io.File;
import java.nio.file.Files;

/** Checks made during a patching session. */
public class OPatchSessionHelper
{
    /** True when the session may write the home's file f. */
    public static boolean CanWrite(String oracleHome, File f)
    {
        return Files.isWritable(f.toPath());
    }

    /**
     * Compares dotted versions part by part, missing parts counting as 0: 1 when a is greater,
     * 0 when equal, -1 when smaller. Parts that are not numbers compare as text.
     */
    public static int isGreaterDecimal(String a, String b)
    {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try
            {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            }
            catch (NumberFormatException e)
            {
                c = x.compareTo(y);
            }
            if (c != 0)
            {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }
}
