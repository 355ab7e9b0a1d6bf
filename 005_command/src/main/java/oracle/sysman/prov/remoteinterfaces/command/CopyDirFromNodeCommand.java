/*
 * Wraps one directory copy from a remote node as a command: the constructor stores the node, the
 * source and destination directories, the modification-time flag and the temporary location, and
 * binds the node's native system, and execute passes all of them unchanged to copyDirFromNode and
 * returns its result.
 */
package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

public class CopyDirFromNodeCommand extends Command
{
  //////////////////////////////////////////////////////////////////////////////

  private String   m_sourcedir = null;
  private String   m_destdir = null;
  private boolean  m_extractModificationTime;
  /**
   * Passed on as given, null included; this class has no separate branch for a missing temporary
   * location.
   */
  private String   m_sTempLoc = null;

  //////////////////////////////////////////////////////////////////////////////

  public CopyDirFromNodeCommand(NodeInfo nodeinfo, String sourceDir, String destdir, boolean extractModificationTime, String tempLoc)
  {
    m_nodeInfo = nodeinfo;
    m_sourcedir = sourceDir;
    m_destdir = destdir;
    m_extractModificationTime = extractModificationTime;
    m_sTempLoc = tempLoc;

    // Must happen before execute, which calls m_nativeSystem; it comes from the node being copied
    // from.
    setNativeSystem(nodeinfo.getNativeSystem());
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public CommandResult execute()
  {
    return m_nativeSystem.copyDirFromNode(m_nodeInfo, m_sourcedir, m_destdir, m_extractModificationTime, m_sTempLoc);
  }

  //////////////////////////////////////////////////////////////////////////////
}
