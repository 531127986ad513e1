package WelveVex;

import java.math.BigInteger;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECParameterSpec;

/**
 * Provides internal implementation of the ECPrivateKey interface.
 */
class EcPrivateKeyImpl implements ECPrivateKey {
	/** The secret scalar. */
	protected BigInteger privateValue = null;
	/** The b coefficient value. */
	protected BigInteger coefficientB = null;
	/** The c coefficient value. */
	protected BigInteger coefficientC = null;
	/** The parameters (named curve parameters or specific curve parameters). */
	private ECParameterSpec params;
	/** The ASCII text identifying the (named) curve. */
	private String curveName;

	/**
	 * Instantiates a new EcPrivateKeyImpl object.
	 *
	 * @param scalar the scalar (constant to compute Elliptic Curve Point)
	 * @param b the b coefficient
	 * @param c the c coefficient
	 * @param params the parameters
	 * @param curveName the ASCII text identifying the (named) curve
	 */
	public EcPrivateKeyImpl(BigInteger scalar,
	BigInteger b,
	BigInteger c,
	ECParameterSpec params,
	String curveName){
		this.privateValue = scalar;
		this.coefficientB = b;
		this.coefficientC = c;
		this.params = params;
		this.curveName = curveName;
	}

	/**
	 * Gets the big integer secret scalar 's'.
	 *
	 * @return the secret scalar
	 */
	@Override
	public BigInteger getS() {
		return this.privateValue;
	}

	/**
	 * Key encoding.
	 *
	 * @return the encoded bytestring.
	 */
	@Override
	public byte[] getEncoded() {
		// Packs the scalar and the b and c values into a CurveKeyPair, each padded or trimmed to
		// the curve's key length, since toByteArray can add a sign byte or drop leading zeros.
		EcPrivateKeyEncoder enc = new EcPrivateKeyEncoder();
		enc.key = new CurveKeyPair();
		// The curve name is set first because getKeyLength depends on it.
		enc.key.setCurveName(this.curveName);

		enc.key.scalar = CurveKeyPair.padOrTrim(this.privateValue.toByteArray(), enc.key.getKeyLength());
		// A null b or c leaves the point unset, so only the scalar is encoded.
		if (this.coefficientB != null && this.coefficientC != null) {
			enc.key.pointX = CurveKeyPair.padOrTrim(this.coefficientB.toByteArray(), enc.key.getKeyLength());
			enc.key.pointY = CurveKeyPair.padOrTrim(this.coefficientC.toByteArray(), enc.key.getKeyLength());
		}
		return enc.getEncodedBytes();
	}

	/**
	 * @return the encoding format.
	 */
	@Override
	public String getFormat() {
		return "";
	}

	/**
	 * @return the parameters for the key
	 */
	@Override
	public ECParameterSpec getParams() {
		return this.params;
	}

	/**
	 * Gets the algorithm name.
	 * @return the algorithm name.
	 */
	@Override
	public String getAlgorithm() {
		// Reported name is "ECC".
		return "ECC";
	}

}
