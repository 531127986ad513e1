/*
 * Holds an EC key as raw BigInteger coordinates, a private value and a curve id, and validate
 * turns them into key objects. buildCurveSpec maps curve ids to CurveParams codes and curveIdOf
 * maps them back, so the two mappings must stay in step. Names exist for ids 0, 1, 2 and 7 to 10,
 * but curveIdFromName parses only the first three.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

class EcKeyData extends KeyHolder
{

  public EcKeyData()
  {
    publicX = null;
    publicY = null;
    privateKey2 = null;
    curveId = -1;
    keySize = 3;
  }

  /**
   * The curve id, as EdDsaKey gives its curve; -1 when no curve is set.
   */
  public int getAlgorithm()
  {
    return curveId;
  }

  public void validate(String s) throws SqlException
  {
    // Requires a curve and either both public coordinates or the private value; any failure while
    // building the keys becomes the same SqlException 280, and the cause is dropped.
    if(curveId == -1)
      throw new SqlException(280, "EC key data contained no EC parameter.");
    if(publicX == null || publicY == null)
      if(privateKey2 == null)
        throw new SqlException(280, "EC key data contained no public or private values.");
    try
    {
      String s1 = CurveKeyPair.oidFromCurveCode(curveId);
      ECParameterSpec ecparameterspec = getCurveSpec(curveId);
      // The public key is built only when both coordinates are present; the private key is built
      // even when they are null.
      if(publicX != null && publicY != null)
        publicKey = new EcPublicKeyImpl(publicX, publicY, ecparameterspec, s1);
      if(privateKey2 != null)
        privateKey = new EcPrivateKeyImpl(privateKey2, publicX, publicY, ecparameterspec, s1);
    }
    catch(Exception exception)
    {
      throw new SqlException(280, "Could not validate EC key data.");
    }
  }

  @Override
  public int getKeySize()
  {
    // The private value takes precedence over publicX; bitLength ignores leading zero bits, so a
    // value with high zero bits reports fewer bits than its curve size.
    if(privateKey2 != null)
      return privateKey2.bitLength();
    if(publicX != null)
      return publicX.bitLength();
    else
      return 0;
  }

  public static ECParameterSpec getCurveSpec(int i)
  {
    try
    {
      return buildCurveSpec(i);
    }
    catch(ProviderException providerexception)
    {
      // SqlException must be unchecked here, since this method declares no throws; only the
      // message is kept.
      throw new SqlException(280, providerexception.getMessage());
    }
  }

  public static ECParameterSpec buildCurveSpec(int i) throws ProviderException
  {
    // Ids outside this table pass -1 to forCode, and a null result there becomes a
    // ProviderException.
    int j = -1;
    if(i == 0)
      j = 0;
    else
    if(i == 1)
      j = 1;
    else
    if(i == 2)
      j = 2;
    else
    if(i == 10)
      j = 14;
    else
    if(i == 9)
      j = 12;
    else
    if(i == 8)
      j = 10;
    else
    if(i == 7)
      j = 7;
    CurveParams curveparams = CurveParams.forCode(j);
    if(curveparams == null)
      throw new ProviderException("Error decoding key: Unsupported EC curve.");
    // BigInteger(1, bytes) reads each parameter as an unsigned big-endian magnitude, so a high
    // first byte never produces a negative value.
    EllipticCurve ellipticcurve = new EllipticCurve(new ECFieldFp(new BigInteger(1, curveparams.modulus)), new BigInteger(1, curveparams.coefficientA), new BigInteger(1, curveparams.coefficientB));
    return new ECParameterSpec(ellipticcurve, new ECPoint(new BigInteger(1, curveparams.generatorX), new BigInteger(1, curveparams.generatorY)), new BigInteger(1, curveparams.order), curveparams.cofactor);
  }

  public static int curveIdFromName(String s)
  {
    // Matching ignores case; null or any other name gives -1.
    if(s == null)
      return -1;
    if(s.equalsIgnoreCase("nistp256"))
      return 0;
    if(s.equalsIgnoreCase("nistp384"))
      return 1;
    if(s.equalsIgnoreCase("nistp521"))
      return 2;
    else
      return -1;
  }

  public static String curveNameFromId(int i)
  {
    if(i == -1)
      return null;
    String s = null;
    if(i == 0)
      s = "nistp256";
    else
    if(i == 1)
      s = "nistp384";
    else
    if(i == 2)
      s = "nistp521";
    else
    if(i == 7)
      s = "secp160k1";
    else
    if(i == 8)
      s = "secp192k1";
    else
    if(i == 9)
      s = "secp224k1";
    else
    if(i == 10)
      s = "secp256k1";
    return s;
  }

  public static int curveIdOf(ECParameterSpec ecparameterspec)
  {
    if(ecparameterspec == null)
      return -1;
    // The cast throws ClassCastException for a curve that is not over a prime field.
    ECFieldFp ecfieldfp = (ECFieldFp)ecparameterspec.getCurve().getField();
    byte abyte0[] = bigIntToBytes(ecfieldfp.getP());
    byte abyte1[] = bigIntToBytes(ecparameterspec.getCurve().getA());
    byte abyte2[] = bigIntToBytes(ecparameterspec.getCurve().getB());
    byte abyte3[] = bigIntToBytes(ecparameterspec.getGenerator().getAffineX());
    byte abyte4[] = bigIntToBytes(ecparameterspec.getGenerator().getAffineY());
    byte abyte5[] = bigIntToBytes(ecparameterspec.getOrder());
    byte abyte6[] = ecparameterspec.getCurve().getSeed();
    // The seven arrays, seed included, go to CurveParams, and its code is mapped back to an id;
    // for example, code 14 gives id 10, the reverse of buildCurveSpec.
    CurveParams curveparams = new CurveParams(abyte0, abyte1, abyte2, abyte3, abyte4, abyte5, abyte6);
    int i = curveparams.getCode();
    if(i == 0)
      return 0;
    if(i == 1)
      return 1;
    if(i == 2)
      return 2;
    if(i == 14)
      return 10;
    if(i == 12)
      return 9;
    if(i == 10)
      return 8;
    if(i == 7)
      return 7;
    else
      return -1;
  }

  protected static byte[] bigIntToBytes(BigInteger biginteger)
  {
    if(biginteger == null)
      return null;
    else
      return biginteger.toByteArray();
  }

  public BigInteger publicX;
  public BigInteger publicY;
  public BigInteger privateKey2;
  public int curveId;

}
