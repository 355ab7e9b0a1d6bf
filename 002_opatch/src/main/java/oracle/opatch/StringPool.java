/*
 * Interns strings so that equal strings share one instance.
 */
package oracle.opatch;

import java.util.HashMap;

/** Shares one instance among equal strings. */
public class StringPool
{
    private final HashMap<String, String> pool = new HashMap<String, String>();

    public synchronized String getValue(String s)
    {
        // putIfAbsent returns the earlier instance, or null when s is new.
        String pooled = pool.putIfAbsent(s, s);
        return pooled == null ? s : pooled;
    }
}
