package WelveVex;

/**
 * Resolves a key for a given context.
 */
public
interface KeyResolver {

    /**
     * Resolves the key for the given context.
     *
     * @param context The key resolution context.
     * @return The key.
     */
    String resolve(RecordStore context) throws DatabaseException;
}
