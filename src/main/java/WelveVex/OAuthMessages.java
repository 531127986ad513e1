package WelveVex;

/**
 * A message source for the OAuth errors. A key is the English text of its message, looked up as
 * SsoMessageCatalog looks up its keys, so an unmatched key is shown as it stands with its {n} slots
 * filled. The members that build errors return them for the caller to throw; each error carries
 * the code it is given ("OAuthException", "OAuthContextException").
 */
public class OAuthMessages
  extends SsoMessageCatalog
{
  public static OAuthMessages instance = new OAuthMessages();

  protected OAuthMessages()
  {
  }

  /**
   * Formats through the shared instance.
   */
  public static String format(String key, Object... args)
  {
    return MessageBundle.format(instance, key, args);
  }

  public static DatabaseException createException(String code, String key, Object... args)
  {
    return MessageBundle.createException(instance, code, key, args);
  }

  /**
   * As createException, with the error that caused it kept as the cause.
   */
  public static DatabaseException createException(Throwable cause, String code, String key, Object... args)
  {
    return new DatabaseException(code, format(key, args), cause);
  }
}
