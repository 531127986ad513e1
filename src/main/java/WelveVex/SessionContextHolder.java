package WelveVex;

/**
 * Holds one SessionContext2 per thread; a thread that never called set gets null from get.
 */
public final class SessionContextHolder
{
	private static ContextSlot slot ;
	
	// Clears the thread binding
	public static void clear()
	{
		slot.set(null);
	}

	// Binds the specified block to this thread
	public static void set(SessionContext2 block)
	{
		slot.set(block);
	}

	// Get the block bound to this thread
	public static SessionContext2 get()
	{
		return (SessionContext2) slot.get();
	}

	static {
		slot = new ContextSlot();
	}
	
	/**
	 * The ThreadLocal subclass exists only to pin initialValue to null, so an unbound thread sees
	 * null rather than a stale value.
	 */
	static class ContextSlot extends ThreadLocal
	{
		private ContextSlot()
		{
		}

		@Override
		public Object initialValue()
		{
			return null;
		}
	}
}
