package WelveVex;

public class DefaultTypeSpec extends BaseTypeSpec {
	public DefaultTypeSpec(Object oid, Object b) {
		// Passes 8 to the base type and then sets flags to 192; both come from the base class
		// contract.
		super(oid, b, 8);
		setFlags(192);
	}
}
