package WelveVex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * The variables of the MySQL server side, global or of one session (character sets, packet size
 * and the others a client may read or set), by name; names are matched without regard to case.
 * Each value set is also handed to the listener.
 */
public class ServerVariables
{
  public static final String characterSetClient = "character_set_client";
  public static final String characterSetConnection = "character_set_connection";
  public static final String characterSetResults = "character_set_results";
  public static final String maxAllowedPacket = "max_allowed_packet";

  /**
   * The server version the MySQL server side tells clients in its greeting.
   */
  public static final String serverVersion = "5.7.30";

  private final Hashtable<String, String> variables = new Hashtable<String, String>();
  private final NameValueListener listener;

  public ServerVariables(NameValueListener listener)
  {
    this.listener = listener;
  }

  /**
   * Takes over every variable of the other store; a null store leaves this one as it is.
   */
  public void copyFrom(ServerVariables other)
  {
    if (other == null)
      return;
    synchronized (other.variables)
    {
      for (String name : other.variables.keySet())
        setVariable(name, other.variables.get(name));
    }
  }

  /**
   * Sets a variable; a null value removes it.
   */
  public void setVariable(String name, String value)
  {
    String key = name.toLowerCase();
    if (value == null)
      this.variables.remove(key);
    else
      this.variables.put(key, value);
    if (this.listener != null)
      this.listener.onNameValue(key, value);
  }

  /**
   * The value of a variable, or null when it is not set.
   */
  public String getVariable(String name)
  {
    return name == null ? null : this.variables.get(name.toLowerCase());
  }

  /** Same as getVariable. */
  public String get(String name)
  {
    return getVariable(name);
  }

  /**
   * The names of the variables that are set, in alphabetical order.
   */
  public String[] getVariableNames()
  {
    List<String> names = new ArrayList<String>(this.variables.keySet());
    Collections.sort(names);
    return names.toArray(new String[names.size()]);
  }

  /**
   * A variable read as a number; the default when it is not set or not a number.
   */
  public long getLongVariable(String name, long defaultValue)
  {
    String value = getVariable(name);
    if (value == null)
      return defaultValue;
    try
    {
      return Long.parseLong(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  public int getIntVariable(String name, int defaultValue)
  {
    return (int) getLongVariable(name, defaultValue);
  }
}
