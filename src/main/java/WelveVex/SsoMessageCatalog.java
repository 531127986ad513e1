/*
 * Supplies message text for MessageBundle. A single shared instance acts as the MessageSource and
 * resolves keys through its table. The two static helpers hand that instance, a key and arguments
 * to MessageBundle, either to format a message or to build a DatabaseException.
 */
package WelveVex;

import java.util.Hashtable;

public class SsoMessageCatalog
  implements MessageSource
{
  public static final String MSG_CROWD_APP_NAME_REQUIRED = "AppName is required in SSOProperties when using CROWD auth scheme!";
  public static final String MSG_CROWD_APP_PASSWORD_REQUIRED = "AppPassword is required in SSOProperties when using CROWD auth scheme!";
  public static final String MSG_OKTA_USER_REQUIRED = "User is required when using OKTA authentication scheme!";
  public static final String MSG_OKTA_PASSWORD_REQUIRED = "Password is required when using OKTA authentication scheme!";
  public static final String MSG_MFA_CHALLENGE = "MFA challenge initiated. We could not retrieve an access token, but we have executed a request for your MFA code. Please check your MFA device, extract the pass code and re-initiate the connection with pass code provided via MFAPassCode connection property.";
  public static final String MSG_TOKEN_MISSING = "Couldn't retrieve X-UserToken from ServiceNow!";
  /**
   * The source that formatMessage and formatException pass to MessageBundle; it is public and not
   * final, so replacing it redirects both helpers.
   */
  public static SsoMessageCatalog instance = new SsoMessageCatalog();
  private Hashtable<String, String> messages = null;
  
  protected SsoMessageCatalog()
  {
    this.messages = new Hashtable<>();
  }
  
  /**
   * Only the DEFAULT_LOCALE category consults the table, and only a non-empty entry replaces the
   * key; any other category or a missing entry returns the key itself. A null category throws, as
   * does a null key in the Hashtable lookup.
   */
  @Override
  public String resolve(String category, String key)
  {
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
  
  public static String formatMessage(String key, Object... args)
  {
    return MessageBundle.format(instance, key, args);
  }
  
  public static DatabaseException formatException(String code, String key, Object... args)
  {
    return MessageBundle.formatException(instance, code, key, args);
  }
}
