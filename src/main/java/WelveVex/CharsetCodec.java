/*
 * Wraps one java.nio Charset chosen by name and converts between bytes and chars or Strings with
 * it. The constructor resolves the name through lookupCharset. That passes it through
 * StringUtils2.valueOrDefault with UTF-8 as the default, and uses the platform default charset if
 * Charset.forName throws. The decode methods wrap the caller's byte range in a ByteBuffer,
 * encodeChars copies out exactly the encoded bytes, and encodeString goes through String.getBytes
 * with the charset's name.
 */
package WelveVex;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class CharsetCodec
{
    public static final CharsetCodec UTF8_PRIMARY = new CharsetCodec( "UTF-8" );
    public static final CharsetCodec UTF8_SECONDARY = new CharsetCodec( "UTF-8" );
    public static final CharsetCodec UTF8_TERTIARY = new CharsetCodec( "UTF-8" );
    public static final CharsetCodec ASCII = new CharsetCodec( "ASCII" );
    public static final CharsetCodec SHIFT_JIS = new CharsetCodec( "Shift_JIS" );


    public CharsetCodec( String charsetName )
    {
        charset = lookupCharset( charsetName );
    }

    public static Charset lookupCharset( String charsetName )
    {
        Charset result = null;

        // Charset.forName throws for an illegal or unsupported name; any exception here yields the
        // default charset instead of propagating, so the constructor does not fail on a bad name.
        try { result = Charset.forName( StringUtils2.valueOrDefault( charsetName, "UTF-8" ) ); }
        catch (Exception e) { result = Charset.defaultCharset(); }
        
        return result;
    }

    public char[] decodeChars( byte[] bytes )
    {
        return decodeChars( bytes, 0, bytes.length );
    }

    public char[] decodeChars( byte[] bytes, int start, int count )
    {
        CharBuffer decoded = charset.decode( ByteBuffer.wrap( bytes, start, count ) );

        // The decoder's backing array is returned directly only when it starts at offset 0 and has
        // no unused capacity beyond the decoded length; otherwise the chars are copied. For
        // example, a buffer of capacity 8 holding 3 chars takes the copy path.
        if ( decoded.arrayOffset() == 0 )
        {
            if ( decoded.capacity() == decoded.length() )
            {
                return decoded.array();
            }
        }

        // Copies exactly the decoded chars, so the caller never sees trailing unused slots of the
        // decoder's buffer.
        char[] result = new char[ decoded.length() ];
        decoded.get( result, 0, result.length );

        return result;
    }

    public String decodeString( byte[] bytes )
    {
        return decodeString( bytes, 0, bytes.length );
    }

    public String decodeString( byte[] bytes, int start, int count )
    {
        CharBuffer decoded = charset.decode( ByteBuffer.wrap( bytes, start, count ) );

        return decoded.toString();
    }

    public byte[] encodeChars( char[] chars )
    {
        return encodeChars( chars, 0, chars.length );
    }

    public byte[] encodeChars( char[] chars, int start, int count )
    {
        ByteBuffer encoded = charset.encode( CharBuffer.wrap( chars, start, count ) );

        // the backing array may be larger than the encoded content
        byte[] result = new byte[ encoded.remaining() ];
        encoded.get( result );

        return result;
    }

    public byte[] encodeString( String text )
    {
        // getBytes with a name declares UnsupportedEncodingException; if it is thrown, an empty
        // array is returned rather than an error.
        try { return text.getBytes( charset.name() ); }
        catch ( UnsupportedEncodingException e ) { return new byte[ 0 ]; }
    }
    
    @Override
    public String toString() { return charset.name(); }

    private Charset charset;
}
