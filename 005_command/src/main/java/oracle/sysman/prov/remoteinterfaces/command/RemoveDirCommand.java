package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a directory removal on a remote node.
 */
public class RemoveDirCommand extends Command
{

  private String   m_destFile;
  private boolean  m_recurse;
  private boolean  m_deleteEmptyParent;


  ////////////// Begin Constructor ////////////////////

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   * @param destFile The directory to remove.
   * @param recurse true if directory needs to be removed recursively.
   * @param deleteEmptyParent true if empty parent directories need to be deleted. 
   */
  public RemoveDirCommand(NodeInfo nodeinfo, String destFile, boolean recurse, boolean deleteEmptyParent)
  {
    m_nodeInfo          = nodeinfo;
    m_destFile          = destFile;
    // Both flags are stored as given and only take effect in the native removeDir call.
    m_recurse           = recurse;
    m_deleteEmptyParent = deleteEmptyParent;

    // The native system is taken from the node, so a null nodeinfo throws here.
    setNativeSystem(nodeinfo.getNativeSystem());
  }


  /**
   * Execute the command.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    // Recursion and removal of empty parents are both decided by the flags given at construction.
    return m_nativeSystem.removeDir(m_nodeInfo, m_destFile, m_recurse, m_deleteEmptyParent);
  }
}
