package WelveVex;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class SpnegoTokenGenerator extends KerberosAuthenticator2
{

	private static Oid m_ooSpnegoMechId9;
	private byte[] m_abToken9;
	private StringBuffer m_sb9;

	static
	{
		m_ooSpnegoMechId9 = null;
		try
		{
			// The SPNEGO mechanism OID. If construction fails the field stays null and both
			// getters return null.
			m_ooSpnegoMechId9 = new Oid("1.3.6.1.5.5.2");
		}
		catch (GSSException e)
		{
			// swallow
		}
	}
	
	@Override
	public Oid getMechOid()
	{
		return m_ooSpnegoMechId9;
	}
	
	@Override
	public Oid getNameOid()
	{
		return m_ooSpnegoMechId9;
	}
	
	/**
	 * Keeps a copy of the received token for generateToken and returns null so no further token is
	 * sent.
	 */
	@Override
	public byte[] initSecContext(byte[] token)
	{

		m_abToken9 = StringUtil.copyOf(token);
		return null;
	}
	
	@Override
	public void logMessage(String msg)
	{
		// Messages are logged only when a log buffer was given, each ending with CRLF.
		if (m_sb9 != null)
		{
			m_sb9.append(msg).append("\r\n");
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
		SpnegoTokenGenerator gssKerb5Client9;
		gssKerb5Client9 = new SpnegoTokenGenerator();
		gssKerb5Client9.m_sb9 = log;
		KerberosAuthenticator2.getKerberosToken(gssKerb5Client9, service, user, password, 
				krb5Config, dbServer, user2, domain, domainQualifyUsername);
		// A missing or empty token means authentication failed and throws an ApiException.
		if (gssKerb5Client9.m_abToken9 == null || gssKerb5Client9.m_abToken9.length <= 0)
		{
			throw new ApiException(0, "Cannot get SPNEGO/Kerberos authentication token.");
		}
		return gssKerb5Client9.m_abToken9;
	}
	
}
