/*
 * Splits a raw byte message into a header string and a body byte array. The constructor skips
 * leading whitespace and scans for the first CR LF CR LF sequence. The bytes before it become the
 * header and every byte after it is copied into body. ApiException is thrown when no such blank
 * line exists.
 */
package WelveVex;

class RawMessage
{
    public String header = "";
    public byte[] body = null;

    private boolean isWhitespace( byte b )
    {
        return (b == '\n') || (b == '\r') || (b == ' ') || (b == '\t');
    }

    public RawMessage( byte[] bytes ) throws ApiException
    {
        // first, eat whitespace
        int i = 0;
        while( ( i < bytes.length ) && isWhitespace( bytes[i] ) )
            i++;

        // find the blank line at the end of the header.
        int j = i;
        boolean done = false;
        while( !done )
        {
            // Four bytes from j must be readable; reaching the last three bytes without a match
            // rejects the message, so an input of only whitespace throws at once.
            if ( j + 3 >= bytes.length )
                throw new ApiException( 0, "Invalid message: end of header not found." );

            if ( ( bytes[j] == '\r' ) && ( bytes[j + 2] == '\r' ) &&  (bytes[j + 1] == '\n') && (bytes[j + 3] == '\n') )
                done = true;

            if ( !done )
                j++;
        }

        header = StringUtil.bytesToStringRange(bytes, i, j);
        // The four terminator bytes are excluded: a 10-byte input with the sequence at j = 4 gives
        // a 2-byte body copied from index 8.
        body = new byte[bytes.length - j - 4];
        System.arraycopy(bytes, j + 4, body, 0, body.length);
    }
}
