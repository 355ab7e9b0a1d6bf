package oracle.sysman.prov.remoteinterfaces.exception;

/** An operation on a node failed; the code names the kind of failure (e.g. PROV-16011). */
public class CommandException extends Exception
{
  private final String m_node;
  private final String m_code;

  public CommandException(String node, String code, String message, Throwable cause)
  {
    super(code + ": " + node + ": " + message, cause);
    m_node = node;
    m_code = code;
  }

  public String getNode()
  {
    return m_node;
  }

  public String getCode()
  {
    return m_code;
  }
}
