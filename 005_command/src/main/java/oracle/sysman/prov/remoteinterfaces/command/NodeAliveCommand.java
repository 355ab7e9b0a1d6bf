package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a check whether a remote node is alive.
 */
public class NodeAliveCommand extends Command
{
  private int m_timeout;

  /**
   * Constructor
   *
   * @param nodeinfo A NodeInfo object representing a remote node.
   * @param timeout Timeout for the check.
   */
  public NodeAliveCommand(NodeInfo nodeinfo, int timeout)
  {
    m_nodeInfo = nodeinfo;
    // The timeout is stored unchecked; zero or negative values reach isNodeAlive as given.
    m_timeout = timeout;

    setNativeSystem(nodeinfo.getNativeSystem());
  }

  /**
   * Reports the node this check targets.
   */
  @Override
  public String getNodeName()
  {
    return m_nodeInfo.getNodeName();
  }

  /**
   * Execute the command.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    return m_nativeSystem.isNodeAlive(m_nodeInfo, m_timeout);
  }
}
