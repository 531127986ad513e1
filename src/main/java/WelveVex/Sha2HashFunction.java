/*
 * Hashes the value's UTF-8 bytes with the digest named by the first argument, or SHA-256 when that
 * is missing or empty. It returns Base64 unless the second argument parses as false, in which case
 * it returns hex characters.
 */
package WelveVex;

import java.security.MessageDigest;

/**
 * Formatter used to generate a non-reversible digest using the SHA2 algorithm.
 */
public class Sha2HashFunction extends AttributeFormatter2 implements Function2
{
    @Override
    public String getDescription()
    {
        return "<rsb:info title='[rss:attr | sha2hash([algorithm][,encodetobase64])]' desc='Computes the SHA-2 hash of the attribute value.'><ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc /><input name='algorithm' desc='The algorithm name of the sha2 function. Default is SHA-256.' values='SHA-256, SHA-384, SHA-512' def='SHA-256' /><input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' /><output desc='The base 64 encoded SHA2 hash.'/></rsb:info>";
    }

    @Override
    public String formatSingle(String value, String[] args) throws DatabaseException
    {
        try {
            String algo = "SHA-256";

            //parse algorithm
            if (args.length > 0)
            {
                if (!StringUtils2.isNullOrEmpty(args[0]))
                    algo = args[0];
            }

            // The name goes straight to MessageDigest.getInstance, so any digest the runtime
            // provides is accepted, not just the three listed.
            byte[] hash = MessageDigest.getInstance(algo).digest(value.getBytes("utf-8"));

            boolean returnAsBase64 = true;

            // parse encoding
            if (args.length > 1)
            {
                if (!StringUtils2.parseBoolean(args[1], true))
                    returnAsBase64 = false;
            }

            if (!returnAsBase64)
                return StringUtils2.asString(StringUtils2.toHexChars(hash, true));

            return StringUtils2.toBase64(hash);
        }
        catch(Exception ex)
        {
            // Every failure, such as an unknown algorithm name, is rethrown as a DatabaseException
            // that carries only the message.
            throw new DatabaseException(StringUtils2.nameOf(this), ex.getMessage());
        }
    }
}
