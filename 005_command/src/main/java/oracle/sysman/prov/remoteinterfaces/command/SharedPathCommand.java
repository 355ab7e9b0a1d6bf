package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Utility class which determines if the given CFS path is shared or not.
 *
 */
public class SharedPathCommand extends Command
{
  private String m_filepath;

  /**
   * Constructor.
   *
   * @param nodeinfo A NodeInfo object for the node to test on.
   * @param filepath The path to test.
   */
  public SharedPathCommand(NodeInfo nodeinfo, String filepath)
  {
    m_nodeInfo = nodeinfo;
    m_filepath = filepath;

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
    // The result reports whether the path is shared, as given by testCFSFile.
    return m_nativeSystem.testCFSFile(m_nodeInfo, m_filepath);
  }
}
