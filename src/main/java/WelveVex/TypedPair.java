package WelveVex;

/**
 * The writer behind WriterOptions: a Pair fixed to mode 3 (TRADACOMS).
 */
public class TypedPair extends Pair {
	public TypedPair(Object listener, Object owner) {
		super(listener, owner);
		setMode(3);
	}
}
