package oracle.sysman.prov.ssh;

/** The login of a remote user: the password given for it. */
public class RunCommandUserInfo {

  private final String m_password;

  public RunCommandUserInfo(String password) {
    m_password = password;
  }

  public String getPassword() {
    return m_password;
  }
}
