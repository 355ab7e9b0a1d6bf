package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.File;

/** Platform ids, and this machine's platform. */
public class SystemFactory
{
  public static final int UNIX = 0;
  public static final int WINDOWS = 1;

  /** Names of the platforms by id; each has its settings in <name>.properties beside Paths. */
  static final String[] PLATFORM_NAMES = { "unix", "windows" };

  public static int s_localPlatId = File.separatorChar == '\\' ? WINDOWS : UNIX;

  /** The native system of this machine's platform. */
  public static NativeSystem getNativeSystem()
  {
    return new NativeSystem(s_localPlatId);
  }
}
