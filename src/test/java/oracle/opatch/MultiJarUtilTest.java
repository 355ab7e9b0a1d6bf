/*
 * Tests MultiJarUtil on a home jar lib/outer.jar that holds top.txt and a nested lib/inner.jar
 * with C, D and K. The patch directory 55555 supplies new C and N. Each test builds a tree that
 * updates C, adds N and deletes D, then calls helpers that run backup, apply, verify and rollback
 * the way the patching session does. Apply and rollback move the returned jar over the home jar.
 * The tests check each pass, zipped and encoded backups, creation of a new nested jar, failure
 * when a nested archive cannot be rebuilt, and the path helpers.
 */
package oracle.opatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.JarActionEntityTree.TreeNode;
import oracle.opatch.opatchutil.obfuscation.ObfuscationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiJarUtilTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * This is the jar chain that the three base actions share, so the tree groups them under one
     * nested node.
     */
    private static final String INNER = "lib/outer.jar!/lib/inner.jar";
    private Path home, patch, jar, backup, scratch;
    private TreeNode top;
    /**
     * One raw list collects failures from every helper call in a test; JUnit builds a new instance
     * per test, so it starts empty each time.
     */
    private final ArrayList failed = new ArrayList();

    /**
     * Writes entries in map iteration order, so a LinkedHashMap fixes the order of entries in the
     * archive.
     */
    static byte[] zip(Map<String, byte[]> entries) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes))
        {
            for (Map.Entry<String, byte[]> e : entries.entrySet())
            {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    static Map<String, byte[]> unzip(byte[] data) throws Exception
    {
        // Archive order is kept so that key-set assertions also check where each entry sits in the
        // jar.
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data)))
        {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null)
            {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    private Map<String, byte[]> inner() throws Exception
    {
        // Unzips the outer jar, takes the bytes of its lib/inner.jar entry and unzips those.
        return unzip(unzip(Files.readAllBytes(jar)).get("lib/inner.jar"));
    }

    private void patchFile(String className, String text) throws Exception
    {
        // Patch files are laid out as files/<jar chain as directories>/<entry>, for example
        // files/lib/outer.jar/lib/inner.jar/a/b/C.class.
        Path p = patch.resolve("files").resolve(className);
        Files.createDirectories(p.getParent());
        Files.write(p, text.getBytes());
    }

    @Before
    public void makeHome() throws Exception
    {
        home = tmp.newFolder("home").toPath();
        patch = tmp.newFolder("55555").toPath();
        // The folder name 55555 doubles as the patch id, so the backup directory matches the one
        // the helpers pass in.
        backup = Path.of(OPatchEnv.getRollbackDirectoryPath(home.toString(), "55555"));
        scratch = home.resolve("scratch");
        Map<String, byte[]> in = new LinkedHashMap<String, byte[]>();
        in.put("a/b/C.class", "old C".getBytes());
        in.put("a/b/D.class", "old D".getBytes());
        in.put("a/b/K.class", "keep".getBytes());
        Map<String, byte[]> out = new LinkedHashMap<String, byte[]>();
        out.put("top.txt", "top".getBytes());
        out.put("lib/inner.jar", zip(in));
        jar = home.resolve("lib/outer.jar");
        Files.createDirectories(jar.getParent());
        Files.write(jar, zip(out));
        patchFile("lib/outer.jar/lib/inner.jar/a/b/C.class", "new C");
        patchFile("lib/outer.jar/lib/inner.jar/a/b/N.class", "new N");
    }

    @After
    public void resetSwitches()
    {
        OPatchEnv.setObfuscatePsEnable(false);
    }

    /**
     * Extra actions go after the three base ones. The first child of the root is the node for
     * lib/outer.jar, since every action here starts there.
     */
    private void tree(boolean zip, JarActionEntity... extra)
    {
        ArrayList<JarActionEntity> actions = new ArrayList<JarActionEntity>(Arrays.asList(
            new JarAction(INNER, "/a/b/C.class", zip),
            new JarAction(INNER, "/a/b/N.class", zip),
            new DeleteJarAction(INNER, "/a/b/D.class", zip, true)));
        actions.addAll(Arrays.asList(extra));
        top = new JarActionEntityTree(actions).getRoot().getChilds().get(0);
    }

    private void backUp()
    {
        MultiJarUtil.backUpForRollbackBaseOnJarTree(top, jar.toString(), backup.toString(),
                                                    scratch.toString(), "", failed);
    }

    private void apply() throws Exception
    {
        // The flags are cleared before each pass, mirroring how the session drives MultiJarUtil.
        MultiJarUtil.clearEntryExistFlagRecursively(top);
        String out = MultiJarUtil.patchingBaseOnJarTree(top, jar.toString(), scratch.toString(),
                                                        patch.toString(), "", "", failed);
        // The returned path is a rebuilt jar; moving it over the home jar lets later helpers and
        // assertions see the result.
        Files.move(Path.of(out), jar, StandardCopyOption.REPLACE_EXISTING);
    }

    private HashMap verify() throws Exception
    {
        MultiJarUtil.clearEntryExistFlagRecursively(top);
        HashMap result = new HashMap();
        MultiJarUtil.verifyBaseOnJarTree(top, result, jar.toString(), scratch.toString(),
                                         patch.toString(), "");
        return result;
    }

    private void rollback() throws Exception
    {
        MultiJarUtil.clearEntryExistFlagRecursively(top);
        String out = MultiJarUtil.rollbackBaseOnJarTree(top, jar.toString(), scratch.toString(),
                                                        backup.toString(), "", failed);
        Files.move(Path.of(out), jar, StandardCopyOption.REPLACE_EXISTING);
    }

    private void assertOriginal() throws Exception
    {
        Map<String, byte[]> in = inner();
        // After rollback the order is C, K, D rather than the original C, D, K, because the
        // deleted D is added back at the end.
        assertEquals("[a/b/C.class, a/b/K.class, a/b/D.class]", in.keySet().toString());
        assertArrayEquals("old C".getBytes(), in.get("a/b/C.class"));
        assertArrayEquals("old D".getBytes(), in.get("a/b/D.class"));
    }

    @Test
    public void backupKeepsReplacedAndDeletedEntriesOnly() throws Exception
    {
        tree(false);
        backUp();
        // The backup mirrors the jar chain as directories under the rollback directory.
        Path nested = backup.resolve("lib/outer.jar/lib/inner.jar/a/b");
        assertArrayEquals("old C".getBytes(), Files.readAllBytes(nested.resolve("C.class")));
        assertArrayEquals("old D".getBytes(), Files.readAllBytes(nested.resolve("D.class")));
        // N is added by the patch, so there is nothing of it to back up.
        assertFalse(Files.exists(nested.resolve("N.class")));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void applyUpdatesAddsAndDeletesNestedEntries() throws Exception
    {
        tree(false);
        backUp();
        apply();
        Map<String, byte[]> in = inner();
        assertEquals("[a/b/C.class, a/b/K.class, a/b/N.class]", in.keySet().toString());
        assertArrayEquals("new C".getBytes(), in.get("a/b/C.class"));
        assertArrayEquals("new N".getBytes(), in.get("a/b/N.class"));
        // Rebuilding the outer jar keeps its untouched entries, such as top.txt.
        assertArrayEquals("top".getBytes(), unzip(Files.readAllBytes(jar)).get("top.txt"));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void verifyTellsAppliedFromNot() throws Exception
    {
        tree(false);
        HashMap before = verify();
        // Before apply, every action verifies as FALSE, including the delete of D, which still
        // exists.
        assertEquals(Boolean.FALSE, before.get("lib/outer.jar/lib/inner.jar/a/b/C.class"));
        assertEquals(Boolean.FALSE, before.get("lib/outer.jar/lib/inner.jar/a/b/N.class"));
        assertEquals(Boolean.FALSE, before.get("lib/outer.jar/lib/inner.jar/a/b/D.class"));
        backUp();
        apply();
        HashMap after = verify();
        // Three actions give three results.
        assertEquals(3, after.size());
        assertFalse(after.containsValue(Boolean.FALSE));
    }

    @Test
    public void rollbackRestoresOriginalEntries() throws Exception
    {
        tree(false);
        backUp();
        apply();
        rollback();
        assertOriginal();
        assertTrue(failed.isEmpty());
    }

    @Test
    public void encodedAndZippedBackupsRollBack() throws Exception
    {
        OPatchEnv.setObfuscatePsEnable(true);
        tree(true);
        backUp();
        Path c = backup.resolve("lib/outer.jar/lib/inner.jar/a/b/C.class");
        // With both zip and the encoding switch on, C's backup exists only as C.class.zip.
        assertTrue(Files.exists(Path.of(c + ".zip")));
        assertFalse(Files.exists(c));
        apply();
        rollback();
        assertOriginal();
        // After rollback, a file remains at the name ObfFileName gives for C's backup path.
        assertTrue(Files.exists(Path.of(ObfuscationUtil.ObfFileName(c.toString()))));
    }

    @Test
    public void newNestedJarIsBuiltAndAbsentOptionalDeleteIsFine() throws Exception
    {
        patchFile("lib/outer.jar/lib/new.jar/x/Y.class", "new Y");
        tree(false, new JarAction("lib/outer.jar!/lib/new.jar", "/x/Y.class", false),
             new DeleteJarAction(INNER, "/a/b/Gone.class", false, false));
        backUp();
        apply();
        Map<String, byte[]> created = unzip(unzip(Files.readAllBytes(jar)).get("lib/new.jar"));
        assertArrayEquals("new Y".getBytes(), created.get("x/Y.class"));
        // An optional delete of an entry that never existed verifies TRUE and adds no failure.
        assertEquals(Boolean.TRUE, verify().get("lib/outer.jar/lib/inner.jar/a/b/Gone.class"));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void nestedArchiveThatCannotBeRebuiltFailsItsEntriesAndStays() throws Exception
    {
        tree(false);
        backUp();
        byte[] inner = unzip(Files.readAllBytes(jar)).get("lib/inner.jar");
        // A directory is placed where scratch would put the rebuilt inner jar; the test relies on
        // this to stop the rebuild.
        Files.createDirectories(scratch.resolve("patched/lib/outer.jar.dir/lib/inner.jar"));
        MultiJarUtil.clearEntryExistFlagRecursively(top);
        String out = MultiJarUtil.patchingBaseOnJarTree(top, jar.toString(), scratch.toString(),
                                                        patch.toString(), "", "", failed);
        assertArrayEquals(inner, unzip(Files.readAllBytes(Path.of(out))).get("lib/inner.jar"));
        // One failure per action: C, N and D.
        assertEquals(3, failed.size());
        failed.clear();
        MultiJarUtil.clearEntryExistFlagRecursively(top);
        out = MultiJarUtil.rollbackBaseOnJarTree(top, jar.toString(), scratch.toString(),
                                                 backup.toString(), "", failed);
        assertArrayEquals(inner, unzip(Files.readAllBytes(Path.of(out))).get("lib/inner.jar"));
        // The recorded failures show rollbackFailed=true in their string form, while the nested
        // jar keeps its bytes.
        assertTrue(failed.toString(), failed.toString().contains("rollbackFailed=true"));
    }

    @Test
    public void pathAndEntryRules()
    {
        // Matching ignores case but not the separator: a backslash path does not match.
        assertTrue(MultiJarUtil.foundEntry("A/b/C.CLASS", "a/b/C.class"));
        assertFalse(MultiJarUtil.foundEntry("a\\b\\C.class", "a/b/C.class"));
        // combineEntry trims the slashes around the directory and joins with '/'. If either side
        // is empty, no separator is added.
        assertEquals("a/b/c.jar", MultiJarUtil.combineEntry("/a/b/", "c.jar"));
        assertEquals("c.jar", MultiJarUtil.combineEntry("", "c.jar"));
        assertEquals("a", MultiJarUtil.combineEntry("a", ""));
        // The backup path is joined with exactly one '/', however the two parts were slashed.
        assertEquals("/bk/p/C.class", MultiJarUtil.getBackupForRollbackPath("/bk", "/p/C.class"));
        assertEquals("/bk/p/C.class", MultiJarUtil.getBackupForRollbackPath("/bk/", "p/C.class"));
        assertNull(MultiJarUtil.patchingBaseOnJarTree(null, "x", "s", "p", "", "", failed));
    }
}
