package oracle.opatch;

import java.io.File;
import java.util.List;

import oracle.opatch.opatchactions.OrderedPatchAction;

/** Helpers for the attributes of patch actions. */
public class PatchObjectUtil
{
    /**
     * The path attribute of an action as a relative path in the home: trimmed, with a leading
     * %ORACLE_HOME% and leading or trailing separators dropped, in the platform's separators.
     */
    public static String filterString(String raw)
    {
        String s = getPlatformDependentPath(raw.trim());
        if (s.startsWith("%ORACLE_HOME%"))
        {
            s = s.substring("%ORACLE_HOME%".length());
        }
        while (s.startsWith(File.separator))
        {
            s = s.substring(1);
        }
        while (s.endsWith(File.separator))
        {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String getPlatformDependentPath(String path)
    {
        if (path == null)
        {
            return null;
        }
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * True when the action's patch is on the auto-rollback list, so its restore backup may be a
     * link to its rollback copy.
     */
    public static boolean checkCreateSimlink(OrderedPatchAction action, List<String> autoRollbackList)
    {
        return autoRollbackList.contains(action.getPatchObject().getPatchID());
    }
}
