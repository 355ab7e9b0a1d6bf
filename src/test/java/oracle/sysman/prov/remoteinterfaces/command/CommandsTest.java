/*
 * Runs each command class against this machine and against an SSH server started in-process on a
 * port the system chooses. Both nodes share one temporary folder, so files written on either node
 * are checked through local paths. The RSA key pair made at startup lets the user equivalence test
 * pass or fail depending on whether the private key is under user.home. The last two tests swap in
 * Recorder through an anonymous NodeInfo to see which NativeSystem operation each command
 * dispatches to.
 */
package oracle.sysman.prov.remoteinterfaces.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.List;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.nativesystem.NativeSystem;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SshNode;

/** Each command on this machine and on the stand-in node, started on a free port. */
public class CommandsTest
{
    /**
     * A class rule, so all tests share one folder, deleted after the class finishes; the local-
     * and remote- prefixes keep their files apart.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static SshServer server;
    private static KeyPair key;
    private static NodeInfo local = new NodeInfo("localhost");
    private static NodeInfo remote;
    private static List<NodeInfo> nodes;

    @BeforeClass
    public static void startNode() throws Exception
    {
        // The public half goes to the server's authorized_keys here; the private half is written
        // as a PEM id_rsa only inside the equivalence test.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        key = gen.generateKeyPair();
        Path keys = tmp.getRoot().toPath().resolve("authorized_keys");
        Files.writeString(keys, PublicKeyEntry.toString(key.getPublic()) + "\n");
        // Port 0 lets the OS pick a free port; server.getPort then gives the one actually bound.
        server = SshNode.start(0, "alice", "secret", keys);
        remote = new NodeInfo("127.0.0.1", "alice", "secret", server.getPort());
        nodes = Arrays.asList(local, remote);
    }

    @AfterClass
    public static void stopNode() throws Exception
    {
        server.stop(true);
    }

    /**
     * Gives each node its own file name in the shared folder so local and remote runs in one loop
     * do not overwrite each other.
     */
    private static String path(NodeInfo node, String name)
    {
        return new File(tmp.getRoot(), (node.isLocal() ? "local-" : "remote-") + name).getPath();
    }

    /**
     * Runs the command and fails with the node name and the result text unless it succeeded.
     */
    private static CommandResult ok(Command command)
    {
        CommandResult result = command.execute();
        assertTrue(command.getNodeName() + ": " + result, result.isSuccess());
        return result;
    }

    @Test
    public void runCommandsAsUserAndRoot()
    {
        for (NodeInfo node : nodes)
        {
            // The output shows that the G environment entry reaches the shell and that the single
            // quotes in the argument come through unchanged.
            assertEquals("hello 'x'", ok(new RunCommand("sh", new String[] { "-c", "echo $G \"$1\"", "-", "'x'" },
                                                        new String[] { "G=hello" }, node, true)).getOutput());
            CommandResult failed = new RunCommand("ls", new String[] { "/no/such" }, null, node, true).execute();
            assertFalse(failed.isSuccess());
            assertTrue(failed.getError(), failed.getError().contains("/no/such"));
            assertEquals("0", ok(new RunRootCommand("id", new String[] { "-u" }, null, "pw", node)).getOutput());
            // Null arguments are accepted, and cat with no input produces empty output.
            assertEquals("", ok(new RunRootCommand("cat", null, null, "pw-Zq81", node)).getOutput());
            // With the final flag false, id -u is expected to report 0 as well.
            assertEquals("0", ok(new RunCommand("id", new String[] { "-u" }, null, node, false)).getOutput());
        }
    }

    @Test
    public void copyFilesBothWays() throws Exception
    {
        Path src = Files.writeString(tmp.getRoot().toPath().resolve("src.txt"), "copied text");
        for (NodeInfo node : nodes)
        {
            ok(new CopyCommand(local, src.toString(), node, path(node, "to.txt")));
            ok(new CopyCommand(node, path(node, "to.txt"), local, path(node, "back.txt")));
            assertEquals("copied text", Files.readString(Path.of(path(node, "back.txt"))));
            // A missing source file must fail the copy rather than create an empty target.
            assertFalse(new CopyCommand(node, path(node, "none"), local, path(node, "x")).execute().isSuccess());
        }
        // The source path is read on the remote node, which works here because that node shares
        // this machine's file system.
        ok(new CopyCommand(remote, src.toString(), remote, path(remote, "both.txt")));
        assertEquals("copied text", Files.readString(Path.of(path(remote, "both.txt"))));
    }

    @Test
    public void copyAndExtractArchiveKeepingPathsAndTimes() throws Exception
    {
        Path tree = tmp.newFolder("tree").toPath();
        Files.createDirectories(tree.resolve("a/b"));
        Path leaf = Files.writeString(tree.resolve("a/b/leaf.txt"), "leaf");
        // 1000000000000 ms is a fixed past time, so a preserved timestamp can be told apart from
        // one set at extraction.
        Files.setLastModifiedTime(leaf, FileTime.fromMillis(1000000000000L));
        String tar = tmp.getRoot() + "/tree.tar";
        ok(new RunCommand("tar", new String[] { "-cf", tar, "-C", tree.toString(), "a" }, null, local, true));
        for (NodeInfo node : nodes)
        {
            // The first true keeps the a/b directory paths and the last true keeps the archived
            // times.
            ok(new CopyAndExtractCommand(tar, node, path(node, "kept"), true, NativeSystem.ARCHIVE_TAR, true));
            Path kept = Path.of(path(node, "kept"), "a/b/leaf.txt");
            assertEquals(1000000000000L, Files.getLastModifiedTime(kept).toMillis());
            ok(new CopyAndExtractCommand(tar, node, path(node, "flat"), false, NativeSystem.ARCHIVE_TAR, false,
                                         tmp.getRoot().getPath()));
            Path flat = Path.of(path(node, "flat"), "leaf.txt");
            assertEquals("leaf", Files.readString(flat));
            assertTrue(Files.getLastModifiedTime(flat).toMillis() > 1000000000000L);
        }
    }

    @Test
    public void copyDirectoryFromNode() throws Exception
    {
        Path tree = tmp.newFolder("dir").toPath();
        Files.createDirectories(tree.resolve("sub"));
        Files.writeString(tree.resolve("sub/f.txt"), "in dir");
        for (NodeInfo node : nodes)
        {
            ok(new CopyDirFromNodeCommand(node, tree.toString(), path(node, "dircopy"), true, null));
            assertEquals("in dir", Files.readString(Path.of(path(node, "dircopy"), "sub/f.txt")));
        }
    }

    @Test
    public void createAndRemoveDirectoriesAndFiles() throws Exception
    {
        for (NodeInfo node : nodes)
        {
            String top = path(node, "made");
            ok(new CreateDirCommand(node, top + "/a/b"));
            assertTrue(new File(top, "a/b").isDirectory());
            // Removing a/b with the last flag true also removes the emptied parents up to top, yet
            // the temporary root survives.
            ok(new RemoveDirCommand(node, top + "/a/b", false, true));
            assertFalse(new File(top).exists());
            assertTrue(tmp.getRoot().exists());
            ok(new CreateDirCommand(node, top + "/c/d"));
            // A non-empty directory is refused when the first flag is false and removed when it is
            // true.
            assertFalse(new RemoveDirCommand(node, top + "/c", false, false).execute().isSuccess());
            ok(new RemoveDirCommand(node, top + "/c", true, false));
            assertTrue(new File(top).isDirectory());

            // The list file contains a blank line and a path with a space, and both listed
            // directories must still be created.
            Path list = Files.writeString(Path.of(path(node, "dirs.lst")), top + "/x\n\n" + top + "/y z\n");
            ok(new CreateListedDirsCommand(node, list.toString()));
            assertTrue(new File(top, "y z").isDirectory());
            ok(new RemoveListedPathsCommand(node, list.toString(), NativeSystem.DIR_PATHS));
            assertFalse(new File(top, "x").exists() || new File(top, "y z").exists());
            // The temp folder's name is taken from the node-prefixed lists path so the local and
            // remote runs create different folders.
            ok(new CreateListedDirsCommand(node, list.toString(), tmp.newFolder(new File(path(node, "lists")).getName()).getPath()));
            assertTrue(new File(top, "y z").isDirectory());
            if (!node.isLocal())
            {
                // On the remote node, a temp location that does not exist makes the call fail, and
                // the error names the list file.
                CommandResult noTemp = new CreateListedDirsCommand(node, list.toString(), path(node, "no-temp")).execute();
                assertFalse(noTemp.isSuccess());
                assertTrue(noTemp.getError(), noTemp.getError().contains("dirs.lst"));
            }
            // 7 is not an accepted path kind, so the removal fails.
            assertFalse(new RemoveListedPathsCommand(node, list.toString(), 7).execute().isSuccess());

            Path file = Files.writeString(Path.of(path(node, "gone.txt")), "x");
            ok(new RemoveFileCommand(node, file.toString()));
            assertFalse(Files.exists(file));
            // Deleting an already removed file fails when false is passed.
            assertFalse(new RemoveFileCommand(node, file.toString(), false).execute().isSuccess());
        }
    }

    @Test
    public void dateAliveAndSharedPath() throws Exception
    {
        for (NodeInfo node : nodes)
        {
            assertTrue(ok(new DateCommand(node)).getOutput().matches(".*\\d\\d:\\d\\d:\\d\\d.*"));
            ok(new NodeAliveCommand(node, 2000));
            ok(new SharedPathCommand(node, tmp.getRoot().getPath()));
        }
        int free;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // alive check against it fails.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0))
        {
            free = s.getLocalPort();
        }
        assertFalse(new NodeAliveCommand(new NodeInfo("127.0.0.1", "alice", "secret", free), 2000)
            .execute().isSuccess());
    }

    @Test
    public void userEquivalenceWithAndWithoutKnownKey() throws Exception
    {
        String home = System.getProperty("user.home");
        try
        {
            // With a home that has no .ssh key, key-based login to the remote node is expected to
            // fail.
            System.setProperty("user.home", tmp.newFolder("nokey").getPath());
            assertFalse(new UserEquivCommand(remote, "alice", UserEquivCommand.SSH).execute().isSuccess());
            Path userHome = tmp.newFolder("withkey").toPath();
            Files.createDirectories(userHome.resolve(".ssh"));
            StringWriter pem = new StringWriter();
            try (JcaPEMWriter writer = new JcaPEMWriter(pem))
            {
                writer.writeObject(key.getPrivate());
            }
            Files.writeString(userHome.resolve(".ssh/id_rsa"), pem.toString());
            System.setProperty("user.home", userHome.toString());
            // Once the PEM private key sits in .ssh/id_rsa, the same check succeeds, and the
            // one-argument constructor's default check passes too.
            ok(new UserEquivCommand(remote, "alice", UserEquivCommand.SSH));
            ok(new UserEquivCommand(remote));
        }
        finally
        {
            // Restoring user.home in finally keeps the temporary home from leaking into later code
            // even when an assertion fails.
            System.setProperty("user.home", home);
        }
        CommandResult rsh = new UserEquivCommand(remote, UserEquivCommand.RSH).execute();
        assertFalse(rsh.isSuccess());
        assertFalse(rsh.getError().isEmpty());
        ok(new UserEquivCommand(local, UserEquivCommand.RSH));
        CommandResult ssh = new AdvancedUserEquivCommand(local, "alice", AdvancedUserEquivCommand.SSH,
                                                         "ssh://127.0.0.1:" + server.getPort()).execute();
        assertFalse(ssh.isSuccess());
        // This runs after user.home is restored, so no test key is offered and the server answers
        // Permission denied.
        assertTrue(ssh.getError(), ssh.getError().contains("Permission denied"));
    }

    /** Records which operation a command chose. */
    static class Recorder extends NativeSystem
    {
        /**
         * Stays null until an overridden operation runs, which lets a test show that a node's
         * system was never used.
         */
        String called;

        Recorder()
        {
            // The argument passed to the NativeSystem constructor is 0.
            super(0);
        }

        CommandResult record(String name)
        {
            called = name;
            // Returns success with the operation name as output, so tests can read the chosen
            // operation from getOutput.
            return new CommandResult(true, name, "");
        }

        public CommandResult copyFile(NodeInfo s, String sf, NodeInfo d, String df) { return record("copy"); }
        public CommandResult checkSSHSetup(NodeInfo n, String u) { return record("ssh"); }
        public CommandResult checkRSHSetup(NodeInfo n, String u) { return record("rsh"); }
        public CommandResult isNodeAccessible(NodeInfo n) { return record("either"); }
        public CommandResult runRemoteSSHCmd(String c, String[] a, NodeInfo n, String r, String u)
        {
            // Returns failure without recording; the shell test only checks the output string.
            return new CommandResult(false, "ssh-to", "");
        }
        public CommandResult runRemoteRSHCmd(String c, String[] a, NodeInfo n, String r, String u) { return record("rsh-to"); }
        public CommandResult createListedDirs(NodeInfo n, String l) { return record("list"); }
        public CommandResult createListedDirs(NodeInfo n, String l, String t) { return record("list+temp"); }
        public CommandResult copyAndExtractArchive(String a, NodeInfo n, String d, boolean c, int m, boolean t)
        {
            return record("extract");
        }
        public CommandResult copyAndExtractArchive(String a, NodeInfo n, String d, boolean c, int m, boolean t, String l)
        {
            return record("extract+temp");
        }
    }

    /**
     * Overrides getNativeSystem so any command built with this node calls the given Recorder.
     */
    static NodeInfo node(String name, Recorder system)
    {
        return new NodeInfo(name)
        {
            @Override
            public NativeSystem getNativeSystem()
            {
                return system;
            }
        };
    }

    @Test
    public void copyCommandNamesNodesAndPicksTheRemoteSystem()
    {
        Recorder a = new Recorder(), b = new Recorder(), l = new Recorder();
        assertEquals("a,b", new CopyCommand(node("a", a), "f", node("b", b), "g").getNodeName());
        // A node named localhost is left out of the reported node name.
        assertEquals("a", new CopyCommand(node("a", a), "f", node("localhost", l), "g").getNodeName());
        new CopyCommand(node("localhost", l), "f", node("b", b), "g").execute();
        assertEquals("copy", b.called);
        // Copying from localhost to b uses only the remote node's system; the local recorder stays
        // untouched.
        assertEquals(null, l.called);
    }

    @Test
    public void shellChoiceAndTempLocationOverloads()
    {
        Recorder r = new Recorder();
        NodeInfo n = node("n", r);
        String[] expected = { "ssh", "rsh", "either", "either" };
        // 9 matches no shell constant and, like BOTH, falls back to the plain accessibility check.
        int[] shells = { UserEquivCommand.SSH, UserEquivCommand.RSH, UserEquivCommand.BOTH, 9 };
        for (int i = 0; i < shells.length; i++)
        {
            assertEquals(expected[i], new UserEquivCommand(n, "u", shells[i]).execute().getOutput());
            // Only the SSH constant takes the SSH path; every other value, including 9, goes
            // through RSH.
            assertEquals(i == 0 ? "ssh-to" : "rsh-to",
                         new AdvancedUserEquivCommand(n, "u", shells[i], "r").execute().getOutput());
        }
        assertEquals("either", new UserEquivCommand(n).execute().getOutput());
        // A null temp location picks the overload without a temp argument.
        assertEquals("list", new CreateListedDirsCommand(n, "l", null).execute().getOutput());
        assertEquals("list+temp", new CreateListedDirsCommand(n, "l", "/t").execute().getOutput());
        assertEquals("extract", new CopyAndExtractCommand("a", n, "d", true, 0, true, null).execute().getOutput());
        assertEquals("extract+temp", new CopyAndExtractCommand("a", n, "d", true, 0, true, "/t").execute().getOutput());
    }
}
