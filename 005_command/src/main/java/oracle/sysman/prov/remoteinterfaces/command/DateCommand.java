package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate getting the current time on a node.
 */
public class DateCommand extends Command
{

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object representing the node to query.
   */
  public DateCommand(NodeInfo nodeinfo)
  {
    m_nodeInfo = nodeinfo;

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
    // The time is read through the node's own native system, not the local one.
    return m_nativeSystem.getTimeOnNode(m_nodeInfo);
  }
}
