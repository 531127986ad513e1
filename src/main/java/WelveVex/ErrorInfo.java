package WelveVex;

/**
 * Exception that carries the position and context of an error in a query.
 */
public class ErrorInfo extends DatabaseException
{
    /**
     * Default operator of every new error until setOperator is called.
     */
    public final static String OP_EQUALS = "EQUALS";

    private String location = "";
    private String fieldName = "";
    private String operator = OP_EQUALS;
    private String value = "";
    /**
     * -1 for line and column means no position was set.
     */
    private int line = -1;
    private int column = -1;

    /**
     * Constructs an Exception with specific parameters.
     * @param message the message to add on the generated Exception.
     */
    public ErrorInfo(String message)
    {
        // Uses an empty SQL state when none is given.
        super("", message);
    }

    /**
     * Constructs an Exception with specific parameters.
     * @param sqlState the sql state to add on the generated Exception.
     * @param message the message to add on the generated Exception.
     */
    public ErrorInfo(String sqlState, String message)
    {
        super(sqlState, message);
    }


    /**
     * Constructs an Exception with a previous exception.
     * @param ex the previous exception.
     */
    public ErrorInfo(Exception ex)
    {
        // Throws NullPointerException if ex is null; the message is taken from ex and ex becomes
        // the cause.
        super("", ex.getMessage(), ex);
    }

    /**
     * Set the error line number in the query.
     * @param line the line where the exception was thrown.
     */
    public void setLine(int line)
    {
        this.line = line;
    }

    /**
     * Return the error line number in the query.
     * @return the line position in the query.
     */
    public int getLine()
    {
        return line;
    }

    /**
     * Set the error column number in the query.
     * @param column the column where the exception was thrown.
     */
    public void setColumn(int column)
    {
        this.column = column;
    }

    /**
     * Return the error column number in the query.
     * @return the column position in the query.
     */
    public int getColumn()
    {
        return column;
    }

    /**
     * Set the error location.
     * @param location where the exception was thrown.
     */
    public void setLocation(String location)
    {
        this.location = location;
    }

    /**
     * Returns the error location.
     * @return where the exception was thrown.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Set the error tag for Result Field.
     * @param name the name of the result field that has the error.
     */
    public void setFieldName(String name)
    {
        fieldName = name;
    }

    /**
     * Returns the name of the Field this error is associated with.
     * @return the name of the field.
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Set the error operator tag.
     * @param operator which operator has the exception.
     */
    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    /**
     * Returns the operator this error is associated with.
     * @return the operator, EQUALS by default.
     */
    public String getOperator()
    {
        return operator;
    }

    /**
     * Set the error value tag for Result Field.
     * @param value the value associated with the error.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Returns the value of the Field this error is associated with.
     * @return the value that create the exception in the result.
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Copy all the values from another Error into this one.
     * @param other the other Error to copy the value from.
     */
    public void copyFrom(ErrorInfo other)
    {
        line = other.getLine();
        column = other.getColumn();
        location = other.getLocation();
        fieldName = other.getFieldName();
        operator = other.getOperator();
        value = other.getValue();
    }
}
