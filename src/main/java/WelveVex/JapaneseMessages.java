/*
 * Supplies Japanese translations for a fixed set of English error messages, keyed by the exact
 * English text. resolve returns the translation only for the JAPANESE section and a known key, and
 * otherwise returns the message unchanged. format and formatException hand the shared INSTANCE to
 * MessageFormatter.
 */
package WelveVex;

import java.util.Hashtable;

/**
 *
 * Japanese error messages
 *
 */
public class JapaneseMessages implements MessageSource {

  public static JapaneseMessages INSTANCE = new JapaneseMessages();

  //Store all messages in Japanese
  private Hashtable<String, String> messages = null;

  protected JapaneseMessages() {
    // Keys must match the English text character for character; two keys differ only by a quote
    // after {1} and share one translation. Translations keep the numbered placeholders but may
    // reorder them, as {1} comes before {0} in the required-attribute message.
    messages = new Hashtable<>();
    messages.put("The inputs could not be processed. An invalid attribute name '{0}' was used.", "入力値は処理できませんでした。無効な属性名'{0}'が使用されました。");
    messages.put("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
    messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");
    messages.put("The attribute {0} is required by {1}.", "{1}は、属性{0}を必要とします。");
    messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
    messages.put("At least one attribute matching {0} is required to call the operation {1}.", "操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");
    messages.put("Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.", "値として配列にアクセスしようとしています。カウントを取得するにはname#を使用し、または値を参照するにはname#1を使用してください。");
    messages.put("Trying to access the value of an attribute that does not exist.", "存在していない属性の値にアクセスしようとしています。");
  }

  @Override
  public String resolve(String section, String message) {
    // An empty translation counts as missing, so the English text is kept.
    String result = message;
    if (section.equals(MessageFormatter.JAPANESE)) {
      String translation = messages.get(message);
      if (!StringUtils2.isNullOrEmpty(translation)) {
        result = translation;
      }
    }
    return result;
  }

  public static String format(String message, Object... params) {
    return MessageFormatter.format(INSTANCE, message, params);
  }

  public static DatabaseException formatException(String errorSection, String message, Object... params) {
    return MessageFormatter.newException(INSTANCE, errorSection, message, params);
  }
}
