/*
 * Serves properties through delegate stores created on first use, one per property name, from a
 * map of property names to class names. loadInstance builds each delegate with
 * PropertyStoreFactory and the connection properties and caches it in instances. The get, set,
 * setInt and remove methods then forward to that delegate. Names missing from the map have no
 * delegate, so gets return null and writes are dropped without error.
 */
package WelveVex;

import java.util.HashMap;

class CachingClassLoader
  implements PropertyStore2
{
  /**
   * Static, so creation is serialized across every instance of this class, not per instance.
   */
  private static final Object LOCK = new Object();
  private ConnectionProperties factory;
  private PropertyStoreFactory loader = new PropertyStoreFactory();
  private HashMap<String, String> classNames;
  private HashMap<String, PropertyStore2> instances = new HashMap();
  
  CachingClassLoader(ConnectionProperties paramConnectionProperties, HashMap<String, String> paramHashMap)
  {
    factory = paramConnectionProperties;
    classNames = paramHashMap;
  }
  
  private PropertyStore2 loadInstance(String paramString)
    throws Exception
  {
    PropertyStore2 localPropertyStore2 = null;
    if (instances.containsKey(paramString)) {
      return instances.get(paramString);
    }
    synchronized (LOCK)
    {
      // The cache is checked again under the lock, so two callers that both missed create the
      // delegate only once.
      if (instances.containsKey(paramString)) {
        return instances.get(paramString);
      }
      if (!classNames.containsKey(paramString)) {
        return null;
      }
      String str = classNames.get(paramString);
      localPropertyStore2 = loader.create(factory, paramString, str);
      instances.put(paramString, localPropertyStore2);
    }
    return localPropertyStore2;
  }
  
  @Override
  public boolean hasProperty(String paramString)
    throws Exception
  {
    // Answers from the class-name map alone, without creating the delegate.
    return classNames.containsKey(paramString);
  }
  
  @Override
  public String getProperty(String paramString)
    throws Exception
  {
    String str = null;
    PropertyStore2 localPropertyStore2 = loadInstance(paramString);
    if (localPropertyStore2 != null) {
      str = localPropertyStore2.getProperty(paramString);
    }
    return str;
  }
  
  @Override
  public void setProperty(String paramString1, String paramString2)
    throws Exception
  {
    PropertyStore2 localPropertyStore2 = loadInstance(paramString1);
    if (localPropertyStore2 != null) {
      localPropertyStore2.setProperty(paramString1, paramString2);
    }
  }
  
  @Override
  public void setIntProperty(String paramString, int paramInt)
    throws Exception
  {
    PropertyStore2 localPropertyStore2 = loadInstance(paramString);
    if (localPropertyStore2 != null) {
      localPropertyStore2.setIntProperty(paramString, paramInt);
    }
  }
  
  @Override
  public void removeProperty(String paramString)
    throws Exception
  {
    PropertyStore2 localPropertyStore2 = loadInstance(paramString);
    if (localPropertyStore2 != null) {
      localPropertyStore2.removeProperty(paramString);
    }
  }
}
