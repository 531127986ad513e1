/*
 * Holds one column value as a String decoded from raw bytes with the given charset, and converts
 * it on demand with ValueConverter2 using the connection's settings. Call reset before each new
 * value: a negative length sets is_null but does not clear data, and a non-negative length sets
 * data but does not clear is_null.
 */
package WelveVex;

class StringContentHandler
        implements ValueReader
{
    public StringContentHandler(String s, ColumnInfo2 connectionContext, ValueConverter2 converter)
    {
        charset = s;
        conn = connectionContext;
        conv = converter;
    }

    @Override
    public Object getValue(int i)
        throws Exception
    {
        if(is_null)
            return null;
        // Type codes 2000 and -99 are both turned into 3 before conversion.
        if(i == 2000 || i == -99)
            i = 3;
        return conv.convertValue(data, i, conn.getSettings());
    }

    @Override
    public void reset()
    {
        data = null;
        is_null = false;
    }

    // A negative length marks a null value.
    @Override
    public void setBytes(byte abyte0[], int i, int j)
        throws Exception
    {
        if(j < 0)
        {
            is_null = true;
            return;
        } else
        {
            // An unsupported charset name makes this String constructor throw
            // UnsupportedEncodingException.
            data = new String(abyte0, i, j, charset);
            return;
        }
    }

    private final ValueConverter2 conv;
    private final ColumnInfo2 conn;
    private final String charset;
    private String data;
    private boolean is_null;
}
