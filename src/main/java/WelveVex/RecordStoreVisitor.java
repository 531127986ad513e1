/*
 * Declares one callback that receives a RecordStore and may throw DatabaseException.
 */
package WelveVex;

public interface RecordStoreVisitor {

	public void visit(RecordStore databaseObject) throws DatabaseException;
}
