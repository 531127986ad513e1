package WelveVex;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The certificate helpers of CertificateUtil, and the keys of certificates and key texts: the
 * private and public keys of a certificate in the forms the crypto engines take, and RSA keys to
 * and from PEM (PKCS #1 and PKCS #8) and XML (RSAKeyValue) text.
 */
class CertificateValidator extends CertificateUtil {
    private static final String RSA_OID = "1.2.840.113549.1.1.1";

    /**
     * Checks that every entry of a PKCS #7 certificate set is an X.509 certificate: an Asn1Object
     * that was decoded to a certificate. A PKCS #6 extended certificate or any other entry fails
     * with error 271.
     */
    public static void validate(java.util.Vector certificates) {
        for (int i = 0; i < certificates.size(); i++) {
            Object entry = certificates.get(i);
            if (!(entry instanceof Asn1Object) || ((Asn1Object) entry).certificate == null) {
                throw new ApiException(271, "The PKCS7 certificate set holds an entry that is not an X.509 certificate.");
            }
        }
    }

    /**
     * The chain of a signing certificate, as CertificateHolder entries added to chain: the certificate,
     * the certificates that follow it in its store's chain, then the issuer certificates given as
     * PEM or base64 text.
     */
    public static void loadChain(CertificateHolder certificate, String issuerCerts, java.util.Vector chain) {
        chain.add(new CertificateHolder(certificate.getEncoded()));
        CertificateInfo[] stored = certificate.getChain();
        for (int i = 1; stored != null && i < stored.length; i++) {
            chain.add(stored[i]);
        }
        if (issuerCerts != null && issuerCerts.trim().length() > 0) {
            CertificateHolder[] issuers = new CertificateHolder(issuerCerts).parseCertificates();
            for (int i = 0; i < issuers.length; i++) {
                chain.add(issuers[i]);
            }
        }
    }

    /**
     * The name of an algorithm OID, as oidDisplayName.
     */
    public static String oidName(String oid) {
        return oidDisplayName(oid);
    }

    /**
     * Whether two serial numbers are the same, as sameSerial.
     */
    public static boolean serialsEqual(byte[] a, byte[] b) {
        return sameSerial(a, b);
    }

    /**
     * Sets the material to the public key of a certificate: its SubjectPublicKeyInfo, as decoded
     * from the certificate.
     */
    public static void initKey(KeyMaterial material, BerDecoder publicKeyInfo) {
        if (publicKeyInfo == null || !readEncoded(material, publicKeyInfo.getEncodedBytes(), false)) {
            throw new SqlException(122, "The certificate's public key is invalid.");
        }
    }

    /**
     * The bytes of the first PEM block of the text (its base64 body between the BEGIN and END
     * lines); text without a PEM block is taken as base64 as a whole.
     */
    public static byte[] decodePem(String text) {
        Matcher m = Pattern.compile("-----BEGIN [^-]*-----([^-]*)-----END").matcher(text);
        String body = m.find() ? m.group(1) : text;
        try {
            return Base64.getMimeDecoder().decode(body.trim());
        } catch (IllegalArgumentException ex) {
            throw new SqlException(ex, 271, "Cannot open certificate store: invalid PEM data.");
        }
    }

    // ---- the keys of certificates -----------------------------------------------------------

    /**
     * The RSA private key of a certificate as RsaKeyData; error 121 when the certificate holds
     * no RSA private key.
     */
    public static Object privateKeyOf(CertificateHolder cert) {
        PrivateKey key = cert.getPrivateKey();
        Object data = key == null ? null : keyDataOf(key, cert.getPublicKey());
        if (!(data instanceof RsaKeyData)) {
            throw new SqlException(121, "The certificate does not have an RSA private key.");
        }
        return data;
    }

    /**
     * The RSA private key of a certificate read from its store (a PFX blob), as privateKeyOf;
     * the key material reads the store when the key is asked for.
     */
    public static Object privateKeyFromStore(CertificateHolder cert) {
        return privateKeyOf(cert);
    }

    /**
     * The EC key of a certificate as CurveKeyPair (with its private scalar when the certificate
     * holds it).
     */
    public static Object getEcPublicKey(CertificateHolder keys) {
        Object data = keyDataOf(keys.getPrivateKey(), keys.getPublicKey());
        if (!(data instanceof CurveKeyPair)) {
            throw new SqlException(121, "The specified certificate is not suitable for this operation.");
        }
        return data;
    }

    /**
     * The EC key of key material that holds a private key alone, as CurveKeyPair with its public
     * point derived from the private key.
     */
    public static Object getEcPrivateKey(CertificateHolder keys) {
        Object data = keyDataOf(keys.getPrivateKey(), null);
        if (!(data instanceof CurveKeyPair)) {
            throw new SqlException(121, "The specified certificate is not suitable for this operation.");
        }
        return data;
    }

    /**
     * The RSA key of a certificate as RsaKeyData, with its private values when the certificate
     * holds its private key. With enforceKeyUsage, a certificate whose key usage extension allows
     * neither signatures nor key or data encipherment is refused (error 121).
     */
    public static Object getPublicKey(CertificateInfo certificate, boolean enforceKeyUsage) {
        if (enforceKeyUsage) {
            int flags = certificate.getKeyUsageFlags();
            // bits: 0 digitalSignature, 1 nonRepudiation, 2 keyEncipherment, 3 dataEncipherment
            if (flags != 0 && (flags & 0x0F) == 0) {
                throw new SqlException(121, "The key usage of the certificate does not allow this operation.");
            }
        }
        return publicKeyOf(certificate);
    }

    // ---- RSA keys as text -------------------------------------------------------------------

    /**
     * The RSA key of the material as PEM text, "PKCS1" (RSA PRIVATE KEY / RSA PUBLIC KEY) or
     * "PKCS8" (PRIVATE KEY / PUBLIC KEY). The key is written as a private key when it holds its
     * private exponent or its primes.
     */
    public static String formatKey(KeyMaterial material, String format) {
        if (material.keyType != 1) {
            throw new SqlException(122, "The specified key is invalid.");
        }
        RsaKeyData rsa = material.rsa;
        boolean isPrivate = has(rsa.privateExponent) || (has(rsa.prime1) && has(rsa.prime2));
        boolean pkcs1 = "PKCS1".equalsIgnoreCase(format);
        byte[] der;
        String label;
        if (isPrivate) {
            der = sequence(integer(new byte[0]), integer(rsa.modulus), integer(rsa.publicExponent),
                integer(rsa.privateExponent), integer(rsa.prime1), integer(rsa.prime2),
                integer(rsa.exponent1), integer(rsa.exponent2), integer(rsa.coefficient));
            if (pkcs1) {
                label = "RSA PRIVATE KEY";
            } else {
                der = sequence(integer(new byte[0]), rsaAlgorithm(), tlv(0x04, der));
                label = "PRIVATE KEY";
            }
        } else {
            der = sequence(integer(rsa.modulus), integer(rsa.publicExponent));
            if (pkcs1) {
                label = "RSA PUBLIC KEY";
            } else {
                byte[] bits = new byte[der.length + 1];
                System.arraycopy(der, 0, bits, 1, der.length);
                der = sequence(rsaAlgorithm(), tlv(0x03, bits));
                label = "PUBLIC KEY";
            }
        }
        return "-----BEGIN " + label + "-----\r\n"
            + Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der)
            + "\r\n-----END " + label + "-----\r\n";
    }

    /**
     * Reads a PEM key (PKCS #1 RSA, PKCS #8 or SubjectPublicKeyInfo of any kind the JDK reads)
     * into the material; its keyType tells the kind found (1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA).
     */
    public static void readKey(KeyMaterial material, String keyData) {
        Matcher m = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----([^-]*)-----END").matcher(keyData);
        if (!m.find()) {
            throw new SqlException(122, "The specified key is invalid.");
        }
        String label = m.group(1).trim();
        byte[] der;
        try {
            der = Base64.getMimeDecoder().decode(m.group(2).trim());
        } catch (IllegalArgumentException ex) {
            throw new SqlException(ex, 122, "The specified key is invalid.");
        }
        if (label.equals("RSA PRIVATE KEY")) {
            List<byte[]> values = integers(der);
            if (values.size() < 9) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            material.keyType = 1;
            material.rsa.modulus = values.get(1);
            material.rsa.publicExponent = values.get(2);
            material.rsa.privateExponent = values.get(3);
            material.rsa.prime1 = values.get(4);
            material.rsa.prime2 = values.get(5);
            material.rsa.exponent1 = values.get(6);
            material.rsa.exponent2 = values.get(7);
            material.rsa.coefficient = values.get(8);
            return;
        }
        if (label.equals("RSA PUBLIC KEY")) {
            List<byte[]> values = integers(der);
            if (values.size() < 2) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            material.keyType = 1;
            material.rsa.modulus = values.get(0);
            material.rsa.publicExponent = values.get(1);
            return;
        }
        if (label.equals("DSA PRIVATE KEY")) {
            List<byte[]> values = integers(der);
            if (values.size() < 6) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            material.keyType = 2;
            material.dsa.prime = values.get(1);
            material.dsa.subprime = values.get(2);
            material.dsa.generator = values.get(3);
            material.dsa.publicValue = values.get(4);
            material.dsa.privateValue = values.get(5);
            return;
        }
        boolean isPrivate = label.equals("PRIVATE KEY");
        if (!isPrivate && !label.equals("PUBLIC KEY")) {
            throw new SqlException(122, "The specified key is invalid.");
        }
        if (!readEncoded(material, der, isPrivate)) {
            throw new SqlException(122, "The specified key is invalid.");
        }
    }

    /**
     * Reads an encoded key (PKCS #8 PrivateKeyInfo when isPrivate is set, SubjectPublicKeyInfo
     * otherwise) of any kind the JDK reads into the material; false when it can't be read.
     */
    private static boolean readEncoded(KeyMaterial material, byte[] der, boolean isPrivate) {
        for (String algorithm : new String[] { "RSA", "EC", "DSA", "Ed25519", "Ed448", "X25519", "X448" }) {
            Object data;
            try {
                KeyFactory factory = KeyFactory.getInstance(algorithm);
                data = isPrivate ? keyDataOf(factory.generatePrivate(new PKCS8EncodedKeySpec(der)), null)
                    : keyDataOf(null, factory.generatePublic(new X509EncodedKeySpec(der)));
            } catch (Exception ex) {
                continue;
            }
            if (data instanceof RsaKeyData) {
                material.keyType = 1;
                material.rsa = (RsaKeyData) data;
            } else if (data instanceof DsaKey) {
                material.keyType = 2;
                material.dsa = (DsaKey) data;
            } else if (data instanceof CurveKeyPair && ((CurveKeyPair) data).isEdwards()) {
                material.keyType = 4;
                material.eddsa = (CurveKeyPair) data;
            } else if (data instanceof CurveKeyPair) {
                material.keyType = 3;
                material.ecdsa = (CurveKeyPair) data;
            } else {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * The RSA key as XML text, &lt;RSAKeyValue&gt; with base64 values; the private values are
     * written only when privateKey is set.
     */
    public static String formatKeyData(RsaKeyData keyData, boolean privateKey) {
        StringBuilder sb = new StringBuilder("<RSAKeyValue>");
        element(sb, "Modulus", keyData.modulus);
        element(sb, "Exponent", keyData.publicExponent);
        if (privateKey) {
            element(sb, "P", keyData.prime1);
            element(sb, "Q", keyData.prime2);
            element(sb, "DP", keyData.exponent1);
            element(sb, "DQ", keyData.exponent2);
            element(sb, "InverseQ", keyData.coefficient);
            element(sb, "D", keyData.privateExponent);
        }
        return sb.append("</RSAKeyValue>").toString();
    }

    /**
     * The key given as text in key material (store type 17, the text as the store), as
     * CertificateUtil.read.
     */
    public static Object decodeKey(CertificateHolder material) {
        return read(material);
    }

    static void element(StringBuilder sb, String name, byte[] value) {
        if (has(value)) {
            sb.append('<').append(name).append('>').append(Base64.getEncoder().encodeToString(value))
                .append("</").append(name).append('>');
        }
    }

    /**
     * The base64 value of an XML element (the name in either case), or null when there is none.
     */
    static byte[] xmlValue(String xml, String name) {
        Matcher m = Pattern.compile("<(?i:" + name + ")>([^<]*)</(?i:" + name + ")>").matcher(xml);
        if (!m.find()) {
            return null;
        }
        try {
            return Base64.getMimeDecoder().decode(m.group(1).trim());
        } catch (IllegalArgumentException ex) {
            throw new SqlException(ex, 122, "The specified key is invalid.");
        }
    }

    private static boolean has(byte[] value) {
        return value != null && value.length > 0;
    }

    // ---- DER --------------------------------------------------------------------------------

    /**
     * AlgorithmIdentifier { rsaEncryption, NULL }.
     */
    private static byte[] rsaAlgorithm() {
        AsnOutput oid = new AsnOutput();
        oid.writeOid(RSA_OID);
        return sequence(oid.toByteArray(), new byte[] { 0x05, 0x00 });
    }

    /**
     * An INTEGER of an unsigned big-endian value (a null or empty value is 0).
     */
    static byte[] integer(byte[] value) {
        BigInteger n = value == null || value.length == 0 ? BigInteger.ZERO : new BigInteger(1, value);
        return tlv(0x02, n.toByteArray());
    }

    static byte[] sequence(byte[]... items) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] item : items) {
            out.write(item, 0, item.length);
        }
        return tlv(0x30, out.toByteArray());
    }

    static byte[] tlv(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = content.length;
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | count);
            for (int i = count - 1; i >= 0; i--) {
                out.write((length >> (8 * i)) & 0xFF);
            }
        }
        out.write(content, 0, content.length);
        return out.toByteArray();
    }

    /**
     * The INTEGERs of a SEQUENCE, each as unsigned big-endian bytes.
     */
    static List<byte[]> integers(byte[] der) {
        List<byte[]> values = new ArrayList<byte[]>();
        int[] pos = new int[] { 0 };
        if (der.length < 2 || der[0] != 0x30) {
            throw new SqlException(122, "The specified key is invalid.");
        }
        pos[0] = 1;
        int end = readLength(der, pos);
        end += pos[0];
        while (pos[0] < end && pos[0] < der.length) {
            int tag = der[pos[0]++] & 0xFF;
            int length = readLength(der, pos);
            if (pos[0] + length > der.length) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            if (tag == 0x02) {
                byte[] value = new byte[length];
                System.arraycopy(der, pos[0], value, 0, length);
                values.add(unsigned(new BigInteger(1, value)));
            }
            pos[0] += length;
        }
        return values;
    }

    private static int readLength(byte[] der, int[] pos) {
        int first = der[pos[0]++] & 0xFF;
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        for (int i = 0; i < (first & 0x7F); i++) {
            length = (length << 8) | (der[pos[0]++] & 0xFF);
        }
        return length;
    }
    /**
     * The index of the first certificate whose subject contains the given subject (both compared
     * in normalizeDn form), or -1. Entries may be Asn1Object or EncodedKeyHolder; null entries
     * and entries that are no certificate never match.
     */
    public static int findBySubject(java.util.Vector certificates, String subject) {
        String wanted = normalize(subject);
        for (int i = 0; i < certificates.size(); i++) {
            Object item = certificates.get(i);
            if (item instanceof EncodedKeyHolder) {
                item = ((EncodedKeyHolder) item).info;
            }
            if (!(item instanceof Asn1Object)) {
                continue;
            }
            String name;
            try {
                name = parseX509(((Asn1Object) item).getEncoded()).getSubjectX500Principal().getName();
            } catch (ApiException ex) {
                continue;
            }
            if (normalize(name).indexOf(wanted) > -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads a store blob into the selector as one entry, trying in turn: PEM text (a certificate
     * and/or a private key), a PKCS #12 store, a PKCS #7 certificate set, a BCFKS store, a single
     * DER certificate. pem[0] tells whether the input was PEM text, pos[0] the offset of its first
     * PEM block (0 for binary input). Input that is none of these fails with error 271.
     */
    public static void loadStore(CertificateSelector selector, byte[] data, String password, TextBuffer state,
        boolean[] pem, int[] pos) {
        String text = TextCodec.bytesToStringTrimNul(data);
        int begin = text.indexOf("-----BEGIN ");
        pem[0] = begin >= 0;
        pos[0] = pem[0] ? begin : 0;
        CertificateSourceEntry entry = new CertificateSourceEntry();
        if (pem[0]) {
            Matcher m = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----[^-]*-----END [A-Z0-9 ]+-----").matcher(text);
            KeyAndCertificate pair = new KeyAndCertificate();
            boolean hasKey = false;
            while (m.find()) {
                String label = m.group(1).trim();
                if (label.equals("CERTIFICATE") || label.equals("X509 CERTIFICATE")) {
                    if (pair.certificate == null) {
                        pair.certificate = new EncodedKeyHolder(decodePem(m.group()));
                    }
                } else if (label.endsWith("PRIVATE KEY")) {
                    readKey(pair.key, m.group());
                    hasKey = true;
                } else if (label.endsWith("PUBLIC KEY") && !hasKey) {
                    readKey(pair.key, m.group());
                }
            }
            if (hasKey) {
                entry.keyAndCertificate = pair;
            } else if (pair.certificate != null) {
                entry.certificate = pair.certificate;
            } else if (pair.key.keyType != 0) {
                entry.key = pair.key;
            } else {
                throw new SqlException(271, "Cannot open certificate store: invalid PEM data.");
            }
            selector.addEntry(entry);
            return;
        }
        try {
            Pkcs12Store store = new Pkcs12Store();
            store.load(data, password);
            entry.pkcs12Store = store;
        } catch (RuntimeException ex) {
            try {
                Pkcs7Blob blob = new Pkcs7Blob();
                blob.load(data);
                entry.pkcs7Blob = blob;
            } catch (RuntimeException ex2) {
                try {
                    BcfksKeyStoreLoader loader = new BcfksKeyStoreLoader();
                    loader.load(data, password);
                    entry.bcfksLoader = loader;
                } catch (RuntimeException ex3) {
                    try {
                        entry.certificate = new EncodedKeyHolder(data);
                    } catch (RuntimeException ex4) {
                        throw new SqlException(ex, 271, "Cannot open certificate store: Invalid format or the specified password is not correct.");
                    }
                }
            }
        }
        selector.addEntry(entry);
    }
}
