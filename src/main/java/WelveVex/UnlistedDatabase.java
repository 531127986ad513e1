package WelveVex;

/**
 * A database that is registered by name only: the name registry keeps it, but does not tell the
 * INFORMATION_SCHEMA provider of it, so its tables are not listed there.
 */
class UnlistedDatabase extends HostedDatabase
{
	public UnlistedDatabase(String name, String providerType, String connectionString)
	{
		super(name, providerType, connectionString);
	}
}
