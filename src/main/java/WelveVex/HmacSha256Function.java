/*
 * Computes an HMAC-SHA256 of a string, keyed by the first argument. The result is Base64-encoded,
 * or hex-encoded when the optional second argument is false. getInfo supplies the descriptor
 * markup that names these inputs.
 */
package WelveVex;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Function extends FunctionBase3 implements Function2 {

  @Override
  public String getInfo(){
    return "<rsb:info title='[rss:attr | hmacsha256([key], [toBase64])]' desc='Encrypt a string with the passed-in key and HmacSHA256 algorithm.'>"
        + "<ns prefix=String         name=http://www.vendor.example/formatters/string />"
        + "<input name='key' desc='The string as a secret key used for encryption.' required='true' />"
        + "<input name='toBase64' desc='The optional boolean value that specifies whether to convert the result into a base 64 encoded string. Default is true.' required='false' />"
        + "<output desc='The encrypted result.'/>"
        + "</rsb:info>";
  }

  @Override
  public String formatSingle(String val, String[] args) throws DatabaseException {
    // The key argument is required. An empty input value is returned as is, before any key
    // handling.
    if(args.length<1)
      throw new DatabaseException(StringUtil2.functionName(this), "You must set at least one parameter.");

    if(StringUtil2.isEmpty(val))
      return val;

    try {
      // Key and input are both taken as UTF-8 bytes, and a new Mac is created on each call.
      byte[] key = args[0].getBytes("UTF-8");
      Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
      sha256_HMAC.init(new SecretKeySpec(key, "HmacSHA256"));

      byte[] inputBytes = val.getBytes("UTF-8");
      byte[] ret = sha256_HMAC.doFinal(inputBytes);

      // Hex output needs a second argument that toBoolean reads as false. A missing second
      // argument, or one read as true, keeps Base64.
      if(args.length>1 && !StringUtil2.toBoolean(args[1], true))
        return StringUtil2.hexText(StringUtil2.encodeHex(ret, true));

      return StringUtil2.encodeBase64(ret);
    }catch(Exception ex) {
      // Any crypto or encoding failure is rethrown as a DatabaseException naming this function.
      throw new DatabaseException(StringUtil2.functionName(this), ex.toString(), ex.getCause());
    }
  }

}
