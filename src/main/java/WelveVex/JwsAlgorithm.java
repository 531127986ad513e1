package WelveVex;

import java.util.Vector;

/**
 * JWS algorithm and header parameters.
 */
class JwsAlgorithm extends JwsHeaderBase
{
	private int algorithmId;
	private int flags;
	private TextBuffer headerBuffer = new TextBuffer();

	/**
	 * Initializes the object.
	 */
	public JwsAlgorithm()
	{
		// A new object starts with id 0, so an unset algorithm reads as HS256, not as unknown.
		reset();
	}

	/**
	 * Specifies algorithm id.
	 * @return algorithm id.
	 */
	public int getAlgorithmId()
	{
		return algorithmId;
	}

	/**
	 * Sets algorithm id.
	 * @param algId algorithm id.
	 */
	public void setAlgorithmId(int algId)
	{
		algorithmId = algId;
	}

	/**
	 * Same as getAlgorithmId.
	 * @return algorithm id.
	 */
	public int getAlgorithm()
	{
		return algorithmId;
	}

	/**
	 * Same as setAlgorithmId.
	 * @param algId algorithm id.
	 */
	public void setAlgorithm(int algId)
	{
		algorithmId = algId;
	}

	/**
	 * Gets algorithm name.
	 * @return algorithm name.
	 */
	public String getAlgorithmName()
	{
		return algorithmName(algorithmId);
	}

	/**
	 * Sets algorithm name.
	 * @param algName algorithm name.
	 */
	public void setAlgorithmName(String algName)
	{
		algorithmId = parseAlgorithm(algName);
	}

	/**
	 * Initializes internal state.
	 */
	@Override
	public void reset()
	{
		super.reset();
		
		algorithmId = 0;
		flags = 0;
		headerBuffer.clear();
	}

	/**
	 * Whether algorithm is keyed hash (HMAC).
	 * @return true if algorithm is HMAC.
	 */
	public boolean isHmac()
	{
		// Ids match parseAlgorithm: 0-2 HMAC, 3-5 and 9-11 RSA, 6-8 and 13 ECDSA, 12 none, -1
		// unknown.
		return algorithmId == 0 || algorithmId == 1 || algorithmId == 2; // HS??
	}

	/**
	 * Whether algorithm is an RSA signature.
	 * @return true if algorithm is RSA.
	 */
	public boolean isRsa()
	{
		return algorithmId == 3 || algorithmId == 4 || algorithmId == 5
				|| algorithmId == 9 || algorithmId == 10 || algorithmId == 11; // RS??, PS??
	}

	/**
	 * Whether algorithm is elliptic curve DS (ECDSA).
	 * @return true if algorithm is ECDSA.
	 */
	public boolean isEcdsa()
	{
		return algorithmId == 6 || algorithmId == 7 || algorithmId == 8 || algorithmId == 13; // ES??
	}

	/**
	 * Whether algorithm is none.
	 * @return true if algorithm is none.
	 */
	public boolean isNone()
	{
		return algorithmId == 12; // none
	}

	/**
	 * Whether algorithm is unknown.
	 * @return true if algorithm is unknown.
	 */
	public boolean isUnknown()
	{
		return algorithmId == -1; // unknown
	}

	/**
	 * Sets the header text.
	 * @param val text to set.
	 */
	public void setHeaderText(String val)
	{
		headerBuffer.setText(val);
	}

	/**
	 * Returns the header text.
	 * @return header text.
	 */
	public String getHeaderText()
	{
		return headerBuffer.getText();
	}

	/**
	 * Sets certificate format flags.
	 * @param val flags to set.
	 */
	public void setFlags(int val)
	{
		flags = val;
	}

	/**
	 * Gets certificate format flags.
	 * @return flags.
	 */
	public int getFlags()
	{
		return flags;
	}

	/**
	 * Whether the certificate chain is included (flag 1).
	 * @return true if the flag is set.
	 */
	public boolean includesCertificateChain()
	{
		// Flag bits may be combined, for example 5 asks for both the chain and the SHA-256
		// thumbprint.
		return (flags & 1) != 0;
	}

	/**
	 * Whether the certificate thumbprint is included (flag 2).
	 * @return true if the flag is set.
	 */
	public boolean includesThumbprint()
	{
		return (flags & 2) != 0;
	}

	/**
	 * Whether the SHA-256 certificate thumbprint is included (flag 4).
	 * @return true if the flag is set.
	 */
	public boolean includesThumbprintSha256()
	{
		return (flags & 4) != 0;
	}

	/**
	 * Whether a JWK is requested (flag 8).
	 * @return true if the flag is set.
	 */
	public boolean includesJwk()
	{
		return (flags & 8) != 0;
	}

	/**
	 * Builds header parameters.
	 * @param params Parameter list.
	 */
	@Override
	protected void addHeaderParams(Vector params)
	{
		// alg is always written first, even when empty for an unknown id.
		addParam(params, "alg", getAlgorithmName(), 2);

		// Certificate flags are used only with RSA and ECDSA; for HMAC or none only the thumbprint
		// and JWK checks below still apply.
		if (getFlags() != 0 && (isEcdsa() || isRsa()))
		{
			// Chain and thumbprint output need an encoded certificate, so the error is raised
			// before any loading.
			if ((includesCertificateChain() || includesThumbprint() || includesThumbprintSha256())
					&& (baseObject.isEmpty() || TextCodec.isNullOrEmpty(baseObject.getEncodedText())))
				throw new SqlException(205,
					"Certificate must be set to an X.509 certificate for the specified IncludeCertificateFormat.");

			loadCertificate();

			Vector certChain = new Vector();

			// The header text is passed along when the chain is loaded.
			CertificateValidator.loadChain(baseObject, headerBuffer.getText(), certChain);

			for (int i = 0; i < certChain.size(); i++)
			{
				CertificateHolder keyObj = (CertificateHolder)certChain.get(i);

				addChainCertificate(TextCodec.bytesToLatin1String(keyObj.getEncoded()));
			}
		}

		// Thumbprints are taken from the first certificate in this list, even when the algorithm
		// is not RSA or ECDSA.
		StringList certB64 = getCertificates();

		if (includesCertificateChain() && (isRsa() || isEcdsa()))
		{
			TextBuffer x5c = new TextBuffer();
			
			encodeChain(certB64, x5c);
			
			setCertificateChain(x5c.getText());
		}

		if (includesThumbprint())
		{
			CertificateHolder km = new CertificateHolder(7, certB64.get(0), "", "*");
			
			setThumbprint(km.getThumbprint());
		}

		if (includesThumbprintSha256())
		{
			CertificateHolder km = new CertificateHolder(7, certB64.get(0), "", "*");
			
			setThumbprintSha256(km.getThumbprintSha256());
		}

		// The JWK flag always fails, but only after the other header parameters have been added.
		if (includesJwk())
			throw new SqlException(206,	// Not yet implemented.
				"JWK is not yet implemented for IncludeCertificateFormat.");
	}

	/**
	 * Clones the object.
	 * @return a clone of this object.
	 * @throws CloneNotSupportedException due to an error
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		JwsAlgorithm copy = (JwsAlgorithm)super.clone();

		copy.headerBuffer = new TextBuffer();
		copy.headerBuffer.setText(headerBuffer.getText());

		return copy;
	}

	/**
	 * Parses algorithm name.
	 * @param sValue algorithm name;
	 * @return algorithm id.
	 */
	private static int parseAlgorithm(String sValue)
	{
		TextBuffer str = new TextBuffer();

		str.setText(sValue);

		// Names are tested in a fixed order; a name that matches none gives -1.
		if (str.matches("HS256"))
			return 0;
		if (str.matches("HS384"))
			return 1;
		if (str.matches("HS512"))
			return 2;
		if (str.matches("RS256"))
			return 3;
		if (str.matches("RS384"))
			return 4;
		if (str.matches("RS512"))
			return 5;
		if (str.matches("ES256"))
			return 6;
		if (str.matches("ES384"))
			return 7;
		if (str.matches("ES512"))
			return 8;
		if (str.matches("PS256"))  // RSA-PSS
			return 9;
		if (str.matches("PS384"))   // RSA-PSS
			return 10;
		if (str.matches("PS512"))   // RSA-PSS
			return 11;
		if (str.matches("none"))  // None
			return 12;
		if (str.matches("ES256K"))  // ECDSA
			return 13;

		return -1;  // Unknown
	}

	/**
	 * Algorithm name from ID.
	 * @param algId algorithm id.
	 * @return algorithm name;
	 */
	private static String algorithmName(int algId)
	{
		String result = "";

		// The inverse of parseAlgorithm; an id with no name, including -1, gives "".
		switch (algId)
		{
		case 0:
			result = "HS256";
			break;
		case 1:
			result = "HS384";
			break;
		case 2:
			result = "HS512";
			break;
		case 3:
			result = "RS256";
			break;
		case 4:
			result = "RS384";
			break;
		case 5:
			result = "RS512";
			break;
		case 6:
			result = "ES256";
			break;
		case 7:
			result = "ES384";
			break;
		case 8:
			result = "ES512";
			break;
		case 9:
			result = "PS256";   // RSA-PSS
			break;
		case 10:
			result = "PS384";   // RSA-PSS
			break;
		case 11:
			result = "PS512";   // RSA-PSS
			break;
		case 12:
			result = "none";  // None
			break;
		case 13:
			result = "ES256K";  // ECDSA
			break;
		default:
			result = "";
			break;
		}

		return result;
	}
}
