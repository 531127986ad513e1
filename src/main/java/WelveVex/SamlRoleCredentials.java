package WelveVex;

/**
 * Stand-in for the AWS STS AssumeRoleWithSAML call (a sign-in service, not rebuilt): it makes no
 * network call and refuses, so no temporary credentials are ever set and a connection that asks
 * for a SAML role sign-in fails with a message that says why.
 */
public class SamlRoleCredentials {
  // These fields are the AWS temporary credentials that will be included on each request to allow access.
  private String accessKeyId = null;
  private String secretAccessKey = null;
  private String sessionToken = null;
  private String expiration = null;

  // assumeRoleWithSaml always refuses: signing in to a role with a SAML assertion through STS is
  // not available in this build.
  public void assumeRoleWithSaml(ConnectionProperties props, MetadataTable options) throws DatabaseException {
    throw new DatabaseException("[STS]", "Signing in to an AWS role with a SAML assertion is not available; supply the AWS access key and secret key or a session token another way.");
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
