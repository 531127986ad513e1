/*
 * Callback that takes one string key and its string value per call.
 */
package WelveVex;

abstract interface KeyValueConsumer
{
  void accept(String key, String value);
}
