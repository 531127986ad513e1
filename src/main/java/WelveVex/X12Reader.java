package WelveVex;

public class X12Reader extends EdiParser {
	public X12Reader(Object attribute, Object value) {
		super(attribute, value);

		// Mode 0 is set on every new parser.
		setMode(0);
	}
}
