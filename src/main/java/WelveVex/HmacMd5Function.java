/*
 * A formatter that returns the HMAC-MD5 of the value, keyed by the first parameter. By default the
 * result is Base64 text, and hex text when the optional second parameter is false.
 */
package WelveVex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5Function extends FunctionBase3
    implements Function2
{
    @Override
    public String getInfo()
    {
        return "<rsb:info title='[rss:attr | hmacmd5([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacMD5 algorithm.'>" +
            "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
            "<input name='key' desc='The string as a secret key used for encryption.' required='true' />" +
            "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />" +
            "<output desc='The encrypted result.'/>" +
            "</rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] parameters) throws DatabaseException
    {
        // Make sure at least one parameters is in the parameter list
        if(parameters.length < 1)
            throw new DatabaseException(StringUtils2.nameOf
                (this), "You must set at least one parameter.");
        
        // A null or empty value is returned unchanged without computing a MAC, though the key
        // parameter is still required above.
        if(StringUtils2.isNullOrEmpty(value))
            return value;
        
        try
        {
            // Both key and value are encoded as UTF-8, so the 16-byte MAC depends on those exact
            // bytes.
            byte[] keyBytes = parameters[0].getBytes("UTF-8");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(keyBytes, "HmacMD5"));
            byte[] data = mac.doFinal((value).getBytes("UTF-8"));
            
            // The second parameter defaults to true, and only a value that parses as false
            // switches to hex. For example, "false" gives hex text, while any other value keeps
            // Base64, which for 16 bytes is 24 characters.
            if(parameters.length > 1)
            {
                if(!StringUtils2.toBoolean(parameters[1], true))
                    return StringUtils2.toText(StringUtils2.encodeHex(data, true));
            }
            
            return (StringUtils2.toBase64(data));
        }
        catch(Exception e)
        {
            // Any failure, including an unknown algorithm or a bad key, is rethrown as a
            // DatabaseException carrying the exception's text and its cause.
            throw new DatabaseException(StringUtils2.nameOf(this), e.toString(), e.getCause());
        }
    }
}
