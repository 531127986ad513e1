/*
 * Holds connection settings: a name, two type classes, two locales, a flag and a cached driver
 * setting. The locale getters fall back to defaults when unset. Setters store values without
 * checks.
 */
package WelveVex;

import java.util.Locale;

public class ConnectionOptions2
{
  private String name = null;
  private Class primaryType;
  private Class secondaryType;
  private Boolean realDb;
  private boolean flag;
  private Locale locale;
  private Locale fallbackLocale;
  public static final int NO_LOCK_MODE = 0;
  public static final int DEFAULT_MODE = 2;
  
  public String getName()
  {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public void setPrimaryType(Class primaryType) {
    this.primaryType = primaryType;
  }
  
  public Class getPrimaryType() {
    return primaryType;
  }
  
  public void setSecondaryType(Class secondaryType) {
    this.secondaryType = secondaryType;
  }
  
  public Class getSecondaryType() {
    return secondaryType;
  }
  
  public Locale getLocale() {
    // An unset locale follows the JVM default on every call, so later changes to that default show
    // through.
    if (locale == null)
      return Locale.getDefault();
    return locale;
  }
  
  public void setLocale(Locale locale) {
    this.locale = locale;
  }
  
  public Locale getFallbackLocale() {
    // An unset fallback locale always means Locale.US.
    if (fallbackLocale == null)
      return Locale.US;
    return fallbackLocale;
  }
  
  public void setFallbackLocale(Locale fallbackLocale) {
    this.fallbackLocale = fallbackLocale;
  }
  
  public boolean isRealDb() {
    // read once from the driver settings and cached
    if (realDb == null) {
      // Only a driver value equal to TRUE, ignoring case, gives true. The result is cached for
      // this instance and never re-read.
      realDb = StringUtils2.equalsIgnoreCase(DriverConstants.getDriverInfo("RealDB"), "TRUE");
    }
    
    return realDb.booleanValue();
  }
  public void setFlag(boolean flag) { this.flag = flag; }
  
  public boolean getFlag() {
    return flag;
  }
}
