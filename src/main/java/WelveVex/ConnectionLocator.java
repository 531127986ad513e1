/*
 * Splits a locator of the form user@host/database into its parts, taking any missing host or
 * database from caller defaults, and rebuilds account and full names from those parts.
 */
package WelveVex;

class ConnectionLocator
{
  String account = "";
  String fullName = "";
  String user = "";
  String host = "";
  String database = "";

  ConnectionLocator(String locator)
  {
    parse(locator, "", "");
  }

  ConnectionLocator(String locator, String defaultHost)
  {
    parse(locator, defaultHost, "");
  }

  ConnectionLocator(String locator, String defaultHost, String defaultDatabase)
  {
    parse(locator, defaultHost, defaultDatabase);
  }

  public void reset()
  {
    database = "";
    host = "";
    user = "";
    fullName = "";
    account = "";
  }

  /**
   * Resets every field first, then splits at the first "/" and then at the first "@" before it;
   * for example "u@h/d" gives user "u", host "h", database "d", account "u@h" and fullName
   * "u@h/d", while "u" with default host "h" gives account "u@h" and fullName "u@h".
   */
  public void parse(String locator, String defaultHost, String defaultDatabase)
  {
    // sample input: user@host/database

    reset();

    int index = locator.indexOf("/");

    if (index >= 0)
    {
      database = locator.substring(index + 1);
      user = locator.substring(0, index);
    }
    else
    {
      database = defaultDatabase;
      user = locator;
    }

    index = user.indexOf("@");

    if (index >= 0)
    {
      // form user login name and host
      host = user.substring(index + 1);
      user = user.substring(0, index);
    }
    else
    {
      host = defaultHost;
    }

    // An empty user or host drops the "@" from the account, so "@h" yields account "h".
    if (user.length() == 0)
    {
      account = host;
    }
    else if (host.length() == 0)
    {
      account = user;
    }
    else
    {
      account = user + "@" + host;
    }

    if (database.length() == 0)
    {
      fullName = account;
    }
    else
    {
      fullName = account + "/" + database;
    }
  }

  /**
   * Equality compares only the account, ignoring case, and also accepts a plain String.
   */
  @Override
  public boolean equals(Object other)
  {
    if (other instanceof ConnectionLocator)
    {
      return account.equalsIgnoreCase(((ConnectionLocator)other).account);
    }
    else if (other instanceof String)
    {
      return account.equalsIgnoreCase((String)other);
    }
    else
    {
      return false;
    }
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
}
