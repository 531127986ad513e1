package WelveVex;

/**
 * Supplies a result set adapter.
 */
interface ResultProvider extends TypeLocator
{

	JarModuleInfo getResult() throws DatabaseException;
}
