/*
 * Extends the public-key packet with the secret part of a key: the S2K usage byte, a symmetric
 * algorithm, an S2K specifier, the stored secret bytes and buffers for the secret MPIs in plain
 * form. Getters call parseIfReady so fields reflect a parsed body, and setters call resetBody so
 * the body is rebuilt on the next write. encrypt turns the plain MPIs into encryptedData, and
 * decrypt turns encryptedData back into the MPI buffers. unlock runs decrypt when needed and
 * copies the secrets into the key-material object taken from the superclass. Version 3 packets
 * take a separate per-MPI cipher path that accepts only algorithm 1, and writeContent and
 * parseContent keep the same field order.
 */
package WelveVex;

import java.math.BigInteger;
import java.security.SecureRandom;

public class SecretKeyPacket extends PgpPublicKeyPacket {
	/**
	 * 0 means the secret bytes are stored unencrypted; 254 and 255 mean an algorithm byte and an
	 * S2K specifier follow; any other value is itself the symmetric algorithm id, as parseContent
	 * shows.
	 */
	private int s2kUsage;
	private int symmetricAlgorithm;
	private S2K s2k;
	/**
	 * The secret bytes as stored in the packet; when usage is not 0 they begin with an IV one
	 * cipher block long.
	 */
	private TextBuffer encryptedData;
	/**
	 * The plain secret MPIs stay empty until decrypt, a setter or fromKeyMaterial fills them, and
	 * isUnlocked tests their lengths.
	 */
	private TextBuffer exponentD;
	private TextBuffer coefficientU;
	private TextBuffer privateX;
	private TextBuffer privateKey;
	/* offset of the secret-key fields within the packet body */
	private int plainLength;

	/**
	 * Defaults to tag 5, usage 254 (an S2K specifier follows) and symmetric algorithm 3, with no
	 * secret data yet.
	 */
	public SecretKeyPacket() {
		this.s2k = new S2K();

		this.encryptedData = new TextBuffer();
		this.exponentD = new TextBuffer();
		this.coefficientU = new TextBuffer();
		this.privateX = new TextBuffer();
		this.privateKey = new TextBuffer();
		setTag(5);
		this.s2kUsage = 254;
		this.symmetricAlgorithm = 3;
		plainLength = 0;
	}

	public int getS2kUsage() {
		parseIfReady();
		return this.s2kUsage;
	}

	/**
	 * Sets the usage byte; any change clears the cached body so it is rebuilt.
	 */
	public void setS2kUsage(int usage) {
		if (this.s2kUsage != usage) {
			this.s2kUsage = usage;
			resetBody();
		}
	}

	public int getSymmetricAlgorithm() {
		parseIfReady();
		return this.symmetricAlgorithm;
	}

	public void setSymmetricAlgorithm(int symmetricAlgorithm) {
		if (this.symmetricAlgorithm != symmetricAlgorithm) {
			this.symmetricAlgorithm = symmetricAlgorithm;
			resetBody();
		}
	}

	public S2K getS2k() {
		parseIfReady();
		return this.s2k;
	}

	public byte[] getExponentD() {
		parseIfReady();
		return this.exponentD.getBytes();
	}

	public int getExponentDLength() {
		parseIfReady();
		return this.exponentD.length();
	}

	/**
	 * Stores the first len bytes through setBytes, then resetBody makes the next getBody rebuild
	 * the packet.
	 */
	public void setExponentD(byte[] mpi, int len) {
		this.exponentD.setBytes(mpi, len);
		resetBody();
	}

	public byte[] getCoefficientU() {
		parseIfReady();
		return this.coefficientU.getBytes();
	}

	public int getCoefficientULength() {
		parseIfReady();
		return this.coefficientU.length();
	}

	public void setCoefficientU(byte[] mpi, int len) {
		this.coefficientU.setBytes(mpi, len);
		resetBody();
	}

	public byte[] getPrivateX() {
		parseIfReady();
		return this.privateX.getBytes();
	}

	public int getPrivateXLength() {
		parseIfReady();
		return this.privateX.length();
	}

	public void setPrivateX(byte[] mpi, int len) {
		this.privateX.setBytes(mpi, len);
		resetBody();
	}

	public byte[] getPrivateKey() {
		parseIfReady();
		return this.privateKey.getBytes();
	}

	public int getPrivateKeyLength() {
		parseIfReady();
		return this.privateKey.length();
	}

	public void setPrivateKey(byte[] mpi, int len) {
		this.privateKey.setBytes(mpi, len);
		resetBody();
	}

	@Override
	public int getKeyId() {
		// getBody runs first so a body that is out of date is rebuilt through writeContent, which
		// sets plainLength before it is returned.
		getBody();
		parseIfReady();
		return this.plainLength;
	}

	public boolean isUnlocked() {
		// True when the secret MPIs are present in memory, meaning
		// the key is already unlocked.
		if (getExponentDLength() > 0 && getCoefficientULength() > 0) {
			return true;
		}
		// Only RSA-style secrets need two buffers (d and u); a non-empty x or curve key alone
		// counts, and the algorithm id is not consulted.
		if (getPrivateXLength() > 0) {
			return true;
		}
		if (getPrivateKeyLength() > 0) {
			return true;
		}
		return false;
	}

	public Object unlock(String password) {
		// The public key material is fetched first; the secret fields are then written into that
		// same object and returned.
		Object keyMaterial = super.toKeyMaterial();
		if (isUnlocked() == false) {
			decrypt(password);
		}
		checkVersion(getVersion());

		CurveKeyPair curveKey;
		// Algorithms 1–3 fill d, p and q; 16 and 17 fill x; 22 fills the private key; 18 and 19
		// fill the private key or scalar; any other id throws code 109.
		switch (getAlgorithm()) {
		case 1:
		case 2:
		case 3:
			RsaKeyData rsaKey = (RsaKeyData) keyMaterial;
			rsaKey.privateExponent = getExponentD();
			rsaKey.prime1 = getP();
			rsaKey.prime2 = getQ();
			return rsaKey;
		case 16:
			ElGamalKeyData elGamalKey = (ElGamalKeyData) keyMaterial;
			elGamalKey.x = getPrivateX();
			return elGamalKey;
		case 17:
			DsaKey elgKey = (DsaKey) keyMaterial;
			elgKey.privateValue = getPrivateX();
			return elgKey;
		case 22:
			curveKey = (CurveKeyPair) keyMaterial;
			curveKey.privateKey = getPrivateKey();
			return curveKey;
		case 18:
			curveKey = (CurveKeyPair) keyMaterial;
			if (curveKey.isX25519()) {
				// For X25519 the bytes are reversed against their stored order, e.g. 01 02 03
				// becomes 03 02 01, mirroring the reversal in fromKeyMaterial.
				curveKey.privateKey = TextCodec.copyOf(getPrivateKey());
				TextCodec.reverseBytes(curveKey.privateKey);
			} else {
				curveKey.scalar = getPrivateKey();
			}
			return curveKey;
		case 19:
			curveKey = (CurveKeyPair) keyMaterial;
			curveKey.scalar = getPrivateKey();
			return curveKey;
		}
		TextBuffer msg = new TextBuffer();
		msg.setText("Unsupport public-key algorithms: ");
		msg.appendText(PgpUtil.getPublicKeyName(getAlgorithm()));
		throw new ApiException(109, msg.getText());
	}

	@Override
	public void fromKeyMaterial(Object keyMaterial) {
		// The superclass takes the public part first; the branch below then sets the secret fields
		// and the algorithm id from the object's runtime type.
		super.fromKeyMaterial(keyMaterial);
		if (keyMaterial instanceof RsaKeyData) {
			RsaKeyData rsaKey = (RsaKeyData) keyMaterial;
			TextBuffer temp = new TextBuffer();
			setExponentD(rsaKey.privateExponent, rsaKey.privateExponent.length);
			setP(rsaKey.prime1, rsaKey.prime1.length);
			setQ(rsaKey.prime2, rsaKey.prime2.length);
			// u is p inverse mod q, e.g. p=3, q=11 gives u=4 because 3·4=12≡1 mod 11.
			computeInverse(this.p, this.q, temp);
			setCoefficientU(temp.getBytes(), temp.length());
			setAlgorithm((byte) 1);
		} else if (keyMaterial instanceof DsaKey) {
			DsaKey elgKey = (DsaKey) keyMaterial;
			setPrivateX(elgKey.privateValue, elgKey.privateValue.length);
			setAlgorithm((byte) 17);
		} else if (keyMaterial instanceof ElGamalKeyData) {
			ElGamalKeyData elGamalKey = (ElGamalKeyData) keyMaterial;
			setPrivateX(elGamalKey.x, elGamalKey.x.length);
			setAlgorithm((byte) 16);
		} else if (keyMaterial instanceof CurveKeyPair) {
			CurveKeyPair curveKey = (CurveKeyPair) keyMaterial;
			// The Edwards check runs before X25519, so an object that passes both is stored as
			// algorithm 22.
			if (curveKey.isEdwards()) {
				setPrivateKey(curveKey.privateKey, curveKey.privateKey.length);
				setAlgorithm((byte) 22);
			} else if (curveKey.isX25519()) {
				byte[] temp = TextCodec.copyOf(curveKey.privateKey);
				TextCodec.reverseBytes(temp);
				setPrivateKey(temp, temp.length);
				setAlgorithm((byte) 18);
			} else {
				setPrivateKey(curveKey.scalar, curveKey.scalar.length);
				setAlgorithm((byte) 19);
			}
		} else {
			TextBuffer msg = new TextBuffer();
			msg.setText("Unsupport public-key algorithms: ");
			msg.appendText(PgpUtil.getPublicKeyName(getAlgorithm()));
			throw new ApiException(109, msg.getText());
		}
	}

	public void encrypt(String password) {
		// Needs plain secrets in memory, so a locked key must be decrypted before it can be
		// encrypted again.
		checkVersion(getVersion());
		if (!isUnlocked()) {
			throw new ApiException(508, "Have not decrypted, should not happen!");
		}
		if (getVersion() == 3) {
			// Version 3 rejects an empty password unless usage is already 0, then takes its own
			// path.
			if (PgpUtil.isEmpty(password) && getS2kUsage() != 0) {
				throw new ApiException(122, PgpUtil.getErrorMessage(122));
			}
			encryptV3(password);
			return;
		}
		// For version 4 an empty password forces usage 0 (stored in clear), and a password with
		// usage 0 switches to 254.
		if (PgpUtil.isEmpty(password)) {
			setS2kUsage(0);
		} else {
			if (getS2kUsage() == 0) {
				setS2kUsage(254);
			}
		}

		TextBuffer plain = new TextBuffer();
		try {
			switch (getAlgorithm()) {
			case 1:
			case 2:
			case 3:
				writeMpi(plain, getExponentD(), getExponentDLength());
				// The smaller prime is written first; when p ≥ q the primes swap and u is
				// recomputed as q⁻¹ mod p, e.g. p=11, q=3 writes 3, 11, then 4.
				if (isPLessThanQ()) {
					writeMpi(plain, getP(), getPLength());
					writeMpi(plain, getQ(), getQLength());
					writeMpi(plain, getCoefficientU(), getCoefficientULength());
				} else {
					TextBuffer temp = new TextBuffer();
					writeMpi(plain, getQ(), getQLength());
					writeMpi(plain, getP(), getPLength());
					computeInverse(this.q, this.p, temp);
					writeMpi(plain, temp.getBytes(), temp.length());
				}
				break;
			case 16:
			case 17:
				writeMpi(plain, getPrivateX(), getPrivateXLength());
				break;
			case 18:
			case 19:
			case 22:
				writeMpi(plain, getPrivateKey(), getPrivateKeyLength());
				break;
			default:
				TextBuffer msg = new TextBuffer();
				msg.setText("Unsupport public-key algorithms: ");
				msg.appendText(PgpUtil.getPublicKeyName(getAlgorithm()));
				throw new ApiException(109, msg.getText());
			}

			// Usage 254 appends the digest of hash id 2, which decrypt later strips as 20 bytes;
			// other usages append a 2-byte checksum.
			if (getS2kUsage() == 254) {
				AbstractDigest digest = PgpUtil.createHash(2);
				PgpUtil.feedHash(digest, plain.getBytes(), plain.length());
				PgpUtil.appendHashOutput(digest, plain);
			} else {
				PgpUtil.appendChecksum(plain.getBytes(), plain.length(), plain);
			}

			if (getS2kUsage() != 0) {
				CipherAlgorithm cipher = PgpUtil.createCipher(getSymmetricAlgorithm());
				TextBuffer sessionKey = new TextBuffer();
				// Usages 254 and 255 derive a key of the cipher's key size through the S2K; other
				// non-zero usages use one hash (id 1) of the password as the key.
				if (getS2kUsage() == 254 || getS2kUsage() == 255) {
					getS2k().deriveKey(sessionKey, password, PgpUtil.getSymmetricKeySize(getSymmetricAlgorithm()));
				} else {
					TextBuffer temp = new TextBuffer();
					PgpUtil.appendStringBytes(temp, password);
					AbstractDigest digest = PgpUtil.createHash(1);
					PgpUtil.feedHash(digest, temp.getBytes(), temp.length());
					PgpUtil.appendHashOutput(digest, sessionKey);
				}
				// Parameter 4 and option 1 are set the same way in decrypt, so both sides
				// configure the cipher alike.
				PgpUtil.setCipherParameter(cipher, 4);
				PgpUtil.setCipherOption(cipher, 1);
				TextBuffer iv = new TextBuffer();
				// Block size is in bits, so a 128-bit block gives a 16-byte random IV.
				byte[] ivBytes = new byte[PgpUtil.getCipherBlockSize(cipher) / 8];
				new SecureRandom().nextBytes(ivBytes);
				iv.setBytes(ivBytes, ivBytes.length);
				StreamTransform2 xform = cipher.newEncryptor(sessionKey.getBytes(), iv.getBytes());
				TextBuffer encrypt = new TextBuffer();
				// The encryptor's decodeBlock returns the ciphertext; plain is then refilled as IV
				// followed by ciphertext, the layout decrypt expects.
				encrypt.setContent(xform.decodeBlock(plain.getBytes(), 0, plain.length()));
				plain.clear();
				plain.appendBytes(iv.getBytes(), iv.length());
				plain.appendBytes(encrypt.getBytes(), encrypt.length());
			}
			// resetBody makes the next write include the new encrypted bytes.
			this.encryptedData.setBytes(plain.getBytes(), plain.length());
			resetBody();
		} catch (Exception ex) {
			throw new ApiException(ex, 123, PgpUtil.formatError(123, ApiException.getMessageText(ex)));
		}
	}

	public void decrypt(String password) {
		checkVersion(getVersion());
		// Fails with code 508 when there is nothing stored to decrypt.
		if (this.encryptedData.length() <= 0) {
			throw new ApiException(508, "No secret key data, should not happen!");
		}
		if (PgpUtil.isEmpty(password) && getS2kUsage() != 0) {
			throw new ApiException(122, PgpUtil.getErrorMessage(122));
		}
		if (getVersion() == 3) {
			decryptV3(password);
			return;
		}

		TextBuffer plain = new TextBuffer();
		TextBuffer checksum = new TextBuffer();
		try {
			if (getS2kUsage() == 0) {
				// With usage 0 the last 2 bytes are the checksum, e.g. 50 stored bytes give 48
				// bytes of MPIs and a 2-byte trailer.
				plain.setBytes(this.encryptedData.getBytes(), this.encryptedData.length() - 2);
				checksum.setBytes(this.encryptedData.bytesFrom(this.encryptedData.length() - 2), 2);
			} else {
				CipherAlgorithm cipher = PgpUtil.createCipher(getSymmetricAlgorithm());
				TextBuffer sessionKey = new TextBuffer();
				if (getS2kUsage() == 254 || getS2kUsage() == 255) {
					getS2k().deriveKey(sessionKey, password, PgpUtil.getSymmetricKeySize(getSymmetricAlgorithm()));
				} else {
					TextBuffer temp = new TextBuffer();
					PgpUtil.appendStringBytes(temp, password);
					AbstractDigest digest = PgpUtil.createHash(1);
					PgpUtil.feedHash(digest, temp.getBytes(), temp.length());
					PgpUtil.appendHashOutput(digest, sessionKey);
				}
				PgpUtil.setCipherParameter(cipher, 4);
				PgpUtil.setCipherOption(cipher, 1);
				// The first block-size bytes are the IV and the rest is ciphertext, e.g. a 16-byte
				// block leaves bytes 16 onward to decrypt.
				int blockBytes = PgpUtil.getCipherBlockSize(cipher) / 8;
				StreamTransform2 decryptor = cipher.newDecryptor(sessionKey.getBytes(), TextCodec.copySlice(this.encryptedData.getBytes(), 0, blockBytes));
				plain.setContent(decryptor.decodeBlock(this.encryptedData.getBytes(), blockBytes, this.encryptedData.length() - blockBytes));
				// The trailer is 20 bytes for usage 254 and 2 otherwise, e.g. 100 decrypted bytes
				// with usage 254 leave 80 bytes of MPIs.
				checksum.setBytes(plain.bytesFrom(plain.length() - ((getS2kUsage() == 254) ? 20 : 2)), ((getS2kUsage() == 254) ? 20 : 2));
				plain.setLength(plain.length() - checksum.length());
			}
			// The trailer's length picks checksum or digest check, and a mismatch throws code 122.
			if (checksum.length() == 2) {
				TextBuffer temp = new TextBuffer();
				PgpUtil.appendChecksum(plain.getBytes(), plain.length(), temp);
				if (checksum.equalsBytes(temp.getBytes(), temp.length()) == false) {
					throw new ApiException(122, PgpUtil.getErrorMessage(122));
				}
			} else {
				AbstractDigest digest = PgpUtil.createHash(2);
				PgpUtil.feedHash(digest, plain.getBytes(), plain.length());
				TextBuffer temp2 = new TextBuffer();
				PgpUtil.appendHashOutput(digest, temp2);
				if (temp2.equalsBytes(checksum.getBytes(), checksum.length()) == false) {
					throw new ApiException(122, PgpUtil.getErrorMessage(122));
				}
			}
			PgpPacket keyPacket = new PgpPacket();
			// readMpi then parses the plaintext in sequence, so the read order must match the
			// order encrypt writes.
			keyPacket.appendBody(plain.getBytes(), plain.length());
			switch (getAlgorithm()) {
			case 1:
			case 2:
			case 3:
				this.exponentD.clear();
				this.p.clear();
				this.q.clear();
				this.coefficientU.clear();
				keyPacket.readMpi(this.exponentD);
				keyPacket.readMpi(this.p);
				keyPacket.readMpi(this.q);
				keyPacket.readMpi(this.coefficientU);
				break;
			case 16:
			case 17:
				this.privateX.clear();
				keyPacket.readMpi(this.privateX);
				break;
			case 18:
			case 19:
			case 22:
				this.privateKey.clear();
				keyPacket.readMpi(this.privateKey);
				break;
			default:
				TextBuffer msg = new TextBuffer();
				msg.setText("Unsupport public-key algorithms: ");
				msg.appendText(PgpUtil.getPublicKeyName(getAlgorithm()));
				throw new ApiException(109, msg.getText());
			}
		} catch (Exception ex) {
			// Any failure here, parsing included, is reported as code 122.
			throw new ApiException(ex, 122, PgpUtil.getErrorMessage(122));
		}
	}

	private void decryptV3(String password) {
		// Version 3 layout: an IV, four MPIs whose bit lengths are in clear and whose bodies are
		// encrypted, then a 2-byte checksum.
		if (getAlgorithm() != 1) {
			throw new ApiException(109, "Version 3 key packet only support RSA public-key algorithm.");
		}
		try {
			CipherAlgorithm cipher = PgpUtil.createCipher(getSymmetricAlgorithm());
			TextBuffer iv = new TextBuffer();
			TextBuffer encrypted = new TextBuffer();
			TextBuffer checksum = new TextBuffer();
			iv.setBytes(this.encryptedData.getBytes(), PgpUtil.getCipherBlockSize(cipher) / 8);
			// E.g. 200 stored bytes with an 8-byte IV: bytes 0–7 IV, 190 bytes of MPIs, last 2
			// bytes checksum.
			encrypted.setBytes(this.encryptedData.bytesFrom(iv.length()), this.encryptedData.length() - iv.length() - 2);
			checksum.setBytes(this.encryptedData.bytesFrom(iv.length() + encrypted.length()), 2);

			PgpPacket mpiPacket = new PgpPacket();
			mpiPacket.appendBody(encrypted.getBytes(), encrypted.length());
			TextBuffer de = new TextBuffer();
			TextBuffer pe = new TextBuffer();
			TextBuffer qe = new TextBuffer();
			TextBuffer ue = new TextBuffer();
			TextBuffer d = new TextBuffer();
			mpiPacket.readMpiStrip(de, false);
			mpiPacket.readMpiStrip(pe, false);
			mpiPacket.readMpiStrip(qe, false);
			mpiPacket.readMpiStrip(ue, false);

			TextBuffer sessionKey = new TextBuffer();
			TextBuffer temp = new TextBuffer();
			PgpUtil.appendStringBytes(temp, password);
			// The session key is one hash (id 1) of the password, with no S2K.
			AbstractDigest digest = PgpUtil.createHash(1);
			PgpUtil.feedHash(digest, temp.getBytes(), temp.length());
			PgpUtil.appendHashOutput(digest, sessionKey);
			PgpUtil.setCipherParameter(cipher, 4);
			PgpUtil.setCipherOption(cipher, 1);
			PgpUtil.setCipherKey(cipher, sessionKey.getBytes(), sessionKey.length());
			PgpUtil.setCipherIv(cipher, iv.getBytes(), iv.length());

			TextBuffer buffer;
			StreamTransform2 decryptor = null;
			// each MPI is decrypted on its own; the next IV is the tail of the previous ciphertext
			decryptor = cipher.createDecryptor();
			d.clear();
			d.setContent(decryptor.decodeBlock(de.getBytes(), 0, de.length()));
			// The next IV is taken from de's ciphertext before copyFrom overwrites de with its
			// plaintext; swapping these two lines would chain the wrong bytes.
			PgpUtil.setCipherIv(cipher, de.bytesFrom(de.length() - iv.length()), iv.length());
			de.copyFrom(d);

			decryptor = cipher.createDecryptor();
			d.clear();
			d.setContent(decryptor.decodeBlock(pe.getBytes(), 0, pe.length()));
			PgpUtil.setCipherIv(cipher, pe.bytesFrom(pe.length() - iv.length()), iv.length());
			pe.copyFrom(d);

			decryptor = cipher.createDecryptor();
			d.clear();
			d.setContent(decryptor.decodeBlock(qe.getBytes(), 0, qe.length()));
			PgpUtil.setCipherIv(cipher, qe.bytesFrom(qe.length() - iv.length()), iv.length());
			qe.copyFrom(d);

			decryptor = cipher.createDecryptor();
			d.clear();
			d.setContent(decryptor.decodeBlock(ue.getBytes(), 0, ue.length()));
			ue.copyFrom(d);

			// The decrypted MPIs are encoded again so the checksum covers their full MPI form.
			encrypted.clear();
			writeMpi(encrypted, de.getBytes(), de.length());
			writeMpi(encrypted, pe.getBytes(), pe.length());
			writeMpi(encrypted, qe.getBytes(), qe.length());
			writeMpi(encrypted, ue.getBytes(), ue.length());

			buffer = new TextBuffer();
			PgpUtil.appendChecksum(encrypted.getBytes(), encrypted.length(), buffer);
			if (checksum.equalsBytes(buffer.getBytes(), buffer.length()) == false) {
				// On a checksum mismatch the key is still kept when d's length is not a multiple
				// of 8 and d passes the RSA round trip; p, q and u are then cleared.
				if (de.length() % 8 != 0 && verifyKey(de.getBytes())) {
					pe.clear();
					qe.clear();
					ue.clear();
				} else {
					throw new ApiException(122, PgpUtil.getErrorMessage(122));
				}
			}
			this.p.copyFrom(pe);
			this.q.copyFrom(qe);
			this.coefficientU.copyFrom(ue);
			this.exponentD.copyFrom(de);
		} catch (Exception ex) {
			throw new ApiException(ex, 122, PgpUtil.getErrorMessage(122));
		}
	}

	/**
	 * Builds an RSA key from the candidate d and the public e and n, wraps a fixed sample text and
	 * unwraps it; true only if the text comes back equal. A ProviderException gives false; other
	 * exceptions propagate.
	 */
	private boolean verifyKey(byte[] d) {
		try {
			RsaEngine2 rsa = (RsaEngine2) CryptoFactory.createAsymmetric("RSA");
			RsaKeyData keyData = new RsaKeyData();
			keyData.privateExponent = d;
			keyData.publicExponent = getE();
			keyData.modulus = getN();
			rsa.importKey(keyData);
			TextBuffer input = new TextBuffer();
			input.setText("Hello Kitty");
			return input.contentEquals(rsa.unwrapKey(rsa.wrapKey(input.getBytes(), false, null, null, null), false, null, null, null));
		} catch (ProviderException ex) {
			return false;
		}
	}

	private void encryptV3(String password) {
		if (getAlgorithm() != 1) {
			throw new ApiException(109, "Version 3 key packet only support RSA public-key algorithm.");
		}
		// The usage byte is set to the symmetric algorithm id, so parseContent later reads the
		// algorithm from it.
		setS2kUsage(getSymmetricAlgorithm());
		try {
			TextBuffer sessionKey = new TextBuffer();
			TextBuffer temp = new TextBuffer();
			PgpUtil.appendStringBytes(temp, password);
			AbstractDigest digest = PgpUtil.createHash(1);
			PgpUtil.feedHash(digest, temp.getBytes(), temp.length());
			PgpUtil.appendHashOutput(digest, sessionKey);
			TextBuffer iv = new TextBuffer();
			CipherAlgorithm cipher = PgpUtil.createCipher(getSymmetricAlgorithm());
			byte[] ivBytes = new byte[PgpUtil.getCipherBlockSize(cipher) / 8];
			new SecureRandom().nextBytes(ivBytes);
			iv.setBytes(ivBytes, ivBytes.length);
			PgpUtil.setCipherParameter(cipher, 4);
			PgpUtil.setCipherOption(cipher, 1);
			PgpUtil.setCipherKey(cipher, sessionKey.getBytes(), sessionKey.length());
			PgpUtil.setCipherIv(cipher, iv.getBytes(), iv.length());

			TextBuffer de;
			TextBuffer pe;
			TextBuffer qe;
			TextBuffer ue;
			StreamTransform2 encryptor = null;

			// Each MPI is encrypted on its own; the IV for the next is the last block of the
			// previous ciphertext, matching decryptV3.
			encryptor = cipher.createEncryptor();
			de = new TextBuffer();
			de.setContent(encryptor.decodeBlock(getExponentD(), 0, getExponentDLength()));
			PgpUtil.setCipherIv(cipher, de.bytesFrom(de.length() - iv.length()), iv.length());

			encryptor = cipher.createEncryptor();
			pe = new TextBuffer();
			pe.setContent(encryptor.decodeBlock(getP(), 0, getPLength()));
			PgpUtil.setCipherIv(cipher, pe.bytesFrom(pe.length() - iv.length()), iv.length());

			encryptor = cipher.createEncryptor();
			qe = new TextBuffer();
			qe.setContent(encryptor.decodeBlock(getQ(), 0, getQLength()));
			PgpUtil.setCipherIv(cipher, qe.bytesFrom(qe.length() - iv.length()), iv.length());

			encryptor = cipher.createEncryptor();
			ue = new TextBuffer();
			ue.setContent(encryptor.decodeBlock(getCoefficientU(), 0, getCoefficientULength()));

			this.encryptedData.clear();
			this.encryptedData.appendBytes(iv.getBytes(), iv.length());
			// Each bit length is written in clear just before its encrypted bytes.
			writeBitLength(this.encryptedData, getExponentD(), getExponentDLength());
			this.encryptedData.appendBytes(de.getBytes(), de.length());
			writeBitLength(this.encryptedData, getP(), getPLength());
			this.encryptedData.appendBytes(pe.getBytes(), pe.length());
			writeBitLength(this.encryptedData, getQ(), getQLength());
			this.encryptedData.appendBytes(qe.getBytes(), qe.length());
			writeBitLength(this.encryptedData, getCoefficientU(), getCoefficientULength());
			this.encryptedData.appendBytes(ue.getBytes(), ue.length());

			// The checksum is taken over the plain MPI encoding, which is what decryptV3 rebuilds
			// and compares.
			TextBuffer plain = new TextBuffer();
			writeMpi(plain, getExponentD(), getExponentDLength());
			writeMpi(plain, getP(), getPLength());
			writeMpi(plain, getQ(), getQLength());
			writeMpi(plain, getCoefficientU(), getCoefficientULength());
			PgpUtil.appendChecksum(plain.getBytes(), plain.length(), this.encryptedData);
			resetBody();
		} catch (Exception ex) {
			throw new ApiException(ex, 123, PgpUtil.getErrorMessage(123));
		}
	}

	private void checkVersion(int version) {
		// Only versions 3 and 4 pass; e.g. 5 throws code 108 with the message "Do not support
		// version 5 secret key or secret-subkey packet".
		if (version != 3 && version != 4) {
			TextBuffer msg = new TextBuffer();
			msg.setText("Do not support version ");
			msg.appendNumber(version);
			msg.appendText(" secret key or secret-subkey packet");
			throw new ApiException(108, msg.getText());
		}
	}

	private boolean isPLessThanQ() {
		// Signum 1 reads the bytes as unsigned big-endian, so a leading 0x80 counts as 128 and not
		// as negative.
		BigInteger p = new BigInteger(1, this.p.getBytes());
		BigInteger q = new BigInteger(1, this.q.getBytes());
		return (p.compareTo(q) < 0);
	}

	private void computeInverse(TextBuffer p, TextBuffer q, TextBuffer inverse) {
		BigInteger pi = new BigInteger(1, p.getBytes());
		BigInteger qi = new BigInteger(1, q.getBytes());
		// Stores p⁻¹ mod q in inverse; modInverse throws ArithmeticException when the two share a
		// factor.
		qi = pi.modInverse(qi);
		inverse.setContent(PgpUtil.encodeMpi(qi));
	}

	@Override
	protected void writeContent(TextBuffer buffer) throws ApiException {
		super.writeContent(buffer);
		// Marks the offset where the secret fields begin, just after the public part.
		this.plainLength = buffer.length();
		if (this.s2kUsage == 0) {
			writeUnsigned(buffer, this.s2kUsage, 1);
		} else {
			// 254 and 255 write usage, algorithm and S2K; other non-zero usages write only the
			// algorithm byte; 0 writes the usage byte alone.
			if (this.s2kUsage == 254 || this.s2kUsage == 255) {
				writeUnsigned(buffer, this.s2kUsage, 1);
				writeUnsigned(buffer, this.symmetricAlgorithm, 1);
				writeNested(buffer, this.s2k);
			} else {
				writeUnsigned(buffer, this.symmetricAlgorithm, 1);
			}
		}
		// Writing needs stored secret bytes, so encrypt or a parse must come first, or code 113 is
		// thrown.
		if (this.encryptedData.length() <= 0) {
			throw new ApiException(113, PgpUtil.getErrorMessage(113));
		}
		buffer.appendBytes(this.encryptedData.getBytes(), this.encryptedData.length());
	}

	@Override
	protected void parseContent() throws ApiException {
		super.parseContent();
		// Mirrors writeContent; the plain MPIs are not filled here, only encryptedData, which is
		// everything left in the body.
		this.plainLength = getPosition();
		this.s2kUsage = readUnsigned(1);
		if (this.s2kUsage == 0) {
			this.symmetricAlgorithm = 0;
		} else {
			if (this.s2kUsage == 254 || this.s2kUsage == 255) {
				this.symmetricAlgorithm = readUnsigned(1);
				readNested(this.s2k);
			} else {
				this.symmetricAlgorithm = this.s2kUsage;
			}
		}
		this.encryptedData.clear();
		readBytes(this.encryptedData, -1);
	}

	@Override
	public String toString() {
		// super.toString fills this.output with the public part; its return value is not needed
		// because the text is appended to below.
		super.toString();
		this.output.appendText("\r\n\tS2K Usage: ");
		this.output.appendNumber(getS2kUsage());
		this.output.appendText("\r\n\tSecret-Key Encryption: ");
		if (getS2kUsage() == 0) {
			this.output.appendText("Unencrypted");
		} else {
			if (getS2kUsage() == 254 || getS2kUsage() == 255) {
				this.output.appendText("\r\n\t\tSymmetric Alg: ");
				this.output.appendText(PgpUtil.getSymmetricName(getSymmetricAlgorithm()));
				this.output.appendText("\r\n\t\tS2K: ");
				this.output.appendText(this.s2k.toString());
			} else {
				this.output.appendText("\r\n\t\tSymmetric Alg: ");
				this.output.appendText(PgpUtil.getSymmetricName(getSymmetricAlgorithm()));
			}
		}
		// With no secret MPI in memory only the stored length is shown; otherwise the MPIs are
		// printed per algorithm.
		if ((getExponentDLength() <= 0 && getPrivateXLength() <= 0 && getPrivateKeyLength() <= 0)) {
			this.output.appendText("\r\n\t[Encrypted Data] len: ");
			this.output.appendNumber(this.encryptedData.length());
		} else {
			switch (getAlgorithm()) {
			case 1:
			case 2:
			case 3:
				this.output.appendText("\r\n\td: ");
				PgpUtil.appendEncodedTime(getExponentD(), getExponentDLength(), this.output);
				this.output.appendText("\r\n\tp: ");
				PgpUtil.appendEncodedTime(getP(), getPLength(), this.output);
				this.output.appendText("\r\n\tq: ");
				PgpUtil.appendEncodedTime(getQ(), getQLength(), this.output);
				this.output.appendText("\r\n\tu: ");
				PgpUtil.appendEncodedTime(getCoefficientU(), getCoefficientULength(), this.output);
				break;
			case 16:
			case 17:
				this.output.appendText("\r\n\tx: ");
				PgpUtil.appendEncodedTime(getPrivateX(), getPrivateXLength(), this.output);
				break;
			case 18:
			case 19:
			case 22:
				this.output.appendText("\r\n\tsk: ");
				PgpUtil.appendEncodedTime(getPrivateKey(), getPrivateKeyLength(), this.output);
				break;
			default:
				this.output.appendText("\r\n\tUnsupported public-key algorithm!!!");
				break;
			}
		}
		return this.output.getText();
	}
}
