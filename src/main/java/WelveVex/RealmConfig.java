package WelveVex;

/**
 * An intermediate realm of a cross-realm Kerberos path: the realm's name and the host and port of
 * its KDC.
 */
class RealmConfig
{
    public String realm;
    public String host;
    public int port;

    public RealmConfig(String realm, String host, int port)
    {
        this.realm = realm;
        this.host = host;
        this.port = port;
    }
}
