package oracle.sysman.prov.ssh;

/** The proxy to reach a node through, and the user to log in to it with (both may be null). */
public class ProxyInfo {

  public enum ProxyType { HTTP, SOCKS4, SOCKS5 }

  private final ProxyType m_type;
  private final String m_host;
  private final int m_port;
  private final String m_userName;
  private final String m_password;

  public ProxyInfo(ProxyType type, String host, int port, String userName, String password) {
    m_type = type;
    m_host = host;
    m_port = port;
    m_userName = userName;
    m_password = password;
  }

  public ProxyType getType() {
    return m_type;
  }

  public String getHost() {
    return m_host;
  }

  public int getPort() {
    return m_port;
  }

  public String getUserName() {
    return m_userName;
  }

  public String getPassword() {
    return m_password;
  }
}
