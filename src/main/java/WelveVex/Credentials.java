package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * What the Kerberos client needs to sign in: the user and the password or a keytab or a
 * credentials cache, the realms and KDCs of the user and of the service, the service principal
 * name, the transport and the intermediate realms of a cross-realm path. fromConnection reads
 * them from the connection properties (names are case-insensitive):
 * <ul>
 * <li>User, Password: the user, as "name" or "name@REALM", and the password;</li>
 * <li>KerberosRealm, KerberosKDC: the user's realm (else the part of User after '@') and its
 * KDCs, "host[:port]" separated by ',' or ';';</li>
 * <li>KerberosSPN, KerberosServiceRealm, KerberosServiceKDC: the service principal name, its
 * realm and KDCs (else the user's KDCs);</li>
 * <li>KerberosKeytabFile, KerberosTicketCache: a keytab file, a credentials cache file;</li>
 * <li>KerberosUseTCP (default true), KerberosForwardable (default false),
 * KerberosMaxAuthRetries (default 0);</li>
 * <li>KerberosIntermediateRealms: "REALM=host[:port]" separated by ';' (default port 88);</li>
 * <li>Verbosity: the log level (default 2).</li>
 * </ul>
 */
public class Credentials
{
    private static final int DEFAULT_KDC_PORT = 88;

    private String user;
    private String password;
    private String userRealm;
    private String kdcAddress;
    private String serviceName;
    private String serviceRealm;
    private String serviceKdcAddress;
    private String keytabFile;
    private String cacheFile;
    private boolean useTcp = true;
    private boolean forwardable = false;
    private int maxAuthRetries = 0;
    private int logLevel = 2;
    private ArrayList<RealmConfig> intermediateRealms = new ArrayList<RealmConfig>();

    /**
     * The credentials the connection properties give.
     */
    public static Credentials fromConnection(ConnectionProperties source)
    {
        Credentials credentials = new Credentials();
        credentials.user = emptyIfNull(source.getProperty("User"));
        credentials.password = emptyIfNull(source.getProperty("Password"));
        String realm = source.getProperty("KerberosRealm");
        int at = credentials.user.indexOf('@');
        if(StringUtils2.isBlank(realm) && at >= 0)
        {
            realm = credentials.user.substring(at + 1);
        }
        credentials.userRealm = emptyIfNull(realm);
        credentials.kdcAddress = emptyIfNull(source.getProperty("KerberosKDC"));
        credentials.serviceName = emptyIfNull(source.getProperty("KerberosSPN"));
        credentials.serviceRealm = emptyIfNull(source.getProperty("KerberosServiceRealm"));
        credentials.serviceKdcAddress = emptyIfNull(source.getProperty("KerberosServiceKDC"));
        credentials.keytabFile = emptyIfNull(source.getProperty("KerberosKeytabFile"));
        credentials.cacheFile = emptyIfNull(source.getProperty("KerberosTicketCache"));
        credentials.useTcp = source.getBooleanProperty("KerberosUseTCP", true);
        credentials.forwardable = source.getBooleanProperty("KerberosForwardable", false);
        credentials.maxAuthRetries = source.getIntProperty("KerberosMaxAuthRetries", 0);
        credentials.logLevel = source.getIntProperty("Verbosity", 2);
        String realms = source.getProperty("KerberosIntermediateRealms");
        if(!StringUtils2.isBlank(realms))
        {
            for(String entry : realms.split(";"))
            {
                entry = entry.trim();
                int equals = entry.indexOf('=');
                if(equals <= 0)
                {
                    continue;
                }
                String host = entry.substring(equals + 1).trim();
                int port = DEFAULT_KDC_PORT;
                int colon = host.lastIndexOf(':');
                if(colon > 0)
                {
                    port = StringUtils2.parsePort(host.substring(colon + 1).trim(), DEFAULT_KDC_PORT);
                    host = host.substring(0, colon).trim();
                }
                credentials.intermediateRealms.add(new RealmConfig(entry.substring(0, equals).trim(), host, port));
            }
        }
        return credentials;
    }

    /**
     * The user name without its realm.
     */
    public String getUser()
    {
        int at = user.indexOf('@');
        return at >= 0 ? user.substring(0, at) : user;
    }

    /**
     * The user's principal name, "name@REALM" when the realm is known.
     */
    public String getName()
    {
        return StringUtils2.isBlank(userRealm) ? getUser() : getUser() + "@" + userRealm;
    }

    public String getPassword()
    {
        return password;
    }

    public String getUserRealm()
    {
        return userRealm;
    }

    public String getServiceRealm()
    {
        return serviceRealm;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * The user's KDCs as given, "host[:port]" separated by ',' or ';'.
     */
    public String getKdcAddress()
    {
        return kdcAddress;
    }

    public List<String> getUserKdcs()
    {
        return splitKdcs(kdcAddress);
    }

    /**
     * The service's KDCs; the user's KDCs when none are given.
     */
    public List<String> getServiceKdcs()
    {
        return StringUtils2.isBlank(serviceKdcAddress) ? getUserKdcs() : splitKdcs(serviceKdcAddress);
    }

    public String getKeytabFile()
    {
        return keytabFile;
    }

    public String getCacheFile()
    {
        return cacheFile;
    }

    public boolean isUseTcp()
    {
        return useTcp;
    }

    public boolean isForwardable()
    {
        return forwardable;
    }

    public int getMaxAuthRetries()
    {
        return maxAuthRetries;
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    public ArrayList<RealmConfig> getIntermediateRealms()
    {
        return intermediateRealms;
    }

    private static List<String> splitKdcs(String kdcs)
    {
        List<String> list = new ArrayList<String>();
        if(kdcs != null)
        {
            for(String kdc : kdcs.split("[,;]"))
            {
                if(kdc.trim().length() > 0)
                {
                    list.add(kdc.trim());
                }
            }
        }
        return list;
    }

    private static String emptyIfNull(String value)
    {
        return value == null ? "" : value;
    }
}
