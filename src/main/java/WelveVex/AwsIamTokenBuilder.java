/*
 * Builds an RDS IAM database authentication token using AWS Signature Version 4 presigning.
 * getAuthToken reads the current UTC time once and has buildQuery assemble the query string and
 * canonical request. It then hashes that request into the string to sign, derives a signing key
 * from the secret key through a chain of HMACs, and appends the hex signature to the URL.
 * buildQuery also stores host, port and query in the urlPrefix field, so it must run before
 * appendSignature reads that field within the same getAuthToken call.
 */
package WelveVex;

public class AwsIamTokenBuilder {

    private static final String HTTP_METHOD = "GET";
    private static final String ACTION = "connect";
    private static final String PATH = "/";
    private static final String HOST_HEADER = "host";
    private static final String ALGORITHM = "AWS4-HMAC-SHA256";
    private static final String SERVICE = "rds-db";
    public static final String TERMINATOR = "aws4_request";
    public static final String  ENCODING = "UTF8";
    /**
     * Token lifetime in seconds, sent as X-Amz-Expires; 900 seconds is fifteen minutes.
     */
    public static final String  EXPIRES_SECONDS = "900";

    private String urlPrefix;//URL prefix used later with Signature to build final AWS authentication token
    /**
     * Its hash is the last line of the canonical request, so the signature covers an empty body.
     */
    private String payload = "";//empty payload used in the signing process later

    /**
     * generate AWS authentication token for IAM DB authentication based on Version 4 of AWS signing process
     * 
     * @param region - AWS Region
     * @param accessKey - AWS User Access Key
     * @param secretKey - AWS User Secret Key
     * @param password - AWS session token
     * @param userName - RDS user name
     * @param hostname - RDS host name
     * @param port - RDS port
     * @return the authentication token
     * @throws Exception
     */
    public String getAuthToken(String region, String accessKey, String secretKey, String password,
                               String userName, String hostname, String port) throws Exception {
        // Both stamps come from one timestamp, so the date in the credential scope always agrees
        // with X-Amz-Date, even across midnight.
        DateTimeValue now = DateTimeValue.nowUtc();
        String dateStamp = now.format("yyyyMMdd");
        String dateTimeStamp = now.format("yyyyMMdd'T'HHmmssZ");

        String canonicalRequest = buildQuery(userName, accessKey, dateStamp, dateTimeStamp, region, EXPIRES_SECONDS, hostname, port,
                password);
        String stringToSign = buildStringToSign(dateTimeStamp, canonicalRequest, accessKey, dateStamp, region);
        // The key is scoped by the same date, region and service as the credential scope in
        // buildStringToSign; a mismatch would produce a signature that does not verify.
        byte[] signingKey = deriveSigningKey(secretKey, dateStamp, region, SERVICE);
        String signature = StringUtils2.toHex(hmac(stringToSign, signingKey));

        // urlPrefix was set by the buildQuery call above, so the result has the form
        // host:port/?query&X-Amz-Signature=hex.
        return appendSignature(urlPrefix, signature);
    }

    /**
     * Name/value pair of a query parameter.
     */
    class QueryParam{
        private String name;
        private String value;

        public QueryParam(String name, String value){
            this.name = name;
            this.value = value;
        }

        public String getName(){
            return name;
        }

        public String getValue(){
            return value;
        }
    }

    public String buildQuery(String userName, String accessKey, String dateStamp, String dateTimeStamp, String region,
                             String expires, String hostname, String port, String password) throws Exception {

        // The loop below joins these as listed without sorting, so this order must stay sorted by
        // name as the canonical query requires. The credential uses %2F, the encoded slash,
        // because values go into the query as given; the session token is the only value
        // URL-encoded here.
        QueryParam[] allParams = {
                new QueryParam("Action", ACTION),
                new QueryParam("DBUser", userName),
                new QueryParam("X-Amz-Algorithm", ALGORITHM),
                new QueryParam("X-Amz-Credential", accessKey + "%2F" +
                        dateStamp + "%2F" + region + "%2F" + SERVICE + "%2F" + TERMINATOR),
                new QueryParam("X-Amz-Date", dateTimeStamp),
                new QueryParam("X-Amz-Expires", expires),
                new QueryParam("X-Amz-Security-Token",StringUtils2.urlEncode(password, true)),
                new QueryParam("X-Amz-SignedHeaders", HOST_HEADER)
        };

        StringBuilder query = new StringBuilder();
        for (int i=0; i<allParams.length; i++){
            QueryParam param = allParams[i];
            String paramName = param.getName();
            String paramValue = param.getValue();
            // The separator goes only between parameters, giving Action=connect&DBUser=... with no
            // leading or trailing ampersand.
            if(i > 0){
                query.append("&");
            }
            query.append(paramName).append("=").append(paramValue);
        }

        // The signed header carries host and port, for example host:mydb:5432 followed by a
        // newline; the extra newline added below leaves the blank line before the signed-header
        // list.
        String canonicalHeaders = HOST_HEADER + ":" +hostname + ":" + port + '\n';
        String canonicalRequest = HTTP_METHOD + "\n" +
                PATH + "\n" +
                query + "\n" +
                canonicalHeaders + "\n" +
                HOST_HEADER + "\n" +
                StringUtils2.toHex(sha256(payload));

        // The returned URL reuses the exact query string that was signed, so the sent parameters
        // match the signed ones.
        urlPrefix = hostname + ":" + port + "/" + "?" + query;
        return canonicalRequest;
    }


    public static String buildStringToSign(String dateTimeStamp, String canonicalRequest, String accessKey,
                                           String dateStamp, String region) throws Exception {
        // Here the scope uses plain slashes, unlike the %2F-encoded copy inside X-Amz-Credential.
        String credentialScope = dateStamp + "/" + region + "/" +
                SERVICE + "/" + TERMINATOR;
        return ALGORITHM + "\n" + dateTimeStamp + '\n' + credentialScope + '\n'+
                StringUtils2.toHex(sha256(canonicalRequest));
    }


    private static byte[] deriveSigningKey(String secretKey, String dateStamp, String region, String service)
            throws Exception {
        // The first key is the secret prefixed with AWS4; each later HMAC uses the previous result
        // as its key and the next scope element as its data.
        byte[] secret = StringUtils2.getBytes("AWS4" + secretKey, ENCODING);
        byte[] date = hmacString(dateStamp, secret);
        byte[] region1 = hmacString(region, date);
        byte[] service1 = hmacString(service, region1);
        return hmacString(TERMINATOR, service1);
    }

    private static byte[] hmac(String stringData, byte[] signingKey) throws Exception {
        byte[] data = StringUtils2.getBytes(stringData, ENCODING);
        return hmacBytes(data, signingKey);
    }


    private static byte[] hmacString(String strData, byte[] signingKey) throws Exception {
        byte[] data = StringUtils2.getBytes(strData, ENCODING);
        return hmacBytes(data, signingKey);
    }

    private static String appendSignature(String urlPrefix, String signature) {
        return urlPrefix + "&X-Amz-Signature=" + signature;
    }

    /**
     * The digest is kept as raw bytes rather than hex because each result becomes the next key in
     * deriveSigningKey; only the final signature is hex-encoded, by getAuthToken.
     */
    private static byte[] hmacBytes(byte[] data, byte[] signingKey) throws ConnectionClosedException {
        Hasher baseMac = new Hasher();
        baseMac.setAlgorithm(13);
        baseMac.setHex(false);
        baseMac.setKey(signingKey);
        baseMac.updateBytes(data);
        baseMac.reset();

        return baseMac.getDigest();
    }

    /**
     * Returns raw digest bytes, which callers hex-encode for the canonical request and the string
     * to sign.
     */
    private static byte[] sha256(String data) {
        Hasher sha = new Hasher();
        sha.setAlgorithm(2);
        sha.setHex(false);
        sha.updateEncodedText(data);
        sha.reset();
        return sha.getDigest();
    }
}
