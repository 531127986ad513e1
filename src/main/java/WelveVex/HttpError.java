package WelveVex;

/**
 * An error an HTTP response reports, and the rule that recognizes it in the response body: the
 * path of a field (getFieldName), how its value is compared ("CONTAINS", otherwise equality) and
 * the value that marks the error (getLocation). The error code is kept as the SQL state.
 */
public class HttpError extends DatabaseException
{
	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String operator;
	private String location;

	public HttpError(String errorCode, String message)
	{
		super(errorCode, message);
	}

	public String getFieldName()
	{
		return this.fieldName;
	}

	public String getOperator()
	{
		return this.operator;
	}

	public String getLocation()
	{
		return this.location;
	}

	/**
	 * Takes over the rule of another error: its field path, operator and value. The code and the
	 * message stay this error's own.
	 */
	public void copyFrom(HttpError other)
	{
		if (other == null)
			return;
		this.fieldName = other.fieldName;
		this.operator = other.operator;
		this.location = other.location;
	}
}
