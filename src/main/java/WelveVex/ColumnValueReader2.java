/*
 * Reads one column value at a time from raw bytes. setBytes either decodes the bytes with the
 * given charset or marks the value null. getValue then returns the text untouched or converted by
 * the converter using the column's scale, and reset clears both fields for the next value. The
 * static isZeroDate tests whether a text matches the all-zero form for a type code.
 */
package WelveVex;

class ColumnValueReader2
    implements ValueReader
{
    private final ValueConverter2 converter;
    private final ColumnInfo2 column;
    private final String charset;
    
    private String value;
    private boolean isNull;
    
    public ColumnValueReader2(String charset, ColumnInfo2 column, ValueConverter2 converter)
    {
        this.charset = charset;
        this.column = column;
        this.converter = converter;
    }
    
    @Override
    public Object getValue(int type) throws Exception
    {
        // A null marker wins over any requested type, including the two that return raw text.
        if(isNull) return null;
        
        // these two type codes get the raw string without conversion
        if(type == 2000 || type == -99)
            return value;
        else
            return converter.convertValue(value, type, column.getScale());
    }
    
    @Override
    public void reset()
    {
        value = null;
        isNull = false;
    }
    
    @Override
    public void setBytes(byte[] data, int offset, int length) throws Exception
    {
		// A negative length is the null marker, while a zero length decodes to an empty string.
		// isNull is cleared only by reset, so reset has to run before each new value.
		if(length < 0)
	    {
	        isNull = true;
	        return;
	    }
	
	   	value = new String(data, offset, length, charset);
    }
    
    /**
     * Types 10, 11/19 and 13 compare their zero text case-insensitively and treat a null val as
     * zero. Types 7, 12, 17 and 18 go through equalsWithFlag against the full zero timestamp. Any
     * other type is true only for null, so isZeroDate("x", 99) is false.
     */
    public static boolean isZeroDate(String val, int type)
    {
        String zeroDate = null;
        switch(type) {
        case 10 :
            zeroDate = "0000-00-00";
            break;
            
        case 11 :
        case 19 :
            zeroDate = "00:00:00";
            break;
		case 13 : 
			zeroDate = "0000";
			break;
			
        case 7 :
        case 12 :
        case 17 :
        case 18 :
            if (StringUtils2.equalsWithFlag(val, "0000-00-00 00:00:00", false)) {
                return true;
            } else {
                return false;
            }
        }
        if (val != null && (zeroDate == null || !val.equalsIgnoreCase(zeroDate))) {
            return false;
        }
        
        return true;
    }
}
