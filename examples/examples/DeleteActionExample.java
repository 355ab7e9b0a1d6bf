/*
 * Builds a DeleteAction for one path of a home and drives it in the order a patch session would:
 * applicability, a conflict check, backup, apply, rollbackability, rollback. Whenever a check
 * fails, it prints that check's description and stops. The backup has to come before apply,
 * because apply removes the target.
 */
package examples;

import java.io.File;
import java.util.Arrays;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchutil.OUSession;

/**
 * Deletes a file (or directory) of a home as a patch action and rolls the delete back.
 * Arguments: home patchID relativePath [zip] [obf]
 */
public class DeleteActionExample
{
    public static void main(String[] args) throws Exception
    {
        String home = args[0];
        String patchID = args[1];
        String relPath = args[2];
        // Both words are matched against every argument, including the first three.
        boolean zip = Arrays.asList(args).contains("zip");
        OPatchEnv.setObfuscatePsEnable(Arrays.asList(args).contains("obf"));
        File target = new File(home, relPath);
        boolean isDir = target.isDirectory();
        String parent = new File(relPath).getParent();
        // A file "lib/x.so" gives dir "lib" and name "x.so"; a top-level file "x.so" has no
        // parent, so dir is ""; a directory "lib/d" gives dir "lib/d" and name "".
        String dir = isDir ? relPath : (parent == null ? "" : parent);
        String name = isDir ? "" : target.getName();

        PatchComponent pc = new PatchComponent(new PatchObject(patchID));
        DeleteAction action = new DeleteAction(pc, name, dir, true, relPath, isDir, "", false, false, zip, 1);
        System.out.println(action);

        boolean applicable = action.applicable(home, null);
        System.out.println("applicable: " + applicable);
        if (!applicable)
        {
            System.out.println(action.getApplicableDesc(home, "component"));
            return;
        }
        System.out.println("conflicts with one-off 11111: "
            + action.checkConflict(home, new OneOffEntry[] { new OneOffEntry("11111", new String[] { relPath }) }));
        action.backupForRollback(home, patchID);
        // The listing runs only if the backup created the rollback directory, and each file is
        // shown relative to it.
        java.nio.file.Path backup = java.nio.file.Paths.get(OPatchEnv.getRollbackDirectoryPath(home, patchID));
        if (java.nio.file.Files.exists(backup))
        {
            java.nio.file.Files.walk(backup).filter(java.nio.file.Files::isRegularFile)
                .forEach(p -> System.out.println("backed up: " + backup.relativize(p)));
        }
        action.apply(home, null);
        // The recorded list comes from the session's delta processor, so it can hold entries from
        // other actions in the same run.
        System.out.println("applied: exists=" + target.exists() + ", failed=" + action.isApplyFailed()
            + ", recorded=" + OUSession.getDeltaFileProcessor().getDeltaFiles());
        boolean rollbackable = action.rollbackable(home, patchID);
        System.out.println("rollbackable: " + rollbackable);
        if (!rollbackable)
        {
            System.out.println(action.getRollbackableDesc(home, "component"));
            return;
        }
        action.rollback(home, patchID);
        System.out.println("rolled back: exists=" + target.exists() + (target.isFile() ? ", size=" + target.length() : ""));
    }
}
