package WelveVex;

/**
 * Visitor called with each RecordStore.
 */
public interface StatementVisitor {

	public void visit(RecordStore databaseObject) throws DatabaseException;
}
