/*
 * Tests DeleteAction against a temporary home holding lib/x.so. It covers applicability and
 * verify, the backup formats, deletion of files, directories and links, the snowball version
 * rules, rollback, restore, conflict detection and descriptive strings. DeleteAction's version
 * maps are static and are reset before each test. The global OPatchEnv switches and the
 * auto-rollback list are reset after each test, so no test sees another's state.
 */
package oracle.opatch.opatchactions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSessionHelper;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.opatchutil.obfuscation.ObfuscationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeleteActionTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String ID = "4444";
    private final byte[] bytes = "some bytes here".getBytes();
    private String home;
    private Path file;
    private PatchObject patch;

    @Before
    public void makeHome() throws Exception
    {
        home = tmp.newFolder("home").getPath();
        file = Path.of(home, "lib/x.so");
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        patch = new PatchObject(ID);
        // Static setters replace the copy-file, i-delete and env-delete version maps; the done
        // list is cleared in place.
        DeleteAction.setCopyFileVer(new HashMap());
        DeleteAction.setiDeleteActVer(new HashMap<String, List<String>>());
        DeleteAction.setEnvDeleteActVer(new HashMap<String, List<String>>());
        DeleteAction.getDoneDeleteActVer().clear();
    }

    @After
    public void resetSwitches()
    {
        OPatchEnv.setObfuscatePsEnable(false);
        OPatchEnv.setFATwoPhase(false);
        // The auto-rollback list is global and only cleared here, so an id added by one test would
        // otherwise stay for the next.
        OPatchEnv.getAutoRollbackList().clear();
    }

    private DeleteAction action(String name, String path, boolean isReq, boolean isDir, String version,
                                boolean zip) throws Exception
    {
        // A file action gets "path/name", for example "lib/x.so"; a directory action with an empty
        // name gets just the path, for example "lib".
        String fileName = name.isEmpty() ? path : path + "/" + name;
        // The flag after version is true exactly when a version is given; 7 is the line number
        // that toString reports.
        return new DeleteAction(new PatchComponent(patch), name, path, isReq, fileName, isDir,
                                version, version != null, false, zip, 7);
    }

    private DeleteAction action(boolean zip) throws Exception
    {
        return action("x.so", "lib", true, false, null, zip);
    }

    private Path backup(String rel)
    {
        return Path.of(OPatchEnv.getRollbackDirectoryPath(home, ID), rel);
    }

    @Test
    public void applicableAndVerifyNeedTheRequiredFile() throws Exception
    {
        DeleteAction a = action(false);
        assertTrue(a.applicable(home, null));
        assertTrue(a.verify(home, null));
        Files.delete(file);
        assertFalse(a.applicable(home, null));
        assertFalse(a.verify(home, null));
        String desc = a.getApplicableDesc(home, "comp");
        // The description carries both the message text and the code OUI-67006.
        assertTrue(desc, desc.contains("does not exists") && desc.contains("OUI-67006"));
        // A non-required action stays applicable and verifiable even though the file was deleted
        // above.
        DeleteAction optional = action("x.so", "lib", false, false, null, false);
        assertTrue(optional.applicable(home, null));
        assertTrue(optional.verify(home, null));
    }

    @Test
    public void backupForRollbackPlainZippedEncodedAndRawDirectory() throws Exception
    {
        action(false).backupForRollback(home, ID);
        assertArrayEquals(bytes, Files.readAllBytes(backup("lib/x.so")));

        // The plain backup is removed first, so the next check proves the zipped run wrote only
        // the .zip.
        Files.delete(backup("lib/x.so"));
        action(true).backupForRollback(home, ID);
        assertTrue(Files.exists(backup("lib/x.so.zip")));
        assertFalse(Files.exists(backup("lib/x.so")));

        OPatchEnv.setObfuscatePsEnable(true);
        action(false).backupForRollback(home, ID);
        byte[] encoded = Files.readAllBytes(Path.of(ObfuscationUtil.ObfFileName(backup("lib/x.so").toString())));
        // The test expects the encoded backup's first byte inverted and its second byte unchanged.
        assertEquals((byte) ~bytes[0], encoded[0]);
        assertEquals(bytes[1], encoded[1]);
        OPatchEnv.setObfuscatePsEnable(false);

        DeleteAction dir = action("", "lib", true, true, null, true);
        // With the raw-directory flag, the whole directory is backed up as lib.zip at the top of
        // the rollback directory.
        dir.setRawIsDirectory(true);
        dir.backupForRollback(home, ID);
        assertTrue(Files.exists(backup("lib.zip")));

        // Once the patch is marked not rollbackable, backing up a missing required file no longer
        // throws; the next test shows that it throws otherwise.
        patch.setNotRollBackable(true);
        Files.delete(file);
        action(false).backupForRollback(home, ID);
    }

    @Test(expected = RuntimeException.class)
    public void backupOfMissingRequiredFileFails() throws Exception
    {
        Files.delete(file);
        action(false).backupForRollback(home, ID);
    }

    @Test
    public void applyDeletesFileDirectoryAndLink() throws Exception
    {
        DeleteAction a = action(false);
        a.apply(home, null);
        assertFalse(Files.exists(file));
        assertFalse(a.isApplyFailed());
        assertTrue(OUSession.getDeltaFileProcessor().getDeltaFiles().contains(file.toString()));

        Path target = Files.write(Path.of(home, "kept"), bytes);
        Files.createDirectories(Path.of(home, "lib/d/e"));
        // The link sits inside the deleted directory; deleting the directory removes the link but
        // leaves its target.
        Files.createSymbolicLink(Path.of(home, "lib/d/e/link"), target);
        action("", "lib/d", true, true, null, false).apply(home, null);
        assertFalse(Files.exists(Path.of(home, "lib/d")));
        assertTrue(Files.exists(target));

        Files.createSymbolicLink(file, Path.of(home, "absent"));
        action(false).apply(home, null);
        // NOFOLLOW_LINKS is needed because a dangling link would make a plain exists() false even
        // if the link were still there.
        assertFalse(Files.exists(file, java.nio.file.LinkOption.NOFOLLOW_LINKS));
    }

    @Test
    public void absentOptionalFileIsSkippedWithoutDelta() throws Exception
    {
        Files.delete(file);
        int before = OUSession.getDeltaFileProcessor().getDeltaFiles().size();
        DeleteAction a = action("x.so", "lib", false, false, null, false);
        a.backupForRollback(home, ID);
        a.apply(home, null);
        assertFalse(a.isApplyFailed());
        // An optional file that is absent is skipped, and no delta entry is recorded for it.
        assertEquals(before, OUSession.getDeltaFileProcessor().getDeltaFiles().size());
    }

    /**
     * Sets the home version of lib/x.so, marks the action as a snowball delete, restores the file
     * and applies. It asserts that the file survives exactly when apply reports failure, and
     * returns whether the file was deleted.
     */
    private boolean snowball(String version, String ohVersion) throws Exception
    {
        HashMap copy = new HashMap();
        copy.put("lib/x.so", ohVersion);
        DeleteAction.setCopyFileVer(copy);
        DeleteAction a = action("x.so", "lib", true, false, version, false);
        a.setSnowBallDeleteAction(true);
        Files.write(file, bytes);
        a.apply(home, null);
        assertEquals(Files.exists(file), a.isApplyFailed());
        return !Files.exists(file);
    }

    @Test
    public void snowballVersionRules() throws Exception
    {
        // Traced: a plain version deletes only when equal by dotted comparison, so 12.1 equals
        // 12.1.0. "le12.2" with 12.1 deletes, but "le12.1" with 12.1 does not.
        assertTrue(snowball("12.1", "12.1.0"));
        assertFalse(snowball("12.2", "12.1"));
        assertTrue(snowball("le12.2", "12.1"));
        assertFalse(snowball("le12.1", "12.1"));
        assertTrue(snowball("lemax.version", "99"));
        assertEquals(Arrays.asList("12.1", "le12.2", "lemax.version"),
                     DeleteAction.getDoneDeleteActVer().get("lib/x.so"));

        // With two-phase on, the env map lists lib/x.so as 12.1. The 12.2 delete is still refused,
        // 12.1 goes through, and afterwards the file's key is gone from the map.
        OPatchEnv.setFATwoPhase(true);
        HashMap<String, List<String>> env = new HashMap<String, List<String>>();
        env.put("lib/x.so", new ArrayList<String>(Arrays.asList("12.1")));
        DeleteAction.setEnvDeleteActVer(env);
        assertFalse(snowball("12.2", "12.1"));
        assertTrue(snowball("12.1", "12.1"));
        assertFalse(env.containsKey("lib/x.so"));
    }

    @Test
    public void isGreaterDecimalComparesDottedVersions()
    {
        // Dotted parts compare as numbers, so 12.10 > 12.9 and a trailing .0 changes nothing; the
        // result is 1, 0 or -1.
        assertEquals(1, OPatchSessionHelper.isGreaterDecimal("12.10", "12.9"));
        assertEquals(0, OPatchSessionHelper.isGreaterDecimal("12.1", "12.1.0"));
        assertEquals(-1, OPatchSessionHelper.isGreaterDecimal("11.2.0.4", "12"));
    }

    @Test
    public void rollbackRestoresBytesPlainZippedAndEncoded() throws Exception
    {
        // Mode 0 is plain, 1 is zipped and 2 is encoded. The .patch_storage tree is removed after
        // each round so the next backup starts fresh.
        for (int mode = 0; mode < 3; mode++)
        {
            OPatchEnv.setObfuscatePsEnable(mode == 2);
            DeleteAction a = action(mode == 1);
            a.backupForRollback(home, ID);
            a.apply(home, null);
            assertTrue(a.rollbackable(home, ID));
            a.rollback(home, ID);
            assertArrayEquals("mode " + mode, bytes, Files.readAllBytes(file));
            oracle.opatch.SystemCall.deleteRecurse(Path.of(home, ".patch_storage").toFile(), true);
        }
        DeleteAction a = action(false);
        // With storage removed there is no backup, so rollback is refused and the description
        // carries OUI-67152.
        assertFalse(a.rollbackable(home, ID));
        String desc = a.getRollbackableDesc(home, "comp");
        assertTrue(desc, desc.contains("does not exists") && desc.contains("OUI-67152"));
    }

    @Test
    public void rollbackScriptEntryAndNewFile() throws Exception
    {
        DeleteAction a = action(false);
        // With no backup, the entry is just a newline and the file path; after a backup it becomes
        // a forced copy from the backup to the file.
        assertEquals("\n" + file, a.getRollbackScriptEntry(home, ID));
        assertFalse(a.isNewFile(home, ID, true));
        assertTrue(a.isNewFile(home, ID, false));
        a.backupForRollback(home, ID);
        assertEquals("\n\\cp -f " + backup("lib/x.so") + " " + file, a.getRollbackScriptEntry(home, ID));
        assertFalse(a.isNewFile(home, ID, false));
        Files.delete(file);
        assertTrue(a.isNewFile(home, ID, true));
    }

    @Test
    public void backupForRestoreThenRestore() throws Exception
    {
        DeleteAction a = action(false);
        assertTrue(a.restorable(home, ID));
        a.backupForRestore(home, ID);
        Files.write(file, "changed".getBytes());
        a.restore(home, ID, true, false, ID);
        assertArrayEquals(bytes, Files.readAllBytes(file));

        // With the patch id in the auto-rollback list, backupForRestore creates a symbolic link to
        // the rollback backup path instead of a copy.
        OPatchEnv.getAutoRollbackList().add(ID);
        Path restoreCopy = Path.of(OPatchEnv.getBackupDirectoryPath(home, ID), "lib/x.so");
        Files.delete(restoreCopy);
        a.backupForRestore(home, ID);
        assertTrue(Files.isSymbolicLink(restoreCopy));
        assertEquals(backup("lib/x.so"), Files.readSymbolicLink(restoreCopy));
    }

    @Test
    public void conflictsWithInstalledOneOffs() throws Exception
    {
        DeleteAction a = action(false);
        assertTrue(a.conflictDetectable(home));
        assertEquals(Arrays.asList(file.toString()), Arrays.asList(a.filesTouched(home)));
        String hit = a.checkConflict(home, new OneOffEntry[] {
            new OneOffEntry("111", new String[] { "bin/other" }),
            new OneOffEntry("222", new String[] { "lib/x.so" }) });
        // Each conflicting one-off adds a line naming the patch and the file; no conflict gives
        // "".
        assertEquals("Patch 222 touches \"" + file + "\"\n", hit);
        assertEquals("", a.checkConflict(home, new OneOffEntry[] {
            new OneOffEntry("111", new String[] { "lib/y.so" }) }));
    }

    @Test
    public void propagationPathAndDescriptions() throws Exception
    {
        // The slashes around "/lib/" are dropped, so the paths still resolve to home/lib/x.so.
        DeleteAction a = action("x.so", "/lib/", true, false, null, false);
        assertEquals(file.toString(), a.getFilePathToPropagate(home));
        assertEquals("x.so", a.getSourceFile());
        assertEquals(file.toString(), ((String[]) a.getFilesTouched(home).get(0))[1]);
        assertTrue(a.toString().contains("path=\"lib\"") && a.toString().contains("lineNumber=\"7\""));
        // A directory action's parent path is the home joined with its path.
        assertEquals(home + "/lib", action("", "lib", true, true, null, false).getParentFilePath(home));
    }
}
