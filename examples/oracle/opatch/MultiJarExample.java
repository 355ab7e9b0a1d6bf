/*
 * Turns each action argument into an update/add or delete entity on a nested jar, groups them into
 * a JarActionEntityTree, and then handles each top-level jar in four passes: backup, apply,
 * verify, rollback. The apply and rollback passes return the path of a rebuilt jar, which is moved
 * over the jar in the home. The entry-exist flags are cleared before every pass after the backup.
 * One failed list gathers failures from all passes and all jars.
 */
package oracle.opatch;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import oracle.opatch.JarActionEntityTree.TreeNode;

/**
 * Patches classes in nested jars of a home the way the patching session drives MultiJarUtil:
 * backup, apply (the rebuilt jar is put in place), verify, rollback.
 *
 * Arguments: home patchDir [zip] [obf] action...
 * An action is "jar!/nested.jar!/a/b/C.class" (update or add, from patchDir/files/<jars>/<class>),
 * or the same with a leading "-" (delete).
 */
public class MultiJarExample
{
    public static void main(String[] args) throws Exception
    {
        String home = args[0];
        String patch = args[1];
        // Each action captures zip when it is constructed, so "zip" affects only the actions that
        // follow it in the arguments.
        boolean zip = false;
        List<JarActionEntity> actions = new ArrayList<JarActionEntity>();
        for (int i = 2; i < args.length; i++)
        {
            if (args[i].equals("zip"))
            {
                zip = true;
            }
            else if (args[i].equals("obf"))
            {
                OPatchEnv.setObfuscatePsEnable(true);
            }
            else
            {
                boolean delete = args[i].startsWith("-");
                String spec = delete ? args[i].substring(1) : args[i];
                // Everything before the last separator names the jar chain and everything after it
                // is the entry; an action with no separator gives -1 here and substring throws.
                int cut = spec.lastIndexOf(JarActionEntity.LEVEL_SEPARATOR);
                String jar = spec.substring(0, cut);
                String entry = spec.substring(cut + 1);
                actions.add(delete ? new DeleteJarAction(jar, entry, zip, true)
                                   : new JarAction(jar, entry, zip));
            }
        }
        // The patch id is the last name of the patch directory, so ".../55555" gives "55555".
        String patchID = new File(patch).getName();
        String backup = OPatchEnv.getRollbackDirectoryPath(home, patchID);
        String scratch = OPatchEnv.getPatchStorageDirectoryPath(home, patchID) + File.separator + "scratch";
        JarActionEntityTree tree = new JarActionEntityTree(actions);
        ArrayList failed = new ArrayList();

        // Each child of the tree root stands for one outermost jar, resolved against the home.
        for (TreeNode top : tree.getRoot().getChilds())
        {
            Path jar = Paths.get(home, top.getEntryName());
            System.out.println("== " + jar + ": " + entries(jar));

            // The backup runs first, while the jar still holds the entries that apply will replace
            // or delete.
            MultiJarUtil.backUpForRollbackBaseOnJarTree(top, jar.toString(), backup, scratch, "", failed);
            System.out.println("backup: " + list(Paths.get(backup)));

            MultiJarUtil.clearEntryExistFlagRecursively(top);
            String patched = MultiJarUtil.patchingBaseOnJarTree(top, jar.toString(), scratch, patch, "", "", failed);
            // Apply writes a new jar rather than changing the one in place; replacing the original
            // is what makes the patch take effect and gives the later passes the patched jar.
            Files.move(Paths.get(patched), jar, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("applied: " + entries(jar));

            MultiJarUtil.clearEntryExistFlagRecursively(top);
            HashMap result = new HashMap();
            // result is filled with one Boolean per action entry, keyed by the entry's full path.
            MultiJarUtil.verifyBaseOnJarTree(top, result, jar.toString(), scratch, patch, "");
            System.out.println("verify: " + result);

            MultiJarUtil.clearEntryExistFlagRecursively(top);
            // Rollback also builds a new jar from the backup, and that jar is moved into place the
            // same way.
            String restored = MultiJarUtil.rollbackBaseOnJarTree(top, jar.toString(), scratch, backup, "", failed);
            Files.move(Paths.get(restored), jar, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("rolled back: " + entries(jar));
        }
        System.out.println("actions: " + actions);
        System.out.println("failed: " + failed);
    }

    /** The entries of a jar, nested jars' entries in brackets after them. */
    static String entries(Path jar) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        try (ZipFile zip = new ZipFile(jar.toFile()))
        {
            for (java.util.zip.ZipEntry e : java.util.Collections.list(zip.entries()))
            {
                sb.append(e.getName()).append('(').append(e.getSize()).append(") ");
                if (e.getName().endsWith(".jar"))
                {
                    // ZipFile needs a file on disk, so a nested jar is copied to a temporary file,
                    // listed recursively and then deleted.
                    Path tmp = Files.createTempFile("nested", ".jar");
                    Files.copy(zip.getInputStream(e), tmp, StandardCopyOption.REPLACE_EXISTING);
                    sb.append("[ ").append(entries(tmp)).append("] ");
                    Files.delete(tmp);
                }
            }
        }
        return sb.toString().trim();
    }

    /**
     * Returns the backed-up file paths relative to dir, or "" if dir does not exist.
     */
    static String list(Path dir) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        if (Files.exists(dir))
        {
            Files.walk(dir).filter(Files::isRegularFile)
                .forEach(p -> sb.append(dir.relativize(p)).append(' '));
        }
        return sb.toString().trim();
    }
}
