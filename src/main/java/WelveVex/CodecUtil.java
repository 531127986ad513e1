/*
 * Static helpers that move data between strings, bytes and encoded forms: charset decoding and
 * detection, Base64 and other DataCoder formats, PEM envelopes, hex text, fixed-width big- and
 * little-endian integers, GUID byte layouts, and string splitting, joining and trimming. Each
 * DataCoder-based helper builds a fresh DataCoder, sets its range, format and line breaking, runs
 * encode or decode, and returns EMPTY_BYTES if that throws SqlException. The PEM helpers add or
 * strip BEGIN/END lines and use containsHighBit to decide whether content still needs Base64. The
 * fields declared here are constants, so calls share no mutable state and need no order.
 */
package WelveVex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.Vector;

/**
 * Character/byte/string conversion helpers.
 */

public class CodecUtil extends PlatformConstants {

    static final String CHARSET_UTF8 = "UTF8";
    static final String EMPTY_CHARSET = "";
    static final String CHARSET_US_ASCII = "US-ASCII";
    static final String CHARSET_ISO_8859_1 = "ISO-8859-1";
    static final String CHARSET_ISO_2022_JP = "ISO-2022-JP";
    static final String CHARSET_SHIFT_JIS = "SJIS";

    static final String DEFAULT_CHARSET = EMPTY_CHARSET;
    static final String ASCII_CHARSET = CHARSET_US_ASCII;

    static final byte[] PEM_CERT_BEGIN = latin1ToBytes("-----BEGIN CERTIFICATE-----");
    static final byte[] PEM_CERT_END = latin1ToBytes("-----END CERTIFICATE-----");

    /**
     * Format codes handed to DataCoder.setFormat; the Base64 helpers below all pass MODE_STANDARD,
     * while other callers pass the mode straight through.
     */
    static final int MODE_NONE = 0;
    static final int MODE_STANDARD = 1;
    static final int MODE_URL_SAFE = 2;

    // Charsets tried, in order, by detectCharset().
    static final String[] CJK_CHARSETS = { "ISO-2022-JP", "UTF-8", "SHIFT_JIS", "EUC-JP" };

    /**
     * A charset is accepted only if decoding the bytes and re-encoding the text gives back the
     * same bytes, so the first entry of CJK_CHARSETS that round-trips wins; input valid in several
     * of them gets the earliest. If none passes, DEFAULT_CHARSET is returned.
     */
    public static String detectCharset( byte[] d )
    {
        final String[] cjks = CJK_CHARSETS;
        for ( int i=0; i<cjks.length; i++ )
        {
            String image = decodeCharsetAll( d, cjks[i] );
            byte[] back = getBytesCharset( image, cjks[i] );
            if ( bytesEqual( d, back ) )
                return cjks[i];
        }
        return DEFAULT_CHARSET;
    }

    /**
     * Seconds since the epoch, masked to the low 32 bits so the result always lies in
     * 0..0xFFFFFFFF as a non-negative long.
     */
    public static long currentUnixTime() { return ( System.currentTimeMillis() / 1000L ) & 0xffffffffL; }

    // Null-safety helpers.
    public static String nullToEmpty( String s ) { return s == null ? "" : s; }
    public static byte[] nullToEmptyBytes( byte[] d ) { return d == null ? EMPTY_BYTES : d; }
    public static String emptyIfNull( String s ) { return s == null ? "" : s; }

    /**
     * Always returns a new array when d is non-null, so the caller may change the copy without
     * touching the source.
     */
    public static byte[] copyBytes( byte[] d ) {
        return d == null ? EMPTY_BYTES : copyRangeUnchecked( d, 0, d.length );
    }
    /**
     * Out-of-range arguments are clamped, not rejected. Example: d of length 10, start 8, length 5
     * gives length 2 and copies bytes 8..9; a negative start becomes 0, and a start past the end
     * gives an empty array.
     */
    public static byte[] copyRange( byte[] d, int start, int length )
    {
        if ( d == null )
            return EMPTY_BYTES;
        if ( start < 0 )
            start = 0;
        else if ( start > d.length )
            start = d.length;
        if ( length < 0 )
            length = 0;
        if ( ( start + length ) > d.length )
            length = d.length - start;
        return copyRangeUnchecked( d, start, length );
    }


    private static byte[] copyRangeUnchecked( byte[] d, int start, int length ) {
        byte[] ret = new byte[length];
        Util.copyBytes( d, start, ret, 0, length );
        return ret;
    }

    static byte[] toBytesOrEmpty( String s ) { return ( s == null ) ? EMPTY_BYTES : stringToBytes( s ); }

    /**
     * Removes every trailing CR and LF, then appends exactly one CRLF. Example: "abc\n\n" becomes
     * "abc\r\n"; a string made only of line breaks becomes "".
     */
    static String ensureTrailingCrlf( String s ) {
        if ( s == null || s.length() == 0 )
            return "";
        int pos = s.length() - 1;
        while ( pos >= 0 && ( s.charAt( pos ) == '\r' || s.charAt( pos ) == '\n' ) ) { pos -= 1; }
        return ( pos < 0 ) ? "" : ( s.substring( 0, pos + 1 ) + "\r\n" );
    }

    /**
     * The key is matched against the lowercased headers, so it must be passed in lowercase, while
     * the value is cut from the original headers at the same offsets to keep its case. Folded
     * continuation lines are joined with their CRLF removed and their leading blank kept. Example:
     * "Subject: a\r\n b\r\nTo: x" with key "subject" gives pos 9, appends "a", sees a space after
     * the CRLF, appends " b", then stops at 'T' and returns "a b".
     */
    static String getHeaderValue( String headers, String key )
    {
        final String hlc = headers.toLowerCase();
        key = key + ": ";
        int pos = 0;
        // When the header is not first, the match must follow a CRLF; an indexOf result of -1 plus
        // 2 becomes 1, which the next test treats as not found.
        if ( !hlc.startsWith( key ) )
            pos = hlc.indexOf( "\r\n" + key ) + 2;
        if ( ( pos == -1 ) || ( pos == 1 ) )
            return "";
        pos += key.length();
        int pr = 0;
        final StringBuffer sb = new StringBuffer();
        while ( true )
        {
            pr = pos;
            pos = hlc.indexOf( "\r\n", pos );
            sb.append( ( pos == -1 ) ? ( headers.substring( pr ) ) : ( headers.substring( pr, pos ) ) );
            // Continue only on folded lines (next line starts with space or tab).
            if ( ( pos == -1 ) || ( pos + 2 >= headers.length() ) ||
                ( ( ( headers.charAt( pos + 2 ) != ' ' ) ) && ( headers.charAt( pos + 2 ) != '\t' ) ) )
                break;
            pos += 2;
        }
        return sb.toString();
    }

    /**
     * Null, blank or malformed input and values outside the int range all yield 0, so 0 cannot be
     * told apart from a failed parse.
     */
    static int parseIntOrZero( String s )
    {
        try { return Integer.parseInt( s ); }
        catch ( final Exception ne ) { return 0; }
    }
    static byte[] decodeBase64( byte[] bytes ) { return decodeWithMode( MODE_STANDARD, bytes ); }
    static byte[] decodeBase64Text( String base64 ) { return decodeWithMode (MODE_STANDARD, latin1ToBytes( base64 ) ); }

    /**
     * Wraps output lines at 76 characters; encodeBase64Flag can turn line breaks off.
     */
    static byte[] encodeBase64( byte[] d ) { return encodeBase64Flag( d, true ); }
    static byte[] encodeBase64Flag( byte[] d, boolean addLineFeeds ) { return encodeBase64Lines( d, 0, d.length, addLineFeeds ); }
    static String encodeBase64String( byte[] d ) { return bytesToStringDefault( encodeBase64Range(d,0,d.length) ); }
    static byte[] encodeBase64Range( byte[] d, int start, int len ) { return encodeBase64Lines( d, start, len, true ); }
    static byte[] encodeBase64Lines( byte[] d, int start, int len, boolean addLineFeeds ){
        return encodeBase64Wrapped( d, start, len, addLineFeeds, 76 ); }
    /**
     * chunkSize becomes the DataCoder line length, used only when addLineFeeds is true.
     */
    static byte[] encodeBase64Wrapped( byte[] d, int start, int len, boolean addLineFeeds, int chunkSize )
    {
        final DataCoder b = new DataCoder( null, new Object() );
        b.setUseLineBreaks( addLineFeeds );
        b.setDecodedRange( d, start, len );
        b.setFormat( MODE_STANDARD );
        b.setLineLength( chunkSize );
        try { b.encode(); } catch( final SqlException ne ) { return EMPTY_BYTES; }
        return b.getEncoded();
    }

    static String decodeStringWithMode( int mode, String s ) { return bytesToStringDefault( decodeWithMode( mode, stringToBytes(s) ) ); }
    static byte[] decodeWithMode( int mode, byte[] d ) { return decodeRangeWithMode( mode, d, 0, d.length ); }

    static byte[] decodeRangeWithMode( int mode, byte[] d, int start, int len )
    {
        final DataCoder b = new DataCoder( null, new Object() );
        // The decoder skips CR, LF, space and tab wherever they stand.
        b.setEncodedRange( d, start, len );
        b.setFormat( mode );
        try { b.decode(); } catch( final SqlException ne ) { return EMPTY_BYTES; }
        return b.getDecoded();
    }
    // Text encode helpers.

    public static String encodeTextWithMode( int mode, String text ) {
        return bytesToStringDefault( encodeBytesWithMode( mode, stringToBytes( text ) ) );
    }
    static String encodeStringWithMode( int mode, String s ) {
        return bytesToUtf8( encodeBytesWithMode( mode, utf8ToBytes( s ) ) );
    }
    static String encodeUtf8WithMode( int mode, String s )
    { return bytesToUtf8( encodeBytesWithMode( mode, utf8ToBytes(s) ) ); }

    /**
     * Encodes (not decodes) text with the given mode, then strips every CRLF so the result is a
     * single line.
     */
    static String decodeTextClean( int mode, String text )
    { return bytesToStringDefault( encodeBytesWithMode( mode, stringToBytes(text) ) ).replaceAll( "\r\n", "" ); }
    static String decodeUtf8Clean( int mode, String text )
    { return bytesToUtf8( encodeBytesWithMode( mode, utf8ToBytes(text) ) ).replaceAll( "\r\n", "" ); }
    static String encodeStringFlag( int mode, String s, boolean wrapLines ) {
        return bytesToStringDefault( encodeBytesFlag( mode, stringToBytes( s ), wrapLines ) );
    }
    static String encodeBytesFlagString( int mode, String s, boolean wrapLines ) {
        return bytesToUtf8( encodeBytesFlag( mode, utf8ToBytes( s ), wrapLines ) );
    }

    static byte[] encodeBytesWithMode( int mode, byte[] d ) {
        return transcodeRange( mode, d, 0, d.length, false );
    }
    static byte[] encodeBytesFlag( int mode, byte[] d, boolean addCrLf ) {
        return transcodeRange( mode, d, 0, d.length, addCrLf );
    }
    static byte[] encodeRangeWithMode( int mode, byte[] d, int start, int len ) { return transcodeRange( mode, d, start, len, false ); }

    /**
     * Line breaking is always off here; addCrLf only appends one CRLF after the whole encoded
     * output.
     */
    static byte[] transcodeRange( int mode, byte[] d, int start, int len, boolean addCrLf )
    {
        final DataCoder b = new DataCoder( null, new Object() );
        b.setUseLineBreaks( false );
        b.setDecodedRange( d, start, len );
        b.setFormat( mode );
        try { b.encode(); } catch ( final SqlException ne ) { return EMPTY_BYTES; }
        return addCrLf ? concatBytes( b.getEncoded(), CRLF_BYTES ) : b.getEncoded();
    }

    // Read up to 4 bytes from d starting at p as an integer. littleEndian=true is LSB-first-byte order.
    static int readIntBytes( byte[] d, int p, int len, boolean littleEndian )
    {
        int ret = 0;

        if ( littleEndian )
            for ( int i=0; i<len; i++ )
                ret |= ( d[p++] & 0xff ) << ( i * 8 );
        else
            while( len-- > 0 )
                ret = ( ret << 8 ) | ( d[p++] & 0xff );

        return ret;
    }

    static int readIntBigEndian( byte[] d, int p, int len ){
        return readIntBytes( d, p, len, false ); }

    /**
     * Same as the big-endian int read but accumulates up to 8 bytes in a long; more than 8 shifts
     * the first bytes out.
     */
    static long readLongBigEndian( byte[] d, int start, int len )
    {
        long ret = 0;
        while ( len-- > 0 )
            ret = ( ret << Byte.SIZE ) | ( d[start++] & 0xFF );
        return ret;
    }

    /**
     * Negative values fall through to the first message; parse failures replace it with the
     * cause's message. Both cases throw error code 202.
     */
    static int parsePositiveInt( String image ) throws ErrorCodeException
    {
        String err =  "Invalid argument: could not parse a positive integer value from \"" + image + "\".";

        try {
            int v = Integer.parseInt( image );
            if ( v >= 0 )
                return v;
        }
        catch( final Exception ne ) { err = "Error parsing positive integer: " + ErrorCodeException.messageOf( ne ); }
        throw new ErrorCodeException( 202, err );
    }

    /**
     * Surrounding whitespace is trimmed before parsing, unlike parsePositiveInt; any failure, null
     * input included, becomes error 202.
     */
    static int parseInteger( String image ) throws ErrorCodeException
    {
        String err;
        try
        {
            return Integer.parseInt( image.trim() );
        }
        catch ( final Exception ne )
        {
            err = "Error parsing integer: " + ErrorCodeException.messageOf( ne );
        }
        throw new ErrorCodeException( 202, err );
    }

    // Minimal little-endian encoding (at least one byte). Examples: 0x12345678 -> [78 56 34 12]; 0x1234 -> [34 12].
    static byte[] intToMinimalBytes( int value )
    {
        int i = 4;
        int v = 0xFF000000;
        while ( i > 1 && ( v & value ) == 0 )
        {
            --i;
            v >>>= 8;
        }

        final byte[] ret = new byte[ i ];

        i = 0;
        while ( i < ret.length )
        {
            ret[i++] = ( byte ) value;
            value >>>= 8;
        }
        return ret;
    }

    /**
     * Big-endian, right-aligned: value 0x1234 with length 3 gives [00 12 34]. Lengths above 4 are
     * capped at 4, and higher bytes of the value are dropped when length is smaller.
     */
    static byte[] intToBytes( int value, int length )
    {
        length = Math.min( length, 4 );

        byte[] ret = new byte[ length ];

        int i = 0;
        while ( i < ret.length )
        {
            ret[ ret.length - ( i++ ) - 1 ] = ( byte ) ( value & 0xFF );
            value = value >> 8;
        }
        return ret;
    }

    // Big-endian read of up to 4 bytes starting at p, bounded by both len and available bytes.
    static int readIntClamped( byte[] d, int p, int len )
    {
        // If p lies at or past the end, len becomes zero or negative, the loop does not run and 0
        // is returned.
        len = Math.min( Math.min( len, 4 ), d.length - p );

        int ret = 0;
        for ( int i=p; i<p+len; i++ )
            ret = ( ret << 8 ) | ( d[ i ] & 0xFF );

        return ret;
    }

    // Uppercase hex token of at least two characters; longer hex strings are cut to their first two characters.
    static String hexByteToken( int value ) throws ErrorCodeException
    {
        try {
            String hex = intToHex( value ).toUpperCase();
            if ( hex.length() > 2 )
                return hex.substring( 0, 2 );
            if ( hex.length() < 2 )
                return "0" + hex;
            return hex;
        }
        catch( Exception ne ) { throw new ErrorCodeException( 202, "Invalid argument." ); }
    }

    static String toHexSpaced( byte[] d ) throws ErrorCodeException {
        return toHexWithSeparator( d, " " );
    }
    /**
     * Each byte is masked to 0..255 first, so every token has exactly two characters. Example: [0A
     * FF] with " " gives "0A FF"; no separator follows the last byte.
     */
    static String toHexWithSeparator( byte[] d, String separator ) throws ErrorCodeException
    {
        if ( d == null )
            return "";

        StringBuffer sb = new StringBuffer();
        for ( int i=0; i<d.length; i++ )
        {
            sb.append( hexByteToken( d[i] & 0xFF ) );
            if ( i < d.length-1 )
                sb.append( separator );
        }
        return sb.toString();
    }


    public static byte[] decodePemCertificate( byte[] cert ) {
        return decodePem( cert, "CERTIFICATE" );
    }
    static byte[] encodePemCertificate( byte[] data ) {
        return encodePem( data, "CERTIFICATE" );
    }

    static byte[] encodePem( byte[] data, String encapsulation ){
        return encodePemDashes( data, encapsulation, 5 );
    }

    static byte[] encodePemDashes( byte[] data, String encapsulation, int nDashes ){
        return encodePemWithHeader( data, encapsulation, nDashes, "" );
    }

    static byte[] encodePemWithHeader( byte[] data, String encapsulation, int nDashes, String pemHeader ) {
        return encodePemFull( data, encapsulation, nDashes, 72, pemHeader );
    }

    /**
     * With fewer than five dashes, spaces pad the label so the line keeps the five-character
     * border width. Example: nDashes 3 gives "---  BEGIN CERTIFICATE  ---". A non-empty pemHeader
     * is given a trailing CRLF if it lacks one.
     */
    static byte[] encodePemFull( byte[] data, String encapsulation, int nDashes, int lineSize, String pemHeader )
    {
        if ( data == null || data.length == 0 )
            return EMPTY_BYTES;

        if ( pemHeader == null )
            pemHeader = "";
        else if ( pemHeader.length() > 0 && !pemHeader.endsWith( "\r\n" ) )
            pemHeader += "\r\n";

        String delim = "";
        for ( int i=0; i<nDashes; i++ )
            delim += '-';

        String space = "";
        for ( int i=nDashes; i<5; i++ )
            space += ' ';

        byte[] pemBegin = latin1ToBytes( delim + space +
            "BEGIN " + encapsulation.toUpperCase() + space + delim + "\r\n" );
        byte[] pemEnd = latin1ToBytes( delim + space +
            "END " + encapsulation.toUpperCase() + space + delim + "\r\n" );

        // Binary content is Base64-encoded before wrapping.
        if ( containsHighBit( data ) )
        {
            DataCoder b64 = new DataCoder( null, new Object() );
            b64.setDecodedRange( data, 0, data.length );
            b64.setFormat( MODE_STANDARD );
            b64.setLineLength( lineSize );
            b64.encode();
            data = b64.getEncoded();
        }

        // Adds a CRLF before the END line only when the body does not already end with one, so no
        // blank line appears.
        final byte[] eol = ByteBuilder2.endsWith( data, CRLF_BYTES ) ? EMPTY_BYTES : CRLF_BYTES;
        return new ByteBuilder2().
            appendBytes( pemBegin ).appendString( pemHeader ).appendBytes( data ).appendBytes( eol ).appendBytes( pemEnd ).toByteArray();
    }

    static boolean containsHighBit( byte[] data ) {
        int checkBytes = Math.min( 5000, data.length );
        for ( int i=0; i<checkBytes; i++ )
            if( data[i] < 0 )
                return true;
        return false;
    }

    /**
     * Accepts PEM bytes, or bytes naming a file that holds PEM, or bare Base64 with no envelope.
     * The text between the markers is Base64-decoded unless it contains a byte of 0x80 or above in
     * the first 5000 bytes.
     */
    static byte[] decodePem( byte[] certificate, String type )
    {
        if ( certificate == null || certificate.length == 0 )
            return EMPTY_BYTES;

        byte[] begin = latin1ToBytes( "-----BEGIN " + type.toUpperCase() + "-----" );
        byte[] end = latin1ToBytes( "-----END " + type.toUpperCase() + "-----" );

        int pos = begin.length;

        final ByteBuilder2 buffer = new ByteBuilder2();
        buffer.setBytes( certificate );

        int idxBegin = buffer.indexOfInAll( begin );
        int idxEnd;

        // If no proper PEM envelope present, assume certificate object is a filename;
        // if found, assume it is PEM data that needs to be loaded from the filesystem:
        if ( idxBegin == -1 )
        {
            final File file = new File( bytesToStringDefault( certificate ) );
            // When the name does not point to an existing file, certificate keeps the original
            // bytes and the search below runs on them again.
            if ( file.exists() )
            {
                FileInputStream stream = null;
                try
                {
                    stream = new FileInputStream( file );
                    int fileSize = (int) file.length();
                    certificate = new byte[fileSize];
                    int offset = 0;
                    int numRead = 0;
                    // read may return fewer bytes than asked, so the loop keeps reading until the
                    // buffer is full or the stream ends.
                    while ( ( offset < certificate.length ) && ( ( numRead =
                        stream.read( certificate, offset, certificate.length - offset ) ) > 0 ) )
                    {
                        offset += numRead;
                    }
                    stream.close();
                }
                catch( IOException ne ) { return EMPTY_BYTES; }
                buffer.setBytes( certificate );
            }
            idxBegin = buffer.indexOfInAll( begin );
        }

        // Moves the start past the BEGIN marker; with no marker the whole input is used from
        // offset 0.
        if ( idxBegin >= 0 )
            idxBegin += pos;
        else if ( idxBegin < 0 )
            idxBegin = 0;

        idxEnd = buffer.indexOfIn( end, idxBegin );
        // A missing END marker gives -1, below idxBegin, so the content runs to the end of the
        // input.
        if ( idxEnd < idxBegin )
            idxEnd = certificate.length;

        certificate = copyRange( certificate, idxBegin, idxEnd - idxBegin );

        if ( !containsHighBit( certificate ) )
            certificate = decodeBase64( certificate );

        return certificate;
    }

    /**
     * Both sides go through decodePemCertificate first, so a PEM text and its decoded form compare
     * equal.
     */
    static boolean sameCertificate( byte[] certLeft, byte[] certRight )
    {
        certLeft = decodePemCertificate( certLeft );
        certRight = decodePemCertificate( certRight );

        return ByteBuilder2.contentEquals( certLeft, certRight );
    }

    /**
     * Two nulls are equal; one null and one array never are.
     */
    static boolean bytesEqual( byte[] left, byte[] right )
    {
        boolean equal = false;
        if ( left == null && right == null ) {
            equal = true;
        }
        else if ( left != null && right != null && ( left.length == right.length ) )
        {
            equal = true;
            for ( int i=0; i<left.length; i++ )
                if ( left[i] != right[i] ) {
                    equal = false;
                    break;
                }
        }
        return equal;
    }

    /**
     * Each CR, LF, CRLF or LFCR becomes one CRLF, while a repeated CR or LF gives one CRLF each.
     * Spaces and tabs are kept only as a single space after a non-break character: blanks at the
     * start or after a break are dropped, and runs collapse. Example: "a\r\n  b\n" gives
     * "a\r\nb\r\n".
     */
    static String normalizeLineEndings( String text )
    {
        final StringBuffer sb = new StringBuffer();
        char previous = 0;
        for ( int i=0; i<text.length(); i++ ) {
            char c = text.charAt( i );
            switch ( c ) {
                case '\r':
                    if ( previous == '\n' )
                        previous = 0;
                    else {
                        previous = c;
                        sb.append( "\r\n" );
                    }
                    break;
                case '\n':
                    // Setting previous to 0 marks the pair as consumed, so a third break character
                    // starts a new line.
                    if ( previous == '\r' )
                        previous = 0;
                    else {
                        previous = c;
                        sb.append( "\r\n" );
                    }
                    break;
                case ' ':
                case '\t':
                    if ( previous != '\r' && previous != '\n' && previous != 0 )
                        sb.append( ' ' );
                    previous = 0;
                    break;
                default:
                    previous = c;
                    sb.append( c );
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Example: "--ab-" with chars {'-'} gives nLeft 2 and nRight 3, so "ab" is returned.
     */
    public static String trimChars( String image, char[] chars )
    {
        if ( isEmpty( image ) )
            return "";
        if ( chars == null || chars.length == 0 )
            return image;

        // Finds the first and last characters that are not in chars. If every character of the
        // image is in the set, neither loop sets its index and an empty string comes back.
        int nLeft = image.length();


        for ( int i=0; i<image.length(); i++ )
        {
            char c = image.charAt( i );
            boolean found = false;
            for ( int j=0; j<chars.length; j++ )
            {
                if ( c == chars[j] )
                {
                    found = true;
                    break;
                }
            }
            if ( found == false )
            {
                nLeft = i;
                break;
            }
        }

        int nRight = image.length()-1;

        for ( int i=image.length()-1; i>=0; i-- )
        {
            char c = image.charAt( i );
            boolean found = false;
            for ( int j=0; j<chars.length; j++ )
            {
                if ( c == chars[j] )
                {
                    found = true;
                    break;
                }
            }
            if ( found == false )
            {
                nRight = i;
                break;
            }
        }

        image = image.substring( nLeft, nRight+1 );

        return image;

    }

    /**
     * Example: value 10, modulo 4 gives p 2 and returns 12; exact multiples come back unchanged. A
     * modulo of 0 makes the % throw ArithmeticException.
     */
    public static int roundUpToMultiple( int value, int modulo ){
        int p = value % modulo;
        return ( p == 0 ) ? value : ( value + ( modulo-p ) );
    }

    public static String joinStrings( String glue, String[] list ) {
        return joinRange( glue, list, 0, ( list != null ) ? list.length : 0 );}

    /**
     * len is the exclusive end index, capped at the array length. Example: 5 items, start 3,
     * length 10 gives len 5, joining items 3 and 4.
     */
    public static String joinRange( String glue, String[] list, int start, int length )
    {
        if ( list == null )
            return "";

        int len = start + Math.min( length, list.length - start );
        final StringBuffer sb = new StringBuffer();

        int p=start;
        while ( p < len )
        {
            if ( p != start )
                sb.append( glue );
            sb.append( list[p] );
            ++p;
        }
        return sb.toString();
    }

    // delimiters is a set of single-char tokens: whitespace " \t \r \n " etc.

    public static String[] splitString( String s, String delimiters, boolean trimTokens, boolean allowEmpty )
    {
        if ( s == null || s.length() == 0 )
            return new String[0] ;

        final char[] cL = s.toCharArray();
        final char[] delim = delimiters.toCharArray();
        final Vector vList = new Vector();

        int pL = 0;

        for ( int i=0; i<cL.length; i++ )
        {
            for ( int j=0; j<delim.length; j++ )
            {
                if ( cL[i] != delim[j] )
                {
                    continue;
                }

                int start = pL;
                int end = i;

                if ( trimTokens )
                {
                    while ( ( start < end ) && ( Character.isWhitespace( cL[start] ) ) )
                    {
                        start++;
                    }
                    while ( ( start < end ) && ( Character.isWhitespace( cL[end-1] ) ) )
                    {
                        end--;
                    }
                }

                // A token emptied by trimming counts as empty and is kept only when allowEmpty is
                // set.
                if ( ( start != end ) || allowEmpty )
                {
                    vList.add( s.substring( start, end ) );
                }
                pL = i + 1;
                break;
            }
        }

        if ( pL < s.length() )
        {
            String tk = s.substring( pL );
            if ( trimTokens )
            {
                tk = tk.trim();
            }

            if ( ( tk.length() > 0 ) || allowEmpty )
                vList.add( tk );
        }

        return ( String[] ) vList.toArray( new String[ 0 ] );

    }

    public static String[] splitStringTrim( String t, String delim, boolean allowEmpty )
    { return splitString( t, delim, true, allowEmpty ); }
    /**
     * Trims tokens and drops empty ones.
     */
    public static String[] splitSimple( String t, String d ) { return splitStringTrim( t, d, false ); }


    // Array/helper utils

    public static int indexOfObject( Object[] array, Object objectToFind )
    {
        int i = 0;
        while ( i < array.length )
        {
            if ( objectToFind.equals( array[ i ] ) )
                return i;
            i++;
        }

        return - 1;
    }

    public static boolean containsObject( Object[] a, Object o ) { return indexOfObject( a, o ) >= 0; }
    public static boolean inBothArrays( Object[] a, Object[] b, Object o )
    { return containsObject( a, o ) && containsObject( b, o ); }


    // String utils

    public static String capitalize( String s ) { return s.substring( 0,1 ).toUpperCase() + s.substring( 1 );}

    /**
     * An unknown charset or a decoding failure gives "" instead of an exception.
     */
    static String decodeCharset( byte[] data, String charset ) {
        String image;
        try { image = new String( data, 0, data.length, charset ); }
        catch ( Exception ne ) { image = ""; }
        return image;
    }

    /**
     * A null or empty charset, or one that fails, falls back to ISO-8859-1, which maps each byte
     * to one char.
     */
    static String decodeRangeCharset( byte[] data, int start, int length, String charset )
    {
        if ( length == 0 )
            return "";
        if ( charset != null && charset.length() > 0 )
        {
            try { return new String( data, start, length, charset ); }
            catch( Exception ne ) {}
        }
        return bytesToLatin1Range( data, start, length );
    }

    static String decodeCharsetAll( byte[] data, String charset ){ return decodeRangeCharset( data, 0, data.length, charset ); }
    static String bytesToStringDefault( byte[] data ) { return new String( data ); }
    static String bytesToStringRange( byte[] data, int start, int length ) { return new String( data, start, length ); }
    static String bytesToLatin1( byte[] data ) {
        try { return new String( data, CHARSET_ISO_8859_1 ); }
        catch ( final UnsupportedEncodingException ne ) { return new String( data ); }
    }
    static String bytesToLatin1Range( byte[] data, int start, int length )
    {
        try { return new String( data, start, length, CHARSET_ISO_8859_1 ); }
        catch ( final UnsupportedEncodingException ne ) { return new String( data, start, length ); }
    }
    /**
     * One trailing zero byte is dropped before decoding, so a zero-terminated buffer decodes
     * without its terminator.
     */
    static String bytesToUtf8( byte[] data )
    {
        if ( data != null && data.length > 0 && data[ data.length - 1 ] == 0 )
            return bytesToUtf8Range( data, 0, data.length - 1 );
        return bytesToUtf8Range( data, 0, data.length );
    }
    static String bytesToUtf8Range( byte[] data, int start, int length )
    {
        try { return new String( data, start, length, CHARSET_UTF8 ); }
        catch ( final UnsupportedEncodingException ne ) { return new String( data, start, length ); }
    }

    /**
     * A null or empty charset uses the platform default; any failure, an unknown charset included,
     * is wrapped in ErrorCodeException.
     */
    public static byte[] getBytesCharset( String image, String charset ) throws ErrorCodeException
    {
        byte[] ret;
        try {
            if ( charset == null || charset.length() == 0 )
                ret = image.getBytes();
            else
                ret = image.getBytes( charset );
        } catch ( Exception ne ) {
            throw new ErrorCodeException( ne );
        }
        return ret;
    }

    static byte[] stringToBytes( String text ) { return text.getBytes(); }

    // ISO-8859-1 maps each char 0-255 to a single byte, so this round-trips any byte sequence embedded in a String.
    static byte[] latin1ToBytes( String text ){
        try { return text.getBytes( CHARSET_ISO_8859_1 ); }
        catch ( final UnsupportedEncodingException ne ) { return text.getBytes(); }
    }

    static byte[] utf8ToBytes( String s ){
        try { return s.getBytes( CHARSET_UTF8 ); }
        catch( final UnsupportedEncodingException ne ) { return s.getBytes(); }
    }

    static String intToHex( int value ) { return Integer.toHexString( value ); }

    /**
     * Parsing is done as an int, so inputs above 7FFFFFFF throw NumberFormatException although the
     * return type is long.
     */
    static long parseHexInt( String hex  ){
        return Integer.parseInt( hex, 16 ); }
    static long parseHexLong( String hex )
    { return Long.parseLong( hex, 16 ); }

    public static char charAtBuffer( StringBuffer buffer, int index )  {
        return buffer.charAt( index ); }
    public static String substringBuffer( StringBuffer buffer, int startIndex, int endIndex ) {
        return buffer.substring( startIndex, endIndex ); }
    public static String substringFromBuffer( StringBuffer buffer, int startIndex )  {
        return buffer.substring( startIndex ); }

    public static String substringFrom( String s, int startIndex )  {
        return s.substring( startIndex ); }
    public static String substringRange( String s, int startIndex, int endIndex )  {
        return s.substring( startIndex, endIndex ); }

    public static boolean equalsIgnoreCaseStr( String left, String right )  {
        return left.equalsIgnoreCase( right ); }
    public static int compareStr( String left, String right )  {
        return left.compareTo( right ); }
    public static int compareIgnoreCaseStr( String left, String right )  {
        return left.compareToIgnoreCase( right ); }
    public static long parseDecimalLong( String value )  {
        return parseLongRadix( value, 10 ); }
    public static long parseLongRadix( String value, int radix )  {
        return Long.parseLong( value, radix ); }

    /**
     * Writes value as length big-endian bytes, then encodes them with DataCoder format 8.
     */
    static String longToHex8( long value, int length )
    {
        return bytesToStringDefault( encodeBytesWithMode( 8, longToBytesLen( value, length ) ) );
    }
    static String longToHexFlag( long value, int length, boolean uppercase )
    {
        return bytesToStringDefault( DataCoder.encodeHex( longToBytesLen( value, length ), uppercase ) );
    }


    /**
     * An empty array counts as all hex digits and returns true.
     */
    static boolean isHexDigits( byte[] data )
    {
        for ( final byte element : data )
        {
            int c = element & 0xFF;
            if ( !( c >= 'a' && c <= 'f' ) && !( c >= 'A' && c <= 'F' ) && !( c >= '0' && c <= '9' ) )
                return false;
        }
        return true;
    }

    // Unsigned big-endian / little-endian read-write helpers for fixed-width 2, 4, and 8-byte values.


    public static short readShortBigEndian( byte[] data, int pos ) {
        return (short) readBigEndianUnsigned( data, pos, 2 );
    }
    public static short readShort( byte[] data ){
        return readShortBigEndian( data, 0 );
    }

    public static int readIntAt( byte[] data, int pos ) {
        return (int) readBigEndianUnsigned( data, pos, 4 );
    }
    public static int readInt( byte[] data ){
        return readIntAt( data, 0 );
    }

    public static long readLongAt( byte[] data, int pos ) {
        return readBigEndianUnsigned( data, pos, 8 );
    }
    public static long readLong( byte[] data ){
        return readLongAt( data, 0 );
    }

    /**
     * Stops early at the end of the array without shifting further. Example: [12 34], pos 1, size
     * 4 gives 0x34. The short and int readers above cast the result, so 0xFFFF read as a short
     * becomes -1.
     */
    public static long readBigEndianUnsigned( byte[] data, int pos, int size )
    {
        long result = 0;
        while ( size > 0 && pos < data.length )
        {
            result <<= 8;
            result |= ( data[ pos++ ] & 0xff );
            size--;
        }
        return result;
    }

    /**
     * Reads from the highest address down. If the whole window does not fit in the array, the loop
     * never runs and 0 is returned. Example: [34 12], pos 0, size 2 gives 0x1234.
     */
    public static long readLittleEndianUnsigned( byte[] data, int pos, int size )
    {
        long result = 0;
        while ( size > 0 && pos + size <= data.length )
        {
            result <<= 8;
            result |= ( data[ pos+size-1 ] & 0xff );
            size--;
        }
        return result;
    }

    public static byte[] shortToBytes( short value ){
        return longToBytesLen( (long)value, 2 );
    }

    public static byte[] intToBytes4( int value ){
        return longToBytesLen( (long)value, 4 );
    }

    public static byte[] longToBytes( long value ){
        return longToBytesLen( value, 8 );
    }

    public static byte[] longToBytesLen( long value, int size )
    {
        final byte[] result = new byte[ size ];
        writeBigEndian( value, result, 0, size );
        return result;
    }

    public static byte[] longToBytesLe( long value, int size )
    {
        final byte[] result = new byte[ size ];
        writeLittleEndian( value, result, 0, size );
        return result;
    }

    public static void writeShort( short value, byte[] dest, int pos ){
        writeBigEndian( value, dest, pos, 2 ); }
    public static void writeInt( int value, byte[] dest, int pos ){
        writeBigEndian( value, dest, pos, 4 ); }
    public static void writeLong( long value, byte[] dest, int pos ){
        writeBigEndian( value, dest, pos, 8 ); }

    /**
     * Fills from the last byte back, so value 0x1234 with size 4 writes [00 00 12 34]; bytes above
     * size are dropped.
     */
    public static void writeBigEndian( long value, byte[] data, int start, int size )
    {
        int p = start + size - 1;
        while ( p >= start )
        {
            data[p] = (byte)(value & 0xffL);
            value >>= 8;
            p--;
        }
    }

    /**
     * Mirror of writeBigEndian: value 0x1234 with size 4 writes [34 12 00 00].
     */
    public static void writeLittleEndian( long value, byte[] data, int start, int size )
    {
        int p = start, pE = start + size;
        while ( p<pE )
        {
            data[p] = (byte)( value & 0xffL );
            value >>= 8;
            p++;
        }
    }

    public static String joinWith( String[] a, String sep) {
        final StringBuffer sb = new StringBuffer();
        for ( int i=0; i<a.length; i++ )
            sb.append( a[i] + ( ( i<a.length-1 ) ? sep : "" ) );

        return sb.toString();
    }

    public static boolean isEmpty( String v ) {
        return (v == null || v.length() <= 0 );  }



    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The first 16 bytes are read with the first three GUID fields stored little-endian; swapping
     * them gives the big-endian order UUID expects. The swap is done in place, so the caller's
     * buffer is changed after the call.
     */
    public static String guidBytesToString( byte[] buffer )
    {
        if ( buffer == null || buffer.length <= 0 )
            return "";
        if ( buffer.length < 16 )
            throw new ErrorCodeException( 202, "Too short GUID bytes" );
        try {
            byte t;
            t = buffer[0];
            buffer[0] = buffer[3];
            buffer[3] = t;
            t = buffer[1];
            buffer[1] = buffer[2];
            buffer[2] = t;
            t = buffer[4];
            buffer[4] = buffer[5];
            buffer[5] = t;
            t = buffer[6];
            buffer[6] = buffer[7];
            buffer[7] = t;

            final long mostSigBits = readBigEndianUnsigned( buffer, 0, 8 );
            final long leastSigBits = readBigEndianUnsigned( buffer, 8, 8 );
            final UUID uuid = new UUID( mostSigBits, leastSigBits );
            return uuid.toString();
        }
        catch ( final Exception ne ) {
            throw new ErrorCodeException( ne, 202, "Invalid GUID bytes" );
        }
    }

    /**
     * Decodes the dash-stripped text with DataCoder format 8, needs at least 16 bytes, then
     * applies the same swaps as guidBytesToString in reverse to restore the little-endian field
     * layout.
     */
    public static byte[] guidStringToBytes( String guid )
    {
        if ( isEmpty( guid ) )
            return EMPTY_BYTES;
        byte[] t = decodeWithMode( 8, stringToBytes( guid.replaceAll( "\\-", "" ) ) );
        if ( t.length < 16 )
            throw new ErrorCodeException( 202, "Too short GUID string" );
        byte bt;
        bt = t[0];
        t[0] = t[3];
        t[3] = bt;
        bt = t[1];
        t[1] = t[2];
        t[2] = bt;
        bt = t[4];
        t[4] = t[5];
        t[5] = bt;
        bt = t[6];
        t[6] = t[7];
        t[7] = bt;
        return t;
    }

    /**
     * Neither array may be null; the result is always a new array of the combined length.
     */
    public static byte[] concatBytes( byte[] v1, byte[] v2 )
    {
        final byte[] buffer = new byte[v1.length + v2.length];

        Util.copyBytes( v1, 0, buffer, 0, v1.length );
        Util.copyBytes( v2, 0, buffer, v1.length, v2.length );

        return buffer;
    }

    /**
     * Replaces every occurrence of label wrapped in delim on both sides. Example: label "NAME" and
     * delim "%" replace each "%NAME%".
     */
    public static String replaceDelimited( String text, String label, String delim, String replacement ) {
        return text.replace( delim + label + delim, replacement );
    }
}
