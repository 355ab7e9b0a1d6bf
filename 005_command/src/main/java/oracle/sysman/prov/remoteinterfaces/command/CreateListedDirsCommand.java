/*
 * Creates, on one node, the directories named in a list file by delegating to that node's native
 * system; the constructors store the node, the list file and optionally a temporary location, and
 * execute picks the createListedDirs overload by whether that location was given.
 */
package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class which creates the directories listed in the given file on the given
 * node.
 *
 */
public class CreateListedDirsCommand extends Command
{
  //////////////////////////////////////////////////////////////////////////////

  private String m_createListFile;
  /**
   * Stays null unless the three-argument constructor supplied it, and null selects the overload
   * without a temporary location.
   */
  private String m_sTempLoc = null;

  //////////////////////////////////////////////////////////////////////////////

  public CreateListedDirsCommand(NodeInfo nodeinfo, String createListFile)
  {
    m_nodeInfo = nodeinfo;
    m_createListFile = createListFile;

    setNativeSystem(nodeinfo.getNativeSystem());
  }

  //////////////////////////////////////////////////////////////////////////////

  public CreateListedDirsCommand(NodeInfo nodeinfo, String createListFile, String tempLoc)
  {
    // Chains to the two-argument constructor so the node, list file and native system are set
    // before the location.
    this(nodeinfo, createListFile);
    m_sTempLoc = tempLoc;
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public CommandResult execute()
  {
    if(m_sTempLoc != null)
    {
      return m_nativeSystem.createListedDirs(m_nodeInfo, m_createListFile, m_sTempLoc);
    }
    else
    {
      return m_nativeSystem.createListedDirs(m_nodeInfo, m_createListFile);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
}
