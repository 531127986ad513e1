package WelveVex;

import java.util.Hashtable;

/**
 * A database the server answers for: its name, the provider that serves it with the connection
 * string given to that provider, the column store opened for it, and the privileges its users hold
 * on it. Privileges are kept per user name, as a bit mask or as single privileges, the way
 * Privileges maps them.
 */
abstract class HostedDatabase
{
	private final String name;
	private final String providerType;
	private final String connectionString;
	private DatabaseType databaseType = DatabaseType.MySQL;
	private ColumnStore store;
	private final Hashtable<String, NamedComponent> users = new Hashtable<String, NamedComponent>();

	protected HostedDatabase(String name, String providerType, String connectionString)
	{
		this.name = name;
		this.providerType = providerType;
		this.connectionString = connectionString;
	}

	public String getName()
	{
		return this.name;
	}

	public String getProviderType()
	{
		return this.providerType;
	}

	public String getConnectionString()
	{
		return this.connectionString;
	}

	public DatabaseType getDatabaseType()
	{
		return this.databaseType;
	}

	public void setDatabaseType(DatabaseType databaseType)
	{
		this.databaseType = databaseType;
	}

	/**
	 * The column store opened for this database; null until one is set.
	 */
	public ColumnStore getSink()
	{
		return this.store;
	}

	public void setStore(ColumnStore store)
	{
		this.store = store;
	}

	/**
	 * Grants the user the privileges of the bits of the mask (see Privileges).
	 */
	public void grantPrivilegeMask(String userName, int mask) throws Exception
	{
		userEntry(userName).setIntValue(mask);
	}

	public void grantPrivilege(String userName, MysqlPrivilege privilege) throws Exception
	{
		userEntry(userName).setOption(privilege);
	}

	/**
	 * A user never granted anything on this database holds no privilege on it.
	 */
	public boolean hasPrivilegeMask(String userName, int mask) throws Exception
	{
		NamedComponent user = this.users.get(key(userName));
		return user != null && user.acceptInt(mask);
	}

	public boolean hasPrivilege(String userName, MysqlPrivilege privilege) throws Exception
	{
		NamedComponent user = this.users.get(key(userName));
		return user != null && user.acceptOption(privilege);
	}

	/**
	 * The users that were granted privileges on this database.
	 */
	public String[] getUserNames()
	{
		synchronized (this.users)
		{
			String[] names = new String[this.users.size()];
			int i = 0;
			for (NamedComponent user : this.users.values())
			{
				names[i++] = user.getName();
			}
			return names;
		}
	}

	/**
	 * The tables of the database that are not served; a database leaves none out unless a
	 * subclass says otherwise.
	 */
	public String[] getExcludedTables()
	{
		return new String[0];
	}

	private NamedComponent userEntry(String userName)
	{
		synchronized (this.users)
		{
			NamedComponent user = this.users.get(key(userName));
			if (user == null)
			{
				user = new Privileges(userName, null);
				this.users.put(key(userName), user);
			}
			return user;
		}
	}

	private static String key(String userName)
	{
		return userName == null ? "" : userName.toLowerCase();
	}
}
