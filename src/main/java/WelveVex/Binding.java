package WelveVex;

import java.util.Hashtable;

/**
 * Binds a payload to a type, an id and an optional label.
 *
 */
public class Binding
{

	/** The name of the type. */
        public static final String TYPE_NAME = "DataMetadata"; //$NON-NLS-1$

	/** The payload. */
	private ParsedStatement payload;

	/** The type of the binding. */
	private final int type;

	/**
	 * Unparsed properties.
	 */
	private Hashtable<String, Object> properties;

	// Id generated from a shared counter when none is given
	private static int counter = 0;
	/**
	 * Shared by every instance because the counter is static, so two bindings built at once never
	 * read the same value.
	 */
	private static Object counterLock = new Object();
	private String id = ""; //$NON-NLS-1$

	// Optional label
	private String label = ""; //$NON-NLS-1$

	public Binding(ParsedStatement payload, int type)
	{
		super();
		this.payload = payload;
		this.type = type;
		this.id = nextId();
	}

	public Binding(ParsedStatement payload, int type, String id)
	{
		super();
		this.payload = payload;
		this.type = type;
		// A null or empty id falls back to a generated one.
		if (id != null && id.length() > 0)
			this.id = id;
		else
			this.id = nextId();
	}

	public Binding(ParsedStatement payload, int type, String id, String label)
	{
		super();
		this.payload = payload;
		this.type = type;
		// The label is stored as passed and may be null, unlike the other constructors, which keep
		// it empty.
		this.label = label;
		if (id != null && id.length() > 0)
			this.id = id;
		else
			this.id = nextId();
	}

	/**
	 * Gets the payload associated with the parameter.
	 *
	 * @return the payload
	 */
	public ParsedStatement getPayload()
	{
		return payload;
	}

	public void setPayload(ParsedStatement payload)
	{
		this.payload = payload;
	}

	/**
	 * Gets the type of the binding.
	 *
	 * @return the type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Gets the statement, which is the payload.
	 *
	 * @return the statement
	 */
	public ParsedStatement getStatement()
	{
		return payload;
	}

	/**
	 * Gets the command type, which is the type of the binding.
	 *
	 * @return the command type
	 */
	public int getCommandType()
	{
		return type;
	}

	/**
	 * Sets the unprocessed properties.
	 *
	 * @param properties the properties to set
	 */
	public void setProperties(Hashtable<String, Object> properties)
	{
		this.properties = properties;
	}

	/**
	 * Gets the unprocessed properties.
	 *
	 * @return the properties
	 */
	public Hashtable<String, Object> getProperties()
	{
		return properties;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Gets the label.
	 *
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}


	/**
	 * Hands out the current counter value, then advances it. After 32767 the counter restarts, so
	 * the sequence runs 0, 1, …, 32767, 1, 2, … and only the first call ever yields 0. Ids repeat
	 * after the wrap.
	 */
	private String nextId()
	{
            synchronized (counterLock)
            {
                int nextId = counter;
                if (counter >= 32767)
                    counter = 0;
                counter++;
                return nextId + "";
            }
	}
}
