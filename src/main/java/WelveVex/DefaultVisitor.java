package WelveVex;

/**
 * Provides default implementation for the Visitable2 interface.
 */
public class DefaultVisitor
	extends ContextProcessorBase
	implements Visitable2
{
	/**
	 * Accepts a store and walks it.
	 * @param store the store to accept
	 * @throws DatabaseException if operation is invalid or tree
	 * 				is invalid
	 */
	@Override
	public void accept(RecordStore store) throws DatabaseException
	{
		// Each accept walks the store with a new provider.
		process(store, new AzureAdAuthProvider());
	}
}
