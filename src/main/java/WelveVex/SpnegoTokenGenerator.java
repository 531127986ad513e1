/*
 * Obtains a Kerberos token by passing an instance of this class to
 * KerberosAuthenticator2.getKerberosToken as its callback. initSecContext keeps the token it is
 * handed, and generateToken returns that token afterwards. The mechanism and the name type both
 * use the same OID.
 */
package WelveVex;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class SpnegoTokenGenerator extends KerberosAuthenticator2
{

	private static Oid spnegoOid;
	private byte[] receivedToken;
	private StringBuffer log;

	static
	{
		spnegoOid = null;
		try
		{
			// If parsing throws, the OID stays null and both getters return null.
			spnegoOid = new Oid("1.3.6.1.5.5.2");
		}
		catch (GSSException e)
		{
			// swallow
		}
	}
	
	@Override
	public Oid getMechOid()
	{
		return spnegoOid;
	}
	
	@Override
	public Oid getNameOid()
	{
		return spnegoOid;
	}
	
	@Override
	public byte[] initSecContext(byte[] token)
	{

		receivedToken = StringUtil.copyOf(token);
		return null;
	}
	
	@Override
	public void logMessage(String msg)
	{
		if (log != null)
		{
			log.append(msg).append("\r\n");
		}
	}
	
	public static byte[] generateToken(
		String service, 
		String user, 
		String password, 
		String krb5Config, 
		String dbServer, 
		String user2, 
		String domain, 
		boolean domainQualifyUsername, 
		StringBuffer log)
	{
		SpnegoTokenGenerator generator;
		generator = new SpnegoTokenGenerator();
		generator.log = log;
		KerberosAuthenticator2.getKerberosToken(generator, service, user, password, 
				krb5Config, dbServer, user2, domain, domainQualifyUsername);
		// A missing or empty token raises an ApiException instead of returning.
		if (generator.receivedToken == null || generator.receivedToken.length <= 0)
		{
			throw new ApiException(0, "Cannot get SPNEGO/Kerberos authentication token.");
		}
		return generator.receivedToken;
	}
	
}
