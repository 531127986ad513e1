/*
 * Hashes an attribute value with SHA-1 over its UTF-8 bytes and returns Base64 text, unless a
 * first argument is given that StringUtil2.toBoolean reads as false, in which case
 * StringUtil2.encode formats the digest; getFormatterDescriptor documents this usage.
 */
package WelveVex;

import java.security.MessageDigest;

public class Sha1HashFormatter extends AttributeFormatter2 implements ConfigResolver {
	@Override
	public String formatSingle(final String param, final String[] args) throws DatabaseException {
		try {
			final byte[] bytes2 = MessageDigest.getInstance("SHA-1").digest(param.getBytes("utf-8"));
			if (args.length > 0 && !StringUtil2.toBoolean(args[0], true)) {
				return StringUtil2.asString(StringUtil2.encode(bytes2, true));
			}
			return StringUtil2.toBase64(bytes2);
		}
		catch (Exception ex) {
			// Any failure, including a null value or argument array, surfaces as a
			// DatabaseException with the formatter's name and the cause's message.
			throw new DatabaseException(StringUtil2.nameOf(this), ex.getMessage());
		}
	}
	
	@Override
	public String getFormatterDescriptor() {
		return "<rsb:info title='[rss:attr | sha1hash([converttobase64])]' desc='Computes the SHA-1 hash of the attribute value.'>" +
			   "<input name='encodetobase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' values='true, false' def='true' />" +
			   "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
			   "<output desc='The base 64 encoded SHA1 hash.'/></rsb:info>";
	}
}
