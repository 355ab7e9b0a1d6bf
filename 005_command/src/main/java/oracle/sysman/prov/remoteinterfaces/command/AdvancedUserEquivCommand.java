package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a remote ssh (or rsh) call from one node to another node.
 */
public class AdvancedUserEquivCommand extends Command
{

  /** shell types to check */
  public static int SSH  = 0;
  public static int RSH  = 1;
  public static int BOTH = 2;

  /**
   * Defaults to BOTH when no shell is given; any value other than SSH or RSH is treated the same
   * way.
   */
  private int     m_bSsh      = BOTH;
  private String  m_sUser     = null;
  private String  m_remoteNode = null;

  /**
   * Constructor
   *
   * @param nodeinfo A NodeInfo object representing the from node.
   */
  public AdvancedUserEquivCommand(NodeInfo nodeinfo)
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
  public AdvancedUserEquivCommand(NodeInfo nodeinfo, int shell)
  {
    // Chaining first sets the node info and native system, so the shell is applied on top of a
    // fully set-up command.
    this(nodeinfo);
    m_bSsh = shell;
  }

  /**
   *
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param user user to check the connectivity for
   * @param shell defines the shell to use
   */
  public AdvancedUserEquivCommand(NodeInfo nodeinfo, String user, int shell)
  {
    this(nodeinfo, shell);
    m_sUser = user;
  }

  /**
   *
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param user user to check the connectivity for
   * @param shell defines the shell to use
   * @param remoteNode to node to check connectivity to
   */
  public AdvancedUserEquivCommand(NodeInfo nodeinfo, String user, int shell, String remoteNode)
  {
    // Chains to the shell constructor, so the node and native system are set before the user and
    // remote node are stored.
    this(nodeinfo, shell);
    m_sUser        = user;
    m_remoteNode   = remoteNode;
  }

  /**
   *
   * @param nodeinfo A NodeInfo object representing a remote node
   * @param shell defines the shell to use
   * @param remoteNode to node to check connectivity to
   */
  public AdvancedUserEquivCommand(NodeInfo nodeinfo, int shell, String remoteNode)
  {
    this(nodeinfo, shell);
    m_remoteNode   = remoteNode;
  }

  
  /**
   * Execute the command.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    // The user and remote node stay null when the chosen constructor did not supply them, and are
    // passed on as null. Only exact SSH or RSH values select a single shell; BOTH or any other
    // value tries SSH, then rsh.
    if (m_bSsh == RSH)
    {
      return m_nativeSystem.runRemoteRSHCmd(null, null, m_nodeInfo, m_remoteNode, m_sUser);
    }
    CommandResult ssh = m_nativeSystem.runRemoteSSHCmd(null, null, m_nodeInfo, m_remoteNode, m_sUser);
    if (m_bSsh == SSH || ssh.isSuccess())
    {
      return ssh;
    }
    CommandResult rsh = m_nativeSystem.runRemoteRSHCmd(null, null, m_nodeInfo, m_remoteNode, m_sUser);
    return rsh.isSuccess() ? rsh : new CommandResult(false, "", ssh.getError() + "; " + rsh.getError());
  }
}
