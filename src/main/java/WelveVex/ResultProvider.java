package WelveVex;

/**
 * Supplies a result set adapter.
 */
interface ResultProvider extends Source2
{

	ResultSetAdapter getResult() throws FunctionException;
}
