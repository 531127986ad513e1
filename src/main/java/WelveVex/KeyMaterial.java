/*
 * Holds the key material for one key type, selected by keyType, and hands out copies of its
 * parameters on request. Each export method first checks keyType and throws SqlException 288 on a
 * mismatch. The private exports also check that private data is present. The export methods build
 * a new holder whose fields point at the same arrays as the stored key; the arrays themselves are
 * not copied. Missing RSA CRT values and missing DSA public values are derived with BigInteger
 * arithmetic. reset puts back the empty state that the constructor starts from.
 */
package WelveVex;

import java.math.BigInteger;
import java.util.Hashtable;

class KeyMaterial
{
	// key types: 0 = none, 1 = RSA, 2 = DSA, 3 = ECDSA, 4 = EdDSA
	public int keyType;
	public RsaKeyData rsa = new RsaKeyData();
	public DsaKey dsa = new DsaKey();
	public CurveKeyPair ecdsa = new CurveKeyPair();
	public CurveKeyPair eddsa = new CurveKeyPair();
	/**
	 * Free-form key properties; the key name lives here under the reserved key "__KEY_NAME__", so
	 * reset also clears the name.
	 */
	public Hashtable properties = new Hashtable();
	
	public KeyMaterial()
	{
		reset();
	}
	
	/**
	 * Decides whether private material is present for the current keyType; a null array and a
	 * zero-length array both count as missing, and keyType 0 or any unknown code gives false.
	 */
	public boolean hasKeyData()
	{
		switch (keyType)
		{
			case 1:
				// RSA needs the modulus plus either the private exponent or all four of prime1,
				// prime2, exponent1 and exponent2; the coefficient is never required.
				return 
					rsa.modulus != null && rsa.modulus.length > 0 &&  
					((rsa.privateExponent != null && rsa.privateExponent.length > 0)
					||
					((rsa.prime1 != null && rsa.prime1.length > 0 &&
					rsa.prime2 != null && rsa.prime2.length > 0 &&
					rsa.exponent1 != null && rsa.exponent1.length > 0 &&
					rsa.exponent2 != null && rsa.exponent2.length > 0)));
			case 2:
				return 
					dsa.prime != null && dsa.prime.length > 0 &&
					dsa.subprime != null && dsa.subprime.length > 0 &&
					dsa.generator != null && dsa.generator.length > 0 &&
					dsa.privateValue != null && dsa.privateValue.length > 0;
			case 3:
				// Only the private scalar is tested; the public point coordinates may still be
				// null.
				return ecdsa.scalar != null && ecdsa.scalar.length > 0;
			case 4:
				return eddsa.privateKey != null && eddsa.privateKey.length > 0;
			default:
				return false;
		}
	}
	
	public boolean isRsa()
	{
		return keyType == 1;
	}
	
	public boolean isDsa()
	{
		return keyType == 2;
	}
	
	public boolean isEcdsa()
	{
		return keyType == 3;
	}
	
	public boolean isEddsa()
	{
		return keyType == 4;
	}
	
	/**
	 * Makes no presence check, so the returned holder may carry null fields.
	 */
	public RsaKeyData exportRsaParameters()
	{
		if (keyType != 1)
			throw new SqlException(288,
				"Cannot export RSA parameters from a non-RSA key store.");
		RsaKeyData params = new RsaKeyData();
		params.publicExponent = rsa.publicExponent;
		params.modulus = rsa.modulus;
		return params;
	}
	
	public RsaKeyData exportRsaPrivateParameters()
	{
		if (keyType != 1)
			throw new SqlException(288,
				"Cannot export RSA parameters from a non-RSA key store.");
		if (!hasKeyData())
			throw new SqlException(288,
				"Cannot export RSA private parameters.");
		// hasKeyData can pass with CRT values and no private exponent; completeRsaKey then still
		// throws 280 if the public exponent is null as well.
		RsaKeyData params = new RsaKeyData();
		params.publicExponent = rsa.publicExponent;
		params.modulus = rsa.modulus;
		params.prime1 = rsa.prime1;
		params.prime2 = rsa.prime2;
		params.exponent1 = rsa.exponent1;
		params.exponent2 = rsa.exponent2;
		params.coefficient = rsa.coefficient;
		params.privateExponent = rsa.privateExponent;
		// The derived CRT values go into the new holder only; rsa itself stays as it was.
		return completeRsaKey(params);
	}
	
	public DsaKey exportDsaParameters()
	{
		if (keyType != 2)
			throw new SqlException(288,
				"Cannot export DSA parameters from a non-DSA key store.");
		DsaKey params = new DsaKey();
		params.prime = dsa.prime;
		params.subprime = dsa.subprime;
		params.generator = dsa.generator;
		// The derived public value is written back into dsa through completeDsaKey, so later
		// exports reuse it.
		if (dsa.publicValue == null)
		{
			if (dsa.privateValue == null)
				throw new SqlException(280, 
					"DSA key data contained no public or private values.");
			dsa = completeDsaKey(dsa);
		}
		params.publicValue = dsa.publicValue;
		return params;
	}
	
	public DsaKey exportDsaPrivateParameters()
	{
		if (keyType != 2)
			throw new SqlException(288,
				"Cannot export DSA parameters from a non-DSA key store.");
		if (!hasKeyData())
			throw new SqlException(288,
				"Cannot export DSA private parameters.");
		DsaKey params = new DsaKey();
		// hasKeyData has already required privateValue, so a missing public value can always be
		// derived here.
		dsa = completeDsaKey(dsa);
		params.prime = dsa.prime;
		params.subprime = dsa.subprime;
		params.generator = dsa.generator;
		params.publicValue = dsa.publicValue;
		params.privateValue = dsa.privateValue;
		return params;
	}
	
	public CurveKeyPair exportEcdsaParameters()
	{
		if (keyType != 3)
			throw new SqlException(288,
				"Cannot export ECDSA parameters from a non-ECDSA key store.");
		// As with the RSA public export, there is no check that the point is present.
		CurveKeyPair params = new CurveKeyPair();
		params.curveCode = ecdsa.curveCode;
		params.params = ecdsa.params;
		params.pointX = ecdsa.pointX;
		params.pointY = ecdsa.pointY;
		return params;
	}
	
	public CurveKeyPair exportEcdsaPrivateParameters()
	{
		if (keyType != 3)
			throw new SqlException(288,
				"Cannot export ECDSA parameters from a non-ECDSA key store.");
		if (!hasKeyData())
			throw new SqlException(288,
				"Cannot export ECDSA private parameters.");
		CurveKeyPair params = new CurveKeyPair();
		params.curveCode = ecdsa.curveCode;
		params.params = ecdsa.params;
		params.pointX = ecdsa.pointX;
		params.pointY = ecdsa.pointY;
		params.scalar = ecdsa.scalar;
		return params;
	}
	
	public CurveKeyPair exportEdDsaParameters()
	{
		if (keyType != 4)
			throw new SqlException(288,
				"Cannot export EdDSA parameters from a non-EdDSA key store.");
		if (!eddsa.hasPublicKey())
			throw new SqlException(288,
				"Cannot export EdDSA public parameters.");
		CurveKeyPair params = new CurveKeyPair();
		params.curveCode = eddsa.curveCode;
		params.params = eddsa.params;
		params.publicKey = eddsa.publicKey;
		return params;
	}
	
	public CurveKeyPair exportEdDsaPrivateParameters()
	{
		if (keyType != 4)
			throw new SqlException(288,
				"Cannot export EdDSA parameters from a non-EdDSA key store.");
		if (!eddsa.hasPrivateKey())
			throw new SqlException(288,
				"Cannot export EdDSA private parameters.");
		CurveKeyPair params = new CurveKeyPair();
		params.curveCode = eddsa.curveCode;
		params.params = eddsa.params;
		params.publicKey = eddsa.publicKey;
		params.privateKey = eddsa.privateKey;
		return params;
	}
	
	/**
	 * Fresh holder objects replace the old ones instead of clearing them, so references to the old
	 * holders keep their data.
	 */
	public void reset()
	{
		keyType = 0;
		rsa = new RsaKeyData();
		dsa = new DsaKey();
		ecdsa = new CurveKeyPair();
		eddsa = new CurveKeyPair();
		properties.clear();
	}
	
	/**
	 * Validates the holder, then fills in the CRT values it lacks, but only when the private
	 * exponent, the public exponent and both primes are all present; otherwise it returns the
	 * holder as given.
	 */
	private RsaKeyData completeRsaKey(RsaKeyData params)
	{
		if (params.modulus == null)
			throw new SqlException(280, 
				"RSA key data contained no modulus.");
		if (params.publicExponent == null && params.privateExponent == null)
			throw new SqlException(280, 
				"RSA key data contained no public or private values.");
		try
		{
			if (params.privateExponent != null && params.publicExponent != null && 
				params.prime1 != null && params.prime2 != null)
			{
				BigInteger d = new BigInteger(1, params.privateExponent);
				BigInteger p = new BigInteger(1, params.prime1);
				BigInteger q = new BigInteger(1, params.prime2);
				BigInteger one = BigInteger.ONE;
				// dP = d mod (p-1), dQ = d mod (q-1), qInv = q^-1 mod p; for example p=61, q=53,
				// d=2753 gives 53, 49 and 38. toByteArray is signed big-endian, so a value with
				// its top bit set gains a leading zero byte.
				if (params.exponent1 == null)
					params.exponent1 = d.mod(p.subtract(one)).toByteArray();
				if (params.exponent2 == null)
					params.exponent2 = d.mod(q.subtract(one)).toByteArray();
				if (params.coefficient == null)
					params.coefficient = q.modInverse(p).toByteArray();
			}
			return params;
		}
		catch (Exception e)
		{
			// Any arithmetic failure becomes error 280. For example, prime1 = 1 makes the modulus
			// of d.mod zero, and a q with no inverse mod p makes modInverse throw.
			throw new SqlException(280, 
				"Could not validate RSA key data.");
		}
	}
	
	private DsaKey completeDsaKey(DsaKey params)
	{
		if (dsa.prime == null || dsa.subprime == null || params.generator== null)
			throw new SqlException(280, 
				"DSA key data is missing one or more parameters.");
		if (params.publicValue == null && params.privateValue == null)
			throw new SqlException(280, 
				"DSA key data contained no public or private values.");
		if (params.publicValue == null)
		{
			BigInteger g = new BigInteger(1, params.generator);
			BigInteger p = new BigInteger(1, params.prime);
			BigInteger x = new BigInteger(1, params.privateValue);
			// Public value y = g^x mod p, with each byte array read as an unsigned magnitude; for
			// example g=2, x=3, p=11 gives 8.
			params.publicValue = g.modPow(x, p).toByteArray();
		}
		return params;
	}

	
	public String getKeyName()
	{
		// An absent name reads as the empty string, never null.
		if (!properties.containsKey("__KEY_NAME__"))
			return "";
		return (String)CoreUtils.mapGet(properties, "__KEY_NAME__");
	}
	
	public void setKeyName(String keyName)
	{
		CoreUtils.mapPut(properties, "__KEY_NAME__", keyName);
	}
}
