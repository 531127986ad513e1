/*
 * Contract for objects that render to text, optionally using a metadata table and arguments; all
 * methods but toDebugString may throw DatabaseException.
 */
package WelveVex;

public interface StringSource
{
    String formatWithArgs(final MetadataTable table, final String[] args) throws DatabaseException;
    
    String format(final MetadataTable table) throws DatabaseException;
    
    String toText() throws DatabaseException;
    
    String toDebugString();
}
