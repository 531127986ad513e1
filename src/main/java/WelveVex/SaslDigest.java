package WelveVex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Hashtable;

/**
 * The client side of a SASL DIGEST-MD5 exchange (RFC 2831). The server's challenge is given with
 * setChallenge; createResponse takes the credentials and answers it, nextResponse answers the
 * next challenge with the same credentials. An empty challenge (the first round, before the
 * server has sent one) gets no response (null); the server's final challenge, which carries
 * rspauth, gets an empty one. With mechanism 1 the challenge and the responses are Base64 text,
 * with mechanism 0 plain text.
 *
 * The digest-uri is "ldap/" followed by the server's realm.
 */
class SaslDigest {
    private int mechanism = 0;
    private String challenge = "";
    private String user = "";
    private String password = "";
    private String authzid = "";

    public void setMechanism(int mechanism) {
        this.mechanism = mechanism;
    }

    public void setChallenge(String challenge) {
        String text = challenge == null ? "" : challenge;
        if (mechanism == 1 && text.length() > 0) {
            text = StringUtil.bytesToString(StringUtil.decodeBase64Bytes(StringUtil.stringToLatin1Bytes(text)));
        }
        this.challenge = text;
    }

    public String createResponse(String user, String password, String authzid) throws ApiException {
        this.user = user == null ? "" : user;
        this.password = password == null ? "" : password;
        this.authzid = authzid == null ? "" : authzid;
        return nextResponse();
    }

    public String nextResponse() throws ApiException {
        if (challenge.length() == 0) {
            return null;
        }
        Hashtable<String, String> fields = parse(challenge);
        String response;
        if (fields.containsKey("rspauth")) {  //NON-NLS
            response = "";
        } else {
            response = digestResponse(fields);
        }
        if (mechanism == 1) {
            return StringUtil.encodeBase64String(StringUtil.stringToUtf8Bytes(response));
        }
        return response;
    }

    private String digestResponse(Hashtable<String, String> fields) throws ApiException {
        String nonce = fields.get("nonce");  //NON-NLS
        if (nonce == null) {
            throw new ApiException(336, "Invalid DIGEST-MD5 challenge: no nonce.");
        }
        String qops = fields.get("qop");  //NON-NLS
        if (qops != null && !(("," + qops.replace(" ", "") + ",").contains(",auth,"))) {  //NON-NLS
            throw new ApiException(336, "The server offers no DIGEST-MD5 protection that can be used: " + qops + ".");
        }
        String realm = fields.containsKey("realm") ? fields.get("realm") : "";  //NON-NLS
        boolean utf8 = "utf-8".equalsIgnoreCase(fields.get("charset"));  //NON-NLS
        String uri = "ldap/" + realm;  //NON-NLS
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String cnonce = StringUtil.encodeBase64String(random).replace("=", "");
        String nc = "00000001";  //NON-NLS
        String qop = "auth";  //NON-NLS

        try {
            byte[] secret = md5(bytes(user + ":" + realm + ":" + password, utf8));
            String a1Tail = ":" + nonce + ":" + cnonce + (authzid.length() > 0 ? ":" + authzid : "");
            byte[] tail = bytes(a1Tail, utf8);
            byte[] a1 = new byte[secret.length + tail.length];
            System.arraycopy(secret, 0, a1, 0, secret.length);
            System.arraycopy(tail, 0, a1, secret.length, tail.length);
            String ha1 = hex(md5(a1));
            String ha2 = hex(md5(bytes("AUTHENTICATE:" + uri, utf8)));  //NON-NLS
            String digest = hex(md5(bytes(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2, utf8)));

            StringBuilder rsp = new StringBuilder();
            if (utf8) {
                rsp.append("charset=utf-8,");  //NON-NLS
            }
            rsp.append("username=\"").append(quote(user)).append("\"");  //NON-NLS
            if (realm.length() > 0) {
                rsp.append(",realm=\"").append(quote(realm)).append("\"");  //NON-NLS
            }
            rsp.append(",nonce=\"").append(quote(nonce)).append("\"");  //NON-NLS
            rsp.append(",cnonce=\"").append(cnonce).append("\"");  //NON-NLS
            rsp.append(",nc=").append(nc);  //NON-NLS
            rsp.append(",qop=").append(qop);  //NON-NLS
            rsp.append(",digest-uri=\"").append(quote(uri)).append("\"");  //NON-NLS
            rsp.append(",response=").append(digest);  //NON-NLS
            if (authzid.length() > 0) {
                rsp.append(",authzid=\"").append(quote(authzid)).append("\"");  //NON-NLS
            }
            return rsp.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new ApiException(ex, 336, "MD5 is not available: " + ex.getMessage());
        }
    }

    /**
     * The name=value pairs of a challenge; quoted values lose their quotes and escapes. A name given
     * twice (realm) keeps its first value.
     */
    private static Hashtable<String, String> parse(String text) {
        Hashtable<String, String> fields = new Hashtable<String, String>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            while (i < n && (text.charAt(i) == ',' || Character.isWhitespace(text.charAt(i)))) {
                i++;
            }
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String name = text.substring(i, eq).trim().toLowerCase();
            i = eq + 1;
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '"') {
                i++;
                while (i < n && text.charAt(i) != '"') {
                    if (text.charAt(i) == '\\' && i + 1 < n) {
                        i++;
                    }
                    value.append(text.charAt(i));
                    i++;
                }
                i++;
            } else {
                while (i < n && text.charAt(i) != ',') {
                    value.append(text.charAt(i));
                    i++;
                }
            }
            if (!fields.containsKey(name)) {
                fields.put(name, value.toString().trim());
            }
        }
        return fields;
    }

    private static String quote(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] bytes(String text, boolean utf8) {
        return utf8 ? StringUtil.stringToUtf8Bytes(text) : StringUtil.stringToLatin1Bytes(text);
    }

    private static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5").digest(data);  //NON-NLS
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
