package WelveVex;

public class SizedBuffer extends EdiParser {

	public SizedBuffer(Object table, Object column) {
		super(table, column);

		// Fixes the parser mode to 5 for every instance of this type.
		setMode(5);
	}

}
