package WelveVex;

/**
 * Settings that the AWS query APIs (STS) share: an error response carries its message at
 * /ErrorResponse/Error/Message, where the request reads it from.
 */
final class AwsConstants {
  public static final String OPTION_KEY = ConnectorSchema.ERROR_MESSAGE_PATH_KEY;
  public static final String OPTION_VALUE = "/ErrorResponse/Error/Message";

  private AwsConstants() {
  }
}
