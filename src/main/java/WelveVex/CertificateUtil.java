package WelveVex;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Certificate helpers: names (distinguished names and OIDs), serial numbers, the keys of a
 * certificate in the forms the crypto engines take (RsaKeyData, CurveKeyPair, DsaKey) and chain
 * validation. The JDK's certificate classes (java.security.cert) do the parsing and the path
 * validation.
 */
class CertificateUtil {
    /** Short names of the attributes found in distinguished names. */
    private static final Hashtable attributeNames = new Hashtable();
    /** Names of the algorithm, content type and attribute OIDs. */
    private static final Hashtable oidNames = new Hashtable();

    static {
        attributeNames.put("1.2.840.113549.1.9.1", "E");
        attributeNames.put("2.5.4.3", "CN");
        attributeNames.put("2.5.4.4", "SN");
        attributeNames.put("2.5.4.5", "SERIALNUMBER");
        attributeNames.put("2.5.4.6", "C");
        attributeNames.put("2.5.4.7", "L");
        attributeNames.put("2.5.4.8", "S");
        attributeNames.put("2.5.4.9", "STREET");
        attributeNames.put("2.5.4.10", "O");
        attributeNames.put("2.5.4.11", "OU");
        attributeNames.put("2.5.4.12", "T");
        attributeNames.put("2.5.4.17", "PostalCode");
        attributeNames.put("2.5.4.42", "G");
        attributeNames.put("2.5.4.43", "I");
        attributeNames.put("0.9.2342.19200300.100.1.25", "DC");
        attributeNames.put("0.9.2342.19200300.100.1.1", "UID");

        oidNames.put("1.2.840.113549.1.1.1", "RSA");
        oidNames.put("1.2.840.113549.1.1.4", "MD5withRSA");
        oidNames.put("1.2.840.113549.1.1.5", "SHA1withRSA");
        oidNames.put("1.2.840.113549.1.1.7", "RSAES-OAEP");
        oidNames.put("1.2.840.113549.1.1.10", "RSASSA-PSS");
        oidNames.put("1.2.840.113549.1.1.11", "SHA256withRSA");
        oidNames.put("1.2.840.113549.1.1.12", "SHA384withRSA");
        oidNames.put("1.2.840.113549.1.1.13", "SHA512withRSA");
        oidNames.put("1.2.840.113549.1.1.14", "SHA224withRSA");
        oidNames.put("1.2.840.10040.4.1", "DSA");
        oidNames.put("1.2.840.10040.4.3", "SHA1withDSA");
        oidNames.put("2.16.840.1.101.3.4.3.2", "SHA256withDSA");
        oidNames.put("1.2.840.10045.2.1", "ECDSA");
        oidNames.put("1.2.840.10045.4.1", "SHA1withECDSA");
        oidNames.put("1.2.840.10045.4.3.1", "SHA224withECDSA");
        oidNames.put("1.2.840.10045.4.3.2", "SHA256withECDSA");
        oidNames.put("1.2.840.10045.4.3.3", "SHA384withECDSA");
        oidNames.put("1.2.840.10045.4.3.4", "SHA512withECDSA");
        oidNames.put("1.3.101.112", "Ed25519");
        oidNames.put("1.3.101.113", "Ed448");
        oidNames.put("1.3.101.110", "X25519");
        oidNames.put("1.3.101.111", "X448");
        oidNames.put("1.2.840.113549.2.5", "MD5");
        oidNames.put("1.3.14.3.2.26", "SHA1");
        oidNames.put("2.16.840.1.101.3.4.2.1", "SHA256");
        oidNames.put("2.16.840.1.101.3.4.2.2", "SHA384");
        oidNames.put("2.16.840.1.101.3.4.2.3", "SHA512");
        oidNames.put("2.16.840.1.101.3.4.2.4", "SHA224");
        oidNames.put("1.2.840.113549.3.2", "RC2-CBC");
        oidNames.put("1.2.840.113549.3.4", "RC4");
        oidNames.put("1.2.840.113549.3.7", "3DES-CBC");
        oidNames.put("1.3.14.3.2.7", "DES-CBC");
        oidNames.put("2.16.840.1.101.3.4.1.2", "AES128-CBC");
        oidNames.put("2.16.840.1.101.3.4.1.22", "AES192-CBC");
        oidNames.put("2.16.840.1.101.3.4.1.42", "AES256-CBC");
        oidNames.put("1.2.840.113549.1.7.1", "data");
        oidNames.put("1.2.840.113549.1.7.2", "signedData");
        oidNames.put("1.2.840.113549.1.7.3", "envelopedData");
        oidNames.put("1.2.840.113549.1.9.3", "contentType");
        oidNames.put("1.2.840.113549.1.9.4", "messageDigest");
        oidNames.put("1.2.840.113549.1.9.5", "signingTime");
        oidNames.put("1.2.840.113549.1.9.15", "smimeCapabilities");
    }

    // ---- names ------------------------------------------------------------------------------

    /**
     * The short name of a distinguished name attribute ("CN" for 2.5.4.3), or null when the OID
     * is not a known attribute.
     */
    public static String attributeShortName(String oid) {
        return oid == null ? null : (String) attributeNames.get(oid);
    }

    /**
     * The name of an OID (an algorithm, content type or name attribute); an unknown OID is
     * returned as it is.
     */
    public static String oidToName(String oid) {
        if (oid == null) {
            return "";
        }
        String name = (String) oidNames.get(oid);
        if (name == null) {
            name = (String) attributeNames.get(oid);
        }
        return name == null ? oid : name;
    }

    /**
     * The display name of an algorithm OID, such as "SHA256withECDSA".
     */
    public static String oidDisplayName(String oid) {
        return oidToName(oid);
    }

    /**
     * A parsed Name (SEQUENCE OF RelativeDistinguishedName) as text, its attributes in encoded
     * order, "CN=name, O=org": attribute OIDs by their short names, values that hold a comma in
     * double quotes.
     */
    public static String formatName(RdnSequence name) {
        String text = "";
        if (name == null) {
            return text;
        }
        Vector rdns = name.children;
        for (int rdnIndex = 0; rdnIndex < rdns.size(); ++rdnIndex) {
            Vector attributes = ((RdnSequence3) rdns.get(rdnIndex)).children;
            for (int attrIndex = 0; attrIndex < attributes.size(); ++attrIndex) {
                SequenceEncoder attribute = (SequenceEncoder) attributes.get(attrIndex);
                String attrName = attribute.header.oid;
                String attrText;
                // 30 = BMPString, 12 = UTF8String
                if (attribute.body.tag == 30) {
                    attrText = StringUtil.toStringCharset(attribute.body.data, "UTF-16BE");
                } else if (attribute.body.tag == 12) {
                    attrText = StringUtil.bytesToStringTrimNul(attribute.body.data);
                } else {
                    attrText = StringUtil.bytesToString(attribute.body.data);
                }
                if (attrText.indexOf(",") >= 0) {
                    attrText = "\"" + attrText + "\"";
                }
                if (attributeShortName(attrName) != null) {
                    attrName = attributeShortName(attrName);
                }
                text = text + (text.length() > 0 ? ", " : "") + attrName + "=" + attrText;
            }
        }
        return text;
    }

    /**
     * A distinguished name in a form that compares equal for the same name however it was
     * written: the attribute names by their short names (EMAILADDRESS and OID.1.2.840.113549.1.9.1
     * become E, ST becomes S), the values trimmed and unquoted, the attributes sorted, joined by
     * ", ". Names from the JDK (most specific attribute first) and from the encoded form (least
     * specific first) thus give the same text.
     */
    public static String normalizeDn(String dn) {
        if (dn == null) {
            return "";
        }
        List<String> parts = new ArrayList<String>();
        for (String part : splitDn(dn)) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                if (part.trim().length() > 0) {
                    parts.add(part.trim());
                }
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = unquote(part.substring(eq + 1).trim());
            if (value.indexOf(",") >= 0) {
                value = "\"" + value + "\"";
            }
            parts.add(attributeKey(key) + "=" + value);
        }
        Collections.sort(parts);
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * The same as normalizeDn.
     */
    public static String normalizeName(String name) {
        return normalizeDn(name);
    }

    /**
     * A name to show inside double quotes: its double quotes are escaped.
     */
    public static String quoteName(String name) {
        return name == null ? "" : name.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String attributeKey(String key) {
        String upper = key.toUpperCase();
        if (upper.startsWith("OID.")) {
            upper = upper.substring(4);
        }
        if (attributeNames.get(upper) != null) {
            return (String) attributeNames.get(upper);
        }
        if (upper.equals("EMAILADDRESS") || upper.equals("EMAIL")) {
            return "E";
        }
        if (upper.equals("ST")) {
            return "S";
        }
        if (upper.equals("TITLE")) {
            return "T";
        }
        if (upper.equals("POSTALCODE")) {
            return "PostalCode";
        }
        if (upper.equals("GIVENNAME")) {
            return "G";
        }
        if (upper.equals("SURNAME")) {
            return "SN";
        }
        return upper;
    }

    /**
     * The attributes of a name, split at the commas and plus signs outside quotes.
     */
    private static List<String> splitDn(String dn) {
        List<String> parts = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < dn.length(); i++) {
            char c = dn.charAt(i);
            if (c == '\\' && i + 1 < dn.length()) {
                current.append(c).append(dn.charAt(++i));
            } else if (c == '"') {
                quoted = !quoted;
                current.append(c);
            } else if ((c == ',' || c == '+' || c == ';') && !quoted) {
                parts.add(current.toString());
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        parts.add(current.toString());
        return parts;
    }

    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
            }
            sb.append(c);
        }
        return sb.toString().trim();
    }

    // ---- serial numbers ---------------------------------------------------------------------

    /**
     * Whether two serial numbers, as big-endian bytes, are the same number; leading zero bytes
     * do not count.
     */
    public static boolean sameSerial(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return false;
        }
        return new BigInteger(1, a).equals(new BigInteger(1, b));
    }

    // ---- keys -------------------------------------------------------------------------------

    /**
     * The RSA key of a certificate as RsaKeyData, with its private values when the certificate
     * holds its private key.
     */
    public static RsaKeyData publicKeyOf(CertificateHolder cert) {
        Object key = keyDataOf(cert.getPrivateKey(), cert.getPublicKey());
        if (!(key instanceof RsaKeyData)) {
            throw new SqlException(121, "The specified certificate is not suitable for this operation.");
        }
        return (RsaKeyData) key;
    }

    /**
     * The EC key of a certificate as CurveKeyPair, with its private scalar when the certificate
     * holds its private key.
     */
    public static CurveKeyPair ecPublicKeyOf(CertificateHolder cert) {
        Object key = keyDataOf(cert.getPrivateKey(), cert.getPublicKey());
        if (!(key instanceof CurveKeyPair)) {
            throw new SqlException(121, "The specified certificate is not suitable for this operation.");
        }
        return (CurveKeyPair) key;
    }

    /**
     * JDK keys in the form the crypto engines take: RsaKeyData, CurveKeyPair or DsaKey. Either
     * key may be null; the public values come from the public key, the private ones from the
     * private key. Null when neither key is of a known kind.
     */
    static Object keyDataOf(PrivateKey privateKey, PublicKey publicKey) {
        if (publicKey instanceof RSAPublicKey || privateKey instanceof RSAPrivateKey) {
            RsaKeyData rsa = new RsaKeyData();
            if (publicKey instanceof RSAPublicKey) {
                rsa.modulus = unsigned(((RSAPublicKey) publicKey).getModulus());
                rsa.publicExponent = unsigned(((RSAPublicKey) publicKey).getPublicExponent());
            }
            if (privateKey instanceof RSAPrivateKey) {
                rsa.modulus = unsigned(((RSAPrivateKey) privateKey).getModulus());
                rsa.privateExponent = unsigned(((RSAPrivateKey) privateKey).getPrivateExponent());
            }
            if (privateKey instanceof RSAPrivateCrtKey) {
                RSAPrivateCrtKey crt = (RSAPrivateCrtKey) privateKey;
                rsa.publicExponent = unsigned(crt.getPublicExponent());
                rsa.prime1 = unsigned(crt.getPrimeP());
                rsa.prime2 = unsigned(crt.getPrimeQ());
                rsa.exponent1 = unsigned(crt.getPrimeExponentP());
                rsa.exponent2 = unsigned(crt.getPrimeExponentQ());
                rsa.coefficient = unsigned(crt.getCrtCoefficient());
            }
            return rsa;
        }
        if (publicKey instanceof DSAPublicKey || privateKey instanceof DSAPrivateKey) {
            DsaKey dsa = new DsaKey();
            DSAParams p = publicKey instanceof DSAPublicKey ? ((DSAPublicKey) publicKey).getParams()
                : ((DSAPrivateKey) privateKey).getParams();
            dsa.prime = unsigned(p.getP());
            dsa.subprime = unsigned(p.getQ());
            dsa.generator = unsigned(p.getG());
            if (publicKey instanceof DSAPublicKey) {
                dsa.publicValue = unsigned(((DSAPublicKey) publicKey).getY());
            }
            if (privateKey instanceof DSAPrivateKey) {
                dsa.privateValue = unsigned(((DSAPrivateKey) privateKey).getX());
            }
            return dsa;
        }
        if (publicKey instanceof ECPublicKey || privateKey instanceof ECPrivateKey) {
            CurveKeyPair ec = new CurveKeyPair();
            java.security.spec.ECParameterSpec spec = publicKey instanceof ECPublicKey
                ? ((ECPublicKey) publicKey).getParams() : ((ECPrivateKey) privateKey).getParams();
            ec.curveCode = CurveKeyPair.curveCodeFromOid(curveOid(spec));
            int size = CurveKeyPair.getKeySize(ec.curveCode);
            if (privateKey instanceof ECPrivateKey) {
                ec.scalar = CurveKeyPair.padOrTrim(unsigned(((ECPrivateKey) privateKey).getS()), size);
            }
            if (publicKey instanceof ECPublicKey) {
                ec.pointX = CurveKeyPair.padOrTrim(unsigned(((ECPublicKey) publicKey).getW().getAffineX()), size);
                ec.pointY = CurveKeyPair.padOrTrim(unsigned(((ECPublicKey) publicKey).getW().getAffineY()), size);
            } else {
                ec.derivePublicKey();
            }
            return ec;
        }
        String algorithm = publicKey != null ? publicKey.getAlgorithm() : privateKey != null ? privateKey.getAlgorithm() : "";
        if (algorithm.equals("Ed25519") || algorithm.equals("Ed448") || algorithm.equals("X25519")
            || algorithm.equals("X448") || algorithm.equals("EdDSA") || algorithm.equals("XDH")) {
            // Edwards and Montgomery keys: the raw key is the last bytes of the encoded key.
            CurveKeyPair ec = new CurveKeyPair();
            String oid = publicKey != null ? keyOid(publicKey.getEncoded()) : keyOid(privateKey.getEncoded());
            ec.curveCode = CurveKeyPair.curveCodeFromOid(oid);
            int size = CurveKeyPair.getKeySize(ec.curveCode);
            if (privateKey != null) {
                ec.privateKey = tail(privateKey.getEncoded(), size);
            }
            if (publicKey != null) {
                ec.publicKey = tail(publicKey.getEncoded(), size);
            } else {
                ec.derivePublicKey();
            }
            return ec;
        }
        return null;
    }

    /**
     * The OID of a named curve.
     */
    private static String curveOid(java.security.spec.ECParameterSpec spec) {
        try {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(spec);
            return parameters.getParameterSpec(ECGenParameterSpec.class).getName();
        } catch (Exception ex) {
            throw new SqlException(ex, 121, "Unsupported elliptic curve: " + ex.getMessage());
        }
    }

    /**
     * The algorithm OID of an encoded key (SubjectPublicKeyInfo or PKCS #8 PrivateKeyInfo): the
     * first OID in it.
     */
    private static String keyOid(byte[] encoded) {
        for (int i = 0; i + 1 < encoded.length; i++) {
            if (encoded[i] == 6 && encoded[i + 1] > 0 && i + 2 + encoded[i + 1] <= encoded.length) {
                int len = encoded[i + 1];
                StringBuilder oid = new StringBuilder();
                int first = encoded[i + 2] & 0xFF;
                oid.append(first / 40).append('.').append(first % 40);
                long value = 0;
                for (int j = i + 3; j < i + 2 + len; j++) {
                    value = (value << 7) | (encoded[j] & 0x7F);
                    if ((encoded[j] & 0x80) == 0) {
                        oid.append('.').append(value);
                        value = 0;
                    }
                }
                return oid.toString();
            }
        }
        return "";
    }

    private static byte[] tail(byte[] data, int length) {
        if (data == null || length <= 0 || length > data.length) {
            return data;
        }
        byte[] out = new byte[length];
        System.arraycopy(data, data.length - length, out, 0, length);
        return out;
    }

    /**
     * A non-negative number as big-endian bytes without a sign byte.
     */
    static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] out = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, out, 0, out.length);
            return out;
        }
        return bytes;
    }

    // ---- digests, files and JDK objects -----------------------------------------------------

    /**
     * The digest of the data as upper-case hex; the algorithm as "MD5", "SHA1", "SHA256" or the
     * JDK's own names.
     */
    public static String digest(String algorithm, byte[] data) {
        String name = algorithm.toUpperCase();
        if (name.matches("SHA\\d+")) {
            name = "SHA-" + name.substring(3);
        }
        try {
            byte[] hash = MessageDigest.getInstance(name).digest(data);
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 15, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
            }
            return sb.toString();
        } catch (Exception ex) {
            throw new ApiException(ex, 0, "Unsupported hash algorithm: " + algorithm);
        }
    }

    /**
     * The same as digest.
     */
    public static String hashHex(String algorithm, byte[] data) {
        return digest(algorithm, data);
    }

    /**
     * The same as digest.
     */
    public static String computeDigest(String algorithm, byte[] data) {
        return digest(algorithm, data);
    }

    /**
     * A name in comparable form, as normalizeDn.
     */
    public static String normalize(String name) {
        return normalizeDn(name);
    }

    /**
     * The bytes of a file; error 271 when it can't be read.
     */
    public static byte[] readFileBytes(String fileName) {
        try {
            return Files.readAllBytes(new File(fileName).toPath());
        } catch (IOException ex) {
            throw new ApiException(ex, 271, "Cannot open certificate store: " + ex.getMessage());
        }
    }

    /**
     * An X.509 certificate from its DER (or PEM) encoding; error 273 when it can't be parsed.
     */
    public static X509Certificate parseX509(byte[] encoded) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (Exception ex) {
            throw new ApiException(ex, 273, "Cannot parse the certificate: " + ex.getMessage());
        }
    }

    /**
     * The same as parseX509.
     */
    public static X509Certificate parseCertificate(byte[] encoded) {
        return parseX509(encoded);
    }

    /**
     * The same as parseX509.
     */
    public static X509Certificate toX509Certificate(byte[] encoded) {
        return parseX509(encoded);
    }

    /**
     * The JDK key factory of the algorithm.
     */
    public static KeyFactory getKeyFactory(String algorithm) throws java.security.NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm);
    }

    /**
     * An empty key store of the store type: 2 and 3 PKCS12, 4 and 5 JKS, 21 and 22 BCFKS; from the
     * named JCA provider, or the first that has the type when provider is null or empty.
     */
    public static KeyStore openKeyStore(int storeType, String provider) throws Exception {
        String type = storeType == 4 || storeType == 5 ? "JKS" : storeType == 21 || storeType == 22 ? "BCFKS" : "PKCS12";
        return provider == null || provider.length() == 0 ? KeyStore.getInstance(type) : KeyStore.getInstance(type, provider);
    }

    /**
     * Whether the certificate (DER) carries a signature that the public key of the issuer
     * certificate (DER) verifies.
     */
    public static boolean isSignedBy(byte[] certificate, byte[] issuerCertificate) {
        try {
            X509Certificate cert = parseX509(certificate);
            cert.verify(parseX509(issuerCertificate).getPublicKey());
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // ---- keys as text -----------------------------------------------------------------------

    /**
     * The key of the material as PEM bytes: an RSA key as CertificateValidator.formatKey; a DSA
     * key with its private value as "DSA PRIVATE KEY" (PKCS1, the p, q, g, y, x sequence) or
     * "PRIVATE KEY" (PKCS8), and a DSA public key as "PUBLIC KEY" (SubjectPublicKeyInfo) in both
     * formats.
     */
    public static byte[] encode(KeyMaterial material, String format) {
        if (material.keyType == 1) {
            return CertificateValidator.formatKey(material, format).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        if (material.keyType != 2) {
            throw new SqlException(122, "The specified key is invalid.");
        }
        DsaKey dsa = material.dsa;
        byte[] y = dsa.publicValue;
        if ((y == null || y.length == 0) && dsa.privateValue != null && dsa.privateValue.length > 0) {
            y = unsigned(new BigInteger(1, dsa.generator).modPow(new BigInteger(1, dsa.privateValue), new BigInteger(1, dsa.prime)));
        }
        byte[] params = CertificateValidator.sequence(CertificateValidator.integer(dsa.prime),
            CertificateValidator.integer(dsa.subprime), CertificateValidator.integer(dsa.generator));
        AsnOutput oid = new AsnOutput();
        oid.writeOid("1.2.840.10040.4.1");
        byte[] algorithm = CertificateValidator.sequence(oid.toByteArray(), params);
        byte[] der;
        String label;
        if (dsa.privateValue != null && dsa.privateValue.length > 0) {
            if ("PKCS1".equalsIgnoreCase(format)) {
                der = CertificateValidator.sequence(CertificateValidator.integer(new byte[0]), CertificateValidator.integer(dsa.prime),
                    CertificateValidator.integer(dsa.subprime), CertificateValidator.integer(dsa.generator),
                    CertificateValidator.integer(y), CertificateValidator.integer(dsa.privateValue));
                label = "DSA PRIVATE KEY";
            } else {
                der = CertificateValidator.sequence(CertificateValidator.integer(new byte[0]), algorithm,
                    CertificateValidator.tlv(0x04, CertificateValidator.integer(dsa.privateValue)));
                label = "PRIVATE KEY";
            }
        } else {
            byte[] key = CertificateValidator.integer(y);
            byte[] bits = new byte[key.length + 1];
            System.arraycopy(key, 0, bits, 1, key.length);
            der = CertificateValidator.sequence(algorithm, CertificateValidator.tlv(0x03, bits));
            label = "PUBLIC KEY";
        }
        String pem = "-----BEGIN " + label + "-----\r\n"
            + java.util.Base64.getMimeEncoder(64, new byte[] { '\r', '\n' }).encodeToString(der)
            + "\r\n-----END " + label + "-----\r\n";
        return pem.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads a PEM key into the material, as CertificateValidator.readKey.
     */
    public static void decode(KeyMaterial material, String keyData) {
        CertificateValidator.readKey(material, keyData);
    }

    /**
     * The DSA key as XML bytes, &lt;DSAKeyValue&gt; with base64 values P, Q, G, Y and, when
     * withPrivate is set, X.
     */
    public static byte[] encodeDsa(DsaKey key, boolean withPrivate) {
        StringBuilder sb = new StringBuilder("<DSAKeyValue>");
        CertificateValidator.element(sb, "P", key.prime);
        CertificateValidator.element(sb, "Q", key.subprime);
        CertificateValidator.element(sb, "G", key.generator);
        CertificateValidator.element(sb, "Y", key.publicValue);
        if (withPrivate) {
            CertificateValidator.element(sb, "X", key.privateValue);
        }
        return sb.append("</DSAKeyValue>").toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * The key given as text in key material (store type 17, the text as the store): an
     * &lt;RSAKeyValue&gt; XML key as RsaKeyData, a &lt;DSAKeyValue&gt; one as DsaKey, or a PEM key as
     * the key data of its kind.
     */
    public static Object read(CertificateHolder material) {
        String text = material.getStorePath();
        if (text.indexOf("RSAKeyValue") >= 0) {
            RsaKeyData rsa = new RsaKeyData();
            rsa.modulus = CertificateValidator.xmlValue(text, "Modulus");
            rsa.publicExponent = CertificateValidator.xmlValue(text, "Exponent");
            rsa.prime1 = CertificateValidator.xmlValue(text, "P");
            rsa.prime2 = CertificateValidator.xmlValue(text, "Q");
            rsa.exponent1 = CertificateValidator.xmlValue(text, "DP");
            rsa.exponent2 = CertificateValidator.xmlValue(text, "DQ");
            rsa.coefficient = CertificateValidator.xmlValue(text, "InverseQ");
            rsa.privateExponent = CertificateValidator.xmlValue(text, "D");
            if (rsa.modulus == null || rsa.publicExponent == null) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            return rsa;
        }
        if (text.indexOf("DSAKeyValue") >= 0) {
            DsaKey dsa = new DsaKey();
            dsa.prime = CertificateValidator.xmlValue(text, "P");
            dsa.subprime = CertificateValidator.xmlValue(text, "Q");
            dsa.generator = CertificateValidator.xmlValue(text, "G");
            dsa.publicValue = CertificateValidator.xmlValue(text, "Y");
            dsa.privateValue = CertificateValidator.xmlValue(text, "X");
            if (dsa.prime == null || dsa.subprime == null || dsa.generator == null) {
                throw new SqlException(122, "The specified key is invalid.");
            }
            return dsa;
        }
        KeyMaterial key = new KeyMaterial();
        CertificateValidator.readKey(key, text);
        switch (key.keyType) {
            case 1:
                return key.rsa;
            case 2:
                return key.dsa;
            case 3:
                return key.ecdsa;
            default:
                return key.eddsa;
        }
    }

    // ---- chains -----------------------------------------------------------------------------

    /**
     * Validates the certificate's chain up to a trusted root with the JDK's PKIX validator.
     * intermediates holds the other certificates of the message (encoded, as Latin-1 text) that
     * may complete the chain. caBundlePaths lists files of trusted PEM certificates separated by
     * ';'; when empty, the JVM's trust store (cacerts) is used. trustedCerts, when given, adds
     * trusted certificates (CertificateInfo or X509Certificate). Returns 0 when the chain is
     * valid; otherwise error[0] tells why and the result is non-zero: 1 the certificate or a
     * chain member is out of its validity period, 2 the chain does not end at a trusted root.
     * warning[0] is set when a trust source could not be read. caStorePassword is the password
     * of the JVM trust store; options and listener are not used by the PKIX validation.
     */
    public static int validateChain(CertificateInfo cert, Vector intermediates, String caBundlePaths, String caStorePassword,
        int options, Vector trustedCerts, Object listener, String[] warning, String[] error) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate leaf = cert.getX509Certificate();
            if (leaf == null) {
                leaf = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
            }
            List<X509Certificate> path = new ArrayList<X509Certificate>();
            path.add(leaf);
            for (int i = 0; intermediates != null && i < intermediates.size(); i++) {
                Object item = intermediates.get(i);
                byte[] encoded = item instanceof byte[] ? (byte[]) item : StringUtil.stringToLatin1Bytes(String.valueOf(item));
                try {
                    path.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded)));
                } catch (Exception ex) {
                    // not a certificate: it can't be part of the chain
                }
            }
            Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
            if (caBundlePaths != null && caBundlePaths.length() > 0) {
                for (String file : caBundlePaths.split(";")) {
                    if (file.trim().length() == 0 || !new File(file.trim()).exists()) {
                        continue;
                    }
                    try (InputStream in = new FileInputStream(file.trim())) {
                        for (Certificate c : factory.generateCertificates(in)) {
                            anchors.add(new TrustAnchor((X509Certificate) c, null));
                        }
                    } catch (Exception ex) {
                        if (warning != null) {
                            warning[0] = "Cannot read the trusted certificates in " + file.trim() + ": " + ex.getMessage();
                        }
                    }
                }
            } else {
                File cacerts = new File(System.getProperty("java.home"), "lib" + File.separator + "security" + File.separator + "cacerts");
                try (InputStream in = new FileInputStream(cacerts)) {
                    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                    store.load(in, caStorePassword == null || caStorePassword.length() == 0 ? null : caStorePassword.toCharArray());
                    java.util.Enumeration<String> aliases = store.aliases();
                    while (aliases.hasMoreElements()) {
                        Certificate c = store.getCertificate(aliases.nextElement());
                        if (c instanceof X509Certificate) {
                            anchors.add(new TrustAnchor((X509Certificate) c, null));
                        }
                    }
                } catch (Exception ex) {
                    if (warning != null) {
                        warning[0] = "Cannot read the trust store " + cacerts.getPath() + ": " + ex.getMessage();
                    }
                }
            }
            for (int i = 0; trustedCerts != null && i < trustedCerts.size(); i++) {
                Object item = trustedCerts.get(i);
                X509Certificate c = item instanceof X509Certificate ? (X509Certificate) item
                    : item instanceof CertificateHolder ? ((CertificateHolder) item).getX509Certificate() : null;
                if (c != null) {
                    anchors.add(new TrustAnchor(c, null));
                }
            }
            for (X509Certificate c : path) {
                try {
                    c.checkValidity();
                } catch (CertificateExpiredException | CertificateNotYetValidException ex) {
                    if (error != null) {
                        error[0] = "The certificate \"" + c.getSubjectX500Principal() + "\" is not within its validity period.";
                    }
                    return 1;
                }
            }
            // a self-signed trusted certificate is its own chain
            for (TrustAnchor anchor : anchors) {
                if (anchor.getTrustedCert().equals(leaf)) {
                    return 0;
                }
            }
            if (anchors.isEmpty()) {
                if (error != null) {
                    error[0] = "No trusted root certificates are available to validate the certificate chain.";
                }
                return 2;
            }
            // the chain runs from the certificate up through its issuers, up to (not including)
            // a trust anchor
            List<X509Certificate> chain = new ArrayList<X509Certificate>();
            X509Certificate current = leaf;
            while (current != null && !chain.contains(current)) {
                boolean trusted = false;
                for (TrustAnchor anchor : anchors) {
                    if (anchor.getTrustedCert().equals(current)) {
                        trusted = true;
                    }
                }
                if (trusted) {
                    break;
                }
                chain.add(current);
                X509Certificate issuer = null;
                for (X509Certificate c : path) {
                    if (c != current && c.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
                        issuer = c;
                    }
                }
                current = issuer;
            }
            CertPath certPath = factory.generateCertPath(chain);
            PKIXParameters parameters = new PKIXParameters(anchors);
            parameters.setRevocationEnabled(false);
            CertPathValidator.getInstance("PKIX").validate(certPath, parameters);
            return 0;
        } catch (Exception ex) {
            if (error != null) {
                error[0] = "The certificate chain could not be validated: " + ex.getMessage();
            }
            return 2;
        }
    }
    /**
     * A key holder built from key material by its keyType (1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA), its
     * JDK keys loaded through the given provider ("" for the default); null for null material.
     * Material of no known kind fails with error 280.
     */
    public static KeyHolder buildKeyHolder(KeyMaterial material, String provider) {
        if (material == null) {
            return null;
        }
        switch (material.keyType) {
            case 1: {
                RsaKeyPair key = new RsaKeyPair();
                key.modulus = bigOf(material.rsa.modulus);
                key.publicExponent = bigOf(material.rsa.publicExponent);
                key.privateExponent = bigOf(material.rsa.privateExponent);
                key.primeP = bigOf(material.rsa.prime1);
                key.primeQ = bigOf(material.rsa.prime2);
                key.primeExponentP = bigOf(material.rsa.exponent1);
                key.primeExponentQ = bigOf(material.rsa.exponent2);
                key.crtCoefficient = bigOf(material.rsa.coefficient);
                key.load(provider);
                return key;
            }
            case 2: {
                DsaKeyPair key = new DsaKeyPair();
                key.p = bigOf(material.dsa.prime);
                key.q = bigOf(material.dsa.subprime);
                key.g = bigOf(material.dsa.generator);
                key.y = bigOf(material.dsa.publicValue);
                key.x = bigOf(material.dsa.privateValue);
                key.load(provider);
                return key;
            }
            case 3: {
                EcKeyData key = new EcKeyData();
                key.curveId = material.ecdsa.curveCode;
                key.publicX = bigOf(material.ecdsa.pointX);
                key.publicY = bigOf(material.ecdsa.pointY);
                key.privateKey2 = bigOf(material.ecdsa.scalar);
                key.validate(provider);
                return key;
            }
            case 4: {
                int curve = material.eddsa.curveCode;
                return new EdDsaKey(curve, material.eddsa.publicKey, material.eddsa.privateKey,
                    curve == 4 ? "Ed448" : "Ed25519", provider);
            }
            default:
                throw new SqlException(280, "Key data contained no RSA, DSA, EC or EdDSA key.");
        }
    }

    /**
     * Sets the key material to the values of a key holder, the reverse of buildKeyHolder.
     */
    public static void setKeyHolder(KeyMaterial material, KeyHolder holder) {
        material.reset();
        if (holder instanceof RsaKeyPair) {
            RsaKeyPair key = (RsaKeyPair) holder;
            material.keyType = 1;
            material.rsa.modulus = bytesOf(key.modulus);
            material.rsa.publicExponent = bytesOf(key.publicExponent);
            material.rsa.privateExponent = bytesOf(key.privateExponent);
            material.rsa.prime1 = bytesOf(key.primeP);
            material.rsa.prime2 = bytesOf(key.primeQ);
            material.rsa.exponent1 = bytesOf(key.primeExponentP);
            material.rsa.exponent2 = bytesOf(key.primeExponentQ);
            material.rsa.coefficient = bytesOf(key.crtCoefficient);
        } else if (holder instanceof DsaKeyPair) {
            DsaKeyPair key = (DsaKeyPair) holder;
            material.keyType = 2;
            material.dsa.prime = bytesOf(key.p);
            material.dsa.subprime = bytesOf(key.q);
            material.dsa.generator = bytesOf(key.g);
            material.dsa.publicValue = bytesOf(key.y);
            material.dsa.privateValue = bytesOf(key.x);
        } else if (holder instanceof EcKeyData) {
            EcKeyData key = (EcKeyData) holder;
            material.keyType = 3;
            material.ecdsa.curveCode = key.curveId;
            material.ecdsa.pointX = bytesOf(key.publicX);
            material.ecdsa.pointY = bytesOf(key.publicY);
            material.ecdsa.scalar = bytesOf(key.privateKey2);
        } else if (holder instanceof EdDsaKey) {
            EdDsaKey key = (EdDsaKey) holder;
            material.keyType = 4;
            material.eddsa.curveCode = key.curveId;
            material.eddsa.publicKey = key.publicBytes;
            material.eddsa.privateKey = key.privateBytes;
        } else {
            throw new SqlException(280, "Key data contained no RSA, DSA, EC or EdDSA key.");
        }
    }

    private static java.math.BigInteger bigOf(byte[] value) {
        return (value == null || value.length == 0) ? null : new java.math.BigInteger(1, value);
    }

    /** Unsigned big-endian bytes of a value, without the sign byte; null for null. */
    private static byte[] bytesOf(java.math.BigInteger value) {
        if (value == null) {
            return null;
        }
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }
    /**
     * A PEM block, or a bare base64 body taken as one. Groups: 3 the label ("CERTIFICATE",
     * "RSA PRIVATE KEY"), 5 the label without " KEY" ("RSA PRIVATE"), 7 its last word
     * ("PRIVATE", "PUBLIC"), 8 the "Name: value" header lines, 9 the base64 body. Groups 3 to 7
     * are null for a bare body. Also reads "---- BEGIN SSH2 PUBLIC KEY ----" blocks.
     */
    public static final PatternHelper pemPattern = new PatternHelper(
        "(-{4,5} ?BEGIN ((((([A-Z0-9]+ )*?(PRIVATE|PUBLIC|[A-Z0-9]+)))(?: KEY)?)) ?-{4,5})?[ \\t]*(?:\\r?\\n|\\r)?"
        + "((?:[A-Za-z][A-Za-z0-9-]*: ?[^\\r\\n]*(?:\\r?\\n|\\r))*)\\s*([A-Za-z0-9+/=\\s]*[A-Za-z0-9+/=])\\s*"
        + "(?:-{4,5} ?END [A-Z0-9 ]+ ?-{4,5})?");

    /**
     * A public key line of an OpenSSH authorized_keys or .pub file. Groups: 1 the key type,
     * 6 the base64 key blob, 8 the comment.
     */
    public static final PatternHelper sshPattern = new PatternHelper(
        "((ssh-(rsa|dss|ed25519|ed448))|(ecdsa-sha2-(nistp256|nistp384|nistp521)))\\s+([A-Za-z0-9+/]+=*)(\\s+([^\\r\\n]*))?");

    /**
     * The line without surrounding white space, NUL characters and line breaks.
     */
    public static String trimLine(String line) {
        if (line == null) {
            return "";
        }
        int start = 0;
        int end = line.length();
        while (start < end && (line.charAt(start) <= ' ')) {
            start++;
        }
        while (end > start && (line.charAt(end - 1) <= ' ')) {
            end--;
        }
        return line.substring(start, end);
    }

    /**
     * Whether the text consists of PEM blocks (or one bare base64 body) and nothing else; the
     * labels, header lines and base64 bodies of the blocks are added to the three lists.
     */
    public static boolean isSimpleList(String text, Vector labels, Vector headers, Vector bodies) {
        RegexCursor match = pemPattern.matcher(text);
        if (!match.hasMatch()) {
            return false;
        }
        do {
            labels.add(match.group(3) == null ? "" : match.group(3));
            headers.add(match.group(8));
            bodies.add(match.group(9));
        } while (match.find());
        return trimLine(pemPattern.matcher(text).replaceAll("")).length() == 0;
    }

    /**
     * Key or certificate bytes as DER: base64 text (as in a PEM body) is decoded, other bytes are
     * returned as a copy.
     */
    public static byte[] decodeEncoded(byte[] data) {
        if (data == null) {
            return new byte[0];
        }
        boolean text = data.length > 0;
        for (int i = 0; i < data.length && text; i++) {
            int c = data[i] & 0xFF;
            text = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/'
                || c == '=' || c == '\r' || c == '\n' || c == ' ' || c == '\t' || c == 0;
        }
        if (text) {
            try {
                return java.util.Base64.getMimeDecoder().decode(TextCodec.bytesToStringTrimNul(data).trim());
            } catch (IllegalArgumentException ex) {
                // not base64 after all: taken as binary below
            }
        }
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    /**
     * The DER bytes of the public key in PEM text: the decoded body of its first block.
     */
    public static byte[] derivePublicBytes(byte[] pemText) {
        RegexCursor match = pemPattern.matcher(TextCodec.bytesToLatin1String(pemText));
        if (!match.hasMatch()) {
            return decodeEncoded(pemText);
        }
        return decodeEncoded(TextCodec.stringToPlatformBytes(match.group(9)));
    }
    /**
     * Reads a public key PEM text into the material; "DSA PUBLIC KEY" and "EC PUBLIC KEY" blocks
     * are read as SubjectPublicKeyInfo, other labels as CertificateValidator.readKey reads them.
     */
    public static void parsePublicPem(KeyMaterial material, String pemText) {
        String text = pemText == null ? "" : pemText.replace("DSA PUBLIC KEY", "PUBLIC KEY").replace("EC PUBLIC KEY", "PUBLIC KEY");
        CertificateValidator.readKey(material, text);
    }

    /**
     * Reads an unencrypted DER private key of the given kind into the material: 1 a PKCS #1 RSA
     * key, 2 an OpenSSL DSA key, 3 a SEC 1 EC key; any other kind is read as PKCS #8.
     */
    public static void parseDerKey(KeyMaterial material, int kind, byte[] der) {
        if (kind == 3) {
            parseSec1Key(material, der);
            return;
        }
        String label = (kind == 1) ? "RSA PRIVATE KEY" : (kind == 2) ? "DSA PRIVATE KEY" : "PRIVATE KEY";
        CertificateValidator.readKey(material, pemOf(der, label));
    }

    private static String pemOf(byte[] der, String label) {
        return "-----BEGIN " + label + "-----\r\n" + java.util.Base64.getMimeEncoder().encodeToString(der)
            + "\r\n-----END " + label + "-----\r\n";
    }

    /**
     * SEC 1 ECPrivateKey: SEQUENCE { version, OCTET STRING d, [0] curve OID, [1] BIT STRING point }.
     */
    private static void parseSec1Key(KeyMaterial material, byte[] der) {
        try {
            int[] pos = new int[] { 0 };
            int[] seq = derHeader(der, pos);
            if (seq[0] != 0x30) {
                throw new SqlException(280, "Error decoding key: not an EC private key.");
            }
            int end = pos[0] + seq[1];
            CurveKeyPair key = new CurveKeyPair();
            while (pos[0] < end) {
                int[] h = derHeader(der, pos);
                byte[] value = new byte[h[1]];
                System.arraycopy(der, pos[0], value, 0, h[1]);
                pos[0] += h[1];
                if (h[0] == 0x04) {
                    key.scalar = value;
                } else if (h[0] == 0xA0) {
                    int[] inner = new int[] { 0 };
                    int[] oid = derHeader(value, inner);
                    byte[] oidBytes = new byte[oid[1]];
                    System.arraycopy(value, inner[0], oidBytes, 0, oid[1]);
                    key.setCurveName(oidText(oidBytes));
                } else if (h[0] == 0xA1) {
                    int[] inner = new int[] { 0 };
                    int[] bits = derHeader(value, inner);
                    // The BIT STRING starts with its unused-bits byte, then the 0x04 point.
                    int len = (bits[1] - 2) / 2;
                    if (bits[1] > 2 && value[inner[0] + 1] == 0x04) {
                        key.pointX = new byte[len];
                        key.pointY = new byte[len];
                        System.arraycopy(value, inner[0] + 2, key.pointX, 0, len);
                        System.arraycopy(value, inner[0] + 2 + len, key.pointY, 0, len);
                    }
                }
            }
            material.keyType = 3;
            material.ecdsa = key;
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw new SqlException(280, "Error decoding key: not an EC private key.");
        }
    }

    /** The tag and length of the DER element at pos[0]; pos[0] moves to its content. */
    private static int[] derHeader(byte[] der, int[] pos) {
        int tag = der[pos[0]++] & 0xFF;
        int first = der[pos[0]++] & 0xFF;
        int length = first;
        if (first >= 0x80) {
            length = 0;
            for (int i = 0; i < (first & 0x7F); i++) {
                length = (length << 8) | (der[pos[0]++] & 0xFF);
            }
        }
        return new int[] { tag, length };
    }

    /** The dotted text of an encoded OBJECT IDENTIFIER. */
    private static String oidText(byte[] value) {
        StringBuilder sb = new StringBuilder();
        long part = 0;
        for (int i = 0; i < value.length; i++) {
            part = (part << 7) | (value[i] & 0x7F);
            if ((value[i] & 0x80) == 0) {
                if (sb.length() == 0) {
                    long first = Math.min(part / 40, 2);
                    sb.append(first).append('.').append(part - first * 40);
                } else {
                    sb.append('.').append(part);
                }
                part = 0;
            }
        }
        return sb.toString();
    }

    /**
     * Reads a PKCS #8 private key into the material. With isText the bytes are base64 text,
     * decoded first; with encrypted they are an EncryptedPrivateKeyInfo, decrypted with the
     * password by the JDK's PBE ciphers (error 280 when the password is wrong).
     */
    public static void parsePrivateKey(KeyMaterial material, byte[] data, boolean isText, boolean encrypted, String password) {
        byte[] der = isText ? decodeEncoded(data) : data;
        if (encrypted) {
            try {
                javax.crypto.EncryptedPrivateKeyInfo info = new javax.crypto.EncryptedPrivateKeyInfo(der);
                String algorithm = info.getAlgName();
                javax.crypto.SecretKey key = javax.crypto.SecretKeyFactory.getInstance(algorithm)
                    .generateSecret(new javax.crypto.spec.PBEKeySpec(password == null ? new char[0] : password.toCharArray()));
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(algorithm);
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, info.getAlgParameters());
                der = info.getKeySpec(cipher).getEncoded();
            } catch (Exception ex) {
                throw new SqlException(280, "Error decoding key: Password was incorrect.");
            }
        }
        CertificateValidator.readKey(material, pemOf(der, "PRIVATE KEY"));
    }

    /**
     * Encrypts or decrypts a traditional OpenSSL PEM body (a "DEK-Info: cipher,IV" block). The
     * key is derived from the password and the first 8 IV bytes as OpenSSL's EVP_BytesToKey with
     * MD5 does. A null cipher means the body is not encrypted and is returned as it is.
     */
    public static byte[] decryptPem(byte[] data, String password, String cipherName, byte[] iv, boolean encrypt) {
        if (cipherName == null || cipherName.length() == 0) {
            return data;
        }
        String name = cipherName.trim().toUpperCase();
        String transformation;
        String keyAlgorithm;
        int keyLength;
        if (name.equals("DES-EDE3-CBC")) {
            transformation = "DESede/CBC/PKCS5Padding";
            keyAlgorithm = "DESede";
            keyLength = 24;
        } else if (name.equals("DES-CBC")) {
            transformation = "DES/CBC/PKCS5Padding";
            keyAlgorithm = "DES";
            keyLength = 8;
        } else if (name.equals("AES-128-CBC") || name.equals("AES-192-CBC") || name.equals("AES-256-CBC")) {
            transformation = "AES/CBC/PKCS5Padding";
            keyAlgorithm = "AES";
            keyLength = Integer.parseInt(name.substring(4, 7)) / 8;
        } else {
            throw new SqlException(280, "Error decoding key: unsupported encryption algorithm " + cipherName + ".");
        }
        try {
            byte[] pw = TextCodec.stringToPlatformBytes(password == null ? "" : password);
            byte[] key = new byte[keyLength];
            byte[] block = new byte[0];
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (int filled = 0; filled < keyLength;) {
                md5.reset();
                md5.update(block);
                md5.update(pw);
                md5.update(iv, 0, 8);
                block = md5.digest();
                int n = Math.min(block.length, keyLength - filled);
                System.arraycopy(block, 0, key, filled, n);
                filled += n;
            }
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(key, keyAlgorithm), new javax.crypto.spec.IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw new SqlException(280, "Error decoding key: Password was incorrect.");
        }
    }
    /**
     * Reads an SSH public key blob (RFC 4253 wire form: ssh-rsa, ssh-dss, ecdsa-sha2-nistp256/384/521,
     * ssh-ed25519, ssh-ed448) into the material; base64 text is decoded first.
     */
    public static void parseSshPublic(KeyMaterial material, byte[] blob) {
        int[] pos = new int[] { 0 };
        byte[] data = decodeEncoded(blob);
        try {
            readSshKey(material, data, pos, sshText(data, pos), false);
        } catch (RuntimeException ex) {
            if (ex instanceof SqlException) {
                throw ex;
            }
            throw new SqlException(280, "Error decoding key: invalid SSH public key.");
        }
    }

    /**
     * Reads the fields of one SSH key of the given type from pos[0]: the public fields, or with
     * withPrivate the fields of an OpenSSH private key section.
     */
    private static void readSshKey(KeyMaterial material, byte[] data, int[] pos, String type, boolean withPrivate) {
        if (type.equals("ssh-rsa")) {
            material.keyType = 1;
            if (withPrivate) {
                material.rsa.modulus = unsignedOf(sshBytes(data, pos));
                material.rsa.publicExponent = unsignedOf(sshBytes(data, pos));
                material.rsa.privateExponent = unsignedOf(sshBytes(data, pos));
                material.rsa.coefficient = unsignedOf(sshBytes(data, pos));
                material.rsa.prime1 = unsignedOf(sshBytes(data, pos));
                material.rsa.prime2 = unsignedOf(sshBytes(data, pos));
                java.math.BigInteger d = new java.math.BigInteger(1, material.rsa.privateExponent);
                material.rsa.exponent1 = bytesOf(d.mod(new java.math.BigInteger(1, material.rsa.prime1).subtract(java.math.BigInteger.ONE)));
                material.rsa.exponent2 = bytesOf(d.mod(new java.math.BigInteger(1, material.rsa.prime2).subtract(java.math.BigInteger.ONE)));
            } else {
                material.rsa.publicExponent = unsignedOf(sshBytes(data, pos));
                material.rsa.modulus = unsignedOf(sshBytes(data, pos));
            }
        } else if (type.equals("ssh-dss")) {
            material.keyType = 2;
            material.dsa.prime = unsignedOf(sshBytes(data, pos));
            material.dsa.subprime = unsignedOf(sshBytes(data, pos));
            material.dsa.generator = unsignedOf(sshBytes(data, pos));
            material.dsa.publicValue = unsignedOf(sshBytes(data, pos));
            if (withPrivate) {
                material.dsa.privateValue = unsignedOf(sshBytes(data, pos));
            }
        } else if (type.startsWith("ecdsa-sha2-")) {
            String curve = sshText(data, pos);
            CurveKeyPair key = new CurveKeyPair();
            key.curveCode = curve.equals("nistp256") ? 0 : curve.equals("nistp384") ? 1 : curve.equals("nistp521") ? 2 : -1;
            if (key.curveCode < 0) {
                throw new SqlException(280, "Error decoding key: unsupported curve " + curve + ".");
            }
            byte[] point = sshBytes(data, pos);
            int len = (point.length - 1) / 2;
            key.pointX = new byte[len];
            key.pointY = new byte[len];
            System.arraycopy(point, 1, key.pointX, 0, len);
            System.arraycopy(point, 1 + len, key.pointY, 0, len);
            if (withPrivate) {
                key.scalar = unsignedOf(sshBytes(data, pos));
            }
            material.keyType = 3;
            material.ecdsa = key;
        } else if (type.equals("ssh-ed25519") || type.equals("ssh-ed448")) {
            CurveKeyPair key = new CurveKeyPair();
            key.curveCode = type.equals("ssh-ed25519") ? 3 : 4;
            key.publicKey = sshBytes(data, pos);
            if (withPrivate) {
                // The private field is the private bytes followed by the public bytes.
                byte[] both = sshBytes(data, pos);
                key.privateKey = new byte[both.length - key.publicKey.length];
                System.arraycopy(both, 0, key.privateKey, 0, key.privateKey.length);
            }
            material.keyType = 4;
            material.eddsa = key;
        } else {
            throw new SqlException(280, "Error decoding key: unsupported SSH key type " + type + ".");
        }
    }

    /**
     * Reads an OpenSSH private key ("openssh-key-v1", the body of an OPENSSH PRIVATE KEY block)
     * into the material. An encrypted key (bcrypt KDF, aes256-cbc or aes256-ctr) is decrypted
     * with the password; check values that differ mean a wrong password (error 280).
     */
    public static void parseOpenSshData(KeyMaterial material, byte[] data, String password) {
        byte[] magic = TextCodec.stringToPlatformBytes("openssh-key-v1");
        try {
            for (int i = 0; i < magic.length; i++) {
                if (data[i] != magic[i] || data[magic.length] != 0) {
                    throw new SqlException(280, "Error decoding key: not an OpenSSH private key.");
                }
            }
            int[] pos = new int[] { magic.length + 1 };
            String cipherName = sshText(data, pos);
            String kdfName = sshText(data, pos);
            byte[] kdfOptions = sshBytes(data, pos);
            if (sshInt(data, pos) != 1) {
                throw new SqlException(280, "Error decoding key: only one key per OpenSSH file is supported.");
            }
            sshBytes(data, pos);
            byte[] section = sshBytes(data, pos);
            if (!cipherName.equals("none")) {
                if (!kdfName.equals("bcrypt") || !(cipherName.equals("aes256-cbc") || cipherName.equals("aes256-ctr"))) {
                    throw new SqlException(280, "Error decoding key: unsupported encryption algorithm " + cipherName + ".");
                }
                int[] optPos = new int[] { 0 };
                byte[] salt = sshBytes(kdfOptions, optPos);
                int rounds = sshInt(kdfOptions, optPos);
                byte[] keyIv = new byte[48];
                new com.jcraft.jsch.jbcrypt.BCrypt().pbkdf(TextCodec.stringToPlatformBytes(password == null ? "" : password), salt, rounds, keyIv);
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(cipherName.endsWith("cbc") ? "AES/CBC/NoPadding" : "AES/CTR/NoPadding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyIv, 0, 32, "AES"),
                    new javax.crypto.spec.IvParameterSpec(keyIv, 32, 16));
                section = cipher.doFinal(section);
            }
            int[] secPos = new int[] { 0 };
            if (sshInt(section, secPos) != sshInt(section, secPos)) {
                throw new SqlException(280, "Error decoding key: Password was incorrect.");
            }
            readSshKey(material, section, secPos, sshText(section, secPos), true);
        } catch (SqlException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SqlException(280, "Error decoding key: invalid OpenSSH private key.");
        }
    }

    private static int sshInt(byte[] data, int[] pos) {
        int value = ((data[pos[0]] & 0xFF) << 24) | ((data[pos[0] + 1] & 0xFF) << 16) | ((data[pos[0] + 2] & 0xFF) << 8)
            | (data[pos[0] + 3] & 0xFF);
        pos[0] += 4;
        return value;
    }

    private static byte[] sshBytes(byte[] data, int[] pos) {
        int length = sshInt(data, pos);
        byte[] value = new byte[length];
        System.arraycopy(data, pos[0], value, 0, length);
        pos[0] += length;
        return value;
    }

    private static String sshText(byte[] data, int[] pos) {
        return TextCodec.bytesToLatin1String(sshBytes(data, pos));
    }

    /** An SSH mpint without its leading sign byte. */
    private static byte[] unsignedOf(byte[] mpint) {
        return bytesOf(new java.math.BigInteger(1, mpint));
    }

    /**
     * Reads the first key block of a PEM text into the material: an OpenSSH key, an encrypted or
     * plain PKCS #8 key, a traditional key (decrypted first when it has a DEK-Info header), or a
     * public key. Error 271 when the text holds no key block.
     */
    public static void loadFromPem(KeyMaterial material, String text, String password) {
        RegexCursor match = pemPattern.matcher(text == null ? "" : text);
        if (match.hasMatch()) {
            do {
                String label = match.group(5);
                if (label == null || label.equalsIgnoreCase("CERTIFICATE")) {
                    continue;
                }
                byte[] body = decodeEncoded(TextCodec.stringToPlatformBytes(match.group(9)));
                String headers = match.group(8) == null ? "" : match.group(8);
                int dek = headers.indexOf("DEK-Info:");
                if (label.equalsIgnoreCase("OPENSSH PRIVATE")) {
                    parseOpenSshData(material, body, password);
                } else if (label.equalsIgnoreCase("ENCRYPTED PRIVATE") || label.equalsIgnoreCase("PRIVATE")) {
                    parsePrivateKey(material, body, false, label.equalsIgnoreCase("ENCRYPTED PRIVATE"), password);
                } else if (label.toUpperCase().endsWith(" PRIVATE")) {
                    if (dek >= 0) {
                        int eol = headers.indexOf('\n', dek);
                        String[] info = headers.substring(dek + 9, eol < 0 ? headers.length() : eol).trim().split(",");
                        body = decryptPem(body, password, info[0].trim(), TextCodec.transformBytes(8, TextCodec.stringToPlatformBytes(info[1].trim())), false);
                    }
                    String kind = label.toUpperCase();
                    parseDerKey(material, kind.startsWith("RSA") ? 1 : kind.startsWith("DSA") ? 2 : kind.startsWith("EC") ? 3 : 0, body);
                } else {
                    parsePublicPem(material, match.group(0));
                }
                return;
            } while (match.find());
        }
        throw new SqlException(271, "Cannot open certificate store: the private key format is unknown.");
    }
    /**
     * Whether the certificate is signed by the key of the issuer certificate; ProviderException
     * when the issuer material holds no certificate.
     */
    public static boolean matchesCertificate(Asn1Certificate certificate, CertificateHolder issuer) throws ProviderException {
        byte[] issuerBytes = issuer.getEncoded();
        if (issuerBytes == null || issuerBytes.length == 0) {
            throw new ProviderException("The issuer certificate is empty.");
        }
        return isSignedBy(certificate.getEncodedBytes(), issuerBytes);
    }

    /**
     * The public key of the material as SubjectPublicKeyInfo DER.
     */
    public static byte[] encodeKeyMaterial(KeyMaterial material) {
        KeyHolder holder = buildKeyHolder(material, "");
        if (holder.getPublicKey() == null || holder.getPublicKey().getEncoded() == null) {
            throw new SqlException(280, "Key data contained no public key.");
        }
        return holder.getPublicKey().getEncoded();
    }

    /**
     * A certificate signed with the material's own private key: subject and issuer are the given
     * name (as X500Principal reads it), valid from startDays after now for validDays days. The
     * extensions and issuer arguments are not used when null (the only form the callers pass);
     * hash names the digest of the signature ("SHA1", "SHA256"; EdDSA keys sign without one).
     * ProviderException when the key can't sign.
     */
    public static Asn1Certificate createSelfSignedCert(KeyMaterial material, String subject, int serialNumber, int startDays,
        int validDays, Object extensions, Object issuer, String hash) throws ProviderException {
        try {
            KeyHolder holder = buildKeyHolder(material, "");
            PrivateKey privateKey = holder.getPrivateKey();
            PublicKey publicKey = holder.getPublicKey();
            if (privateKey == null || publicKey == null) {
                throw new ProviderException("A self-signed certificate needs both keys of the key pair.");
            }
            boolean sha256 = hash != null && hash.equalsIgnoreCase("SHA256");
            String algorithm;
            String oid;
            byte[] params = new byte[0];
            if (material.isRsa()) {
                algorithm = sha256 ? "SHA256withRSA" : "SHA1withRSA";
                oid = sha256 ? "1.2.840.113549.1.1.11" : "1.2.840.113549.1.1.5";
                params = new byte[] { 0x05, 0x00 };
            } else if (material.isDsa()) {
                algorithm = sha256 ? "SHA256withDSA" : "SHA1withDSA";
                oid = sha256 ? "2.16.840.1.101.3.4.3.2" : "1.2.840.10040.4.3";
            } else if (material.isEcdsa()) {
                algorithm = sha256 ? "SHA256withECDSA" : "SHA1withECDSA";
                oid = sha256 ? "1.2.840.10045.4.3.2" : "1.2.840.10045.4.1";
            } else {
                algorithm = material.eddsa.curveCode == 4 ? "Ed448" : "Ed25519";
                oid = material.eddsa.curveCode == 4 ? "1.3.101.113" : "1.3.101.112";
            }
            AsnOutput oidOut = new AsnOutput();
            oidOut.writeOid(oid);
            byte[] signatureAlgorithm = CertificateValidator.sequence(oidOut.toByteArray(), params);
            byte[] name = new javax.security.auth.x500.X500Principal(subject).getEncoded();
            java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyMMddHHmmss'Z'");
            utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            long start = System.currentTimeMillis() + startDays * 86400000L;
            byte[] validity = CertificateValidator.sequence(
                CertificateValidator.tlv(0x17, TextCodec.stringToPlatformBytes(utc.format(new java.util.Date(start)))),
                CertificateValidator.tlv(0x17, TextCodec.stringToPlatformBytes(utc.format(new java.util.Date(start + validDays * 86400000L)))));
            byte[] tbs = CertificateValidator.sequence(
                CertificateValidator.tlv(0xA0, CertificateValidator.integer(new byte[] { 2 })),
                CertificateValidator.integer(BigInteger.valueOf(serialNumber).toByteArray()),
                signatureAlgorithm, name, validity, name, publicKey.getEncoded());
            java.security.Signature signer = java.security.Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(tbs);
            byte[] signature = signer.sign();
            byte[] bits = new byte[signature.length + 1];
            System.arraycopy(signature, 0, bits, 1, signature.length);
            Asn1Certificate certificate = new Asn1Certificate();
            certificate.decode(CertificateValidator.sequence(tbs, signatureAlgorithm, CertificateValidator.tlv(0x03, bits)));
            return certificate;
        } catch (ProviderException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ProviderException("Cannot create a self-signed certificate: " + ex.getMessage());
        }
    }
    /**
     * Reads an SSH.com private key (the body of an "SSH2 ENCRYPTED PRIVATE KEY" block: magic
     * 0x3f6ff9eb, key type, cipher "none" or "3des-cbc", key blob) into the material. A 3des-cbc
     * blob is decrypted with the key MD5(password) || MD5(password || MD5(password)) and a zero IV.
     */
    public static void parseSshEncrypted(KeyMaterial material, byte[] data, String password) {
        byte[] der = decodeEncoded(data);
        try {
            int[] pos = new int[] { 0 };
            if (sshInt(der, pos) != 0x3f6ff9eb) {
                throw new SqlException(280, "Error decoding key: not an SSH2 private key.");
            }
            sshInt(der, pos);
            String keyType = sshText(der, pos);
            String cipherName = sshText(der, pos);
            byte[] blob = sshBytes(der, pos);
            if (cipherName.equals("3des-cbc")) {
                byte[] pw = TextCodec.stringToPlatformBytes(password == null ? "" : password);
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] first = md5.digest(pw);
                md5.update(pw);
                md5.update(first);
                byte[] second = md5.digest();
                byte[] key = new byte[24];
                System.arraycopy(first, 0, key, 0, 16);
                System.arraycopy(second, 0, key, 16, 8);
                javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DESede/CBC/NoPadding");
                cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DESede"),
                    new javax.crypto.spec.IvParameterSpec(new byte[8]));
                blob = cipher.doFinal(blob);
            } else if (!cipherName.equals("none")) {
                throw new SqlException(280, "Error decoding key: unsupported encryption algorithm " + cipherName + ".");
            }
            int[] keyPos = new int[] { 0 };
            int length = sshInt(blob, keyPos);
            if (length + 4 > blob.length) {
                throw new SqlException(280, "Error decoding key: Password was incorrect.");
            }
            if (keyType.startsWith("if-modn{sign{rsa")) {
                material.keyType = 1;
                material.rsa.publicExponent = sshBitsInt(blob, keyPos);
                material.rsa.privateExponent = sshBitsInt(blob, keyPos);
                material.rsa.modulus = sshBitsInt(blob, keyPos);
                material.rsa.coefficient = sshBitsInt(blob, keyPos);
                material.rsa.prime1 = sshBitsInt(blob, keyPos);
                material.rsa.prime2 = sshBitsInt(blob, keyPos);
                java.math.BigInteger d = new java.math.BigInteger(1, material.rsa.privateExponent);
                material.rsa.exponent1 = bytesOf(d.mod(new java.math.BigInteger(1, material.rsa.prime1).subtract(java.math.BigInteger.ONE)));
                material.rsa.exponent2 = bytesOf(d.mod(new java.math.BigInteger(1, material.rsa.prime2).subtract(java.math.BigInteger.ONE)));
            } else if (keyType.startsWith("dl-modp{sign{dsa")) {
                if (sshInt(blob, keyPos) != 0) {
                    throw new SqlException(280, "Error decoding key: predefined DSA parameters are not supported.");
                }
                material.keyType = 2;
                material.dsa.prime = sshBitsInt(blob, keyPos);
                material.dsa.generator = sshBitsInt(blob, keyPos);
                material.dsa.subprime = sshBitsInt(blob, keyPos);
                material.dsa.publicValue = sshBitsInt(blob, keyPos);
                material.dsa.privateValue = sshBitsInt(blob, keyPos);
            } else {
                throw new SqlException(280, "Error decoding key: unsupported SSH2 key type " + keyType + ".");
            }
        } catch (SqlException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new SqlException(280, "Error decoding key: Password was incorrect.");
        }
    }

    /** An SSH.com integer: its bit count, then (bits + 7) / 8 big-endian bytes. */
    private static byte[] sshBitsInt(byte[] data, int[] pos) {
        int bits = sshInt(data, pos);
        byte[] value = new byte[(bits + 7) / 8];
        System.arraycopy(data, pos[0], value, 0, value.length);
        pos[0] += value.length;
        return unsignedOf(value);
    }

    /**
     * Reads a JSON Web Key (RFC 7517; kty RSA, EC or OKP) into the material. Its string members
     * (kid, use, alg and the key values) are kept in the material's properties.
     */
    public static void parseTextKey(KeyMaterial material, String text) {
        Hashtable members = new Hashtable();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"([^\"]*)\"").matcher(text == null ? "" : text);
        while (m.find()) {
            members.put(m.group(1), m.group(2));
        }
        String kty = (String) members.get("kty");
        if (kty == null) {
            throw new SqlException(271, "Cannot open certificate store: the key is no JSON Web Key.");
        }
        material.properties = members;
        if (kty.equals("RSA")) {
            material.keyType = 1;
            material.rsa.modulus = jwkValue(members, "n");
            material.rsa.publicExponent = jwkValue(members, "e");
            material.rsa.privateExponent = jwkValue(members, "d");
            material.rsa.prime1 = jwkValue(members, "p");
            material.rsa.prime2 = jwkValue(members, "q");
            material.rsa.exponent1 = jwkValue(members, "dp");
            material.rsa.exponent2 = jwkValue(members, "dq");
            material.rsa.coefficient = jwkValue(members, "qi");
        } else if (kty.equals("EC")) {
            String crv = (String) members.get("crv");
            CurveKeyPair key = new CurveKeyPair();
            key.curveCode = "P-256".equals(crv) ? 0 : "P-384".equals(crv) ? 1 : "P-521".equals(crv) ? 2 : -1;
            if (key.curveCode < 0) {
                throw new SqlException(280, "Error decoding key: unsupported curve " + crv + ".");
            }
            key.pointX = jwkValue(members, "x");
            key.pointY = jwkValue(members, "y");
            key.scalar = jwkValue(members, "d");
            material.keyType = 3;
            material.ecdsa = key;
        } else if (kty.equals("OKP")) {
            String crv = (String) members.get("crv");
            CurveKeyPair key = new CurveKeyPair();
            key.curveCode = "Ed25519".equals(crv) ? 3 : "Ed448".equals(crv) ? 4 : -1;
            if (key.curveCode < 0) {
                throw new SqlException(280, "Error decoding key: unsupported curve " + crv + ".");
            }
            key.publicKey = jwkValue(members, "x");
            key.privateKey = jwkValue(members, "d");
            material.keyType = 4;
            material.eddsa = key;
        } else {
            throw new SqlException(280, "Error decoding key: unsupported key type " + kty + ".");
        }
    }

    private static byte[] jwkValue(Hashtable members, String name) {
        String value = (String) members.get(name);
        return (value == null) ? null : java.util.Base64.getUrlDecoder().decode(value.replace("=", ""));
    }
    /**
     * Reads a PKCS #8 PrivateKeyInfo into the material and checks it holds a key of the expected
     * kind (1 RSA, 2 DSA, 3 ECDSA, 4 EdDSA); error 289 when it holds another kind.
     */
    public static void populateKeyMaterial(KeyMaterial material, int kind, byte[] pkcs8) {
        parsePrivateKey(material, pkcs8, false, false, null);
        if (material.keyType != kind) {
            throw new SqlException(289, "Unable to parse private key");
        }
    }

    /**
     * A PKCS #12 store, encrypted with the password, that holds the certificate of certInfo with
     * its private key under the alias (the friendly name, when one is given), followed in its
     * chain by the trusted certificates (CertificateHolder, X509Certificate or DER bytes), which are
     * also stored as trusted entries. When certInfo has a key pair but no certificate, a
     * self-signed one is made for the alias ("CN=alias" unless it is a distinguished name): serial
     * number serial, valid from the first of January of startYear (now when 0) for years years,
     * with the key usage bits (RFC 5280 order, bit 0 digitalSignature as 0x80 of the first byte)
     * and the extended key usage oid when they are given. certDetails, the entry looked up before,
     * gives the certificate when certInfo has none.
     */
    public static byte[] buildStoreBytes(String alias, int startYear, String password, int years, int serial,
        CertificateHolder certInfo, InterchangeHeader certDetails, Vector trustedCertificates, int keyUsage, String oid,
        String friendlyName) throws Exception {
        char[] pass = (password == null ? "" : password).toCharArray();
        String name = friendlyName != null && friendlyName.length() > 0 ? friendlyName : alias;
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        java.util.List<Certificate> chain = new java.util.ArrayList<Certificate>();
        X509Certificate own = null;
        PrivateKey key = null;
        if (certInfo != null && certInfo.hasPrivateKey()) {
            key = certInfo.getPrivateKey();
        }
        try {
            own = certInfo == null ? null : certInfo.getX509Certificate();
        } catch (SqlException ex) {
            own = null;
        }
        if (own == null && key != null) {
            own = selfSigned(alias, key, certInfo.getPublicKey(), startYear, years, serial, keyUsage, oid);
        }
        if (own == null && certDetails != null && certDetails.getRawBytes().length > 0) {
            own = parseX509(certDetails.getRawBytes());
        }
        if (own == null) {
            throw new SqlException(291, "No certificate to store.");
        }
        chain.add(own);
        for (int i = 0; trustedCertificates != null && i < trustedCertificates.size(); i++) {
            Object t = trustedCertificates.get(i);
            X509Certificate trusted = t instanceof X509Certificate ? (X509Certificate) t
                : t instanceof CertificateHolder ? ((CertificateHolder) t).getX509Certificate() : parseX509((byte[]) t);
            chain.add(trusted);
            store.setCertificateEntry("trusted" + i, trusted);
        }
        if (key != null) {
            store.setKeyEntry(name, key, pass, chain.toArray(new Certificate[0]));
        } else {
            store.setCertificateEntry(name, own);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        store.store(out, pass);
        return out.toByteArray();
    }

    // a self-signed X.509 v3 certificate for the key pair, as buildStoreBytes describes it
    private static X509Certificate selfSigned(String alias, PrivateKey key, PublicKey publicKey, int startYear, int years,
        int serial, int keyUsage, String oid) throws Exception {
        String algorithm = key.getAlgorithm().equals("EC") ? "SHA256withECDSA"
            : key.getAlgorithm().equals("DSA") ? "SHA256withDSA" : key.getAlgorithm().startsWith("Ed") ? key.getAlgorithm() : "SHA256withRSA";
        java.security.Signature signer = java.security.Signature.getInstance(algorithm);
        signer.initSign(key);
        String sigOid = algorithm.equals("SHA256withECDSA") ? "1.2.840.10045.4.3.2" : algorithm.equals("SHA256withDSA")
            ? "2.16.840.1.101.3.4.3.2" : algorithm.equals("Ed25519") ? "1.3.101.112" : algorithm.equals("Ed448") ? "1.3.101.113"
            : "1.2.840.113549.1.1.11";
        AsnOutput oidOut = new AsnOutput();
        oidOut.writeOid(sigOid);
        byte[] sigAlg = algorithm.equals("SHA256withRSA") ? CertificateValidator.sequence(oidOut.toByteArray(), new byte[] { 0x05, 0x00 })
            : CertificateValidator.sequence(oidOut.toByteArray());
        byte[] subject = new javax.security.auth.x500.X500Principal(alias.indexOf('=') > 0 ? alias : "CN=" + alias).getEncoded();
        java.util.Calendar from = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        if (startYear > 0) {
            from.clear();
            from.set(startYear, java.util.Calendar.JANUARY, 1);
        }
        java.util.Calendar to = (java.util.Calendar) from.clone();
        to.add(java.util.Calendar.YEAR, years > 0 ? years : 1);
        java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("yyyyMMddHHmmss'Z'");
        time.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        byte[] validity = CertificateValidator.sequence(
            CertificateValidator.tlv(0x18, time.format(from.getTime()).getBytes("US-ASCII")),
            CertificateValidator.tlv(0x18, time.format(to.getTime()).getBytes("US-ASCII")));
        java.io.ByteArrayOutputStream extensions = new java.io.ByteArrayOutputStream();
        if (keyUsage != 0) {
            AsnOutput id = new AsnOutput();
            id.writeOid("2.5.29.15");
            byte[] bits = CertificateValidator.tlv(0x03, (keyUsage & 0xff00) == 0 ? new byte[] { 0, (byte) keyUsage }
                : new byte[] { 0, (byte) keyUsage, (byte) (keyUsage >> 8) });
            extensions.write(CertificateValidator.sequence(id.toByteArray(), CertificateValidator.tlv(0x04, bits)));
        }
        if (oid != null && oid.length() > 0) {
            AsnOutput id = new AsnOutput();
            id.writeOid("2.5.29.37");
            java.io.ByteArrayOutputStream usages = new java.io.ByteArrayOutputStream();
            for (String one : oid.split(",")) {
                AsnOutput u = new AsnOutput();
                u.writeOid(one.trim());
                usages.write(u.toByteArray());
            }
            extensions.write(CertificateValidator.sequence(id.toByteArray(),
                CertificateValidator.tlv(0x04, CertificateValidator.sequence(usages.toByteArray()))));
        }
        byte[] tbs = CertificateValidator.sequence(
            CertificateValidator.tlv(0xA0, CertificateValidator.integer(new byte[] { 2 })),
            CertificateValidator.integer(BigInteger.valueOf(serial > 0 ? serial : 1).toByteArray()),
            sigAlg, subject, validity, subject, publicKey.getEncoded(),
            extensions.size() > 0 ? CertificateValidator.tlv(0xA3, CertificateValidator.sequence(extensions.toByteArray())) : new byte[0]);
        signer.update(tbs);
        byte[] signature = signer.sign();
        byte[] bitString = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bitString, 1, signature.length);
        return parseX509(CertificateValidator.sequence(tbs, sigAlg, CertificateValidator.tlv(0x03, bitString)));
    }

    /**
     * Orders a list of certificate entries (FileHashes) in place as a chain: the end certificate
     * (the one that issued no other in the list) first, each followed by its issuer when the
     * list holds it; entries outside that chain keep their order after it.
     */
    public static void orderChain(Vector certificates) {
        Vector rest = new Vector(certificates);
        Vector chain = new Vector();
        FileHashes current = null;
        for (int i = 0; i < rest.size() && current == null; i++) {
            FileHashes candidate = (FileHashes) rest.get(i);
            boolean issuesOther = false;
            for (int j = 0; j < rest.size() && !issuesOther; j++) {
                FileHashes other = (FileHashes) rest.get(j);
                issuesOther = other != candidate && subjectOf(candidate).equals(issuerOf(other))
                    && !subjectOf(other).equals(issuerOf(other));
            }
            if (!issuesOther) {
                current = candidate;
            }
        }
        while (current != null) {
            chain.add(current);
            rest.remove(current);
            FileHashes next = null;
            if (!subjectOf(current).equals(issuerOf(current))) {
                for (int i = 0; i < rest.size() && next == null; i++) {
                    if (subjectOf((FileHashes) rest.get(i)).equals(issuerOf(current))) {
                        next = (FileHashes) rest.get(i);
                    }
                }
            }
            current = next;
        }
        certificates.clear();
        certificates.addAll(chain);
        certificates.addAll(rest);
    }

    private static String subjectOf(FileHashes entry) {
        return formatName(entry.source.certificate.tbsCertificate.subject.buffer);
    }

    private static String issuerOf(FileHashes entry) {
        return formatName(entry.source.certificate.tbsCertificate.issuer.buffer);
    }
    /**
     * Decrypts (or with encrypt set, encrypts) PBES2 data (RFC 8018): the key is PBKDF2 of the
     * password with the salt, iteration count and HMAC ("hmacsha1", "hmacsha256", ...); the cipher
     * is "AES-128-CBC", "AES-256-CBC" or "DES-EDE3-CBC" with the given IV. The padding is left in
     * place, so that callers can check it to tell a wrong password.
     */
    public static byte[] decryptPbes2(byte[] data, String password, String cipherName, byte[] salt, boolean encrypt,
        String hmac, int iterations, byte[] iv) {
        String transformation;
        String keyAlgorithm;
        int keyLength;
        if (cipherName.equalsIgnoreCase("AES-256-CBC") || cipherName.equalsIgnoreCase("AES-128-CBC")) {
            transformation = "AES/CBC/NoPadding";
            keyAlgorithm = "AES";
            keyLength = cipherName.substring(4, 7).equals("256") ? 32 : 16;
        } else if (cipherName.equalsIgnoreCase("DES-EDE3-CBC")) {
            transformation = "DESede/CBC/NoPadding";
            keyAlgorithm = "DESede";
            keyLength = 24;
        } else {
            throw new ApiException(271, "Cannot open certificate store: The specified encryption algorithm is not supported for PBES2, oid=" + cipherName);
        }
        try {
            String prf = "PBKDF2WithHmac" + hmac.substring(4).toUpperCase();
            javax.crypto.SecretKeyFactory factory = javax.crypto.SecretKeyFactory.getInstance(prf);
            byte[] key = factory.generateSecret(new javax.crypto.spec.PBEKeySpec(password == null ? new char[0] : password.toCharArray(),
                salt, iterations, keyLength * 8)).getEncoded();
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(transformation);
            cipher.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
                new javax.crypto.spec.SecretKeySpec(key, keyAlgorithm), new javax.crypto.spec.IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception ex) {
            throw new ApiException(ex, 271, "Cannot open certificate store: The specified password is not correct.");
        }
    }
}
