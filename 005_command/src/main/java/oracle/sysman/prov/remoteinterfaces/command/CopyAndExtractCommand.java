package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to copy and extract an archive from a remote node.
 */
public class CopyAndExtractCommand extends Command
{
  private String  m_archive = null;
  private String  m_destdir = null;
  private boolean m_create;
  private boolean m_extractModificationTime;
  private String  m_sTempLoc = null;
  /**
   * Command code is not checked here; it is passed to the native system unchanged.
   */
  private int m_cmd;

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Constructor.
   *
   * @param archive Full path of archive to copy and extract e.g. /tmp/temp.tar
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param destdir Directory to which the archive will be copied
   * @param create Saves path hierarchy if true, doesn't if false
   * @param cmd Command code passed on to the native system
   * @param extractModificationTime if true, last modification time of file will be set on local file.
   */
  public CopyAndExtractCommand(String archive, NodeInfo nodeinfo, String destdir, boolean create, int cmd, boolean extractModificationTime)
  {
    m_nodeInfo = nodeinfo;
    m_archive = archive;
    m_destdir = destdir;
    m_create = create;
    m_extractModificationTime = extractModificationTime;
    m_cmd = cmd;

    // The native system comes from the node, so a null nodeinfo throws NullPointerException here.
    setNativeSystem(nodeinfo.getNativeSystem());
  }

  /**
   * Constructor which also takes a temporary location.
   *
   * @param archive Full path of archive to copy and extract e.g. /tmp/temp.tar
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param destdir Directory to which the archive will be copied
   * @param create Saves path hierarchy if true, doesn't if false
   * @param cmd Command code passed on to the native system
   * @param extractModificationTime if true, last modification time of file will be set on local file.
   * @param tempLoc Temporary location to use.
   */
  public CopyAndExtractCommand(String archive, NodeInfo nodeinfo, String destdir, boolean create, int cmd, boolean extractModificationTime, String tempLoc)
  {
    // Chains so that every field except the temporary location is set in one place.
    this(archive, nodeinfo, destdir, create, cmd, extractModificationTime);
    m_sTempLoc = tempLoc;
  }

  /**
   * Execute the command.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    // A null temporary location selects the overload without it. Passing null to the longer
    // overload would take a different path.
    if (m_sTempLoc != null)
    {
      return m_nativeSystem.copyAndExtractArchive(m_archive, m_nodeInfo, m_destdir, m_create, m_cmd, m_extractModificationTime, m_sTempLoc);
    }
    else
    {
      return m_nativeSystem.copyAndExtractArchive(m_archive, m_nodeInfo, m_destdir, m_create, m_cmd, m_extractModificationTime);
    }
  }
  //////////////////////////////////////////////////////////////////////////////
}
