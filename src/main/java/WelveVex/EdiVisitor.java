package WelveVex;

/**
 * Visitor called when entering and leaving a node.
 */
public interface EdiVisitor {
	
	
	/**
	 * Called when entering the node.
	 * 
	 * @throws DatabaseException
	 *             on failure.
	 */
	public void enter(RecordStore node) throws DatabaseException;

	/**
	 * Called when leaving the node.
	 * 
	 * @throws DatabaseException
	 *             on failure.
	 */
	public void leave(RecordStore node) throws DatabaseException;

}
