package oracle.sysman.prov.remoteinterfaces.cluster;

import oracle.sysman.prov.remoteinterfaces.nativesystem.NativeSystem;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;

/**
 * A node of the cluster. "localhost" is this machine; any other name is a host reached over SSH
 * with the user, password and port given here.
 */
public class NodeInfo
{
  private final String m_nodeName;
  private final String m_user;
  private final String m_password;
  private final int m_sshPort;

  /** A node with no login given: meant for "localhost", this machine, as the current user. */
  public NodeInfo(String nodeName)
  {
    this(nodeName, System.getProperty("user.name"), null, 0);
  }

  public NodeInfo(String nodeName, String user, String password, int sshPort)
  {
    m_nodeName = nodeName;
    m_user = user;
    m_password = password;
    m_sshPort = sshPort;
  }

  public String getNodeName()
  {
    return m_nodeName;
  }

  public String getUser()
  {
    return m_user;
  }

  public String getPassword()
  {
    return m_password;
  }

  public int getSshPort()
  {
    return m_sshPort;
  }

  public boolean isLocal()
  {
    return "localhost".equals(m_nodeName);
  }

  public NativeSystem getNativeSystem()
  {
    return SystemFactory.getNativeSystem();
  }
}
