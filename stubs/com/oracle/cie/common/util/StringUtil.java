/*
 * Stand-in for the outside string utility class of the same name (not served by any
 * registry): only the members that 006_ssh calls.
 */
package com.oracle.cie.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil
{
    public static boolean isNullOrEmpty(String s)
    {
        return isNullOrEmpty(s, false);
    }

    public static boolean isNullOrEmpty(String s, boolean trim)
    {
        return s == null || (trim ? s.trim() : s).isEmpty();
    }

    public static String getStackTrace(Throwable t)
    {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
