/*
 * Holds a public-key packet body and converts between its byte form and key fields. Getters call
 * parseIfReady so fields come from the body on demand, and each setter calls resetBody so
 * writeContent rebuilds the body; parseContent reads the same layout back. Algorithm codes select
 * which fields apply: 1 to 3 use n and e, 16 uses p, g and y, 17 adds q, and 18, 19 and 22 use a
 * curve and a point. The fingerprint and key id are hashed from this body and cached in
 * encodedKey.
 */
package WelveVex;

class PgpPublicKeyPacket extends PgpPacket
{
	private int version;
	private long creationTime;
	/**
	 * Cache of the fingerprint hash built by writeFingerprint; it stays empty until the first
	 * call.
	 */
	private TextBuffer encodedKey;
	private int expireDays;
	
	protected byte algorithm;
	
	// RSA public keys
	protected TextBuffer n;
	protected TextBuffer e;
	
	// DSA public keys
	protected TextBuffer p;
	protected TextBuffer q;
	protected TextBuffer g;		// g (generator)
	protected TextBuffer y;		// y (public value y = g^x mod p, where x is secret)
	
	// ECC public keys.
	protected TextBuffer ecPoint;
	/**
	 * -1 means no curve, which getKeyBits uses to choose between a curve size and MPI lengths.
	 */
	protected int curveOid;
	
	/**
	 * The KDF block of an algorithm 18 key as parsed, length byte included; when it is empty,
	 * writeContent uses its defaults.
	 */
	protected TextBuffer kdfParams;

	public PgpPublicKeyPacket()
	{
		super();
		encodedKey = new TextBuffer();
		n = new TextBuffer();
		e = new TextBuffer();
		p = new TextBuffer();
		q = new TextBuffer();
		g = new TextBuffer();
		y = new TextBuffer();
		ecPoint = new TextBuffer();
		kdfParams = new TextBuffer();
		
		// Defaults give a version 4 packet of algorithm 1 stamped with the current time; key
		// fields stay empty until set or parsed.
		setTag(6);
		version = 4;
		creationTime = PgpUtil.currentTimeMillis();
		algorithm = 1;
		expireDays = 0;
		curveOid = -1;
	}

	public int getVersion()
	{
		parseIfReady();
		return version;
	}

	public void setVersion(int version)
	{
		if (this.version != version)
		{
			// An unsupported version throws before anything changes, and only a real change resets
			// the body.
			checkVersion(version);

			this.version = version;
			// Dropping to version 3 or below also clears the ready flag before the body is reset.
			if (this.version <= 3)
				setReady(false);
			
			resetBody();
		}
	}

	public long getCreationTime()
	{
		parseIfReady();
		return creationTime;
	}

	public int getExpireDays()
	{
		parseIfReady();
		return expireDays;
	}

	public void setExpireDays(int expireDays)
	{
		// Expiry days only reach the body for versions 2 and 3, but any change still resets it.
		if (this.expireDays != expireDays)
		{
			this.expireDays = expireDays;
			resetBody();
		}
	}

	public byte getAlgorithm()
	{
		parseIfReady();
		return algorithm;
	}

	public void setAlgorithm(byte algorithm)
	{
		if (this.algorithm != algorithm)
		{
			this.algorithm = algorithm;
			resetBody();
		}
	}

	public int getKeyBits()
	{
		parseIfReady();
		// Curve keys report the curve's size times 8; otherwise n is measured, or p when n is
		// empty, and 0 comes back when neither is set.
		if (curveOid != -1)
			return CurveKeyPair.getKeySize(curveOid) * 8;
		
		if (n.length() <= 0 && p.length() <= 0)
			return 0;
		
		TextBuffer buf = n.length() > 0 ? n : p;
		
		// Leading zero bytes do not count: a 129-byte n that starts with one zero gives 128 * 8 =
		// 1024 bits.
		int skip = 0;
		while (buf.getBytes()[skip] == 0)
			skip++;
		return (buf.length() - skip) * 8;
	}

	public byte[] getN()
	{
		parseIfReady();
		return n.getBytes();
	}

	public int getNLength()
	{
		parseIfReady();
		return n.length();
	}

	public void setN(byte[] value, int length)
	{
		n.setBytes(value, length);
		resetBody();
	}

	public byte[] getE()
	{
		parseIfReady();
		return e.getBytes();
	}

	public int getELength()
	{
		parseIfReady();
		return e.length();
	}

	public void setE(byte[] value, int length)
	{
		e.setBytes(value, length);
		resetBody();
	}
	
	public byte[] getP()
	{
		parseIfReady();
		return p.getBytes();
	}
	
	public int getPLength()
	{
		parseIfReady();
		return p.length();
	}

	public void setP(byte[] value, int length)
	{
		p.setBytes(value, length);
		resetBody();
	}
	
	public byte[] getQ()
	{
		parseIfReady();
		return q.getBytes();
	}
	
	public int getQLength()
	{
		parseIfReady();
		return q.length();
	}
	
	public void setQ(byte[] value, int length)
	{
		q.setBytes(value, length);
		resetBody();
	}

	public byte[] getG()
	{
		parseIfReady();
		return g.getBytes();
	}
	
	public int getGLength()
	{
		parseIfReady();
		return g.length();
	}

	public void setG(byte[] value, int length)
	{
		g.setBytes(value, length);
		resetBody();
	}
	
	public byte[] getY()
	{
		parseIfReady();
		return y.getBytes();
	}
	
	public int getYLength()
	{
		parseIfReady();
		return y.length();
	}

	public void setY(byte[] value, int length)
	{
		y.setBytes(value, length);
		resetBody();
	}

	public int getCurveOid()
	{
		parseIfReady();
		return curveOid;
	}
	
	public void setCurveOid(int curveOid)
	{
		this.curveOid = curveOid;
		resetBody();
	}
	
	public byte[] getEcPoint()
	{
		parseIfReady();
		return ecPoint.getBytes();
	}
	
	public int getEcPointLength()
	{
		parseIfReady();
		return ecPoint.length();
	}

	public void setEcPoint(byte[] value, int length)
	{
		ecPoint.setBytes(value, length);
		resetBody();
	}
	
	public byte[] getKdfParams()
	{
		parseIfReady();
		return kdfParams.getBytes();
	}
	
	public int getKdfParamsLength()
	{
		parseIfReady();
		return kdfParams.length();
	}
	
	/**
	 * Returns the body length, which writeFingerprint writes as the 2-byte length and also uses as
	 * the count of body bytes.
	 */
	public int getKeyId()
	{
		return getBodyLength();
	}

	public Object toKeyMaterial()
	{
		// Throws for any version other than 2, 3 or 4 before a key object is built.
		checkVersion(getVersion());

		Object returnObj = null;
		switch (getAlgorithm())
		{
			case 1:
			case 2:
			case 3:
				RsaKeyData rsaKey = new RsaKeyData();
				rsaKey.modulus = getN();
				rsaKey.publicExponent = getE();
				returnObj = rsaKey;
				break;
				
			case 16:
				ElGamalKeyData elGamalKey = new ElGamalKeyData();
				elGamalKey.p = getP();
				elGamalKey.g = getG();
				elGamalKey.y = getY();
				returnObj = elGamalKey;
				break;
				
			case 17:
				DsaKey dsaKey17 = new DsaKey();
				dsaKey17.publicValue = getY();
				
				dsaKey17.prime = getP();
				dsaKey17.generator = getG();
				dsaKey17.subprime = getQ();
				returnObj = dsaKey17;
				break;
				
			case 18:
			case 19:
			case 22:
				// Raw curve keys hold the point with its prefix removed, and other keys decode the
				// encoded point. This mirrors fromKeyMaterial, which adds the prefix for Edwards
				// and ECDH keys.
				CurveKeyPair eccKey = new CurveKeyPair();
				eccKey.curveCode = getCurveOid();
				if (eccKey.isRawKey())
				{
					eccKey.publicKey = PgpUtil.stripEdPrefix(getEcPoint());
				}
				else
				{
					eccKey.decode(getEcPoint());
				}
				returnObj = eccKey;
				break;
			
			// Unknown algorithms throw SqlException code 109 naming the algorithm.
			default:
				TextBuffer buf = new TextBuffer();
				buf.setText("Unsupport public-key algorithms: ");
				buf.append(PgpUtil.getPublicKeyName(getAlgorithm()));
				throw new SqlException(109, buf.getText());
		}

		return returnObj;
	}

	public void fromKeyMaterial(Object key)
	{
		if (key instanceof RsaKeyData)
		{
			RsaKeyData rsaKey = (RsaKeyData)key;
			
			// Strip signum.
			while (rsaKey.modulus[0] == 0)
			{
				byte[] val = new byte[rsaKey.modulus.length - 1];
				CoreUtils.copyBytes(rsaKey.modulus, 1, val, 0, val.length);
				rsaKey.modulus = val;
			}
			
			// The loop above drops one leading zero byte per pass, so a 129-byte modulus with one
			// zero becomes 128 bytes; the key object's modulus is replaced as well.
			setN(rsaKey.modulus, rsaKey.modulus.length);
			setE(rsaKey.publicExponent, rsaKey.publicExponent.length);
			// The algorithm code is set after the fields and is always 1 for RsaKeyData, even if
			// the packet earlier held 2 or 3.
			setAlgorithm((byte)1);
		}
		else if (key instanceof DsaKey)
		{
			DsaKey dsaKey = (DsaKey)key;
			setY(dsaKey.publicValue, dsaKey.publicValue.length);
			
			setP(dsaKey.prime, dsaKey.prime.length);
			setG(dsaKey.generator, dsaKey.generator.length);
			setQ(dsaKey.subprime, dsaKey.subprime.length);
			setAlgorithm((byte)17);
		}
		else if (key instanceof ElGamalKeyData)
		{
			ElGamalKeyData elGamalKey = (ElGamalKeyData)key;
			setP(elGamalKey.p, elGamalKey.p.length);
			setG(elGamalKey.g, elGamalKey.g.length);
			setY(elGamalKey.y, elGamalKey.y.length);
			setAlgorithm((byte)16);
		}
		else if (key instanceof CurveKeyPair)
		{
			CurveKeyPair eccKey = (CurveKeyPair)key;
			
			byte[] value;
			// EdDSA and ECDH keys store the raw key with a prefix.
			if (eccKey.isEdwards() || eccKey.isEcdhKey())
			{
				setCurveOid(eccKey.curveCode);
				value = PgpUtil.addEdPrefix(eccKey.publicKey);
				setEcPoint(value, value.length);
				
				// ECDH keys get 18 and Edwards keys get 22; other curve keys store
				// getEncodedPoint(false) without a prefix and get 19.
				setAlgorithm(eccKey.isEcdhKey() ? (byte)18 : (byte)22);
			}
			else
			{
				setCurveOid(eccKey.curveCode);
				
				value = eccKey.getEncodedPoint(false);
				setEcPoint(value, value.length);
				setAlgorithm((byte)19);
			}
		}
		else
		{
			TextBuffer buf = new TextBuffer();
			buf.setText("Unsupport public-key algorithms: ");
			buf.append(PgpUtil.getPublicKeyName(getAlgorithm()));
			throw new SqlException(109, buf.getText());
		}
	}

	public void writeKeyId(TextBuffer buffer)
	{
		checkVersion(getVersion());
		TextBuffer buf = new TextBuffer();
		// Version 4 ids come from the fingerprint; versions 2 and 3 take the last 8 bytes of n,
		// after parsing so that n is current.
		if (getVersion() == 4)
		{
			// The key id is the last 8 bytes of the fingerprint.
			writeFingerprint(buf);
			// removeLeading keeps only the final 8 bytes: a 20-byte fingerprint loses its first
			// 12.
			buf.removeLeading(buf.length() - 8);
			buffer.appendBytes(buf.getBytes(), 8);
		}
		else
		{
			parseIfReady();
			buffer.appendBytes(n.getBytesFrom(n.length() - 8), 8);
		}
	}

	public void writeFingerprint(TextBuffer buffer) throws SqlException
	{
		checkVersion(getVersion());
		// The cached hash is reused unless it is empty or the body has been started, in which case
		// it is recomputed.
		if (encodedKey.length() <= 0 || isBodyStarted())
		{
			TextBuffer text = new TextBuffer();

			if (getVersion() == 4)
			{
				// For version 4 the hashed text is this fixed byte, then the 2-byte body length,
				// then the body; versions 2 and 3 hash n followed by e instead.
				text.append((byte)0x99);
				writeUnsigned(text, getKeyId(), 2);
			}
			AbstractDigest hash = PgpUtil.createHash(getVersion() == 4 ? 2 : 1);
			try
			{
				if (getVersion() == 4)
					text.appendBytes(getBody(), getKeyId());
				else if (getVersion() == 2 || getVersion() == 3)
				{
					text.appendBytes(getN(), getNLength());
					text.appendBytes(getE(), getELength());
				}

				PgpUtil.feedHash(hash, text.getBytes(), text.length());
				// encodedKey is cleared so that the new hash output replaces the cached one.
				encodedKey.clear();
				PgpUtil.appendHashOutput(hash, encodedKey);
			}
			catch (ProviderException ex)
			{
				throw new SqlException(ex);
			}
		}

		// The caller's buffer is set to the cached hash rather than appended to.
		buffer.setBytes(encodedKey.getBytes(), encodedKey.length());
	}

	/**
	 * Allows versions 2, 3 and 4 only; any other version throws SqlException code 108 naming the
	 * version.
	 */
	private void checkVersion(int version)
	{
		switch (version)
		{
			case 2:
			case 3:
			case 4:
				break;
			default:
				TextBuffer buf = new TextBuffer();
				buf.setText("Do not support version ");
				buf.append(version);
				buf.append(" public key or public-subkey packet");
				throw new SqlException(108, buf.getText());
		}
	}

	@Override
	protected void writeContent(TextBuffer buffer) throws SqlException
	{
		checkVersion(version);
		// Layout: version, timestamp, a 2-byte expiry for versions 2 and 3 only, then the algorithm and
		// its key fields.
		writeUnsigned(buffer, version, 1);
		writeTimestamp(buffer, creationTime);
		if (version == 2 || version == 3)
			writeUnsigned(buffer, expireDays, 2);
		
		writeUnsigned(buffer, algorithm, 1);
		// Each algorithm writes its fields as MPIs in a fixed order, which parseContent reads back
		// the same way: n, e; or p, g, y; or p, q, g, y.
		switch (algorithm)
		{
			case 1:
			case 2:
			case 3:
				writeMpi(buffer, n.getBytes(), n.length());
				writeMpi(buffer, e.getBytes(), e.length());
				break;

			case 16:
				writeMpi(buffer, p.getBytes(), p.length());
				writeMpi(buffer, g.getBytes(), g.length());
				writeMpi(buffer, y.getBytes(), y.length());
				break;

			case 17:
				writeMpi(buffer, p.getBytes(), p.length());
				writeMpi(buffer, q.getBytes(), q.length());
				writeMpi(buffer, g.getBytes(), g.length());
				writeMpi(buffer, y.getBytes(), y.length());
				break;
				
			case 22:
			case 18:
			case 19:
				// Curve keys write the curve's OID with a length prefix, then the point as an MPI.
				writeBytesWithLength(buffer, PgpUtil.getEccCurveOid(getCurveOid()));
				
				writeMpi(buffer, ecPoint.getBytes(), ecPoint.length());
				// ECDH keys add a 4-byte KDF block after the point: the parsed one if present, else
				// the defaults below.
				if (algorithm == 18 && kdfParams.length() > 0)
				{
					buffer.appendBytes(kdfParams.getBytes(), kdfParams.length());
				}
				else if (algorithm == 18)
				{
					byte[] data = new byte[4];
					data[0] = 0x03;	// number of following bytes. 
					data[1] = 0x01;	// Reserved value 1.
					data[2] = 0x08;	// KDF hash: SHA-256
					data[3] = 0x09;	// KEK algorithm: AES-256
					
					buffer.appendBytes(data, 4);
				}
				break;

			default:
				TextBuffer buf = new TextBuffer();
				buf.append("Unsupport public-key algorithms: ");
				buf.append(PgpUtil.getPublicKeyName(algorithm));
				throw new SqlException(109, buf.getText());
		}
	}

	@Override
	protected void parseContent() throws SqlException
	{
		// The version is validated as soon as it is read, so later fields are never read under an
		// unsupported layout.
		version = readUnsigned(1);
		checkVersion(version);
		
		creationTime = readTimestamp();
		// Expiry days are read for versions 2 and 3 only, matching writeContent.
		if (version == 2 || version == 3)
			expireDays = readUnsigned(2);
		
		algorithm = (byte)readUnsigned(1);
		switch (algorithm)
		{
			case 1:
			case 2:
			case 3:
				// Only the fields of the parsed algorithm are cleared and refilled; fields of
				// other layouts keep what they held.
				n.clear();
				e.clear();

				readMpi(n);
				readMpi(e);
				break;
				
			case 16:
				p.clear();
				g.clear();
				y.clear();
				
				readMpi(p);
				readMpi(g);
				readMpi(y);
				break;

			case 17:
				p.clear();
				q.clear();
				g.clear();
				y.clear();
				
				readMpi(p);
				readMpi(q);
				readMpi(g);
				readMpi(y);
				break;

			case 22:
			case 18:
			case 19:
				TextBuffer buf = new TextBuffer();
				
				ecPoint.clear();
				// The OID bytes go into a temporary buffer, and only their curve id is kept in
				// curveOid.
				readPrefixedBytes(buf);			// curve OID
				readMpi(ecPoint);
				
				curveOid = PgpUtil.getEccCurveId(buf.getBytes());
				if (algorithm == 18)
				{
					// The stored block is the length byte plus the bytes it counts, so it must
					// total 4: a length of 3 gives 1 + 3 = 4 and passes, while other lengths throw
					// code 145.
					int fixedLen = readUnsigned(1);	// Fixed length(03)
					kdfParams.clear();
					kdfParams.append((char)fixedLen);
					
					readBytes(kdfParams, fixedLen);
					
					if (kdfParams.length() != 4)
						throw new SqlException(145, "Invalid KDF parameters.");
				}
				break;

			// An unknown algorithm is accepted here without reading key fields, while writeContent
			// and toKeyMaterial throw for it.
			default:
				break;
		}
	}

	@Override
	public String toString()
	{
		// The result of super.toString() is ignored; the text returned is what gets appended to
		// output.
		super.toString();
		output.append("\r\n\tKeyId: ");
		TextBuffer res = new TextBuffer();
		// Key id and fingerprint are computed here, so printing may hash the body and refresh the
		// cached fingerprint.
		writeKeyId(res);
		PgpUtil.appendEncodedTime(res.getBytes(), res.length(), output);
		
		output.append("\r\n\tFingerPrint: ");
		res.clear();
		writeFingerprint(res);
		PgpUtil.appendEncodedTime(res.getBytes(), res.length(), output);
		
		output.append("\r\n\tVersion: ");
		output.append(getVersion());
		
		output.append("\r\n\tCreated Time: ");
		PgpUtil.appendFormattedDate(getCreationTime(), "dd-MMM-yyyy HH:mm:ss", output);
		
		// Expiry days are printed only for versions 2 and 3, the versions whose body carries them.
		if (getVersion() == 2 || getVersion() == 3)
		{
			output.append("\r\n\tExpire Days: ");
			output.append(getExpireDays());
		}
		
		output.append("\r\n\tAlgorithm: ");
		output.append(PgpUtil.getPublicKeyName(getAlgorithm()));

		switch (getAlgorithm())
		{
		case 1:
		case 2:
		case 3:
			output.append("\r\n\tn: ");
			PgpUtil.appendEncodedTime(getN(), getNLength(), output);
			
			output.append("\r\n\te: ");
			PgpUtil.appendEncodedTime(getE(), getELength(), output);
			break;
		
		case 16:
			output.append("\r\n\tp: ");
			PgpUtil.appendEncodedTime(getP(), getPLength(), output);
			
			output.append("\r\n\tg: ");
			PgpUtil.appendEncodedTime(getG(), getGLength(), output);
			
			output.append("\r\n\ty: ");
			PgpUtil.appendEncodedTime(getY(), getYLength(), output);
			break;

		case 17:
			output.append("\r\n\tp: ");
			PgpUtil.appendEncodedTime(getP(), getPLength(), output);
			
			output.append("\r\n\tq: ");
			PgpUtil.appendEncodedTime(getQ(), getQLength(), output);
			
			output.append("\r\n\tg: ");
			PgpUtil.appendEncodedTime(getG(), getGLength(), output);
			
			output.append("\r\n\ty: ");
			PgpUtil.appendEncodedTime(getY(), getYLength(), output);
			break;

		case 22:
		case 18:
		case 19:
			output.append("\r\n\tCurve name: ");
			output.append(PgpUtil.getCurveName(getCurveOid()));
			
			output.append("\r\n\tEC point: ");
			PgpUtil.appendEncodedTime(getEcPoint(), getEcPointLength(), output);
			break;

		default:
			output.append("\r\n\tUnsupported public-key algorithm!!!");
			break;
		}
		
		return output.getText();
	}
}
