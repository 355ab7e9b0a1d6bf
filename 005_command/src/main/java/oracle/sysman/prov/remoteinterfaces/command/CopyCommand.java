package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/**
 * Class to encapsulate a file copy from one node to another.
 */
public class CopyCommand extends Command
{
  private String   m_sourceFile;
  private NodeInfo m_sourceNode;
  private String   m_destFile;
  private NodeInfo m_destNode;
  private String   m_nodename;
  private boolean  m_platformConversion = false;

  /**
   * Constructor.
   *
   * @param sourceNode A NodeInfo object representing the 'from' node.
   * @param sourceFile The file to copy.
   * @param destNode A NodeInfo object representing the 'to' node.
   * @param destFile The destination file.
   */
  public CopyCommand(NodeInfo sourceNode, String sourceFile,
                     NodeInfo destNode, String destFile)
  {
    m_sourceFile = sourceFile;
    m_sourceNode = sourceNode;
    m_destFile = destFile;
    m_destNode = destNode;

    
    // The source name must be non-null, or the equals call below throws.
    String source = m_sourceNode.getNodeName();
    String dest   = m_destNode.getNodeName();
    
    // Only an exact, case-sensitive "localhost" counts as local. Examples: source "a", dest "b"
    // gives "a,b"; source "a", dest "localhost" gives "a"; source "localhost", dest "b" gives "b".
    if(!source.equals("localhost"))
    {
      m_nodename = source;
      
      setNativeSystem(m_sourceNode.getNativeSystem());

      if(!dest.equals("localhost"))
      {
        m_nodename += ("," + dest);
      }
    }
    else
    {//source node is localhost
      m_nodename = dest;
      
      // With a local source, the destination node's native system performs the copy.
      setNativeSystem(m_destNode.getNativeSystem());
    }
  }

  /**
   * Reports the composed name list rather than a single node.
   */
  @Override
  public String getNodeName()
  {
    return m_nodename;
  }
  /**
   * Execute the command.  This will copy the file specified by the from file
   * located on the specified node to the specified to file located on the
   * other specified node.
   *
   * @return A CommandResult object which contains the results of this command.
   */
  @Override
  public CommandResult execute()
  {
    return m_nativeSystem.copyFile(m_sourceNode, m_sourceFile, m_destNode, m_destFile);
  }
}
