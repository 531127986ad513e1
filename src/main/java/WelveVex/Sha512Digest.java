package WelveVex;

public class Sha512Digest extends HmacDigest
{
 public Sha512Digest() throws CryptoException2
 {
  this(null);
 }

 /**
  * A null key is what the no-argument constructor passes.
  */
 public Sha512Digest(byte[] key) throws CryptoException2
 {
  super("SHA512",key);
 }
}
