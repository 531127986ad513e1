package WelveVex;

public class ValuePair extends EdiParser {
	public ValuePair(Object attribute, Object value) {
		super(attribute, value);

		// Mode 0 is set on every new pair.
		setMode(0);
	}
}
