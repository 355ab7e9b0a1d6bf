package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a user equivalence check on a remote node.
 */
public class UserEquivCommand extends Command
{

  /** shell types to check */

  public static int SSH  = 0;
  public static int RSH  = 1;
  public static int BOTH = 2;

  /**
   * Defaults to BOTH, so the one-argument constructor checks access by either shell.
   */
  private int     m_bSsh      = BOTH;
  private String  m_sUser     = null;

  /**
   * Constructor
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   */
  public UserEquivCommand(NodeInfo nodeinfo)
  {
    m_nodeInfo = nodeinfo;

    setNativeSystem(nodeinfo.getNativeSystem());
  }

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param shell defines the shell to use
   */
  public UserEquivCommand(NodeInfo nodeinfo, int shell)
  {
    // Chains so that the node and native system are set before the shell is stored.
    this(nodeinfo);
    m_bSsh = shell;
  }

  /**
   *
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param user user to check the setup for
   * @param shell defines the shell to use
   */
  public UserEquivCommand(NodeInfo nodeinfo, String user, int shell)
  {
    this(nodeinfo, shell);
    m_sUser = user;
  }

  /**
   * Execute the command.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    // Only exact SSH or RSH values select a single shell. BOTH or any other value falls through to
    // isNodeAccessible, which ignores m_sUser.
    if(m_bSsh == SSH)
    {
      return m_nativeSystem.checkSSHSetup(m_nodeInfo, m_sUser);
    }
    else if (m_bSsh == RSH)
    {
      return m_nativeSystem.checkRSHSetup(m_nodeInfo, m_sUser);
    }
    else
    {//check to see if we can access node with either ssh or rsh
      return m_nativeSystem.isNodeAccessible(m_nodeInfo);
    }
  }
}
