/*
 * Callbacks that receive the pieces of a result's description and data one at a time: column
 * names, labels and descriptors, row positions, parameter names, key/value text, flag arrays,
 * binary and long blocks, messages and counts.
 */
package WelveVex;

public interface ValueSink2
{
  void onColumnName(int line, String text);

  void onTableColumn(String tableName, int position, String text);

  void onColumnLabel(int line, String label);

  void onRowIndex(int position);

  void onParameterName(int position, String text);

  void onKeyValue(String key, String text);

  void onIndexedText(int position, String key, String text);

  void onFlagArray(String key, boolean[] flags);

  void onColumnDescriptor(String tableName, String textA, String textB, String textC, String textD, boolean status);

  void onBinaryColumn(byte[] data, String tableName, String key, String text, boolean[] flags);

  void onMessage(String text);

  void onCount(int count);

  void onNamedIndex(String key, int line, String name);

  void onLongBlock(int line, long value, int length, byte[] data);
}
