/*
 * Gets a Kerberos login and a GSS-API security context for a user and a service principal, and
 * hands the token exchange to a subclass. getKerberosToken logs its parameters and may set the
 * krb5 realm and KDC system properties for the call. It then logs in through a JAAS LoginContext
 * whose in-memory configuration names Krb5LoginModule, and loops initSecContext under the
 * logged-in Subject until the context is established. Subclasses supply initSecContext to carry
 * tokens to the peer and logMessage for tracing; getOutToken, setInToken and setPrincipal are
 * optional hooks. Failures become SqlException, and the finally block undoes the property changes.
 */
package WelveVex;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

abstract class KerberosAuthenticator2
{
  /**
   * Set once in the static block; if either Oid constructor throws GSSException, the field stays
   * null.
   */
  private static Oid KRB5_MECH_OID = null;
  private static Oid KRB5_NAME_OID = null;

  static
  {
    try
    {
      KRB5_MECH_OID = new Oid("1.3.6.1.5.5.2");
      KRB5_NAME_OID = new Oid("1.2.840.113554.1.2.2");
    }
    catch (GSSException gsse)
    {}
  } // static

  public Oid getMechOid()
  {
    return KRB5_MECH_OID;
  }

  public Oid getNameOid()
  {
    return KRB5_NAME_OID;
  }
  /**
   * Receives each token that GSS produces and returns the peer's reply to feed back in; returning
   * null ends the exchange.
   */
  public abstract byte[] initSecContext(byte[] token);

  /**
   * With these default hooks getOutToken returns null, so no MIC is computed after establishment.
   */
  public byte[] getOutToken() { return null; }
  
  public void setInToken(byte[] token) {}
  
  public void setPrincipal(String name) {}
  
  public abstract void logMessage(String s);
  
  public static void getKerberosToken(KerberosAuthenticator2 authenticator2, String userName, String domain, String password, String spn, String info, String realm, String kdc, boolean autoSet)
  throws SqlException
  {
    StringBuffer info2 = new StringBuffer();
    
    info2.append("Starting get Kerberos authentication token.").append("\r\n");
    info2.append("Parameters:").append("\r\n");
    info2.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
    info2.append(", password(len)=\"").append(password == null ? "null" : (password.length() + "")).append("\"");
    info2.append(", spn=\"").append(spn).append("\", options=\"").append(info).append("\"");
    info2.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
    info2.append(", autoSet=\"").append(autoSet).append("\"");
    authenticator2.logMessage(info2.toString());
    
    String oldConfigRealm;
    String oldConfigKdc;
    
    // Save old configuration settings; they are restored only if changed here.
    oldConfigRealm = System.getProperty("java.security.krb5.realm");
    // True only when this call sets the property, so finally restores the earlier value, or clears
    // it if there was none, and leaves untouched properties alone.
    boolean realmChanged = false;
    
    oldConfigKdc = System.getProperty("java.security.krb5.kdc");
    boolean kdcChanged = false;

    try
    {
      final String principal = toUserPrincipal(userName);
      
      authenticator2.logMessage("UserName: " + principal);

      HashMap options = new HashMap();
      // Each ';' item that splits on '=' into at least two parts becomes a login module option
      // from its first two parts; a repeated key keeps its last value, e.g. "a=1;b=2;a=3" gives
      // a=3, b=2.
      String[] p = StringUtil.splitString(info, ";", true, false);
      
      for (int i = 0; i < p.length; i++) {
        String[] l = StringUtil.splitString(p[i], "=", true, false);
        if (l.length >= 2)
          options.put(l[0], l[1]);
      }
      Config config = null;
      boolean found = true;
      
      try {
        config = Config.getInstance();
        
        authenticator2.logMessage("Realm(config): " + config.getDefaultRealm());
        authenticator2.logMessage("KDC(config): " + config.getKDCList(config.getDefaultRealm()));
      }
      catch (Throwable th) {
        // Any Throwable from loading the krb5 configuration counts as no configuration; only then,
        // and only with autoSet, are the realm and KDC derived.
        found = false;
      }
      
      if (!found && autoSet) {
        if (StringUtil.isNullOrEmpty(realm)) {
          if (StringUtil.isNullOrEmpty(domain)) {
            int i = principal.lastIndexOf("@");
            if (i >= 0) {
              realm = principal.substring(i + 1);
            }
          }
          else {
            realm = domain;
          }
        }
        
        if (StringUtil.isNullOrEmpty(kdc)) {
          // The KDC is the SPN after its last '/', else after its last '@', e.g. "svc/host1" gives
          // "host1"; with neither, no KDC property is set.
          int i = spn.lastIndexOf("/");
          if (i < 0) { i = spn.lastIndexOf("@"); }
          
          if (i >= 0) {
            kdc = spn.substring(i + 1);
          }
        }
      }
      
      if (!StringUtil.isNullOrEmpty(realm)) {
        realmChanged = true;
        System.setProperty("java.security.krb5.realm", realm);
        authenticator2.logMessage("Realm: " + realm);
      }
      if (!StringUtil.isNullOrEmpty(kdc)) {
        kdcChanged = true;
        System.setProperty("java.security.krb5.kdc", kdc);
        authenticator2.logMessage("KDC: " + kdc);
      }
      
      if (info2 != null)
        info2.append("Starting login.").append("\r\n");
   
      LoginContext gssContext = null;
      // Name callbacks get the converted principal when it is not empty, and password callbacks
      // get the password; other callback types are ignored.
      CallbackHandler callbackHandler = new CallbackHandler() {
 
        @Override
        public void handle(Callback[] cbs) throws IOException, UnsupportedCallbackException {
          for (int i = 0; i < cbs.length; i++) {
            if ((cbs[i] instanceof NameCallback) && !StringUtil.isNullOrEmpty(principal)) {
              ((NameCallback)cbs[i]).setName(principal);
            }
            else if ((cbs[i] instanceof PasswordCallback)) {
              ((PasswordCallback)cbs[i]).setPassword(password.toCharArray());
            }
          }
        }
      };
      
      Configuration configuration = new Configuration()
      {
        @Override
        public AppConfigurationEntry[] getAppConfigurationEntry(String name)
        {
          // Every configuration name yields one REQUIRED Krb5LoginModule entry with the parsed
          // options, so the LoginContext needs no external JAAS file.
          AppConfigurationEntry configEntry = new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
          return new AppConfigurationEntry[] { configEntry };
        }
        
        @Override
        public void refresh() {}
      };
      gssContext = new LoginContext(SpnegoTokenGenerator.class.getName(), null, callbackHandler, configuration);
      gssContext.login();
      final Subject subject = gssContext.getSubject();
      
      authenticator2.logMessage("Finished login.");
      authenticator2.logMessage("Starting get security context.");
      authenticator2.logMessage("SPN: " + toServicePrincipal(spn));

      final GSSManager manager = GSSManager.getInstance();
      // Null credentials make GSS use the defaults, which under Subject.doAs below come from the
      // Subject filled by login().
      final GSSContext securityContext = manager.createContext(manager.createName(toServicePrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, authenticator2.getMechOid()), authenticator2.getNameOid(), null, 0);
      
      try {
        Subject.doAs(subject, new PrivilegedAction<byte[]>() {
    
          public byte[] runAuthentication() {
            try {
              securityContext.requestMutualAuth(true);
              securityContext.requestConf(true);
              securityContext.requestInteg(true);
              securityContext.requestReplayDet(true);
              securityContext.requestSequenceDet(true);
              
              byte[] token = new byte[0];
              // Starts from an empty token and stops once the context is established or the
              // subclass returns null instead of a reply.
              while (token != null && !securityContext.isEstablished()) {
                token = authenticator2.initSecContext(securityContext.initSecContext(token, 0, token.length));
              }
              if (securityContext.isEstablished()) {
                authenticator2.setPrincipal(securityContext.getSrcName().toString());
                
                token = authenticator2.getOutToken();
                
                if (token != null) {
                  // Signs the subclass's out token with QOP 0 and privacy requested; the MIC goes
                  // back to the subclass through setInToken.
                  authenticator2.setInToken(securityContext.getMIC(token, 0, token.length, new MessageProp(0, true)));
                }
              }
            }
            catch (GSSException gsse) { throw new RuntimeException(gsse); }
            // The result of doAs is discarded; outcomes reach the caller only through the hooks.
            return null;
          }
          
          @Override
          public byte[] run() {
            return runAuthentication();
          }
        });
      }
      finally
      {
        securityContext.dispose();
      }
      authenticator2.logMessage("Finished get security context.");
    }
    catch (Throwable t)
    {
      authenticator2.logMessage("ERROR: " + t.getMessage());
      // Wrapped GSSExceptions land here too, and the original is kept as the cause.
      throw new SqlException(t, 0, "Cannot get Kerberos authentication token.");
    }
    finally {
      authenticator2.logMessage("Finished get Kerberos authentication token.");

      if (realmChanged) {
        if (oldConfigRealm != null) {
          System.setProperty("java.security.krb5.realm", oldConfigRealm);
        }
        else {
          System.clearProperty("java.security.krb5.realm");
        }
      }
      
      if (kdcChanged) {
        if (oldConfigKdc != null) {
          System.setProperty("java.security.krb5.kdc", oldConfigKdc);
        }
        else {
          System.clearProperty("java.security.krb5.kdc");
        }
      }
    }
  }

  private static String toServicePrincipal(String spn) {
    // Null or empty passes through; an SPN with '@' is kept, else every '/' becomes '@', e.g.
    // "svc/host1" gives "svc@host1".
    if (StringUtil.isNullOrEmpty(spn)) {
      return spn;
    }
    
    if (spn.contains("@"))
      return spn;
    if (spn.contains("/")) {
      return spn.replace('/', '@');
    }
    
    return spn;
  }

  // "REALM/user" becomes "user@REALM", with ".COM" appended to a realm without a dot.
  private static String toUserPrincipal(String userName)
  {
    if (StringUtil.isNullOrEmpty(userName)) {
      return userName;
    }
    
    if (userName.contains("@"))
      return userName;
    if (userName.contains("/")) {
      int i = userName.indexOf("/");
      String realm = userName.substring(0, i);
      String user = userName.substring(i + 1);
      
      if (!realm.contains(".")) {
        realm = realm + ".COM";
      }
      return user + "@" + realm;
    }
    
    return userName;
  }
}
