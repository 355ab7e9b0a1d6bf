package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a directory creation on a remote node.
 *
 */
public class CreateDirCommand extends Command
{
  private String   m_destFile;

  ////////////// Begin Constructor ////////////////////

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   * @param destFile The directory to create.
   */
  public CreateDirCommand(NodeInfo nodeinfo, String destFile)
  {
    m_nodeInfo = nodeinfo;
    m_destFile = destFile;

    // The native system is taken from the node, so nodeinfo must be non-null.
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
    // Success or failure is reported only through the returned result.
    return m_nativeSystem.createDir(m_nodeInfo, m_destFile);
  }
}
