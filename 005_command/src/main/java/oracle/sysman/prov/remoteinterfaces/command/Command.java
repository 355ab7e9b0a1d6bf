package oracle.sysman.prov.remoteinterfaces.command;

import oracle.sysman.prov.remoteinterfaces.cluster.NodeInfo;
import oracle.sysman.prov.remoteinterfaces.nativesystem.NativeSystem;
import oracle.sysman.prov.remoteinterfaces.result.CommandResult;

/** One operation on a cluster node, carried out by the node's native system. */
public abstract class Command
{
  protected NodeInfo m_nodeInfo;

  protected NativeSystem m_nativeSystem;

  public void setNativeSystem(NativeSystem nativeSystem)
  {
    m_nativeSystem = nativeSystem;
  }

  public String getNodeName()
  {
    return m_nodeInfo.getNodeName();
  }

  public abstract CommandResult execute();
}
