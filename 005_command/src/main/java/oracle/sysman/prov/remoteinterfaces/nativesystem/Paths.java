/*
 * Loads the settings of one platform from a properties resource beside this class and caches one
 * instance per platform id in a static array, so each file is read at most once. getPaths is
 * synchronized, which keeps two threads from loading the same id twice. getValue throws
 * FatalException for a missing key instead of returning null.
 */
package oracle.sysman.prov.remoteinterfaces.nativesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/** The settings of one platform, read from the properties file shipped for it. */
public class Paths
{
  /** The settings read so far, by platform id; each file is read once. */
  private static final Paths[] s_loaded = new Paths[SystemFactory.PLATFORM_NAMES.length];

  private final String m_name;
  private final Properties m_values = new Properties();

  private Paths(String name) throws FatalException
  {
    m_name = name + ".properties";
    try (InputStream in = Paths.class.getResourceAsStream(m_name))
    {
      // getResourceAsStream returns null for a missing resource instead of throwing, so that case
      // is turned into an IOException and reported by the same catch.
      if (in == null)
      {
        throw new IOException("no settings file " + m_name);
      }
      m_values.load(in);
    }
    catch (IOException e)
    {
      throw new FatalException("Cannot read platform settings " + m_name, e);
    }
  }

  /**
   * platId must be a valid index into SystemFactory.PLATFORM_NAMES (0 or 1); any other value
   * throws ArrayIndexOutOfBoundsException.
   */
  public static synchronized Paths getPaths(int platId) throws FatalException
  {
    if (s_loaded[platId] == null)
    {
      s_loaded[platId] = new Paths(SystemFactory.PLATFORM_NAMES[platId]);
    }
    return s_loaded[platId];
  }

  public String getValue(String key) throws FatalException
  {
    String value = m_values.getProperty(key);
    if (value == null)
    {
      throw new FatalException("No " + key + " in " + m_name, null);
    }
    return value;
  }
}
