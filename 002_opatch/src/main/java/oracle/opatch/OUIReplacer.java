/*
 * Converts between POSIX permission sets and integer modes, and creates symbolic links. Both
 * permission methods map bit i of the mode to BITS[i], so a mode read by getPermission can be
 * passed back to changePermission unchanged. Each IOException is rethrown as a RuntimeException.
 */
package oracle.opatch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/** Permissions and links of files in the home. Modes are POSIX bits, e.g. 0755. */
public class OUIReplacer
{
    /**
     * Index i is the mode's bit i: others' execute is bit 0 (value 1) and owner read is bit 8
     * (0400), so 0755 sets owner bits 8, 7 and 6 and read and execute for group and others.
     */
    private static final PosixFilePermission[] BITS = {
        PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
        PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE,
        PosixFilePermission.OWNER_READ };

    public static int getPermission(String file)
    {
        try
        {
            Set<PosixFilePermission> perms = Files.getPosixFilePermissions(Paths.get(file));
            int mode = 0;
            // Example: rw-r--r-- sets OWNER_READ (256), OWNER_WRITE (128), GROUP_READ (32) and
            // OTHERS_READ (4), giving 420, which is 0644.
            for (int i = 0; i < BITS.length; i++)
            {
                if (perms.contains(BITS[i]))
                {
                    mode |= 1 << i;
                }
            }
            return mode;
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static void changePermission(String file, int mode)
    {
        Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
        // Bits above bit 8, such as setuid 04000, have no entry in BITS and are dropped; the built
        // set replaces the file's permissions rather than adding to them.
        for (int i = 0; i < BITS.length; i++)
        {
            if ((mode & (1 << i)) != 0)
            {
                perms.add(BITS[i]);
            }
        }
        try
        {
            Files.setPosixFilePermissions(Paths.get(file), perms);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Creates link pointing at target, with the link's missing parents. */
    public static void createSimlink(String target, String link)
    {
        try
        {
            Path linkPath = Paths.get(link).toAbsolutePath();
            Files.createDirectories(linkPath.getParent());
            // Anything already at the link path is removed first, because createSymbolicLink fails
            // when the path exists; a relative target is stored as given and resolves against the
            // link's directory.
            Files.deleteIfExists(linkPath);
            Files.createSymbolicLink(linkPath, Paths.get(target));
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
