/*
 * Streams a multipart signed MIME body: an opening boundary line, the source bytes passed through
 * unchanged, then a part holding a CMS signature and the closing boundary. fillBuffer is a state
 * machine that refills the shared buffer one section at a time, and each read method drains that
 * buffer before asking for more. The signature is built only after the source is exhausted, from
 * the source's digest, through sign and buildSignedData. In prebuffered mode the source is drained
 * at once and the stream yields only the encoded signature.
 */
package WelveVex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SignedMimeStream extends InputStream
{
	private DigestVerifyingInputStream source = null;
	private int digestMode = 0;
	private boolean binaryEncoding;
	private boolean includeAttributes;
	private boolean includeCertificates;
	private boolean includeSigningTime;
	private boolean usePss = true;
	private boolean omitContent = false;
	private int options = 0;
	/**
	 * Written into the SignedData content info; the default string matches the one placed in the
	 * first signed attribute.
	 */
	private String contentType = "1.2.840.113549.1.7.1";
	private boolean readAllFirst = false;
	/**
	 * Unread bytes lie in buffer from bufferPos up to bufferLength; both are zeroed at the start
	 * of each fillBuffer.
	 */
	private int bufferLength = 0, bufferPos = 0;
	private byte [] buffer = null;
	private String boundary = "";
	/**
	 * 0 opening boundary, 1 streaming source data, 3 signature part, 5 prebuffered signature only;
	 * 4 has no case in fillBuffer, so reaching it ends the stream.
	 */
	private int state = 0;
	private Vector signers = new Vector();
	private String extraAttributes = "";
	private TraceSink progressListener = null;

	SignedMimeStream(DigestVerifyingInputStream source,
						String boundary,
						boolean binaryEncoding,
						boolean includeAttributes,
						boolean includeCertificates,
						boolean usePss,
						int digestMode,
						Vector signers,
						boolean includeSigningTime,
						boolean omitContent,
						int options)
	{
		this.source = source;
		// Stored with the leading dashes of a delimiter line; the closing line adds two more
		// dashes after it.
		this.boundary = "--"+boundary;
		this.binaryEncoding = binaryEncoding;
		this.includeAttributes = includeAttributes;
		this.includeCertificates = includeCertificates;
		this.usePss = usePss;
		this.digestMode = digestMode;
		this.signers = signers;
		this.includeSigningTime = includeSigningTime;
		this.omitContent = omitContent;
		this.options = options;
	}

	public void setPrebuffered(boolean readAllFirst)
	{
		this.readAllFirst = readAllFirst;
		// Picks the state that the next fillBuffer uses, so it belongs before the first read.
		if (readAllFirst)
			state = 5;
		else
			state = 0;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	/**
	 * Set additional signed attributes that will be added
	 * @param extraAttributes	Set of additional attributes to add, as comma-separated list of OIDs and optional INTEGER values
	 */
	public void setExtraAttributes(String extraAttributes)
	{
		this.extraAttributes = extraAttributes;
	}

    @Override
    public int read() throws IOException
    {
		if (bufferPos >= bufferLength)
		{
			fillBuffer();
			if (bufferLength == 0)
				return -1;
		}

        // Masking gives 0 to 255, so a 0xFF byte is not mistaken for the -1 end marker.
        return buffer[bufferPos++] & 0xff;
    }

    @Override
    public int read(byte [] buffer) throws IOException
    {
    	return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte [] buffer, int ofs, int len) throws IOException
    {
    	int count = 0, bytesToCopy;

		// Keeps refilling across section boundaries, so one call can return boundary, data and
		// signature bytes together, and it returns short only at the end.
		while(count < len)
		{
			if (bufferPos >= bufferLength)
				fillBuffer();

			// At the end of the stream the count of bytes copied so far is returned, or -1 if
			// none were copied.
			if (bufferLength <= 0)
				return count > 0 ? count : -1;

			bytesToCopy = Math.min(len - count, bufferLength - bufferPos);
			System.arraycopy(this.buffer, bufferPos, buffer, ofs + count, bytesToCopy);
			count += bytesToCopy;
        	bufferPos += bytesToCopy;
		}

        return count;
    }

    @Override
    public int available() throws IOException
    {
        // Counts buffered bytes plus what the source reports, but not the signature part still to
        // be generated.
        int count = bufferLength - bufferPos + source.available();
        return count > 0 ? count : 0;
    }

    @Override
    public void close() throws IOException
    {
        source.close();
    }

	private void fillBuffer() throws IOException
	{
        int count;
		// Both indexes are reset first, so a state with no case leaves an empty buffer that the
		// read methods take as end of stream.
		bufferPos = 0;
		bufferLength = 0;
        switch(state)
        {
        	case 0:			//Opening boundary
				buffer = StringUtil.stringToPlatformBytes(boundary + "\r\n");
				bufferLength = buffer.length;
				state = 1;
				break;
        	case 1:			//Stream original data (if not pre-buffered)
				buffer = new byte[65536];
				// A fresh 65536-byte buffer per call, filled by one source read.
				count = source.read(buffer);
				bufferLength = count;
				if (count > 0)
					break;
				// A count of 0 or -1 moves to state 3 and falls through, so the signature part is
				// built in this same call instead of returning an empty buffer that would end the
				// stream.
				state = 3;
				//Source exhausted: continue directly with the signature part
			case 3:			//End of stream
                ByteBuilder b = new ByteBuilder();

				b.appendString(CryptoConstants.LINE_BREAK);
				b.appendString(boundary);
				b.appendString(CryptoConstants.LINE_BREAK);
				b.appendString("Content-Type: application/pkcs7-signature;  \tname=\"smime.p7s\"\r\n");
				b.appendString("Content-Disposition: attachment; filename=\"smime.p7s\"\r\n");
				if (binaryEncoding)
					b.appendString("Content-Transfer-Encoding: binary\r\n\r\n");
				else
					b.appendString("Content-Transfer-Encoding: base64\r\n\r\n");
				byte [] digest = null;
				// With digestMode 0 no digest is taken and sign receives null.
				if (digestMode != 0)
                    digest = source.getDigest();
                byte [] signature = sign(digest);
				// Base64 mode encodes the signature with encodeBase64Range; binary mode appends
				// the raw bytes, matching the transfer-encoding header chosen above.
				b.appendBytes(binaryEncoding ? signature : StringUtil.encodeBase64Range(signature, 0, signature.length, true));
				b.appendString(CryptoConstants.CONTENT_END);
				b.appendString(boundary + "--");
				b.appendString(CryptoConstants.LINE_BREAK);
                buffer = b.toByteArray();
				bufferLength = buffer.length;
				state = 4;
				logProgress(progressListener, 1, "Signing complete", "INFO");
				break;
        	case 5:			//Pre-buffered data
				byte [] sink = new byte[65536];
				// Draining the source before getDigest lets the digest cover the whole input; the
				// drained bytes are discarded, and only the signature is returned, with no MIME
				// framing.
				while (source.read(sink) > 0)	{}
				signature = sign(source.getDigest());
				buffer = binaryEncoding ? signature : StringUtil.encodeBase64Range(signature, 0, signature.length, true);
				bufferLength = buffer.length;
				state = 4;
				logProgress(progressListener, 1, "Signing complete", "INFO");
				break;
        }
	}

	/**
	 * Sign arbitrary data
	 *
	 * @param data  Data to sign
	 *
	 * @return Signed data
	 */
	public byte [] sign(byte [] data) throws ApiException
	{
		// Signs with the settings held by this stream; fillBuffer passes the source digest here.
		return buildSignedData(data, signers, digestMode, includeAttributes,
			includeCertificates, usePss, includeSigningTime, omitContent, options, contentType, progressListener, extraAttributes);
	}

	/**
	 * Builds the encoded CMS structure: one digest algorithm, a content info without content, one
	 * signer info per entry of signers, optionally the certificates, all wrapped in an outer
	 * content info. Each element of signers must be a CertificateInfo, or the cast in the loop
	 * fails and is rethrown as ApiException.
	 */
	public static byte [] buildSignedData(byte [] data,
											Vector signers,
											int digestMode,
											boolean includeAttributes,
											boolean includeCertificates,
											boolean usePss,
											boolean includeSigningTime,
											boolean omitContent,
											int options,
											String contentType,
											TraceSink progressListener,
											String extraAttributes)
			throws ApiException
	{
		try
		{
			AlgorithmIdentifierField digestAlg = buildDigestAlgorithm(digestMode);

			CmsSignedData sd = new CmsSignedData();
			sd.versionField.value = 1;
			sd.digestAlgorithms.addChild(digestAlg);

			logProgress(progressListener, 1, "Using signature hash algorithm: " + digestAlg.oidReader.oid + " (" + CryptoOids.oidToHashName(digestAlg.oidReader.oid) + ")", "SIGN");

			sd.contentInfo.oidReader.oid = contentType;
			sd.contentInfo.params = new NullField();
			sd.contentInfo.params.setComplete(false); //Do not include content in SignedData

			sd.certificates.setComplete(includeCertificates);
		 	ExtendedCertificatesSequence bag = new ExtendedCertificatesSequence();
		 	for(int i=0; i<signers.size(); i++)
		 	{
		 		CertificateInfo cert = (CertificateInfo) signers.get(i);
		 		logProgress(progressListener, 1, "Signing with certificate \""+ CertificateUtil.quoteName(cert.getSubject()) +"\"", "SIGN");
				Asn1Certificate idDec = buildCertId(cert);
				SignerInfoDecoder signer = buildSignerInfo(data, digestAlg, includeAttributes, idDec, cert, includeSigningTime, usePss, options, extraAttributes);
				sd.signerInfos.addChild(signer);
				// Chain certificates past the signer's own are added only when usePss is true,
				// since that flag is what goes in as includeChain.
				if (includeCertificates)
					addCertificates(bag, cert, idDec, usePss);
			}
			// The bag replaces the certificates field only when includeCertificates is set;
			// otherwise the field stays marked incomplete.
			if (includeCertificates)
				sd.certificates = bag;

			Pkcs7Verifier.logCertificates(progressListener, "SIGN", sd);
			Pkcs7Verifier.logSignerInfos(progressListener, "SIGN", sd);

			CmsParser cmsData = new CmsParser();
			cmsData.contentType.oid = "1.2.840.113549.1.7.2";
			cmsData.content.child = sd;
			return cmsData.getEncodedBytes();
		}
		catch(Exception e)
		{
			// ApiException passes through unchanged; anything else, such as a
			// NumberFormatException from an extra attribute value, is wrapped with CODE_P.
			if (e instanceof ApiException)
                throw (ApiException) e;

            throw new ApiException(e, OffsetConstants.CODE_P, "Unable to prepare signature: " + ApiException.getMessageText(e));
		}
    }

    /**
     * Without attributes the signature is computed over data as given; with them, data is placed
     * in an attribute and the signature covers a digest of the encoded attribute set instead.
     */
    public static SignerInfoDecoder buildSignerInfo(byte [] data,
    											AlgorithmIdentifierField digestAlg,
    											boolean includeAttributes,
    											Asn1Certificate idDec,
    											CertificateInfo cert,
    											boolean includeSigningTime,
    											boolean usePss,
    											int options,
    											String extraAttributes)
	{
		SignerInfoDecoder signer = new SignerInfoDecoder();

		if (includeAttributes)
		{
			signer.taggedField.setComplete(true);

			SignedAttribute attr = new SignedAttribute();
			attr.attrType.oid = "1.2.840.113549.1.9.3";
			OidDecoder oid = new OidDecoder();
			oid.oid = "1.2.840.113549.1.7.1";
			attr.attrValue.set(oid);
			signer.taggedField.addChild(attr);

			attr = new SignedAttribute();
			attr.attrType.oid = "1.2.840.113549.1.9.5";
			UtcTime time = new UtcTime();
            time.setCurrentTime();
			attr.attrValue.set(time);
			signer.taggedField.addChild(attr);

			attr = new SignedAttribute();
			attr.attrType.oid = "1.2.840.113549.1.9.4";
			Asn1OctetString value = new Asn1OctetString();
			value.data = data;
			attr.attrValue.set(value);
			signer.taggedField.addChild(attr);

			// Example: "1.2.3-5,1.2.4" gives a record 1.2.3 with integer parameter 5 and a record
			// 1.2.4 whose parameters are left out; a non-numeric value after the dash makes
			// parseInt throw.
			if (!StringUtil.isNullOrEmpty(extraAttributes))
			{
				String [] attrs = StringUtil.splitStringDefault(extraAttributes, ",");
				attr = new SignedAttribute();
				attr.attrType.oid = "1.2.840.113549.1.9.15";
				RdnSequence4 seq = new RdnSequence4();
				for(int i=0; i<attrs.length; i++)
				{
					String [] parts = StringUtil.splitStringDefault(attrs[i], "-");
					AlgorithmIdentifierDecoder record = new AlgorithmIdentifierDecoder();
					record.oidReader.oid = parts[0];
					if (parts.length <= 1 || StringUtil.isNullOrEmpty(parts[1]))
					{
                        record.params.setComplete(false);
					}
					else
					{
						IntValue2 param = new IntValue2();
						param.value = Integer.parseInt(parts[1]);
                        record.params = param;
                    }
					seq.addChild(record);
				}
				attr.attrValue.set(seq);
				signer.taggedField.addChild(attr);
			}

			byte [] attrData = signer.taggedField.getEncodedBytes();
			// The first byte is overwritten with 0x31, the DER SET tag, so the digest is taken
			// over the attributes tagged as a SET, whatever tag the tagged field encodes with.
			attrData[0] = 0x31;
			data = computeDigest(attrData, digestAlg.oidReader.oid);
		}

		//Sign the data
		byte [] signature = null;
		int keyBitLength = -1;
		Object priKey = null;
		RsaPssParams params;
		// Only key types 1 and 3 get a key object; any other type reaches signHash with null.
		if (cert.getKeyType() == 1)
        	priKey = CertificateUtil.publicKeyOf(cert);
		else if (cert.getKeyType() == 3)
			priKey = CertificateUtil.ecPublicKeyOf(cert);

		try
		{
            String digestAlgName = CryptoOids.oidToHashName(digestAlg.oidReader.oid);

			if (cert.getKeyType() == 3)
			{
				// The two calls differ only in the seventh argument, which is true for key type 3.
				signature = CryptoFactory.signHash(priKey, data, digestAlgName, usePss, digestAlgName, keyBitLength, true, includeSigningTime);
			}
			else
			{
				signature = CryptoFactory.signHash(priKey, data, digestAlgName, usePss, digestAlgName, keyBitLength, false, includeSigningTime);
			}

		} catch (ProviderException e) {
			throw new ApiException(e, OffsetConstants.CODE_P, "Unable to sign data");
		}

		//Set the issuer and serial number
		if (options == 0)
		{
			// options 0 identifies the signer by issuer and serial number with version 1; options
			// 1 uses the subject key identifier with version 3 and fails if the certificate has
			// none.
			signer.header.value = 1;
			signer.v1Field.kbuffer =  idDec.tbsCertificate.issuer;
			signer.v1Field.kbuffer.data2 =  idDec.tbsCertificate.issuer.data2;
			signer.v1Field.vbuffer =  idDec.tbsCertificate.serialNumber;
			signer.v1Field.vbuffer.data = idDec.tbsCertificate.serialNumber.data;
		}
		else if (options == 1)
		{
			byte [] id;
			id = cert.getSubjectKeyId();
			if (id == null || id.length == 0)
				throw new ApiException(OffsetConstants.CODE_I, "Certificate not contain SubjectKeyIdentifier extension");
			signer.header.value = 3;
			signer.v3Field.data = id;
		}

		signer.dataField = digestAlg;
		// Key type 3 takes a fixed OID with no parameters; RSA with usePss also records
		// RsaPssParams built from the digest OID, and plain RSA takes another fixed OID.
		if (cert.getKeyType() == 3)
        	signer.checksumField.oidReader.oid = "1.2.840.10045.2.1";
		else if (usePss)
		{
			signer.checksumField.oidReader.oid = "1.2.840.113549.1.1.10";
			params = new RsaPssParams(digestAlg.oidReader.oid, digestAlg.oidReader.oid, keyBitLength);
			signer.checksumField.params = params;
		}
		else
		{
			signer.checksumField.oidReader.oid = "1.2.840.113549.1.1.1";
		}
		signer.endField.data = signature;

		return signer;
    }

    /**
     * Mode codes map to digest OIDs that computeDigest maps back to names: 1 sha1, 2 md5, 3
     * sha-224, 4 sha-256, 5 sha-384, 6 sha-512; any other mode, including 0, throws.
     */
    public static AlgorithmIdentifierField buildDigestAlgorithm(int digestMode)
	{
		AlgorithmIdentifierField digestAlg = new AlgorithmIdentifierField();

		if (digestMode == 1)
			digestAlg.oidReader.oid = "1.3.14.3.2.26";
		else if (digestMode == 2)
			digestAlg.oidReader.oid = "1.2.840.113549.2.5";
		else if (digestMode == 4)
			digestAlg.oidReader.oid = "2.16.840.1.101.3.4.2.1";
		else if (digestMode == 5)
			digestAlg.oidReader.oid = "2.16.840.1.101.3.4.2.2";
		else if (digestMode == 6)
			digestAlg.oidReader.oid = "2.16.840.1.101.3.4.2.3";
		else if (digestMode == 3)
			digestAlg.oidReader.oid = "2.16.840.1.101.3.4.2.4";
		else
			throw new ApiException(OffsetConstants.CODE_E, "Unrecognized hash algorithm.");

		return digestAlg;
	}

	/**
	 * Decodes the certificate's payload; any failure becomes ApiException 10280 carrying the
	 * subject and serial number.
	 */
	public static Asn1Certificate buildCertId(CertificateInfo cert)
	{
		Asn1Certificate idDec = new Asn1Certificate();
		try
		{
			idDec.payload = cert.getPayload();
			idDec.decode(idDec.payload);
		}
		catch(Exception e2)
		{
			throw new ApiException(10280, "Unable to parse certificate." +
					"(Issuer=" + cert.getSubject() + ", SerialNum=" + cert.getSerialNumber() + ")");
		}
		return idDec;
	}

    public static void addCertificates(ExtendedCertificatesSequence bag, CertificateInfo cert, Asn1Certificate idDec, boolean includeChain)
	{
		Asn1Object rec = new Asn1Object();
		rec.certificate = idDec;
		bag.addChild(rec);

		CertificateInfo [] certs = includeChain ? cert.getChain() : null;
		if (certs != null)
		{
			// Starts at index 1, so the chain's first entry is not added here; the signer's own
			// certificate was already added from idDec above.
			for(int j=1; j<certs.length; j++)
			{
				rec = new Asn1Object();
				rec.certificate = buildCertId(certs[j]);
				bag.addChild(rec);
			}
		}
    }
    
    /**
     * Accepts only the six OIDs that buildDigestAlgorithm produces and throws CODE_P for any
     * other.
     */
    private static byte [] computeDigest(byte [] buffer, String digestAlg) throws ApiException
	{
		String alg = "";
		if (digestAlg.equals("1.2.840.113549.2.5"))
			alg = "md5";
		else if (digestAlg.equals("1.3.14.3.2.26"))
			alg = "sha1";
		else if (digestAlg.equals("2.16.840.1.101.3.4.2.1"))
			alg = "sha-256";
		else if (digestAlg.equals("2.16.840.1.101.3.4.2.2"))
			alg = "sha-384";
		else if (digestAlg.equals("2.16.840.1.101.3.4.2.3"))
			alg = "sha-512";
		else if (digestAlg.equals("2.16.840.1.101.3.4.2.4"))
			alg = "sha-224";
		else
			throw new ApiException(OffsetConstants.CODE_P, "Unable to compute message digest.");
		try
		{
			return Hasher2.hash(alg, buffer);
		}
		catch (ProviderException e)
		{
			throw new ApiException(e);
		}
	}

	private static void logProgress(TraceSink progressListener, int verbose, String msg, String prefix)
	{
        // Logs only when a listener is set, its level reaches verbose, and it supports logging.
        if (progressListener != null && progressListener.getLogLevel() >= verbose && progressListener.supportsLogging())
			progressListener.logMessage(verbose, msg, prefix);
    }
}
