package WelveVex;

/**
 * Supplies a result set adapter.
 */
interface ResultProvider extends TypeLocator
{

	ResultSetAdapter getResult() throws DatabaseException;
}
