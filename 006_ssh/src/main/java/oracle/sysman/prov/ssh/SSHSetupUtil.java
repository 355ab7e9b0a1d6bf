package oracle.sysman.prov.ssh;

import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;

/** SSH setup of this machine. */
public class SSHSetupUtil {

  /** The settings of the platform platId (see SystemFactory). */
  public static Paths getLocalPath(int platId) throws FatalException {
    return Paths.getPaths(platId);
  }
}
