package WelveVex;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Template function hmacsha512: returns the HMAC-SHA512 of the value using args[0] as key, Base64
 * by default or hex when the second argument is false.
 */
public class HmacSha512Function extends FunctionBase3 implements Function2 {
	@Override
	public String getInfo() {
		return "<rsb:info title='[rss:attr | hmacsha512([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacSHA512 algorithm.'>"
			+ "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
			+ "<input name='key' desc='The string as a secret key used for encryption.' required='true' />"
			+ "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />"
			+ "<output desc='The encrypted result.'/></rsb:info>";
	}

	@Override
	public String formatSingle(String val, String[] args) throws DatabaseException {
		if (args.length < 1)
			throw new DatabaseException(StringUtil2.functionName(this), "You must set at least one parameter.");
		// Null or empty input is returned unchanged without hashing, as with hmacsha256.
		if (StringUtil2.isEmpty(val))
			return val;
		try {
			Mac mac = Mac.getInstance("HmacSHA512");
			mac.init(new SecretKeySpec(args[0].getBytes(StandardCharsets.UTF_8), "HmacSHA512"));
			byte[] ret = mac.doFinal(val.getBytes(StandardCharsets.UTF_8));
			if (args.length > 1 && !StringUtil2.toBoolean(args[1], true))
				return StringUtil2.hexText(StringUtil2.encodeHex(ret, true));
			return StringUtil2.encodeBase64(ret);
		} catch (Exception ex) {
			throw new DatabaseException(StringUtil2.functionName(this), ex.toString(), ex.getCause());
		}
	}
}
