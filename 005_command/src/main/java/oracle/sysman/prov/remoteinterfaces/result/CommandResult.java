package oracle.sysman.prov.remoteinterfaces.result;

/** The outcome of a command on a node: whether it succeeded, what it printed, its error. */
public class CommandResult
{
  private final boolean m_success;
  private final String m_output;
  private final String m_error;

  public CommandResult(boolean success, String output, String error)
  {
    m_success = success;
    m_output = output;
    m_error = error;
  }

  public boolean isSuccess()
  {
    return m_success;
  }

  public String getOutput()
  {
    return m_output;
  }

  public String getError()
  {
    return m_error;
  }

  @Override
  public String toString()
  {
    return (m_success ? "success" : "failure") + ", output: [" + m_output + "], error: [" + m_error + "]";
  }
}
