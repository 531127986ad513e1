package WelveVex;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AWS regions under the names the AWSRegion property takes (NORTHERNVIRGINIA) and their ids
 * (us-east-1), the host names of their endpoints, and the Authorization header of a request
 * signed with Version 4 of the AWS signing process.
 */
public final class AwsSignatureV4 {
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String TERMINATOR = "aws4_request";

    /**
     * The region ids by the lower case region name.
     */
    public static final Hashtable<String, String> REGION_TO_DOMAIN = new Hashtable<>();

    static {
        String[] regions = {
            "NORTHERNVIRGINIA", "us-east-1", "OHIO", "us-east-2", "NORTHERNCALIFORNIA", "us-west-1",
            "OREGON", "us-west-2", "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1",
            "HYDERABAD", "ap-south-2", "JAKARTA", "ap-southeast-3", "MELBOURNE", "ap-southeast-4",
            "MUMBAI", "ap-south-1", "OSAKA", "ap-northeast-3", "SEOUL", "ap-northeast-2",
            "SINGAPORE", "ap-southeast-1", "SYDNEY", "ap-southeast-2", "TOKYO", "ap-northeast-1",
            "CENTRAL", "ca-central-1", "BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1",
            "FRANKFURT", "eu-central-1", "ZURICH", "eu-central-2", "IRELAND", "eu-west-1",
            "LONDON", "eu-west-2", "MILAN", "eu-south-1", "SPAIN", "eu-south-2", "PARIS", "eu-west-3",
            "STOCKHOLM", "eu-north-1", "TELAVIV", "il-central-1", "BAHRAIN", "me-south-1",
            "UAE", "me-central-1", "SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1",
            "GOVCLOUDWEST", "us-gov-west-1"
        };
        for (int i = 0; i < regions.length; i += 2) {
            REGION_TO_DOMAIN.put(regions[i].toLowerCase(), regions[i + 1]);
        }
    }

    private AwsSignatureV4() {
    }

    /**
     * The region name (NORTHERNVIRGINIA) of a region id (us-east-1); an empty string when the
     * value is no region id.
     */
    public static String toRegionName(String regionId) {
        if (regionId == null) {
            return "";
        }
        Enumeration<String> names = REGION_TO_DOMAIN.keys();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            if (REGION_TO_DOMAIN.get(name).equalsIgnoreCase(regionId.trim())) {
                return name.toUpperCase();
            }
        }
        return "";
    }

    /**
     * The region id of a region name; the value itself when it is no region name, and
     * us-east-1 when it is empty.
     */
    public static String toAwsRegion(String regionName) {
        if (StringUtils2.isNullOrEmpty(regionName)) {
            return "us-east-1";
        }
        String id = REGION_TO_DOMAIN.get(regionName.trim().toLowerCase());
        return id == null ? regionName.trim() : id;
    }

    /**
     * The host name suffix of the endpoints of the region: us-east-1.amazonaws.com, and
     * amazonaws.com.cn for the China regions.
     */
    public static String buildEndpoint(String regionId) {
        String region = toAwsRegion(regionId).toLowerCase();
        return region + (region.startsWith("cn-") ? ".amazonaws.com.cn" : ".amazonaws.com");
    }

    /**
     * The Authorization header of the request: the headers given (which must hold x-amz-date when
     * they are to be sent with it) and the host of the url are signed.
     */
    public static String buildAuthorization(String service, String accessKey, String secretKey, DateTimeValue date,
            String region, String method, String url, String payload, Hashtable headers) throws DatabaseException {
        try {
            return sign(service, accessKey, secretKey, date, region, method, url, payload, headers);
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("500", "Could not sign the request: " + e.getMessage(), e);
        }
    }

    private static String sign(String service, String accessKey, String secretKey, DateTimeValue date,
            String region, String method, String url, String payload, Hashtable headers) throws Exception {
        URI uri = new URI(url);
        Object headerDate = headers == null ? null : headers.get("x-amz-date");
        String amzDate = headerDate != null ? headerDate.toString() : date.format("yyyyMMdd'T'HHmmssZ");
        String dateStamp = amzDate.substring(0, 8);

        TreeMap<String, String> signed = new TreeMap<>();
        signed.put("host", uri.getPort() > 0 ? uri.getHost() + ":" + uri.getPort() : uri.getHost());
        if (headers != null) {
            for (Object key : headers.keySet()) {
                Object value = headers.get(key);
                signed.put(key.toString().toLowerCase().trim(), value == null ? "" : value.toString().trim());
            }
        }
        StringBuilder canonicalHeaders = new StringBuilder();
        StringBuilder signedHeaders = new StringBuilder();
        for (String name : signed.keySet()) {
            canonicalHeaders.append(name).append(':').append(signed.get(name)).append('\n');
            if (signedHeaders.length() > 0) {
                signedHeaders.append(';');
            }
            signedHeaders.append(name);
        }

        String path = uri.getRawPath();
        String canonicalRequest = method.toUpperCase() + "\n"
                + (StringUtils2.isNullOrEmpty(path) ? "/" : path) + "\n"
                + canonicalQuery(uri.getRawQuery()) + "\n"
                + canonicalHeaders + "\n"
                + signedHeaders + "\n"
                + toHex(sha256(payload == null ? "" : payload));

        String scope = dateStamp + "/" + region + "/" + service + "/" + TERMINATOR;
        String stringToSign = ALGORITHM + "\n" + amzDate + "\n" + scope + "\n" + toHex(sha256(canonicalRequest));

        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), dateStamp);
        key = hmac(key, region);
        key = hmac(key, service);
        key = hmac(key, TERMINATOR);
        String signature = toHex(hmac(key, stringToSign));

        return ALGORITHM + " Credential=" + accessKey + "/" + scope + ", SignedHeaders=" + signedHeaders
                + ", Signature=" + signature;
    }

    /**
     * The query parameters sorted by name, each name and value encoded as RFC 3986 asks.
     */
    private static String canonicalQuery(String rawQuery) throws Exception {
        if (StringUtils2.isNullOrEmpty(rawQuery)) {
            return "";
        }
        List<String> pairs = new ArrayList<>();
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            pairs.add(encode(name) + "=" + encode(value));
        }
        Collections.sort(pairs);
        return String.join("&", pairs);
    }

    private static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }

    private static byte[] sha256(String text) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
