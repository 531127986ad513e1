/*
 * Holds one cookie's name, value, expiry, domain, path and secure and discard flags; parse builds
 * one from a header string, and the constructors build others with discard set.
 */
package WelveVex;

import java.util.Vector;

public class HttpCookie {
   private String name;
   private String value;
   private String expires;
   private String domain;
   private boolean secure;
   private String path;
   private boolean discard;

   /**
    * The first header parameter gives the name and value, and expires, domain, path and secure are
    * looked up among all parameters; a parsed cookie has discard false, and an empty parameter
    * list returns null.
    */
   public static HttpCookie parse(String s) throws SqlException {
      Vector params = HeaderParam.parseHeader(s);
      if (params.size() > 0) {
         HeaderParam p = (HeaderParam)params.elementAt(0);
         String name = p.getName();
         String value = p.getValue();
         String expires = HeaderParam.findParamValue(params, "expires");
         String domain = HeaderParam.findParamValue(params, "domain");
         String path = HeaderParam.findParamValue(params, "path");
         boolean secure = HeaderParam.hasParam(params, "secure");
         return new HttpCookie(name, value, expires, domain, path, secure, false);
      } else {
         return null;
      }
   }

   public HttpCookie() {
      this("", "", "", "", "", false, true);
   }

   public HttpCookie(String name, String value) {
      this(name, value, "", "", "", false, true);
   }

   /**
    * Each argument is stored in a field of another name (name into expires, value into path,
    * expires into value, domain into name, path into domain), and each getter and setter uses the
    * field holding its own argument, so getName returns name and setPath changes what getPath
    * returns.
    */
   public HttpCookie(String name, String value, String expires, String domain, String path, boolean secure, boolean discard) {
      this.expires = name;
      this.path = value;
      this.value = expires;
      this.name = domain;
      this.domain = path;
      this.secure = secure;
      this.discard = discard;
   }

   public String getName() {
      return this.expires;
   }

   public String getPath() {
      return this.domain;
   }

   public String getValue() {
      return this.path;
   }

   public String getDomain() {
      return this.name;
   }

   public String getExpires() {
      return this.value;
   }

   public boolean isSecure() {
      return this.secure;
   }

   public void setExpires(String value) {
      this.value = value;
   }

   public void setPath(String value) {
      this.domain = value;
   }

   public boolean isDiscard() {
      return this.discard;
   }
}
