/*
 * Stand-in for the outside installer function class of the same name (not served by any
 * registry): only explodeString, which CopyFile calls.
 */
package oracle.sysman.oii.oiix;

import java.util.ArrayList;
import java.util.List;

public class OiixFunctionOps
{
    /** Splits text on every occurrence of the separator, keeping empty pieces. */
    public static String[] explodeString(String text, String separator)
    {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int index;
        while ((index = text.indexOf(separator, start)) >= 0)
        {
            parts.add(text.substring(start, index));
            start = index + separator.length();
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }
}
