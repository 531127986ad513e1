/*
 * Opens sessions as ConfigSource objects, from two strings or with an extra property Hashtable,
 * and releases them; it also selects a database and disconnects, and every call may throw.
 */
package WelveVex;

import java.util.Hashtable;

public abstract interface SessionConnector
{
  public abstract ConfigSource connect(String paramString1, String paramString2)
    throws Exception;
  
  public abstract ConfigSource connectWithProperties(String paramString1, String paramString2, Hashtable paramHashtable)
    throws Exception;
  
  public abstract void release(ConfigSource paramConfigSource)
    throws Exception;
  
  public abstract void selectDatabase(String paramString)
    throws Exception;
  
  public abstract void disconnect()
    throws Exception;
}
