/*
 * An ECPublicKey over a point, curve parameters and a curve identifier. getEncoded rebuilds the
 * encoding on every call: both coordinates are sized to the curve's key length through a
 * CurveKeyPair, encoded as a point, and wrapped with the curve name in an EcPublicKeyInfo.
 * Equality and hashCode use the two coordinates and the identifier, but not params.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Objects;

class EcPublicKeyImpl implements ECPublicKey {

    private ECPoint point;
    private ECParameterSpec params;
    private String identifier;

    public EcPublicKeyImpl(BigInteger x, BigInteger y, ECParameterSpec params, String identifier) {
        this.point = new ECPoint(x, y);
        this.params = params;
        this.identifier = identifier;
    }

    @Override
    public ECPoint getW() {
        return point;
    }

    @Override
    public String getAlgorithm() {
        return "ECC";
    }

    @Override
    public String getFormat() {
        return "";
    }

    @Override
    public byte[] getEncoded() {
        CurveKeyPair curveKeyPair = new CurveKeyPair();
        curveKeyPair.setCurveName(identifier);

        // Sizing matters because BigInteger.toByteArray is signed and minimal: it can add a
        // leading zero sign byte or drop leading zero bytes, so its length varies with the value.
        curveKeyPair.pointX = CurveKeyPair.padOrTrim(point.getAffineX().toByteArray(), curveKeyPair.getKeyLength());
        curveKeyPair.pointY = CurveKeyPair.padOrTrim(point.getAffineY().toByteArray(), curveKeyPair.getKeyLength());

        byte[] encodeValue = curveKeyPair.encode(false);

        EcPublicKeyInfo publicKeyInfo = new EcPublicKeyInfo();
        publicKeyInfo.curveName = identifier;
        publicKeyInfo.publicKey = encodeValue;

        return publicKeyInfo.getEncodedBytes();
    }

    @Override
    public ECParameterSpec getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof EcPublicKeyImpl)) {
            return false;
        }

        EcPublicKeyImpl ekey = (EcPublicKeyImpl) o;

        return point.getAffineX().equals(ekey.point.getAffineX()) && point.getAffineY().equals(ekey.point.getAffineY()) && this.identifier.equals(ekey.identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(point.getAffineX(), point.getAffineY(), identifier);
    }
}
