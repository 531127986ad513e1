package WelveVex;

/**
 * A server version as its major and minor numbers, as the database metadata reports them.
 */
public class DatabaseVersion
{
  /** The major version */
  public final int majorVersion;
  /** The minor version */
  public final int minorVersion;

  public DatabaseVersion(int majorVersion, int minorVersion)
  {
    this.majorVersion = majorVersion;
    this.minorVersion = minorVersion;
  }

  @Override
  public String toString()
  {
    return majorVersion + "." + minorVersion;
  }
}
