/*
 * A formatter that computes the MD5 digest of the value's UTF-8 bytes. It returns the digest as
 * Base64 unless the first parameter parses as false, in which case it returns StringUtil2's
 * encoded form of the digest, normalized. getInfo returns the descriptive markup for the
 * formatter, and any failure is rethrown as a DatabaseException.
 */
package WelveVex;

import java.security.MessageDigest;

public class Md5HashFunction
    extends FunctionBase3
    implements Function2 {

    @Override
    public String getInfo(  ) {
        return "<rsb:info title='[rss:attr | md5hash([converttobase64])]' " +
            "desc='Computes the MD5 hash of the " +
            "attribute value.'><input name='en" +
            "codetobase64' desc='The optional b" +
            "oolean value that specifies whethe" +
            "r to convert the result into a bas" +
            "e 64 encoded string. Default is tr" +
            "ue.' values='true, false' def='tru" +
            "e' /><ns prefix=Miscellaneous    n" +
            "ame=http://www.formatters.example/formatt" +
            "ers/misc /><output desc='The base " +
            "64 encoded MD5 hash.'/></rsb:info>";
    }

    @Override
    public String formatSingle( String value, String[] params )
        throws DatabaseException {
        try {
            MessageDigest instance = MessageDigest.getInstance( "MD5" );
            byte[] data = value.getBytes( "utf-8" );
            data = instance.digest( data );
            // The triple negation is a single negation. If no parameter is given, or it is true,
            // the Base64 branch is taken; true is passed to toBoolean as the fallback.
            if ( params.length > 0 && !!!StringUtil2.toBoolean( params[0], true ) ) {
                return StringUtil2.normalize( StringUtil2.asString( StringUtil2.encode( data, true ) ) );
            }
            else {
                return StringUtil2.toBase64( data );
            }
        }
        catch ( Exception err ) {
            // Failures from digest lookup, encoding or formatting are all turned into one
            // DatabaseException tagged with StringUtil2.nameOf of this formatter.
            throw new DatabaseException( StringUtil2.nameOf( this ),
                err.getMessage(  ) );
        }
    }
}
