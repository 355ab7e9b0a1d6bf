package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a remote call on a remote node to remove a file.
 */
public class RemoveFileCommand extends Command
{
  private String  m_file;
  /**
   * Defaults to true, so the two-argument constructor removes the file as the normal user.
   */
  private boolean m_asNormalUser = true;

  ////////////// Begin Constructor ////////////////////

  /**
   * Constructor; the file is removed as normal user.
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   * @param file The file to remove.
   */
  public RemoveFileCommand(NodeInfo nodeinfo, String file)
  {
    m_nodeInfo = nodeinfo;
    m_file = file;

    setNativeSystem(nodeinfo.getNativeSystem());
  }

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   * @param file The file to remove.
   * @param asNormalUser If this is set to true, the command is invoked as normal user
   *                     on the remote node. Otherwise, it is invoked as root.
   */
  public RemoveFileCommand(NodeInfo nodeinfo, String file, boolean asNormalUser)
  {
    // This constructor does not chain, so any new field must also be set here.
    m_nodeInfo = nodeinfo;
    m_file = file;
    m_asNormalUser = asNormalUser;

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
    // Runs as root when m_asNormalUser is false.
    return m_nativeSystem.removeFile(m_nodeInfo, m_file, m_asNormalUser);
  }
}
