/*
 * Tests the command entry point of the class under test against a patch storage tree rebuilt under
 * the home before every test. The tree has two id-named patch directories holding plain files, a
 * jar, a jar backup and a zip, plus one directory named notapatch. Each test drives main through
 * run, which captures what it prints, and then checks file names, bytes, zip entries and log files
 * on disk. The obf helper and the negated helper compute the expected renamed paths and expected
 * bytes. The final test calls ObfFileName and DeObfFileName directly.
 */
package oracle.opatch.opatchutil.obfuscation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.opatch.OPatchEnv;
import oracle.opatch.SystemCall;

import org.junit.Before;
import org.junit.Test;

/** Runs the program on the home that the build names in ORACLE_HOME. */
public class ObfuscationUtilTest
{
    /**
     * Every path below hangs off this home, so makeHome and all assertions work on the same tree.
     */
    private final Path home = Paths.get(OPatchEnv.getOracleHome());
    /**
     * Patch ids 12345 and 777 come first in these directory names; the listed-patches test selects
     * 777 by that id alone.
     */
    private final Path files1 = home.resolve(".patch_storage/12345_x/files");
    private final Path files2 = home.resolve(".patch_storage/777_y/files");
    private final byte[] text = "hello world".getBytes(StandardCharsets.UTF_8);

    @Before
    public void makeHome() throws Exception
    {
        // Wiping the home first keeps renamed files and logs from an earlier test out of the next
        // one.
        SystemCall.deleteRecurse(home.toFile(), true);
        Files.createDirectories(files1.resolve("lib/sub"));
        Files.createDirectories(files2);
        // The file in this directory is expected to keep its plain name after a full obf run.
        Files.createDirectories(home.resolve(".patch_storage/notapatch/files"));
        Files.write(files1.resolve("lib/a.txt"), text);
        Files.write(files1.resolve("lib/sub/x.jar"), text);
        // The same bytes go into x.jar and x.jar.old, but the expected results differ: x.jar gets
        // only its end bytes flipped, while x.jar.old gets every byte flipped.
        Files.write(files1.resolve("lib/sub/x.jar.old"), text);
        // The zip holds one entry under a directory so the test can check that entries inside
        // archives are renamed too.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(files1.resolve("lib/c.zip"))))
        {
            zip.putNextEntry(new ZipEntry("d/z.txt"));
            zip.write(text);
        }
        Files.write(files2.resolve("o.txt"), text);
        Files.write(home.resolve(".patch_storage/notapatch/files/n.txt"), text);
    }

    /**
     * Redirects System.out into a buffer for one call to main and returns what was printed.
     */
    private static String run(String command)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before toString reads it.
        System.setOut(new PrintStream(out, true));
        try
        {
            ObfuscationUtil.main(new String[] { command });
        }
        finally
        {
            // Restoring in finally keeps a throwing main from leaving stdout redirected for later
            // tests.
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * ObfFileName takes the whole path string, and its result keeps the directory part, so the
     * expected file sits beside the original.
     */
    private static Path obf(Path p)
    {
        return Paths.get(ObfuscationUtil.ObfFileName(p.toString()));
    }

    /**
     * Builds the expected encoded content: every byte is inverted when all is true, otherwise only
     * the first and last. For the 11-byte text with all false, only indices 0 and 10 change; for
     * example 'h' (0x68) becomes 0x97.
     */
    private byte[] negated(boolean all)
    {
        byte[] b = text.clone();
        for (int i = 0; i < b.length; i++)
        {
            if (all || i == 0 || i == b.length - 1)
            {
                b[i] = (byte) ~b[i];
            }
        }
        return b;
    }

    @Test
    public void obfEncodesEveryPatchAndKeepsJarRule() throws Exception
    {
        run("obf");
        Path a = files1.resolve("lib/a.txt");
        assertFalse(Files.exists(a));
        // Only the last name part is renamed, to its encoded form followed by _o_.
        assertEquals("612e747874_o_", obf(a).getFileName().toString());
        assertArrayEquals(negated(false), Files.readAllBytes(obf(a)));
        assertArrayEquals(negated(false), Files.readAllBytes(obf(files1.resolve("lib/sub/x.jar"))));
        assertArrayEquals(negated(true), Files.readAllBytes(obf(files1.resolve("lib/sub/x.jar.old"))));
        assertTrue(Files.exists(obf(files2.resolve("o.txt"))));
        assertTrue(Files.exists(home.resolve(".patch_storage/notapatch/files/n.txt")));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(files1.resolve("lib/c.zip").toFile()))
        {
            // Inside the archive, only the entry's file name is encoded and its directory d/ stays
            // as it was.
            assertTrue(zip.getEntry("d/" + obf(Paths.get("z.txt")).getFileName()) != null);
        }
    }

    @Test
    public void deobfRestoresNamesAndBytes() throws Exception
    {
        run("obf");
        run("deobf");
        // Covers both byte rules, the end-bytes-only jar and the fully inverted files, to show
        // deobf undoes each one.
        for (String f : new String[] { "lib/a.txt", "lib/sub/x.jar", "lib/sub/x.jar.old" })
        {
            assertArrayEquals(f, text, Files.readAllBytes(files1.resolve(f)));
            assertFalse(Files.exists(obf(files1.resolve(f))));
        }
        assertArrayEquals(text, Files.readAllBytes(files2.resolve("o.txt")));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(files1.resolve("lib/c.zip").toFile()))
        {
            assertArrayEquals(text, zip.getInputStream(zip.getEntry("d/z.txt")).readAllBytes());
        }
    }

    @Test
    public void listedPatchesOnlyAndMissingIdsWarned() throws Exception
    {
        // Only id 777 is handled; id 999 matches no directory and ends up in the log instead of
        // failing the run.
        run("obf,777,999");
        assertTrue(Files.exists(obf(files2.resolve("o.txt"))));
        assertTrue(Files.exists(files1.resolve("lib/a.txt")));
        File[] logs = home.resolve("cfgtoollogs/opatch").toFile().listFiles();
        String log = "";
        for (File f : logs)
        {
            // Log file names must not contain a colon.
            assertFalse(f.getName(), f.getName().contains(":"));
            log += new String(Files.readAllBytes(f.toPath()));
        }
        assertTrue(log, log.contains("These patches do not exist in patch storage:  999"));
        run("deobf,777");
        assertArrayEquals(text, Files.readAllBytes(files2.resolve("o.txt")));
    }

    @Test
    public void stringCommandsPrintBothForms()
    {
        // Each input character becomes two hex digits, so "ab" prints as 6162.
        assertEquals("Obfuscated String: 6162", run("obfString,ab").trim());
        assertEquals("Deobfuscated String: ab", run("deobfString,6162").trim());
    }

    @Test
    public void otherCommandsPrintUsage()
    {
        // A trailing comma with no ids still counts as a malformed command and prints the usage
        // text.
        assertTrue(run("obf,").contains("Run command as: opatch_test obf/deobf,123,456"));
        assertTrue(run("bogus").contains("deobfString/obfString,Str"));
    }

    @Test
    public void longNamesKeepTheirTailAndComeBack()
    {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 100; i++)
        {
            name.append((char) ('a' + i % 26));
        }
        String path = "/d/" + name;
        String encoded = ObfuscationUtil.ObfFileName(path);
        assertTrue(encoded.endsWith(name.substring(80) + "_o_"));
        // The expected 186 characters break down as 3 + 160 + 20 + 3, that is, a three-character
        // prefix, the first 80 name characters at two hex digits each, the last 20 characters left
        // as they are, and the _o_ suffix.
        assertEquals(3 + 160 + 20 + 3, encoded.length());
        assertEquals(path, ObfuscationUtil.DeObfFileName(encoded));
        String eighty = "/d/" + name.substring(0, 80);
        // A name of exactly 80 characters is the edge case at that split, and it must also
        // round-trip.
        assertEquals(eighty, ObfuscationUtil.DeObfFileName(ObfuscationUtil.ObfFileName(eighty)));
    }
}
