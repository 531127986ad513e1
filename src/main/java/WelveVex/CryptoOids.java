/*
 * Translates between dotted object identifier strings and the names used elsewhere for hashes, RSA
 * schemes and cipher key sizes. Lookups are plain string comparisons with no shared state. Unknown
 * input is handled differently per method: oidToHashName and hashNameToOid throw ApiException,
 * getHashName turns any failure into an empty string, the RSA methods fall back to their PKCS1
 * v1.5 name, and getCipherKeyBits returns -1.
 */
package WelveVex;

class CryptoOids {
    /**
     * Because every Exception is caught, a null OID also yields an empty string here instead of a
     * NullPointerException.
     */
    public static String getHashName(String hashOid) {
        try {
            return oidToHashName(hashOid);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Several OIDs share a name, so a round trip is not the identity: 1.2.840.113549.1.1.11 gives
     * sha256, which hashNameToOid maps back to 2.16.840.1.101.3.4.2.1.
     */
    public static String oidToHashName(String hashOid) {
        if (hashOid.equals("1.2.840.113549.2.5")) {
            return "md5";
        }
        if (hashOid.equals("1.3.14.3.2.26") || hashOid.equals("1.2.840.113549.1.1.5")) {
            return "sha1";
        }
        if (hashOid.equals("2.16.840.1.101.3.4.2.1") || hashOid.equals("1.2.840.113549.1.1.11")
                || hashOid.equals("2.16.840.1.101.3.4.3.2")) {
            return "sha256";
        }
        if (hashOid.equals("2.16.840.1.101.3.4.2.2") || hashOid.equals("1.2.840.113549.1.1.12")) {
            return "sha384";
        }
        if (hashOid.equals("2.16.840.1.101.3.4.2.3") || hashOid.equals("1.2.840.113549.1.1.13")) {
            return "sha512";
        }
        if (hashOid.equals("2.16.840.1.101.3.4.2.4") || hashOid.equals("1.2.840.113549.1.1.14")) {
            return "sha224";
        }
        throw new ApiException("Unknown hash oid:" + hashOid);
    }

    /**
     * Case-insensitive and accepts the hyphenated spellings, so SHA-256 and sha256 return the same
     * OID.
     */
    public static String hashNameToOid(String name) {
        if (name.equalsIgnoreCase("md5")) {
            return "1.2.840.113549.2.5";
        }
        if (name.equalsIgnoreCase("sha1") || name.equalsIgnoreCase("sha-1")) {
            return "1.3.14.3.2.26";
        }
        if (name.equalsIgnoreCase("sha256") || name.equalsIgnoreCase("sha-256")) {
            return "2.16.840.1.101.3.4.2.1";
        }
        if (name.equalsIgnoreCase("sha384") || name.equalsIgnoreCase("sha-384")) {
            return "2.16.840.1.101.3.4.2.2";
        }
        if (name.equalsIgnoreCase("sha512") || name.equalsIgnoreCase("sha-512")) {
            return "2.16.840.1.101.3.4.2.3";
        }
        if (name.equalsIgnoreCase("sha224") || name.equalsIgnoreCase("sha-224")) {
            return "2.16.840.1.101.3.4.2.4";
        }
        throw new ApiException("Unknown hash oid:" + name);
    }

    /**
     * Only the one listed OID selects OAEP; any other string, known or not, is treated as PKCS1
     * v1.5.
     */
    public static String getRsaEncryptionName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.7")) {
            return "RSAES-OAEP";
        }
        return "RSAES-PKCS1-v1_5";
    }

    public static String getRsaSignatureName(String oid) {
        if (oid.equals("1.2.840.113549.1.1.10")) {
            return "RSASSA-PSS";
        }
        return "RSASSA-PKCS1-v1_5";
    }

    public static int getCipherKeyBits(String oid) {
        if (oid.equals("1.2.840.113549.3.2")) {
            return 128;
        }
        if (oid.equals("1.2.840.113549.3.7")) {
            return 192;
        }
        if (oid.equals("1.3.14.3.2.7")) {
            return 64;
        }
        if (oid.equals("1.2.840.113549.3.4")) {
            return 128;
        }
        if (oid.equals("2.16.840.1.101.3.4.1.2")) {
            return 128;
        }
        if (oid.equals("2.16.840.1.101.3.4.1.22")) {
            return 192;
        }
        if (oid.equals("2.16.840.1.101.3.4.1.42")) {
            return 256;
        }
        // -1 marks an unlisted OID, so callers must check for it before using the result as a key
        // length.
        return -1;
    }
}
