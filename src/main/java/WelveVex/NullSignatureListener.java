/*
 * Implements ByteSink3 with empty bodies, so header and entry writes are discarded.
 */
package WelveVex;

//-----------------------------------------------------------------------------------
// NullSignatureListener
//-----------------------------------------------------------------------------------
/**
 * A listener that ignores all events.
 */
class NullSignatureListener implements ByteSink3 {

	@Override
	public void writeHeader(String sigId) {
	}

	/**
	 * Every argument is ignored, including null arrays.
	 */
	@Override
	public void writeEntry(byte[] cert, String sigpro, String dig, String sig, boolean[] sri) {
	}
}
