/*
 * Builds a local node and an SSH node from the arguments, writes a source file and a small tree
 * under workDir, then runs the same command sequence against each node and prints every result
 * through show. It ends with an advanced user-equivalence check from localhost to the remote host.
 * Order matters within a pass: a copy precedes its copy back, the tar precedes the extract, and
 * the list file is written before the listed-path commands read it.
 */
package examples;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.command.*;
import oracle.sysman.prov.remoteinterfaces.nativesystem.NativeSystem;

/**
 * Runs each node command on this machine ("localhost") and on a node reached over SSH.
 * Arguments: host port user password workDir [rootPassword]
 * Files are made under workDir, which must exist on both.
 */
public class CommandExample
{
    static void show(String label, Command command)
    {
        System.out.println(label + " on " + command.getNodeName() + ": " + command.execute());
    }

    public static void main(String[] args) throws Exception
    {
        NodeInfo local = new NodeInfo("localhost");
        // The port is the second argument but the last constructor parameter; user and password
        // come from the third and fourth arguments.
        NodeInfo remote = new NodeInfo(args[0], args[2], args[3], Integer.parseInt(args[1]));
        String dir = new File(args[4]).getAbsolutePath();
        // With no sixth argument, the login password is also used for the root command.
        String rootPassword = args.length > 5 ? args[5] : args[3];
        Files.writeString(new File(dir, "src.txt").toPath(), "some text\n");
        new File(dir, "tree/sub").mkdirs();
        Files.writeString(new File(dir, "tree/sub/leaf.txt").toPath(), "leaf\n");

        for (NodeInfo node : Arrays.asList(local, remote))
        {
            String n = node.isLocal() ? "local" : "remote";
            // The per-node prefix keeps the two passes apart in the shared directory, for example
            // dir/local-copy.txt and dir/remote-copy.txt.
            String base = dir + "/" + n;
            show("run", new RunCommand("sh", new String[] { "-c", "echo $GREETING; exit 0" },
                                       new String[] { "GREETING=hello" }, node, true));
            // Nothing ever creates base/none, so this result is meant to show a failure.
            show("run failing", new RunCommand("ls", new String[] { base + "/none" }, null, node, true));
            show("run as root", new RunRootCommand("id", new String[] { "-u" }, null, rootPassword, node));
            show("copy", new CopyCommand(local, dir + "/src.txt", node, base + "-copy.txt"));
            show("copy back", new CopyCommand(node, base + "-copy.txt", local, base + "-back.txt"));
            // This result is not printed; its archive is the input of the extract step that
            // follows.
            new RunCommand("tar", new String[] { "-cf", base + ".tar", "-C", dir, "tree" }, null, node, true).execute();
            show("copy and extract", new CopyAndExtractCommand(base + ".tar", node, base + "-extracted", true,
                                                               NativeSystem.ARCHIVE_TAR, true));
            show("copy dir", new CopyDirFromNodeCommand(node, dir + "/tree", base + "-copied", true, null));
            show("create dir", new CreateDirCommand(node, base + "-made/a/b"));
            File list = new File(dir, n + "-dirs.lst");
            // The same list file feeds both the create-listed and the remove-listed steps, so both
            // act on the x and y directories.
            Files.writeString(list.toPath(), base + "-listed/x\n" + base + "-listed/y\n");
            show("create listed dirs", new CreateListedDirsCommand(node, list.getPath()));
            show("remove dir", new RemoveDirCommand(node, base + "-made/a/b", true, true));
            show("remove file", new RemoveFileCommand(node, base + "-copy.txt"));
            show("remove listed", new RemoveListedPathsCommand(node, list.getPath(), NativeSystem.DIR_PATHS));
            show("date", new DateCommand(node));
            show("alive", new NodeAliveCommand(node, 2000));
            show("shared path", new SharedPathCommand(node, dir));
            show("user equivalence (ssh)", new UserEquivCommand(node, UserEquivCommand.SSH));
            show("user equivalence (rsh)", new UserEquivCommand(node, UserEquivCommand.RSH));
        }
        show("ssh from localhost to " + args[0], new AdvancedUserEquivCommand(local, args[2],
            AdvancedUserEquivCommand.SSH, "ssh://" + args[0] + ":" + args[1]));
    }
}
