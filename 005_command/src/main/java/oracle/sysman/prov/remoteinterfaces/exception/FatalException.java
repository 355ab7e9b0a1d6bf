package oracle.sysman.prov.remoteinterfaces.exception;

/** A failure that leaves the remote interfaces unusable, such as missing settings. */
public class FatalException extends Exception
{
  public FatalException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
