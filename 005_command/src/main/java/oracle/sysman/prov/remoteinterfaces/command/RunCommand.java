package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate running a command on a node.
 */
public class RunCommand extends Command
{
  private String m_cmd;
  private String[] m_args;
  private String[] m_env;
  private boolean m_normalUser;

  /**
   * Constructor.
   *
   * @param cmd Command to run.
   * @param args Arguments to the command.
   * @param env Environment settings as in the form VAR=value.
   * @param nodeinfo A NodeInfo object for the node to run the command on.
   * @param asNormalUser If this is set to true, the command is invoked as normal user
   *                     on the remote node. Otherwise, it is invoked as root.
   */
  public RunCommand(String cmd, String[] args, String[] env, NodeInfo nodeinfo, boolean asNormalUser)
  {
    m_nodeInfo = nodeinfo;
    m_cmd = cmd;
    // The arrays are stored by reference, so caller changes made before execute are seen by it.
    m_args = args;
    m_env = env;
    m_normalUser = asNormalUser;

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
    // m_normalUser chooses between normal user and root.
    return m_nativeSystem.runCmd(m_cmd, m_args, m_env, m_nodeInfo, m_normalUser);
  }
}
