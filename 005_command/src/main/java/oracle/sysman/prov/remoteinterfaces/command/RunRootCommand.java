package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate running a command on a node as root.
 */
public class RunRootCommand extends Command
{
  private String m_cmd;
  private String[] m_args;
  private String[] m_env;
  private String m_passwd;

  /**
   * Constructor.
   *
   * @param cmd Command to run.
   * @param args Arguments to the command.
   * @param env Environment settings as in the form VAR=value.
   * @param password Password of root.
   * @param nodeinfo A NodeInfo object for the node to run the command on.
   */
  public RunRootCommand(String cmd, String[] args, String[] env, String password, NodeInfo nodeinfo)
  {
    m_nodeInfo = nodeinfo;
    m_cmd = cmd;
    // The argument and environment arrays are stored by reference and read only when execute runs.
    m_args = args;
    m_env = env;
    m_passwd = password;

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
    // The password is forwarded unchanged together with the command.
    return m_nativeSystem.runRootCmd(m_cmd, m_args, m_env, m_passwd, m_nodeInfo);
  }
}
