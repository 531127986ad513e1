package WelveVex;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;

/**
 * The protected header of a JWS: the registered parameters (kid, typ, cty, crit, jku, jwk, x5u,
 * x5c, x5t, x5t#S256), the headers its processor adds, custom parameters, and the certificate it
 * is signed with. A subclass adds its own parameters (the algorithm) first through
 * addHeaderParams. A header read from a JWS keeps its encoded text, which is then written back as
 * it was, so the signing input stays the same.
 */
abstract class JwsHeaderBase implements Cloneable
{
	/** The signing certificate; empty when none is set. */
	protected CertificateHolder baseObject = new CertificateHolder();

	private TextBuffer keyId = new TextBuffer();
	private TextBuffer type = new TextBuffer();
	private TextBuffer contentType = new TextBuffer();
	private TextBuffer critical = new TextBuffer();
	private TextBuffer jwk = new TextBuffer();
	private TextBuffer jwkUrl = new TextBuffer();
	private TextBuffer certUrl = new TextBuffer();
	private TextBuffer certChain = new TextBuffer();
	private TextBuffer thumbprint = new TextBuffer();
	private TextBuffer thumbprintSha256 = new TextBuffer();
	private TextBuffer encodedHeader = new TextBuffer();
	private TextBuffer issuerCerts = new TextBuffer();
	/** The base64 certificates of x5c: written from the chain, or read from a header. */
	private StringList certificates = new StringList();
	private StringList rootCertificates = new StringList();
	private Vector headers = new Vector();
	private Vector customHeaders = new Vector();
	private int maxIssuerCerts = -1;

	/**
	 * Adds the parameters of the subclass, before the registered ones.
	 * @param params the list to add NameValueOption entries to.
	 */
	protected abstract void addHeaderParams(Vector params);

	/**
	 * Clears every parameter, the certificates and the encoded header; the root certificates and
	 * the issuer certificate settings are kept.
	 */
	public void reset()
	{
		baseObject = new CertificateHolder();
		keyId.clear();
		type.clear();
		contentType.clear();
		critical.clear();
		jwk.clear();
		jwkUrl.clear();
		certUrl.clear();
		certChain.clear();
		thumbprint.clear();
		thumbprintSha256.clear();
		encodedHeader.clear();
		certificates.clear();
		headers = new Vector();
		customHeaders.clear();
	}

	/**
	 * Same as reset.
	 */
	public void clear()
	{
		reset();
	}

	protected void addParam(Vector params, String name, String value, int type)
	{
		params.add(new NameValueOption(name, value, type));
	}

	/**
	 * Loads the signing certificate, which must parse as an X.509 certificate.
	 */
	protected void loadCertificate()
	{
		if (baseObject.getX509Certificate() == null)
			throw new SqlException(205, "Missing or invalid certificate.");
	}

	/**
	 * Adds a certificate of the chain to x5c: the signing certificate first, then at most
	 * MaxIssuerCerts issuers (all of them while that is negative).
	 * @param encoded the DER bytes of the certificate, one char a byte.
	 */
	protected void addChainCertificate(String encoded)
	{
		if (maxIssuerCerts >= 0 && certificates.size() > maxIssuerCerts)
			return;
		certificates.add(Base64.getEncoder().encodeToString(TextCodec.stringToLatin1Bytes(encoded)));
	}

	public StringList getCertificates()
	{
		return certificates;
	}

	/**
	 * Writes the certificates as the JSON array of x5c.
	 */
	protected void encodeChain(StringList certs, TextBuffer output)
	{
		output.clear();
		output.append('[');
		for (int i = 0; i < certs.size(); i++)
		{
			if (i > 0)
				output.append(',');
			output.append('"');
			output.append(certs.get(i));
			output.append('"');
		}
		output.append(']');
	}

	/**
	 * Sets x5c, as a JSON array of base64 certificates.
	 */
	public void setCertificateChain(String value)
	{
		certChain.setText(value);
	}

	public void setCertChain(String value)
	{
		setCertificateChain(value);
	}

	/**
	 * The certificates of x5c, base64, the signing one first.
	 */
	public StringList getCertChain()
	{
		return certificates;
	}

	public void setThumbprint(String value)
	{
		thumbprint.setText(value);
	}

	public void setThumbprintSha256(String value)
	{
		thumbprintSha256.setText(value);
	}

	public void setKeyId(String value)
	{
		keyId.setText(value);
	}

	public void setType(String value)
	{
		type.setText(value);
	}

	public void setContentType(String value)
	{
		contentType.setText(value);
	}

	/**
	 * Sets crit, as its JSON array.
	 */
	public void setCritical(String value)
	{
		critical.setText(value);
	}

	/**
	 * Sets jwk, as its JSON object.
	 */
	public void setJwk(String value)
	{
		jwk.setText(value);
	}

	public void setJwkUrl(String value)
	{
		jwkUrl.setText(value);
	}

	public void setCertUrl(String value)
	{
		certUrl.setText(value);
	}

	/**
	 * Keeps the encoded header read from a JWS; it is written back as it is.
	 */
	public void setEncodedHeader(String value)
	{
		encodedHeader.setText(value);
	}

	public String getIssuerCerts()
	{
		return issuerCerts.getText();
	}

	public void setIssuerCerts(String value)
	{
		issuerCerts.setText(value);
	}

	public int getMaxIssuerCerts()
	{
		return maxIssuerCerts;
	}

	public void setMaxIssuerCerts(int value)
	{
		maxIssuerCerts = value;
	}

	/**
	 * Adds a trusted root (base64 or PEM) that a certificate chain read from x5c must end in.
	 */
	public void addRootCertificate(String value)
	{
		rootCertificates.add(value);
	}

	public void setCertificate(CertificateHolder value)
	{
		baseObject = value == null ? new CertificateHolder() : value;
	}

	/**
	 * Sets the headers the processor adds (NameValueOption entries).
	 */
	public void setHeaders(Vector value)
	{
		headers = value == null ? new Vector() : value;
	}

	public void addCustomHeader(String name, String value, int type)
	{
		customHeaders.add(new NameValueOption(name, value, type));
	}

	/**
	 * Reads x5c, the JSON array of base64 certificates that is the reader's current value, into
	 * the certificate list. With validate set, each certificate must be signed by the one after
	 * it and be within its validity period, and when root certificates were added the last one
	 * must be one of them or be signed by one of them.
	 * @param flags the security flags of the processor; they are not read here.
	 */
	public void loadCertChain(JsonStreamWriter reader, boolean validate, int flags)
	{
		certificates.clear();
		String value = reader.getErrorText();
		int i = value == null ? -1 : value.indexOf('"');
		while (i >= 0)
		{
			int end = value.indexOf('"', i + 1);
			if (end < 0)
				break;
			certificates.add(value.substring(i + 1, end).replace("\\/", "/"));
			i = value.indexOf('"', end + 1);
		}
		if (validate && certificates.size() > 0)
			validateChain();
	}

	private void validateChain()
	{
		try
		{
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			X509Certificate[] chain = new X509Certificate[certificates.size()];
			for (int i = 0; i < chain.length; i++)
			{
				chain[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(certificates.get(i))));
				chain[i].checkValidity();
				if (i > 0)
					chain[i - 1].verify(chain[i].getPublicKey());
			}
			if (rootCertificates.size() > 0)
			{
				X509Certificate last = chain[chain.length - 1];
				boolean trusted = false;
				for (int i = 0; i < rootCertificates.size() && !trusted; i++)
				{
					X509Certificate root = new CertificateHolder(rootCertificates.get(i)).getX509Certificate();
					if (root == null)
						continue;
					if (root.equals(last))
						trusted = true;
					else
					{
						try
						{
							last.verify(root.getPublicKey());
							trusted = true;
						}
						catch (Exception e)
						{
						}
					}
				}
				if (!trusted)
					throw new SqlException(205, "The certificate chain in x5c does not end in a trusted root certificate.");
			}
		}
		catch (SqlException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new SqlException(e, 205, "Invalid certificate chain in x5c: " + SqlException.getMessageText(e));
		}
	}

	/**
	 * The header as JSON: the text read from a JWS, or the parameters set.
	 */
	public String getHeader()
	{
		if (encodedHeader.length() > 0)
		{
			TextBuffer decoded = new TextBuffer();
			BinaryUtils.appendValidatedBase64Url(encodedHeader.getText(), decoded);
			return decoded.getText();
		}
		return buildHeader();
	}

	@Override
	public String toString()
	{
		return getHeader();
	}

	/**
	 * Appends the header as base64url text, the first part of the signing input.
	 */
	public void appendEncoded(TextBuffer output)
	{
		if (encodedHeader.length() > 0)
		{
			output.append(encodedHeader.getText());
			return;
		}
		byte[] json = TextCodec.stringToUtf8Bytes(buildHeader());
		BinaryUtils.appendBase64UrlEncoded(json, 0, json.length, output);
	}

	private String buildHeader()
	{
		Vector params = new Vector();
		certificates.clear();
		addHeaderParams(params);
		addText(params, "kid", keyId);
		addText(params, "typ", type);
		addText(params, "cty", contentType);
		if (critical.length() > 0)
			addParam(params, "crit", critical.getText(), 1);
		addText(params, "jku", jwkUrl);
		if (jwk.length() > 0)
			addParam(params, "jwk", jwk.getText(), 0);
		addText(params, "x5u", certUrl);
		if (certChain.length() > 0)
			addParam(params, "x5c", certChain.getText(), 1);
		addText(params, "x5t", thumbprint);
		addText(params, "x5t#S256", thumbprintSha256);
		params.addAll(headers);
		params.addAll(customHeaders);
		return JweProcessor.toJson(params);
	}

	private void addText(Vector params, String name, TextBuffer value)
	{
		if (value.length() > 0)
			addParam(params, name, value.getText(), 2);
	}

	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
}
