/*
 * Holds one typed value in a PGP subpacket body, the kind chosen by valueType: 1 string, 2
 * timestamp, 3 key id, 4 raw bytes, 5 boolean, 6 four-byte unsigned seconds. Every getter and
 * setter first calls checkType and throws SqlException 111 on a mismatch, so setTypedInt or
 * setTypedIntWithFlag must set the type before any value is read or written. Each setter encodes
 * the value, appends it to the body and then calls clearState. toString adds an indented, labelled
 * line for the value after the base packet text.
 */
package WelveVex;

public class TypedSubpacket extends PgpPacket
{
    /**
     * Starts at 0, which matches no accessor, so every typed accessor throws until one of the
     * setTyped methods assigns a type.
     */
    private int valueType;
    private TextBuffer buffer = new TextBuffer();
    /**
     * Number of tab characters toString writes before the value line.
     */
    protected int indentLevel;

    public TypedSubpacket()
    {
        valueType = 0;
        indentLevel = 1;
    }
    

    public void setTypedInt(int tag, int type)
    {
        setTag(tag);
        valueType = type;
    }
    
    public void setTypedIntWithFlag(int tag, int type, boolean extendedFlag)
    {
        // Unlike setTypedInt, the tag goes through setSubpacketType together with the extended
        // flag.
        setSubpacketType(tag, extendedFlag);
        valueType = type;
    }
    
    public String getString()
    {
        // The type check runs before the shared field buffer is cleared, so a mismatch leaves that
        // buffer untouched; setString instead builds a local buffer that shadows the field.
        checkType(1);
        buffer.clear();
        PgpUtil.appendSlice(buffer, getBody(), 0, getBodyLength());
        return buffer.getString();
    }
    public void setString(String value)
    {
        TextBuffer buffer = new TextBuffer();
        checkType(1);
        PgpUtil.appendStringBytes(buffer, value);
        appendBody(buffer.getBytes(), buffer.length());
        clearState();
    }
    
    public long getTime()
    {
        checkType(2);
        resetPosition();
        // A body with nothing left to read after the reset yields the current time rather than an
        // error.
        return hasRemaining() ? readTimestamp() : PgpUtil.currentTimeMillis();
    }
    public void setTime(long value)
    {
        TextBuffer buffer = new TextBuffer();
        checkType(2);
        writeTimestamp(buffer, value);
        appendBody(buffer.getBytes(), buffer.length());
        clearState();
    }
    
    public int getSeconds()
    {
        checkType(6);
        resetPosition();
        return readUnsigned(4);
    }
    public void setSeconds(int value)
    {
        TextBuffer buffer = new TextBuffer();
        checkType(6);
        writeUnsigned(buffer, value, 4);
        appendBody(buffer.getBytes(), buffer.length());
        clearState();
    }

    public byte[] getKeyId()
    {
        checkType(3);
        return getBody();
    }
    public void setKeyId(byte keyId[], int bufferCount)
    {
        checkType(3);
        appendBody(keyId, bufferCount);
        clearState();
    }

    public byte[] getBytes()
    {
        checkType(4);
        return getBody();
    }
    public int getBytesLength()
    {
        checkType(4);
        return getBodyLength();
    }
    public void setBytes(byte bytes[], int bufferCount)
    {
        checkType(4);
        appendBody(bytes, bufferCount);
        clearState();
    }

    public boolean getBool()
    {
        checkType(5);
        // An empty body reads as false; the first byte is a signed Java byte, so only values 1 to
        // 127 count as true.
        return getBodyLength() >= 1 && getBody()[0] > 0;
    }
    public void setBool(boolean value)
    {
        TextBuffer buffer = new TextBuffer();
        buffer.append((byte)(value ? 1 : 0));
        checkType(5);
        appendBody(buffer.getBytes(), 1);
        clearState();
    }

    private void checkType(int type) throws SqlException
    {
        if (type != valueType)
            throw new SqlException(111, "The value type is not match.");
    }
    
    @Override
    public String toString()
    {
        // The return value is dropped; the text is built up in the inherited output buffer.
        super.toString();
        output.append("\r\n");
        int count = indentLevel;
        while ( count-- > 0 )
            output.append('\t');
        
        switch ( valueType )
        {
        case 5:
            output.append("Bool: ");
            output.append(getBool() ? "True" : "False");
            break;
        case 4:
            output.append("Bytes: ");
            PgpUtil.appendEncodedTime(getBytes(), getBytesLength(), output);
            break;
        case 1:
            output.append("String: ");
            output.append(getString());
            break;
        case 3:
            output.append("KeyId: ");
            // Key ids are always printed with a fixed length of 8 bytes.
            PgpUtil.appendEncodedTime(getKeyId(), 8, output);
            break;
        case 2:
            output.append("Time: ");
            PgpUtil.appendFormattedDate(getTime(), "dd-MMM-yyyy HH:mm:ss", output);
            break;
        case 6:
            output.append("Time(seconds): ");
            // The mask prints the int as unsigned, so a stored -1 appears as 4294967295.
            output.append(getSeconds() & 0xFFFFFFFFL);
            break;
        default:
            output.append("Unknown value type!!!");
            break;
        }
        return output.getString();
    }
}
