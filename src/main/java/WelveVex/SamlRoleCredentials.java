package WelveVex;

// SamlRoleCredentials is a class that will make a call to the AWS API AssumeRoleWithSAML endpoint and receive credentials
// to be used in later requests.
public class SamlRoleCredentials {
  // These fields are the AWS temporary credentials that will be included on each request to allow access.
  private String accessKeyId = null;
  private String secretAccessKey = null;
  private String sessionToken = null;
  private String expiration = null;

  // assumeRoleWithSaml uses the SAML assertion, the RoleARN and the PrincipalARN from options and the Policy from props and
  // will direct a post to the AssumeRoleWithSAML API endpoint to retrieve credentials that can be used in future requests.
  // These credentials will be given the role supplied and the set of permissions assigned to that role.
  public void assumeRoleWithSaml(ConnectionProperties props, MetadataTable options) throws DatabaseException {
    // Missing options are passed through as read; there is no check before the request is sent.
    String samlResponse = options.getRaw("SamlAssertion");
    String roleArn = options.getRaw("RoleARN");
    String principalArn = options.getRaw("PrincipalARN");
    // Defaults to 3600 seconds when Duration is not set.
    String duration = StringUtils2.isNullOrEmpty(options.getRaw("Duration")) ? "3600" : options.getRaw("Duration");

    MetadataTable headers = RowFactory.createTable();
    StringUtils2.setOption(headers, AwsConstants.OPTION_KEY, AwsConstants.OPTION_VALUE);
    HttpRequest2 httpReq = new HttpRequest2(options);
    httpReq.setAccept("application/xml");
    httpReq.setContentType("application/x-www-form-urlencoded; charset=utf-8");
    httpReq.applyRetryOptions(headers);
    RequestContext httpSrc = new RequestContext(httpReq, false);

    try {
      httpSrc.addFormField("Action", "AssumeRoleWithSAML");
      httpSrc.addFormField("DurationSeconds", duration);
      httpSrc.addFormField("Version", "2011-06-15");
      httpSrc.addFormField("RoleArn", roleArn);
      httpSrc.addFormField("PrincipalArn", principalArn);
      httpSrc.addFormField("SAMLAssertion", samlResponse);
      String policy = props.getProperty("Policy");
      // Policy comes from the connection properties, not from options, and is sent only when
      // non-empty.
      if (!StringUtils2.isNullOrEmpty(policy)) {
        httpSrc.addFormField("Policy", policy);
      }

      httpReq.addHeader("x-amz-date", DateTimeValue.nowUtc().format("yyyyMMdd'T'HHmmssZ"));
      String region = options.getRaw("Region");
      // Allow for use of region id and region name
      if (StringUtils2.isNullOrEmpty(AwsSignatureV4.toRegionName(region))) {
        region = AwsSignatureV4.toAwsRegion(region);
      }
      String host = "sts." + AwsSignatureV4.buildEndpoint(region);
      String uri = "/";
      httpReq.setUrl("https://" + host + uri);

      // The request is sent as an HTTP POST over HTTPS to the regional STS host.
      String response = (new ByteChunkHandler()).request(httpSrc, "POST");

      ConnectionPropertiesWrapper xr = new ConnectionPropertiesWrapper();
      xr.setAvailable(true);
      xr.appendText(response);

      // Each credential is read by pointing the reader at its path in the XML response before
      // reading the value.
      xr.setLabel("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/AccessKeyId");
      this.accessKeyId = StringUtils2.normalize(xr.getHostName(), true);
      xr.setLabel("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/SecretAccessKey");
      this.secretAccessKey = StringUtils2.normalize(xr.getHostName(), true);
      xr.setLabel("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/SessionToken");
      this.sessionToken = StringUtils2.normalize(xr.getHostName(), true);
      xr.setLabel("/AssumeRoleWithSAMLResponse/AssumeRoleWithSAMLResult/Credentials/Expiration");
      this.expiration = StringUtils2.normalize(xr.getHostName(), true);
    } finally {
      // The form data is reset even when the request or parsing throws.
      httpSrc.reset();
    }
  }

  public String getAccessKeyId() {
    return accessKeyId;
  }

  public String getSecretAccessKey() {
    return secretAccessKey;
  }

  public String getSessionToken() {
    return sessionToken;
  }

  public String getExpiration() {
    return expiration;
  }
}
