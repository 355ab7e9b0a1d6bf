package oracle.opatch.opatchprereq;

import java.nio.file.Path;
import java.nio.file.Paths;

import oracle.opatch.ConflictDetectable;
import oracle.opatch.OneOffEntry;

/** Finds the installed one-offs that touch the files of an action. */
public class ConflictHandler
{
    /**
     * One line for each installed one-off and file that the action also touches; empty when
     * there is no overlap.
     */
    public static String checkCommonConflict(String oracleHome, OneOffEntry[] oneoffs,
                                             ConflictDetectable action)
    {
        StringBuffer conflicts = new StringBuffer();
        Path home = Paths.get(oracleHome);
        for (String touched : action.filesTouched(oracleHome))
        {
            Path mine = home.resolve(touched).normalize();
            for (OneOffEntry oneoff : oneoffs)
            {
                for (String file : oneoff.getFilesTouched())
                {
                    if (mine.equals(home.resolve(file).normalize()))
                    {
                        conflicts.append("Patch " + oneoff.getID() + " touches \"" + touched + "\"\n");
                    }
                }
            }
        }
        return conflicts.toString();
    }
}
