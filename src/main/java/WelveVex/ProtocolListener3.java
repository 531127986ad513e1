/*
 * Receiver, on top of ByteSink3, for a stream of reported values: strings in several keyed forms,
 * ints, pairs, triples, flag arrays and column descriptions, with endRow closing a row and onData
 * delivering raw byte blocks.
 */
package WelveVex;

public interface ProtocolListener3 extends ByteSink3 {
	public void putString(int header, String value);

	public void putIndexedString(String id, int slot, String value);

	public void putNamedString(int slot, String id);

	public void putInt(int value);

	public void putTypedString(int slot, String value);

	public void putPair(String id, String value);

	public void putTriple(int slot, String id, String value);

	public void putFlags(String id, boolean[] flags);

	public void putColumn(String type, String name, String id, String value, String sub, boolean corr);

	public void endRow(int slot);

	public void putAliasedValue(String id, int slot, String value);

	public void onData(int id, long seq, int dir, byte[] data);
}
