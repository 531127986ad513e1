package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a message for its recipients as CMS EnvelopedData (RFC 5652): the headers and the
 * source are read whole, encrypted with a fresh content key under the given cipher (3DES, DES,
 * RC2 or AES in CBC mode), and the key is encrypted for each recipient certificate with RSA
 * (PKCS #1 v1.5, or OAEP when useOaep is set). Recipients are named by issuer and serial number
 * (recipientVersion 0) or by subject key identifier (any other value).
 */
class CmsEncryptingInputStream extends InputStream {

	private static final String DATA_OID = "1.2.840.113549.1.7.1";
	private static final String ENVELOPED_DATA_OID = "1.2.840.113549.1.7.3";

	private InputStream source;
	private String headers;
	private Vector recipients;
	private int recipientCount;
	private String cipherOid;
	private int keySize;
	private boolean useOaep;
	private String oaepHash;
	private String oaepMgfHash;
	private String oaepLabel;
	private int recipientVersion;
	private TraceSink logger;

	private byte[] output = null;
	private int outputPos = 0;

	CmsEncryptingInputStream(InputStream source, String headers, Vector recipients, int recipientCount,
			String cipherOid, int keySize, boolean useOaep, String oaepHash, String oaepMgfHash,
			String oaepLabel, int recipientVersion, TraceSink logger) {
		this.source = source;
		this.headers = headers == null ? "" : headers;
		this.recipients = recipients;
		this.recipientCount = recipientCount;
		this.cipherOid = cipherOid;
		this.keySize = keySize;
		this.useOaep = useOaep;
		this.oaepHash = StringUtil.isNullOrEmpty(oaepHash) ? "sha256" : oaepHash;
		this.oaepMgfHash = StringUtil.isNullOrEmpty(oaepMgfHash) ? this.oaepHash : oaepMgfHash;
		this.oaepLabel = oaepLabel == null ? "" : oaepLabel;
		this.recipientVersion = recipientVersion;
		this.logger = logger;
	}

	@Override
	public int read() throws IOException {
		build();
		return outputPos < output.length ? (output[outputPos++] & 0xff) : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		build();
		if (outputPos >= output.length)
			return -1;
		int count = Math.min(length, output.length - outputPos);
		System.arraycopy(output, outputPos, buffer, offset, count);
		outputPos += count;
		return count;
	}

	@Override
	public void close() throws IOException {
		source.close();
	}

	private void build() throws IOException {
		if (output != null)
			return;
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] headerBytes = StringUtil.stringToPlatformBytes(headers);
		content.write(headerBytes, 0, headerBytes.length);
		byte[] chunk = new byte[65536];
		int count;
		while ((count = source.read(chunk)) > 0)
			content.write(chunk, 0, count);

		try {
			output = envelope(content.toByteArray());
		} catch (ApiException e) {
			throw e;
		} catch (Exception e) {
			throw new ApiException(e, OffsetConstants.CODE_P, "Unable to encrypt data: " + ApiException.getMessageText(e));
		}
		log(1, "Encryption complete");
	}

	private byte[] envelope(byte[] content) throws Exception {
		String transformation;
		int keyBytes;
		int ivBytes;
		if (cipherOid.equals("1.2.840.113549.3.7")) {
			transformation = "DESede";
			keyBytes = 24;
			ivBytes = 8;
		} else if (cipherOid.equals("1.3.14.3.2.7")) {
			transformation = "DES";
			keyBytes = 8;
			ivBytes = 8;
		} else if (cipherOid.equals("1.2.840.113549.3.2")) {
			transformation = "RC2";
			keyBytes = (keySize > 0 ? keySize : 128) / 8;
			ivBytes = 8;
		} else if (cipherOid.startsWith("2.16.840.1.101.3.4.1.")) {
			transformation = "AES";
			keyBytes = (keySize > 0 ? keySize : 128) / 8;
			ivBytes = 16;
		} else {
			throw new ApiException(OffsetConstants.CODE_E, "Unrecognized encryption algorithm.");
		}
		log(2, "Content encryption algorithm: " + cipherOid + " (" + (keyBytes * 8) + " bits)");

		byte[] contentKey = CryptoUtil2.randomBytes(keyBytes);
		byte[] iv = CryptoUtil2.randomBytes(ivBytes);
		Cipher cipher = Cipher.getInstance(transformation + "/CBC/PKCS5Padding");
		SecretKeySpec keySpec = new SecretKeySpec(contentKey, transformation);
		byte[] parameters;
		if (transformation.equals("RC2")) {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new RC2ParameterSpec(keyBytes * 8, iv));
			RC2Params rc2 = new RC2Params();
			rc2.setKeySize(keyBytes * 8);
			rc2.cipherState.data = iv;
			parameters = rc2.getEncodedBytes();
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
			parameters = tlv(0x04, iv);
		}
		byte[] encrypted = cipher.doFinal(content);

		ByteArrayOutputStream infos = new ByteArrayOutputStream();
		int count = Math.min(recipientCount, recipients.size());
		if (count == 0)
			throw new ApiException(OffsetConstants.CODE_R, "An encryption certificate was not specified.");
		for (int i = 0; i < count; i++) {
			byte[] info = recipientInfo((CertificateInfo) recipients.get(i), contentKey);
			infos.write(info, 0, info.length);
		}

		ByteArrayOutputStream encryptedContentInfo = new ByteArrayOutputStream();
		write(encryptedContentInfo, oid(DATA_OID));
		write(encryptedContentInfo, tlv(0x30, concat(oid(cipherOid), parameters)));
		write(encryptedContentInfo, tlv(0x80, encrypted));

		ByteArrayOutputStream envelopedData = new ByteArrayOutputStream();
		write(envelopedData, integer(recipientVersion == 0 ? 0 : 2));
		write(envelopedData, tlv(0x31, infos.toByteArray()));
		write(envelopedData, tlv(0x30, encryptedContentInfo.toByteArray()));

		return tlv(0x30, concat(oid(ENVELOPED_DATA_OID), tlv(0xA0, tlv(0x30, envelopedData.toByteArray()))));
	}

	// KeyTransRecipientInfo for one recipient certificate
	private byte[] recipientInfo(CertificateInfo recipient, byte[] contentKey) throws Exception {
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
			.generateCertificate(new ByteArrayInputStream(recipient.getEncoded()));
		PublicKey publicKey = cert.getPublicKey();
		log(1, "Encrypting for certificate \"" + cert.getSubjectX500Principal().getName() + "\"");

		ByteArrayOutputStream info = new ByteArrayOutputStream();
		if (recipientVersion == 0) {
			write(info, integer(0));
			byte[] issuer = cert.getIssuerX500Principal().getEncoded();
			byte[] serial = cert.getSerialNumber().toByteArray();
			write(info, tlv(0x30, concat(issuer, tlv(0x02, serial))));
		} else {
			byte[] keyId = recipient.getSubjectKeyId();
			if (keyId == null || keyId.length == 0)
				throw new ApiException(OffsetConstants.CODE_I, "Certificate not contain SubjectKeyIdentifier extension");
			write(info, integer(2));
			write(info, tlv(0x80, keyId));
		}

		byte[] encryptedKey;
		if (useOaep) {
			String hashOid = CryptoOids.hashNameToOid(oaepHash);
			String mgfOid = CryptoOids.hashNameToOid(oaepMgfHash);
			String jcaHash = jcaHashName(oaepHash);
			byte[] label = StringUtil.stringToPlatformBytes(oaepLabel);
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey, new OAEPParameterSpec(jcaHash, "MGF1",
				new MGF1ParameterSpec(jcaHashName(oaepMgfHash)), new PSource.PSpecified(label)));
			encryptedKey = rsa.doFinal(contentKey);

			RsaOaepParameters oaepParams = new RsaOaepParameters();
			oaepParams.hashAlgorithm.oidReader.oid = hashOid;
			oaepParams.maskGenAlgorithm.pssParams.oidReader.oid = mgfOid;
			oaepParams.pSourceAlgorithm.oidReader.oid = "1.2.840.113549.1.1.9";
			oaepParams.pSourceAlgorithm.params = new Asn1OctetString(label);
			write(info, tlv(0x30, concat(oid("1.2.840.113549.1.1.7"), oaepParams.getEncodedBytes())));
		} else {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedKey = rsa.doFinal(contentKey);
			write(info, tlv(0x30, concat(oid("1.2.840.113549.1.1.1"), new byte[] { 0x05, 0x00 })));
		}
		write(info, tlv(0x04, encryptedKey));
		return tlv(0x30, info.toByteArray());
	}

	private static String jcaHashName(String name) {
		String n = name.replace("-", "").toUpperCase();
		return n.startsWith("SHA") && n.length() > 3 ? "SHA-" + n.substring(3) : n;
	}

	private void log(int level, String message) {
		if (logger != null && logger.getLogLevel() >= level && logger.supportsLogging())
			logger.logMessage(level, message, "ENCRYPT");
	}

	private static byte[] oid(String value) {
		OidDecoder decoder = new OidDecoder();
		decoder.oid = value;
		return decoder.getEncodedBytes();
	}

	private static byte[] integer(int value) {
		return tlv(0x02, BigInteger.valueOf(value).toByteArray());
	}

	private static void write(ByteArrayOutputStream out, byte[] data) {
		out.write(data, 0, data.length);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private static byte[] tlv(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 128) {
			out.write(length);
		} else {
			int bytes = 0;
			for (int l = length; l > 0; l >>>= 8)
				bytes++;
			out.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				out.write((length >>> (8 * i)) & 0xff);
		}
		out.write(content, 0, content.length);
		return out.toByteArray();
	}
}
