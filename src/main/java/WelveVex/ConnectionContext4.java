package WelveVex;

/**
 * A connection to a database the driver reaches over JDBC.
 */
public interface ConnectionContext4
{
}
