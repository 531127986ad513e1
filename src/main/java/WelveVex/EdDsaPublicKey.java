package WelveVex;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

/**
 * EdDSA public key held as its raw encoded point, with the curve of its parameter spec.
 */
class EdDsaPublicKey implements PublicKey {

    private byte[] keyBytes;
    private EdDSAParameterSpec spec;

    /**
     * The array is stored as given, not copied.
     */
    public EdDsaPublicKey(byte[] keyBytes, EdDSAParameterSpec spec) {
        this.keyBytes = keyBytes;
        this.spec = spec;
    }

    /**
     * The curve flag of the spec (3 Ed25519, 4 Ed448).
     */
    public int getCurveId() {
        return spec.getAlgorithm();
    }

    /**
     * The raw public key bytes.
     */
    public byte[] rawBytes() {
        return keyBytes;
    }

    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    /**
     * SubjectPublicKeyInfo: SEQUENCE { SEQUENCE { OID }, BIT STRING key }. Null for a curve that
     * has no object identifier.
     */
    @Override
    public byte[] getEncoded() {
        byte[] oid = encodeOid(EdDsaKey.oidFor(getCurveId()));
        if (oid == null) {
            return null;
        }
        byte[] bits = new byte[keyBytes.length + 1];
        System.arraycopy(keyBytes, 0, bits, 1, keyBytes.length);
        return derTag(0x30, concat(derTag(0x30, oid), derTag(0x03, bits)));
    }

    /**
     * The DER OBJECT IDENTIFIER for a dotted OID, or null when the text is empty.
     */
    static byte[] encodeOid(String dotted) {
        if (dotted == null || dotted.length() == 0) {
            return null;
        }
        String[] parts = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
        for (int i = 2; i < parts.length; i++) {
            long arc = Long.parseLong(parts[i]);
            // Base 128, high groups first, each but the last with bit 8 set.
            int shift = 0;
            while ((arc >> (shift + 7)) != 0) {
                shift += 7;
            }
            for (; shift > 0; shift -= 7) {
                out.write((int)((arc >> shift) & 0x7f) | 0x80);
            }
            out.write((int)(arc & 0x7f));
        }
        return derTag(0x06, out.toByteArray());
    }

    /**
     * A DER element: tag, definite length, content.
     */
    static byte[] derTag(int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int len = content.length;
        if (len < 0x80) {
            out.write(len);
        } else if (len < 0x100) {
            out.write(0x81);
            out.write(len);
        } else {
            out.write(0x82);
            out.write(len >> 8);
            out.write(len & 0xff);
        }
        out.write(content, 0, len);
        return out.toByteArray();
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
