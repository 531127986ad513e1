package WelveVex;

/**
 * A statement bound to its command type, an id and an optional label: the name under which most
 * of the engine hands a Binding to the connections that prepare and run it (Binding.TYPE_NAME).
 * The statement is the binding's payload; it is read as the query, the session and the context
 * of the binding too.
 */
public class DataMetadata extends Binding
{
	public DataMetadata(ParsedStatement payload, int type)
	{
		super(payload, type);
	}

	public DataMetadata(ParsedStatement payload, int type, String id)
	{
		super(payload, type, id);
	}

	public DataMetadata(ParsedStatement payload, int type, String id, String label)
	{
		super(payload, type, id, label);
	}

	/**
	 * The binding as a DataMetadata: itself when it is one, else one with its statement, command
	 * type, id, label and properties.
	 */
	public static DataMetadata of(Binding binding)
	{
		if (binding == null || binding instanceof DataMetadata)
			return (DataMetadata) binding;
		DataMetadata metadata = new DataMetadata(binding.getPayload(), binding.getType(), binding.getId(), binding.getLabel());
		metadata.setProperties(binding.getProperties());
		return metadata;
	}

	/**
	 * The statement of this binding, as logged and run.
	 */
	public ParsedStatement getQuery()
	{
		return getPayload();
	}

	public ParsedStatement getSession()
	{
		return getPayload();
	}

	public ParsedStatement getContext()
	{
		return getPayload();
	}

	public void setStatement(ParsedStatement statement)
	{
		setPayload(statement);
	}
}
