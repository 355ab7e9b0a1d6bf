package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;
import oracle.sysman.prov.ssh.CopyFile;
import oracle.sysman.prov.ssh.SSHDHelper;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.channel.ClientChannelEvent;
import org.apache.sshd.client.session.ClientSession;

/**
 * Carries out the commands' operations: on the node named "localhost" by running them on this
 * machine, on any other node over SSH (exec through SSHDHelper, files through CopyFile), with the
 * node's user, password and port. Failures come back as a failed CommandResult.
 */
public class NativeSystem
{
  /** Archive kinds for copyAndExtractArchive's cmd. */
  public static final int ARCHIVE_TAR = 0;
  public static final int ARCHIVE_ZIP = 1;

  /** Path kinds for removeListedPaths' pathType. */
  public static final int FILE_PATHS = 0;
  public static final int DIR_PATHS = 1;

  private final int m_platId;

  public NativeSystem(int platId)
  {
    m_platId = platId;
  }

  private interface Operation
  {
    CommandResult run() throws Exception;
  }

  private static CommandResult attempt(Operation op)
  {
    try
    {
      return op.run();
    }
    catch (Exception e)
    {
      return new CommandResult(false, "", e.getMessage() == null ? e.toString() : e.getMessage());
    }
  }

  private String setting(String key) throws FatalException
  {
    return Paths.getPaths(m_platId).getValue(key);
  }

  static String quote(String s)
  {
    return "'" + s.replace("'", "'\\''") + "'";
  }

  private static String commandLine(String cmd, String[] args, String[] env)
  {
    StringBuilder line = new StringBuilder();
    if (env != null && env.length > 0)
    {
      line.append("env");
      for (String e : env)
      {
        line.append(' ').append(quote(e));
      }
      line.append(' ');
    }
    line.append(cmd);
    for (int i = 0; args != null && i < args.length; i++)
    {
      line.append(' ').append(quote(args[i]));
    }
    return line.toString();
  }

  private static String text(byte[] bytes)
  {
    return new String(bytes, StandardCharsets.UTF_8).trim();
  }

  /** Runs a shell command line on the node, feeding it stdin when given. */
  private CommandResult run(NodeInfo node, String line, byte[] stdin) throws Exception
  {
    if (node.isLocal())
    {
      Process p = new ProcessBuilder(setting("SH"), "-c", line).start();
      CompletableFuture<byte[]> err = CompletableFuture.supplyAsync(() -> {
        try
        {
          return p.getErrorStream().readAllBytes();
        }
        catch (IOException e)
        {
          throw new UncheckedIOException(e);
        }
      });
      try (OutputStream input = p.getOutputStream())
      {
        if (stdin != null)
        {
          input.write(stdin);
        }
      }
      catch (IOException unread)
      {
        // the command ended without reading its input (sudo that did not ask for the password)
      }
      byte[] out = p.getInputStream().readAllBytes();
      return new CommandResult(p.waitFor() == 0, text(out), text(err.get()));
    }
    try (SshClient client = SSHDHelper.getSshClient();
         ClientSession session = SSHDHelper.getClientSession(client, node.getUser(), node.getPassword(),
                                                             node.getNodeName(), node.getSshPort(), null);
         ChannelExec channel = session.createExecChannel(line))
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ByteArrayOutputStream err = new ByteArrayOutputStream();
      channel.setOut(out);
      channel.setErr(err);
      if (stdin != null)
      {
        channel.setIn(new ByteArrayInputStream(stdin));
      }
      channel.open().verify();
      channel.waitFor(EnumSet.of(ClientChannelEvent.CLOSED), 0L);
      Integer status = channel.getExitStatus();
      return new CommandResult(status != null && status == 0, text(out.toByteArray()), text(err.toByteArray()));
    }
  }

  private static CopyFile copier(NodeInfo node)
  {
    return new CopyFile(node.getNodeName(), node.getUser(), node.getPassword(), "scp", node.getSshPort());
  }

  private static List<String> listed(String listFile) throws IOException
  {
    List<String> paths = new ArrayList<String>();
    for (String line : Files.readAllLines(java.nio.file.Paths.get(listFile)))
    {
      if (!line.trim().isEmpty())
      {
        paths.add(quote(line.trim()));
      }
    }
    return paths;
  }

  public CommandResult runCmd(String cmd, String[] args, String[] env, NodeInfo node, boolean asNormalUser)
  {
    return attempt(() -> run(node, (asNormalUser ? "" : setting("SUDO") + " -n ")
                                   + commandLine(cmd, args, env), null));
  }

  /**
   * Runs the command as root through sudo, giving sudo the password on its input; the command
   * itself reads an empty input, so the password never reaches it when sudo does not ask.
   */
  public CommandResult runRootCmd(String cmd, String[] args, String[] env, String password, NodeInfo node)
  {
    byte[] stdin = ((password == null ? "" : password) + "\n").getBytes(StandardCharsets.UTF_8);
    return attempt(() -> run(node, setting("SUDO") + " -S -p '' " + setting("SH") + " -c 'exec \"$@\" </dev/null' sh "
                                   + commandLine(cmd, args, env), stdin));
  }

  /**
   * Logs in from node to remoteNode (a host, or ssh://host:port) without a password prompt, as
   * user when given, and runs cmd there ("true" when null).
   */
  public CommandResult runRemoteSSHCmd(String cmd, String[] args, NodeInfo node, String remoteNode, String user)
  {
    return runRemoteCmd("SSH_EQUIV", cmd, args, node, remoteNode, user);
  }

  /** The same through rsh: logs in from node to the host remoteNode and runs cmd there. */
  public CommandResult runRemoteRSHCmd(String cmd, String[] args, NodeInfo node, String remoteNode, String user)
  {
    return runRemoteCmd("RSH", cmd, args, node, remoteNode, user);
  }

  private CommandResult runRemoteCmd(String shell, String cmd, String[] args, NodeInfo node, String remoteNode,
                                     String user)
  {
    return attempt(() -> run(node, setting(shell) + (user == null ? "" : " -l " + quote(user))
                                   + " " + quote(remoteNode) + " "
                                   + (cmd == null ? "true" : commandLine(cmd, args, null)), null));
  }

  public CommandResult copyFile(NodeInfo srcNode, String srcFile, NodeInfo dstNode, String dstFile)
  {
    return attempt(() -> {
      if (!srcNode.isLocal())
      {
        CommandResult exists = run(srcNode, "test -f " + quote(srcFile), null);
        if (!exists.isSuccess())
        {
          return new CommandResult(false, "", srcFile + " is not a file on " + srcNode.getNodeName());
        }
      }
      if (srcNode.isLocal() && dstNode.isLocal())
      {
        Files.copy(java.nio.file.Paths.get(srcFile), java.nio.file.Paths.get(dstFile),
                   StandardCopyOption.REPLACE_EXISTING);
      }
      else if (srcNode.isLocal())
      {
        copier(dstNode).scpTo(srcFile, dstFile);
      }
      else if (dstNode.isLocal())
      {
        copier(srcNode).scpFrom(srcFile, dstFile);
      }
      else
      {
        Path tmp = Files.createTempFile("copy", null);
        try
        {
          copier(srcNode).scpFrom(srcFile, tmp.toString());
          copier(dstNode).scpTo(tmp.toString(), dstFile);
        }
        finally
        {
          Files.deleteIfExists(tmp);
        }
      }
      if (!dstNode.isLocal() && !run(dstNode, "test -f " + quote(dstFile), null).isSuccess())
      {
        return new CommandResult(false, "", dstFile + " was not written on " + dstNode.getNodeName());
      }
      return new CommandResult(true, "Copied " + srcFile + " to " + dstFile, "");
    });
  }

  public CommandResult copyAndExtractArchive(String archive, NodeInfo node, String destdir, boolean create,
                                             int cmd, boolean extractModificationTime)
  {
    return copyAndExtractArchive(archive, node, destdir, create, cmd, extractModificationTime,
                                 System.getProperty("java.io.tmpdir"));
  }

  /**
   * Brings the archive (a tar or zip, by cmd) from the node into tempLoc here and extracts it into
   * destdir: with its paths when create is true, else every file straight into destdir; with the
   * archive's file times when extractModificationTime is true.
   */
  public CommandResult copyAndExtractArchive(String archive, NodeInfo node, String destdir, boolean create,
                                             int cmd, boolean extractModificationTime, String tempLoc)
  {
    return attempt(() -> {
      Path local = java.nio.file.Paths.get(archive);
      if (!node.isLocal())
      {
        local = Files.createTempFile(java.nio.file.Paths.get(tempLoc), "archive", null);
        CommandResult copied = copyFile(node, archive, new NodeInfo("localhost"), local.toString());
        if (!copied.isSuccess())
        {
          Files.delete(local);
          return copied;
        }
      }
      try
      {
        int files = extract(local, java.nio.file.Paths.get(destdir), create, cmd, extractModificationTime);
        return new CommandResult(true, "Extracted " + files + " files of " + archive + " into " + destdir, "");
      }
      finally
      {
        if (!node.isLocal())
        {
          Files.delete(local);
        }
      }
    });
  }

  private static int extract(Path archive, Path destdir, boolean create, int cmd, boolean keepTimes)
    throws Exception
  {
    String format = cmd == ARCHIVE_ZIP ? ArchiveStreamFactory.ZIP : ArchiveStreamFactory.TAR;
    Path dest = destdir.toAbsolutePath().normalize();
    Files.createDirectories(dest);
    int files = 0;
    try (InputStream in = new BufferedInputStream(Files.newInputStream(archive));
         ArchiveInputStream<?> entries = new ArchiveStreamFactory().createArchiveInputStream(format, in))
    {
      ArchiveEntry entry;
      while ((entry = entries.getNextEntry()) != null)
      {
        if (entry.isDirectory() && !create)
        {
          continue;
        }
        String name = create ? entry.getName() : new File(entry.getName()).getName();
        Path target = dest.resolve(name).normalize();
        if (!target.startsWith(dest))
        {
          throw new IOException("Archive entry outside " + destdir + ": " + entry.getName());
        }
        if (entry.isDirectory())
        {
          Files.createDirectories(target);
          continue;
        }
        Files.createDirectories(target.getParent());
        Files.copy(entries, target, StandardCopyOption.REPLACE_EXISTING);
        if (keepTimes)
        {
          Files.setLastModifiedTime(target, FileTime.fromMillis(entry.getLastModifiedDate().getTime()));
        }
        files++;
      }
    }
    return files;
  }

  /** Packs sourceDir into a tar in tempLoc on the node, then copies and extracts it into destdir. */
  public CommandResult copyDirFromNode(NodeInfo node, String sourceDir, String destdir,
                                       boolean extractModificationTime, String tempLoc)
  {
    return attempt(() -> {
      String tar = (tempLoc != null ? tempLoc : setting("TEMP_DIR")) + "/copydir-" + System.nanoTime() + ".tar";
      CommandResult packed = run(node, "tar -cf " + quote(tar) + " -C " + quote(sourceDir) + " .", null);
      if (!packed.isSuccess())
      {
        return packed;
      }
      try
      {
        return copyAndExtractArchive(tar, node, destdir, true, ARCHIVE_TAR, extractModificationTime);
      }
      finally
      {
        run(node, "rm -f " + quote(tar), null);
      }
    });
  }

  public CommandResult createDir(NodeInfo node, String dir)
  {
    return attempt(() -> run(node, "mkdir -p " + quote(dir), null));
  }

  /** Creates each directory listed (one a line) in the local file listFile. */
  public CommandResult createListedDirs(NodeInfo node, String listFile)
  {
    return attempt(() -> run(node, "mkdir -p " + String.join(" ", listed(listFile)), null));
  }

  /** The same, reading the list on the node from a copy put in tempLoc there. */
  public CommandResult createListedDirs(NodeInfo node, String listFile, String tempLoc)
  {
    if (node.isLocal())
    {
      return createListedDirs(node, listFile);
    }
    return attempt(() -> {
      String list = tempLoc + "/" + new File(listFile).getName();
      copier(node).scpTo(listFile, list);
      return run(node, "s=0; while IFS= read -r d; do [ -z \"$d\" ] || mkdir -p \"$d\" || s=1; done < "
                       + quote(list) + " || s=1; rm -f " + quote(list) + "; exit $s", null);
    });
  }

  public CommandResult getTimeOnNode(NodeInfo node)
  {
    return attempt(() -> run(node, "date", null));
  }

  /** Whether the node's SSH port answers within timeout milliseconds. */
  public CommandResult isNodeAlive(NodeInfo node, int timeout)
  {
    if (node.isLocal())
    {
      return new CommandResult(true, "localhost is this machine", "");
    }
    return attempt(() -> {
      try (Socket socket = new Socket())
      {
        socket.connect(new InetSocketAddress(node.getNodeName(), node.getSshPort()), timeout);
      }
      return new CommandResult(true, node.getNodeName() + " is alive", "");
    });
  }

  /** Removes dir (with all below it when recurse), then its parents as long as they are empty. */
  public CommandResult removeDir(NodeInfo node, String dir, boolean recurse, boolean deleteEmptyParent)
  {
    String line = (recurse ? "rm -rf " : "rmdir ") + quote(dir);
    if (deleteEmptyParent)
    {
      line += " && { p=$(dirname " + quote(dir) + "); while rmdir \"$p\" 2>/dev/null; do p=$(dirname \"$p\"); done; }";
    }
    String removal = line;
    return attempt(() -> run(node, removal, null));
  }

  public CommandResult removeFile(NodeInfo node, String file, boolean asNormalUser)
  {
    return attempt(() -> run(node, (asNormalUser ? "" : setting("SUDO") + " -n ") + "rm " + quote(file), null));
  }

  /** Removes the paths listed in the local file listFile: as files, or as whole directories. */
  public CommandResult removeListedPaths(NodeInfo node, String listFile, int pathType)
  {
    if (pathType != FILE_PATHS && pathType != DIR_PATHS)
    {
      return new CommandResult(false, "", "Unknown path type " + pathType);
    }
    return attempt(() -> run(node, (pathType == FILE_PATHS ? "rm -f " : "rm -rf ")
                                   + String.join(" ", listed(listFile)), null));
  }

  /** Whether the directory filepath here is the same as on the node: a file made here shows there. */
  public CommandResult testCFSFile(NodeInfo node, String filepath)
  {
    if (node.isLocal())
    {
      return new CommandResult(true, filepath + " is on this machine", "");
    }
    return attempt(() -> {
      Path marker = Files.createTempFile(java.nio.file.Paths.get(filepath), ".shared", null);
      try
      {
        boolean shared = run(node, "test -f " + quote(marker.toString()), null).isSuccess();
        return new CommandResult(shared, filepath + (shared ? " is" : " is not") + " shared with "
                                 + node.getNodeName(), "");
      }
      finally
      {
        Files.delete(marker);
      }
    });
  }

  /** Whether user (the node's user when null) logs in to the node over SSH with a key of this user's. */
  public CommandResult checkSSHSetup(NodeInfo node, String user)
  {
    if (node.isLocal())
    {
      return new CommandResult(true, "localhost is this machine", "");
    }
    return attempt(() -> {
      Set<Path> keys = new LinkedHashSet<Path>();
      for (String name : new String[] { "id_rsa", "id_ecdsa", "id_ed25519" })
      {
        Path key = java.nio.file.Paths.get(System.getProperty("user.home"), ".ssh", name);
        if (Files.exists(key))
        {
          keys.add(key);
        }
      }
      String login = user == null ? node.getUser() : user;
      try (SshClient client = SSHDHelper.getSshClient(null, keys);
           ClientSession session = SSHDHelper.getClientSession(client, login, null, node.getNodeName(),
                                                               node.getSshPort(), null))
      {
        return new CommandResult(true, login + " logs in to " + node.getNodeName() + " by SSH key", "");
      }
    });
  }

  /** Tries rsh from here to the node, as user when given, and tells what happened. */
  public CommandResult checkRSHSetup(NodeInfo node, String user)
  {
    if (node.isLocal())
    {
      return new CommandResult(true, "localhost is this machine", "");
    }
    return attempt(() -> run(new NodeInfo("localhost"), setting("RSH") + (user == null ? "" : " -l " + quote(user))
                                                        + " " + quote(node.getNodeName()) + " true", null));
  }

  /** Whether the node can be reached by SSH, or else by rsh. */
  public CommandResult isNodeAccessible(NodeInfo node)
  {
    CommandResult ssh = checkSSHSetup(node, null);
    if (ssh.isSuccess())
    {
      return ssh;
    }
    CommandResult rsh = checkRSHSetup(node, null);
    return rsh.isSuccess() ? rsh : new CommandResult(false, "", ssh.getError() + "; " + rsh.getError());
  }
}
