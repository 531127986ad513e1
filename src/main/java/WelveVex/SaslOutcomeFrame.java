/*
 * Reads the SASL outcome code from element 0, accepting only 0 to 4.
 */
package WelveVex;

class SaslOutcomeFrame extends AmqpValue {
	
	public int getCode() {
		int v = getUByteOr(getElement(0));
		if (v >= 0 && v <= 4) {
			return v;
		}
		throw new SqlException(600, "Invalid SASL Code.");
	}
	
}
