package WelveVex;

/**
 * The Triple DES cipher component: the cipher engine with algorithm 8 (Triple DES) and a 192-bit
 * key.
 */
public class TripleDesComponent extends CipherBase {
	public TripleDesComponent(Object oid, Object b) {
		super(oid, b, 8);
		setKeySize(192);
	}
}
