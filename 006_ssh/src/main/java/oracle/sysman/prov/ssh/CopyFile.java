/*
 * Copies single files to and from a remote host over SSH. It runs the remote scp program in sink
 * (-t) or source (-f) mode and speaks the scp wire protocol over the exec channel's streams. scpTo
 * and scpFrom open a fresh client and session through SSHDHelper for each attempt, using the host,
 * port, user, password and optional proxy held in the fields. A failed attempt goes to
 * processException, which throws a CommandException only on the last attempt, so earlier failures
 * lead to another try. The attempt count comes from COMMAND_RETRY_COUNT, read by init, and
 * checkAck reads the one-byte status the remote scp sends after each step.
 */
package oracle.sysman.prov.ssh;

import com.oracle.cie.common.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.oii.oiix.OiixFunctionOps;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelExec;
import org.apache.sshd.client.session.ClientSession;

public class CopyFile {

  String m_user = null;
  String m_host = null;
  /**
   * Program run on the remote side; the constructors replace it only with a non-blank path.
   */
  String m_scpCmd = "scp";
  int m_port = 22;

  /**
   * Holds the password, which is read afresh on each attempt when a session is opened.
   */
  RunCommandUserInfo ui  = null;

  /**
   * When false, file names, remote error lines and the debug dump of unacknowledged output are not
   * logged.
   */
  boolean m_bLog = true;

  private static final Logger _logger = Logger.getLogger(CopyFile.class
      .getName());
  /**
   * Number of attempts per copy; it stays 2 until init replaces it with the configured value.
   */
  private int commandRetryCount = 2;
  /**
   * When set, sessions are opened through this proxy; null connects directly.
   */
  private ProxyInfo proxyInfo = null;

  public CopyFile(String host, String user, String password) {
    this(host, user, password, "scp", 22);
    init();
  }

  public CopyFile(String host, String user, String password, String pathToRemoteScp, int sshport) {
    this(host, user, password, pathToRemoteScp, sshport, true);
    init();
  }

  public CopyFile(String host, String user, String password, boolean bLog) {
    this(host, user, password, "scp", 22, bLog);
    init();
  }

  /**
   * A null or blank scp path keeps the default "scp"; the port is used as given.
   */
  public CopyFile(String host, String user, String password,
                  String pathToRemoteScp, int sshport, boolean bLog) {
    m_host = host;
    m_user = user;
    ui  = new RunCommandUserInfo(password);

    if (null != pathToRemoteScp && !pathToRemoteScp.trim().equals("")) {
      m_scpCmd = pathToRemoteScp;
    }

    m_port = sshport;
    m_bLog = bLog;
    init();
  }

  public ProxyInfo getProxyInfo() {
    return proxyInfo;
  }

  public void setProxyInfo(ProxyInfo proxyInfo) {
    this.proxyInfo = proxyInfo;
  }

  /**
   * The remote path is what scp -t writes to, while the header carries only the local base name.
   */
  public void scpTo(String localFile, String remoteFile)
      throws CommandException {
    if (m_bLog)
      _logger.info("Copy localfile: " + localFile + " to remotefile: " + remoteFile
          + "\n");

    int iterCount = 1;

    // Each pass builds a new client and session. A pass that completes returns, and a failure
    // falls to the catch, which rethrows on the last pass. A count of zero or less runs no pass at
    // all.
    while (iterCount <= commandRetryCount) {
      try (SshClient sshClient = SSHDHelper.getSshClient()) {
        try {
          try (ClientSession session = SSHDHelper.getClientSession(sshClient, m_user, ui.getPassword(),
              m_host,
              m_port, proxyInfo)) {
            // -t puts remote scp in sink mode, waiting for file headers; -p asks it to keep times
            // and modes.
            String command = m_scpCmd + " -p -t " + remoteFile;
            try (ChannelExec channel = session.createExecChannel(command)) {
              channel.open().verify();

              OutputStream out = channel.getInvertedIn();
              InputStream in = channel.getInvertedOut();

              StringBuffer buffer = new StringBuffer();
              // collect remote output until the first acknowledgement byte
              while (true) {
                int i = in.read();
                // Non-zero bytes before the first 0 are treated as remote output; after 65536 of
                // them without a 0, the attempt gives up.
                if (i != 0) {
                  buffer.append((char) i);
                  if (buffer.length() >= 65536) {
                    _logger.warning("CopyFile: no acknowledgement received from remote node");
                    if (Boolean.getBoolean("oracle.sysman.prov.logSshdDebug") && m_bLog) {
                      _logger.info("CopyFile: dumping the contents of inputstream");
                      _logger.info(buffer.toString());
                    }
                    throw new IOException("No acknowledgement received from " + m_host);
                  }
                  continue;
                }
                // The collected output is split into lines, lines that ignoreErrString accepts are
                // dropped, and a NUL is appended. checkAck therefore sees 0 only when every line
                // was dropped, and a kept line puts its first character in front and fails the
                // check.
                Commands co = new Commands();
                String ignoreBuffer = "";
                String[] result = OiixFunctionOps.explodeString(buffer.toString(), "\n");
                for (int i1 = 0; i1 < result.length; i1++) {
                  if (!co.ignoreErrString(result[i1])) ignoreBuffer += result[i1];
                }
                ignoreBuffer += '\0';
                byte[] res = ignoreBuffer.getBytes();
                in = new ByteArrayInputStream(res);
                if (checkAck(in) != 0) {
                  _logger.warning("CopyFile: no acknowledgement received, exiting");
                  throw new IOException("No acknowledgement received from " + m_host);
                }
                in = channel.getInvertedOut();
                // send "C0644 filesize filename", where filename should not include '/'
                long filesize = (new File(localFile)).length();
                // Example: a 120-byte /tmp/a.txt gives the header "C0644 120 a.txt\n". A slash
                // only at index 0 is not stripped, since the test needs an index above 0.
                command = "C0644 " + filesize + " ";
                if (localFile.lastIndexOf('/') > 0) {
                  command += localFile.substring(localFile.lastIndexOf('/') + 1);
                } else {
                  command += localFile;
                }
                command += "\n";
                out.write(command.getBytes());
                out.flush();
                if (checkAck(in) != 0) {
                  throw new IOException(m_host + " refused " + remoteFile);
                }

                // send a content of lfile
                byte[] buf = new byte[1024];
                // The file goes out in chunks of at most 1024 bytes, each flushed as written.
                try (FileInputStream fis = new FileInputStream(localFile)) {
                  while (true) {
                    int len = fis.read(buf, 0, buf.length);
                    if (len <= 0)
                      break;
                    out.write(buf, 0, len);
                    out.flush();
                  }
                }
                // A single 0 byte after exactly filesize bytes tells the remote scp the data is
                // complete, and its acknowledgement confirms the write.
                buf[0] = 0;
                out.write(buf, 0, 1);
                out.flush();
                if (checkAck(in) != 0) {
                  throw new IOException(m_host + " did not write " + remoteFile);
                }
                // The loop body runs once: it always returns here or throws before.
                return;
              }
            } finally {
              session.close();
            }
          }
        } finally {
          sshClient.stop();
        }
      } catch (Exception ex) {
        processException(ex, iterCount);
        iterCount++;
      }
    }
  }

  /**
   * If localFile is an existing directory, each received file is written inside it under the name
   * the remote sends; otherwise the data goes to localFile itself.
   */
  public void scpFrom(String remoteFile, String localFile)
      throws CommandException {
    String prefix = null;
    if (new File(localFile).isDirectory()) {
      prefix = localFile + File.separator;
    }

    if (m_bLog)
      _logger.info("Copy remotefile: " + remoteFile + " to localfile: "
          + localFile + "\n");

    int iterCount = 1;

    while (iterCount <= commandRetryCount) {
      try (SshClient sshClient = SSHDHelper.getSshClient()) {
        try {
          try (ClientSession session = SSHDHelper.getClientSession(sshClient, m_user, ui.getPassword(), m_host, m_port, proxyInfo)) {
            // -f puts remote scp in source mode; it starts sending once it gets the first 0 byte.
            String command = m_scpCmd + " -f " + remoteFile;
            try (ChannelExec channel = session.createExecChannel(command)) {
              channel.open().verify();

              OutputStream out = channel.getInvertedIn();
              InputStream in = channel.getInvertedOut();

              byte[] buf = new byte[1024];

              // send '\0'
              buf[0] = 0;
              out.write(buf, 0, 1);
              out.flush();

              while (true) {
                // Each file begins with a header line, and checkAck returns its first byte. 'C'
                // means another file follows, 1 or 2 means an error line, and anything else, such
                // as -1 at end of stream, ends the transfer.
                int c = checkAck(in);
                if (c == 1 || c == 2) {
                  throw new IOException(m_host + " could not send " + remoteFile);
                }
                if (c != 'C') {
                  break;
                }

                // read '0644 '
                in.read(buf, 0, 5);

                // The mode read above is discarded. The size is parsed digit by digit up to the
                // space, e.g. "120 " gives 1, 12, 120.
                long filesize = 0L;
                while (true) {
                  if (in.read(buf, 0, 1) < 0) {
                    // error
                    break;
                  }
                  if (buf[0] == ' ')
                    break;
                  filesize = filesize * 10L + (buf[0] - '0');
                }

                String file = null;
                // The file name is read one byte at a time into buf until the newline, which is
                // not kept.
                for (int i = 0;; i++) {
                  in.read(buf, i, 1);
                  if (buf[i] == (byte) 0x0a) {
                    file = new String(buf, 0, i);
                    break;
                  }
                }

                // send '\0'
                buf[0] = 0;
                out.write(buf, 0, 1);
                out.flush();

                // The received name is checked against the directory only in directory mode, so a
                // name like ../x that resolves outside it is refused.
                String target = (prefix == null) ? localFile : prefix + file;
                if (prefix != null && !isInsideDirectory(localFile, target)) {
                  throw new IOException("Invalid file name received from remote node: " + file);
                }

                // read a content of lfile
                try (FileOutputStream fos = new FileOutputStream(target)) {
                  int len;
                  // Reads exactly filesize bytes, at most 1024 per read and fewer near the end:
                  // 2500 bytes arrive as 1024, 1024, 452 when each read fills its request.
                  while (true) {
                    if (buf.length < filesize)
                      len = buf.length;
                    else
                      len = (int) filesize;
                    len = in.read(buf, 0, len);
                    if (len < 0) {
                      // error
                      break;
                    }
                    fos.write(buf, 0, len);
                    filesize -= len;
                    if (filesize == 0L)
                      break;
                  }
                }
                // The remote follows the data with a 0 byte; the 0 sent next acknowledges it and
                // asks for the next header.
                if (checkAck(in) != 0) {
                  throw new IOException(m_host + " did not send all of " + remoteFile);
                }

                // send '\0'
                buf[0] = 0;
                out.write(buf, 0, 1);
                out.flush();
              }
            } finally {
              session.close();
            }
            // Reached once the header loop ends, so the retry loop is left.
            return;
          }
        } finally {
          sshClient.stop();
        }
      } catch (Exception ex) {
        processException(ex, iterCount);
        iterCount++;
      }
    }
  }

  /**
   * Compares canonical paths, so .. and symbolic links are resolved first. The trailing separator
   * stops /data/dir2 from passing as inside /data/dir.
   */
  private static boolean isInsideDirectory(String dir, String path) throws IOException {
    String base = new File(dir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return target.startsWith(base);
  }

  /**
   * Reads one status byte. 0 and -1 are returned at once, and 1 or 2 also consume and log the
   * message line up to its newline. Any other byte is returned without reading further, which is
   * how scpFrom sees the 'C' of a header.
   */
  int checkAck(InputStream in) throws IOException {
    int b = in.read();
    // b may be 0 for success,
    // 1 for error,
    // 2 for fatal error,
    // -1
    if (b == 0)
      return b;
    if (b == -1)
      return b;

    if (b == 1 || b == 2) {
      StringBuffer sb = new StringBuffer();
      int c;
      do {
        c = in.read();
        sb.append((char) c);
      } while (c != '\n' && c != -1);
      if (b == 1) {
        if (m_bLog) _logger.info(sb.toString());
      }
      if (b == 2) {
        if (m_bLog) _logger.info(sb.toString());
      }
    }
    return b;
  }

  /**
   * Reads COMMAND_RETRY_COUNT from the local platform's paths. A FatalException or an unparseable
   * value sets the count to 2, and other exceptions propagate to the constructor.
   */
  private void init() 
  {
    try {
      Paths localPath = SSHSetupUtil.getLocalPath(SystemFactory.s_localPlatId);
      commandRetryCount = Integer.parseInt(localPath
          .getValue("COMMAND_RETRY_COUNT"));
     } catch (FatalException fe) 
     {
      commandRetryCount = 2;
      _logger.log(Level.SEVERE, StringUtil.getStackTrace(fe));
      _logger.info("FatalException occurred while reading from the properties file."
          + "Setting command-retry to the default value.");
      } catch (NumberFormatException nfe)
      {
       _logger.log(Level.SEVERE, StringUtil.getStackTrace(nfe));
      _logger.info("NumberFormatException occurred while reading from the properties file."
      +"Setting command-retry to the default value.");
      commandRetryCount = 2;
      }
   }

    /**
     * Swallows failures before the last attempt so the caller's loop retries; on the last one it
     * wraps the cause in a CommandException with code PROV-16011.
     */
    private void processException(Exception e, int iterCount)
      throws CommandException 
      {
      if (iterCount == commandRetryCount) 
        {
      throw new CommandException(m_host, "PROV-16011", e.getMessage(), e);
      }
    }

}
