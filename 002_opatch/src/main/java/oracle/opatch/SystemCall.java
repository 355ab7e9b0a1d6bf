package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** File operations on the home; failures come as RuntimeException. */
public class SystemCall
{
    /** Copies src over dst, creating dst's parents and keeping src's attributes. */
    public static void copyFile(File src, File dst)
    {
        try
        {
            File parent = dst.getAbsoluteFile().getParentFile();
            Files.createDirectories(parent.toPath());
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.COPY_ATTRIBUTES);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Copy of \"" + src + "\" to \"" + dst + "\" failed: " + e, e);
        }
    }

    public static void backupFile(File src, File dst)
    {
        copyFile(src, dst);
    }

    /**
     * Removes the tree under f, and f itself when removeTop is true. A link is removed as a
     * link; its target is left alone.
     */
    public static void deleteRecurse(File f, boolean removeTop)
    {
        Path p = f.toPath();
        try
        {
            if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
            {
                File[] children = f.listFiles();
                for (File child : children)
                {
                    deleteRecurse(child, true);
                }
            }
            if (removeTop)
            {
                Files.deleteIfExists(p);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Delete of \"" + f + "\" failed: " + e, e);
        }
    }
}
