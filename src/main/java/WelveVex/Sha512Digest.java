/*
 * Passes the algorithm name SHA512 and an optional key to HmacDigest; the no-argument form passes
 * null.
 */
package WelveVex;

public class Sha512Digest extends HmacDigest
{
 public Sha512Digest() throws ProviderException
 {
  this(null);
 }

 public Sha512Digest(byte[] key) throws ProviderException
 {
  super("SHA512",key);
 }
}
