/*
 * Formats a string as its HMAC-SHA1 digest, keyed by the first parameter's UTF-8 bytes and applied
 * to the value's UTF-8 bytes. The digest is returned as Base64 unless a second parameter parses as
 * false, in which case it goes through encodeBytes and then toHexString.
 */
package WelveVex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha1Function extends AttributeFormatter2 implements Function2 {
  @Override
  public String getDescription() {
    return "<rsb:info title='[rss:attr | hmacsha1([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacSHA1 algorithm.'><ns prefix=String         name=http://www.formatter-vendor.example/formatters/string /><input name='key' desc='The string as a secret key used for encryption.' required='true' /><input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' /><output desc='The encrypted result.'/></rsb:info>";
  }

  @Override
  public String formatSingle(String value, String[] params)
      throws DatabaseException {
    // The key parameter is required even when the value is blank.
    if (params.length < 1)
      throw new DatabaseException(StringUtils2.nameOf(this),
          "You must set at least one parameter.");
    // Blank input is returned as given, without computing a digest.
    if (StringUtils2.isBlank(value))
      return value;

    try {
      byte[] key = params[0].getBytes("UTF-8");
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key, "HmacSHA1"));

      byte[] crypt_bytes = mac.doFinal(value.getBytes("UTF-8"));

      // A missing second parameter keeps the Base64 output.
      if (params.length > 1) {
        if (!StringUtils2.parseBoolean(params[1], true)) {
          return StringUtils2.toHexString(StringUtils2.encodeBytes(crypt_bytes, true));
        }
      }

      return StringUtils2.toBase64(crypt_bytes);
    } catch (Exception ex) {
      throw new DatabaseException(StringUtils2.nameOf(this),
          ex.toString(), ex.getCause());
    }
  }
}
