/*
 * EdiParser variant that sets mode 5 at construction, passing table and column through.
 */
package WelveVex;

public class Hl7Reader extends EdiParser {

	public Hl7Reader(Object table, Object column) {
		super(table, column);

		setMode(5);
	}

}
