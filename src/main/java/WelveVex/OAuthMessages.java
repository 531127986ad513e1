package WelveVex;

import java.util.Hashtable;

/**
 * A message source for the OAuth errors. A key is the English text of its message, and the map is
 * empty unless filled elsewhere, so an unmatched key is shown as it stands with its {n} slots
 * filled. The members that build errors return them for the caller to throw; each error carries
 * the code it is given ("OAuthException", "OAuthContextException").
 */
public class OAuthMessages
  implements MessageSource
{
  public static OAuthMessages instance = new OAuthMessages();
  private Hashtable<String, String> messages = null;

  protected OAuthMessages()
  {
    this.messages = new Hashtable<>();
  }

  @Override
  public String resolve(String category, String key)
  {
    // When the category is not the default locale, or no non-empty entry exists, the key itself is
    // returned as the message text.
    String str = key;
    if (category.equals(MessageBundle.DEFAULT_LOCALE))
    {
      String message = this.messages.get(key);
      if (!StringUtil2.isNullOrEmpty(message)) {
        str = message;
      }
    }
    return str;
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
