/*
 * Callback set receiving status flags, raw named data blocks, codes, per-table record details and
 * column names.
 */
package WelveVex;

public interface ResultListener3 {

    public void onStatus(int type, boolean[] flags);

    public void onData(byte[] data, String name, long length, int type);

    public void onCode(int code);

    public void onRecord(String tableName, int nullable, int primary,
            String keyInfo, boolean[] flags);

    public void onNames(String[] columnNames, boolean[] flags);

}
