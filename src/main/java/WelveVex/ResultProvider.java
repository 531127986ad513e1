package WelveVex;

/**
 * Supplies the description of a module jar.
 */
interface ResultProvider extends TypeLocator
{

	JarModuleInfo getResult() throws DatabaseException;
}
