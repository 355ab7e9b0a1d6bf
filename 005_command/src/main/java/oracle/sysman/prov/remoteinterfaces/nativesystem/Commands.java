package oracle.sysman.prov.remoteinterfaces.nativesystem;

/** Rules for reading what remote commands print. */
public class Commands
{
  /** Lines a remote shell or ssh prints besides a command's own output. */
  private static final String[] NOISE = {
    "Warning:", "Permanently added", "stdin: is not a tty",
    "Pseudo-terminal will not be allocated", "Could not create directory", "X11 forwarding" };

  /** True for a blank line or a line of harmless remote noise, such as an ssh warning. */
  public boolean ignoreErrString(String line)
  {
    if (line.trim().isEmpty())
    {
      return true;
    }
    for (String noise : NOISE)
    {
      if (line.contains(noise))
      {
        return true;
      }
    }
    return false;
  }
}
