/*
 * Translates between algorithm names and dotted OID strings by scanning one fixed table of
 * name/OID pairs in order. Both lookups use exact, case-sensitive equality. Any null, empty or
 * unmatched input is returned unchanged, so a value can be passed through either method whether or
 * not it is known. Several names share one OID, so a name-to-OID-to-name round trip can yield a
 * different name.
 */
package WelveVex;

/**
 * Maps algorithm names to their OIDs and back.
 */
class AlgorithmOid {
    public String name = "";
    public String oid = "";
    
    public AlgorithmOid(String name, String oid) {
        this.name = name;
        this.oid = oid;
    }
    /**
     * Order matters for nameForOid, because the first entry with a given OID wins. The OID shared
     * by RC2, RC2CBC40, RC2CBC64, RC2CBC128 and RC2CBC maps back to RC2, and SHA-256 maps back to
     * SHA256.
     */
    private static final AlgorithmOid[] KNOWN_ALGORITHMS = {
        new AlgorithmOid("RC2", "1.2.840.113549.3.2"),
        new AlgorithmOid("RC2CBC40", "1.2.840.113549.3.2"),
        new AlgorithmOid("RC2CBC64", "1.2.840.113549.3.2"),
        new AlgorithmOid("RC2CBC128", "1.2.840.113549.3.2"),
        
        new AlgorithmOid("SHA1", "1.3.14.3.2.26"),
        new AlgorithmOid("MD2", "1.2.840.113549.2.2"),
        new AlgorithmOid("MD5", "1.2.840.113549.2.5"),
        new AlgorithmOid("MD2RSA", "1.2.840.113549.1.1.2"),
        new AlgorithmOid("MD4RSA", "1.2.840.113549.1.1.3"),
        new AlgorithmOid("MD5RSA", "1.2.840.113549.1.1.4"),
        new AlgorithmOid("SHA1RSA", "1.2.840.113549.1.1.5"),
        
        new AlgorithmOid("RC2CBC", "1.2.840.113549.3.2"),
        
        new AlgorithmOid("RC4", "1.2.840.113549.3.4"),
        new AlgorithmOid("DES", "1.3.14.3.2.7"),
        new AlgorithmOid("3DES", "1.2.840.113549.3.7"),
        new AlgorithmOid("DESCBC", "1.3.14.3.2.7"),
        new AlgorithmOid("3DESCBC", "1.2.840.113549.3.7"),
        new AlgorithmOid("DES_EDE3_CBC", "1.2.840.113549.3.7"),
        
        new AlgorithmOid("AES", "2.16.840.1.101.3.4.1.2"),
        new AlgorithmOid("AESCBC128", "2.16.840.1.101.3.4.1.2"),
        new AlgorithmOid("AESCBC192", "2.16.840.1.101.3.4.1.22"),
        new AlgorithmOid("AESCBC256", "2.16.840.1.101.3.4.1.42"),
          new AlgorithmOid("SHA256", "2.16.840.1.101.3.4.2.1"),
        new AlgorithmOid("SHA-256", "2.16.840.1.101.3.4.2.1"),
        new AlgorithmOid("SHA384", "2.16.840.1.101.3.4.2.2"),
        new AlgorithmOid("SHA-384", "2.16.840.1.101.3.4.2.2"),
        new AlgorithmOid("SHA512", "2.16.840.1.101.3.4.2.3"),
        new AlgorithmOid("SHA-512", "2.16.840.1.101.3.4.2.3"),
        new AlgorithmOid("SHA224", "2.16.840.1.101.3.4.2.4"),
        new AlgorithmOid("SHA-224", "2.16.840.1.101.3.4.2.4") };

    

    
    
    static String oidForName(String name) {
        if ((name != null) && (name.length() > 0)) {
            for (int i = 0; i < KNOWN_ALGORITHMS.length; i++) {
                if (name.equals(KNOWN_ALGORITHMS[i].name)) { return KNOWN_ALGORITHMS[i].oid; }
            }

            // Unknown names come back as given, so a caller that already holds a dotted OID gets
            // it back unaltered.
            return name;
        } else {
            return name;
        }
    }


    static String nameForOid(String oid) {
        if ((oid != null) && (oid.length() > 0)) {
            for (int i = 0; i < KNOWN_ALGORITHMS.length; i++) {
                if (oid.equals(KNOWN_ALGORITHMS[i].oid)) { return KNOWN_ALGORITHMS[i].name; }
            }

            // Unmatched OIDs are returned as is rather than null.
            return oid;
        } else {
            return oid;
        }
    }


}
