/*
 * Removes, on one node, the paths listed in a file: the constructor stores the node, the list file
 * and a path-type code and binds the node's native system, and execute hands all three to
 * removeListedPaths and returns its result.
 */
package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class which removes the paths listed in the given file from the given
 * node.
 *
 */
public class RemoveListedPathsCommand extends Command
{
  //////////////////////////////////////////////////////////////////////////////

  private String m_removeListFile;
  /**
   * Integer code passed through to the native system unchanged; this class does not check its
   * range.
   */
  private int m_pathType;

  //////////////////////////////////////////////////////////////////////////////

  public RemoveListedPathsCommand(NodeInfo nodeinfo, String removeListFile, int pathType)
  {
    m_nodeInfo = nodeinfo;
    m_removeListFile = removeListFile;
    m_pathType = pathType;

    setNativeSystem(nodeinfo.getNativeSystem());
  }

  //////////////////////////////////////////////////////////////////////////////

  @Override
  public CommandResult execute()
  {
    return m_nativeSystem.removeListedPaths(m_nodeInfo, m_removeListFile, m_pathType);
  }

  //////////////////////////////////////////////////////////////////////////////
}
