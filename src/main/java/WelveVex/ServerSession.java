package WelveVex;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * The state of one MySQL client session: the capability flags of both sides, the server version
 * and variables, the collations the server reported, the session character set, the server's
 * calendar and the packet channel the statements run over.
 */
public class ServerSession
{
	/**
	 * The JSON column type: the server reports it with the binary collation (63) although its
	 * text is utf8mb4.
	 */
	private static final int TYPE_JSON = 245;

	private ConnectionWrapper channel;
	private int clientFlags;
	private int serverFlags;
	private String serverVersion;
	private String database;
	private String systemCharset;
	private CharsetSpec charset = CharsetSpec.of(CharsetMapping2.findById(CharsetMapping2.UTF8_ID));
	private Calendar calendar;
	private boolean allowUserVariables;
	private boolean rewriteBatchedStatements;
	private boolean blobAsString;
	private Hashtable<String, String> variables = new Hashtable<String, String>();
	private Hashtable<Integer, String> collations = new Hashtable<Integer, String>();

	public ConnectionWrapper getChannel()
	{
		return this.channel;
	}

	public void setChannel(ConnectionWrapper channel)
	{
		this.channel = channel;
	}

	public int getClientFlags()
	{
		return this.clientFlags;
	}

	public void setClientFlags(int clientFlags)
	{
		this.clientFlags = clientFlags;
	}

	public int getServerFlags()
	{
		return this.serverFlags;
	}

	public void setServerFlags(int serverFlags)
	{
		this.serverFlags = serverFlags;
	}

	/**
	 * The capabilities both sides have, which decide the layout of the server's packets.
	 */
	public int getCapabilities()
	{
		return this.clientFlags & this.serverFlags;
	}

	public String getServerVersion()
	{
		return this.serverVersion;
	}

	public void setServerVersion(String serverVersion)
	{
		this.serverVersion = serverVersion;
	}

	public String getDatabase()
	{
		return this.database;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public boolean isAllowUserVariables()
	{
		return this.allowUserVariables;
	}

	public void setAllowUserVariables(boolean allowUserVariables)
	{
		this.allowUserVariables = allowUserVariables;
	}

	public boolean isRewriteBatchedStatements()
	{
		return this.rewriteBatchedStatements;
	}

	public void setRewriteBatchedStatements(boolean rewriteBatchedStatements)
	{
		this.rewriteBatchedStatements = rewriteBatchedStatements;
	}

	/**
	 * Whether TEXT and BLOB columns reported as binary are read as strings.
	 */
	public boolean isBlobAsString()
	{
		return this.blobAsString;
	}

	public void setBlobAsString(boolean blobAsString)
	{
		this.blobAsString = blobAsString;
	}

	/**
	 * Server variable names are matched without regard to case.
	 */
	public void setVariable(String name, String value)
	{
		this.variables.put(name.toLowerCase(), value);
	}

	public String getVariable(String name)
	{
		return name == null ? null : this.variables.get(name.toLowerCase());
	}

	public String getSystemCharset()
	{
		return this.systemCharset;
	}

	public void setSystemCharset(String systemCharset)
	{
		this.systemCharset = systemCharset;
	}

	/**
	 * Records a collation the server reported (SHOW COLLATION) with the name of its character set.
	 */
	public void addCollation(int id, String charsetName)
	{
		this.collations.put(Integer.valueOf(id), charsetName);
	}

	/**
	 * The name of the character set of a collation id: the server's own list first, then the
	 * built-in table; utf8 when neither knows the id.
	 */
	public String charsetForIndex(int index)
	{
		String name = this.collations.get(Integer.valueOf(index));
		if (name != null)
		{
			return name;
		}
		CharsetMapping2 mapping = CharsetMapping2.findById(index);
		return mapping != null ? mapping.getName() : "utf8";
	}

	/**
	 * The character set of a collation id, or null when it isn't known or Java has no charset for
	 * it.
	 */
	public CharsetSpec getEncoding(int index)
	{
		String name = this.collations.get(Integer.valueOf(index));
		CharsetMapping2 mapping = name != null ? CharsetMapping2.findByName(name) : null;
		return CharsetSpec.of(mapping != null ? mapping : CharsetMapping2.findById(index));
	}

	/**
	 * The character set of a column: that of its collation id, utf8mb4 for JSON, and the session
	 * character set when the id is not known.
	 */
	public CharsetSpec findCharset(int charsetIndex, int mysqlType)
	{
		if (mysqlType == TYPE_JSON)
		{
			return CharsetSpec.of(CharsetMapping2.findById(CharsetMapping2.UTF8MB4_ID));
		}
		CharsetSpec spec = getEncoding(charsetIndex);
		return spec != null ? spec : this.charset;
	}

	/**
	 * Sets the session character set by name (as given to SET NAMES); an unknown name keeps the
	 * current one.
	 */
	public void setCharacterSet(String name)
	{
		CharsetSpec spec = name == null ? null : CharsetSpec.of(CharsetMapping2.findByName(name));
		if (spec != null)
		{
			this.charset = spec;
		}
	}

	public CharsetSpec getCharset()
	{
		return this.charset;
	}

	public CharsetSpec getCharsetSpec()
	{
		return this.charset;
	}

	/**
	 * The MySQL name of the session character set.
	 */
	public String getCharsetName()
	{
		return this.charset.getMapping().getName();
	}

	/**
	 * The encoding name of the session character set.
	 */
	public String getEncoding()
	{
		return this.charset.getEncoding();
	}

	public Calendar getCalendar()
	{
		return this.calendar;
	}

	public void setCalendar(Calendar calendar)
	{
		this.calendar = calendar;
	}

	/**
	 * A calendar in the server's time zone. The zone is a name (Europe/Berlin, UTC) or an offset
	 * such as +02:00; a zone Java doesn't know is logged and GMT is used.
	 */
	public static Calendar createCalendar(String timeZone, MysqlConnectionImpl connection)
	{
		String id = timeZone == null ? "" : timeZone.trim();
		if (id.startsWith("+") || id.startsWith("-"))
		{
			id = "GMT" + id;
		}
		TimeZone zone = TimeZone.getTimeZone(id);
		if ("GMT".equals(zone.getID()) && !"GMT".equalsIgnoreCase(id) && connection != null)
		{
			TraceLogger2 logger = connection.getActiveLogger();
			if (logger != null)
				logger.log(2, "Connection", "The time zone '" + timeZone + "' is unknown; GMT is used.");
		}
		return Calendar.getInstance(zone);
	}

	/**
	 * Ends the session: the channel is let go and the server state is dropped.
	 */
	public void close()
	{
		this.channel = null;
		this.variables.clear();
		this.collations.clear();
		this.calendar = null;
	}
}
