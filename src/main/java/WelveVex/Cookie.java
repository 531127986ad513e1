/*
 * Models an HTTP-style cookie with a name, value, expiry, domain, path, a secure flag and a
 * session flag. parse builds one from a header string through HeaderParam. The first parsed
 * parameter supplies the name and value, and the named parameters supply the other attributes.
 * Equality is by name, domain and path, or by name alone when compared with a String. The hash
 * uses only the name.
 */
package WelveVex;

import java.util.Vector;

public class Cookie extends AbstractOptions
{
  private String name;
  private String value;
  private String expires;
  private String domain;
  private String path;
  private boolean secure;
  private boolean session;
  
  /**
   * Returns null when the header yields no parameters at all. Secure is true whenever a secure
   * parameter is present, whatever its value.
   */
  public static Cookie parse(String cookie)
  {
    Vector paramList = HeaderParam.parseHeader(cookie);
    if (paramList.size() > 0) {
      HeaderParam first = (HeaderParam)paramList.elementAt(0);
      String name = first.getName();
      String value = first.getValue();
      
      String expires = HeaderParam.findParamValue(paramList, "expires");
      String domain = HeaderParam.findParamValue(paramList, "domain");
      String path = HeaderParam.findParamValue(paramList, "path");
      boolean secure = HeaderParam.hasParam(paramList, "secure");
      
      // A parsed cookie is marked non-session, while the public constructors below mark theirs as
      // session cookies.
      return new Cookie(name, value, expires, domain, path, secure, false);
    }
    return null;
  }
  
  /**
   * Every text field starts as an empty string rather than null, and the cookie counts as a
   * session cookie.
   */
  public Cookie() {
    this("", "", "", "", "", false, true);
  }
  
  public Cookie(String name, String value) {
    this(name, value, "", "", "", false, true);
  }
  
  public Cookie(String name, String value, String expires, String domain, String path, boolean secure, boolean session) {
    this.name = name;
    this.value = value;
    this.expires = expires;
    this.domain = domain;
    this.path = path;
    this.secure = secure;
    this.session = session;
  }
  
  public String getName() { return name; }
  public String getValue() { return value; }
  public String getExpires() { return expires; }
  public String getDomain() { return domain; }
  public String getPath() { return path; }
  public boolean isSecure() { return secure; }

  public void setName(String name) { this.name = name; }
  public void setValue(String value) { this.value = value; }
  public void setDomain(String domain) { this.domain = domain; }
  public void setPath(String path) { this.path = path; }
  public void setExpires(String expires) { this.expires = expires; }
  
  public boolean isSession() { return session; }

  @Override
  public boolean equals(Object obj)
  {
    // Compared with a String, only the name matters, so a cookie equals its own name; the reverse,
    // String.equals(cookie), is always false.
    if ((obj instanceof String)) return name.equals(obj);
    if ((obj instanceof Cookie)) {
      Cookie cookie = (Cookie)obj;
      // Value, expiry and both flags are ignored here, so two cookies with the same name, domain
      // and path are equal even if their values differ.
      return (name.equals(cookie.name)) && (domain.equals(cookie.domain)) && (path.equals(cookie.path));
    }
    
    return super.equals(obj);
  }
  
  /**
   * The hash uses the name alone, so cookies that compare equal also hash the same.
   */
  @Override
  public int hashCode() { return name == null ? 0 : name.hashCode(); }

  @Override
  public String toString()
  {
    // Gives only name=value, with no attributes.
    return name + "=" + value;
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException { return super.clone(); }
}
