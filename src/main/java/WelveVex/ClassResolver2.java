package WelveVex;

/**
 * Resolves the names a script calls: loadClass maps an operation name to the class that runs it,
 * resolveObject maps an expression to a value the host supplies. Either gives null for a name it
 * does not know.
 */
public interface ClassResolver2
{
    Class loadClass(String name) throws DatabaseException;

    Object resolveObject(String expression) throws DatabaseException;
}
