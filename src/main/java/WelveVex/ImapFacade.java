/*
 * Exposes an ImapEngine through flat getters, setters and operations: nearly every method reaches
 * into the engine, or into a certificate, proxy, header, attachment, signature or recipient object
 * the engine returns, and forwards the call. Engine writes and operations catch ApiException and
 * rethrow it as ConnectionClosedException, except removeHeader, clearHeaders and addHeader, which
 * let exceptions pass unchanged. Five certificate slots (the engine's certificate, signer chain
 * certificate, CA certificate, signer certificate and SSL server certificate) each get the same
 * property set, and the signer chain also has indexed access. Integer codes for authentication
 * type, store kind, proxy type and SSL start mode are translated to and from case-insensitive
 * names. The engine calls back through the ImapEvents fire* methods, which hand each event to the
 * current listener or drop it when none is set.
 */
package WelveVex;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Facade over ImapEngine. Setters and operations turn every ApiException into
 * ConnectionClosedException. Plain getters pass through whatever the engine or the certificate
 * object throws, without wrapping.
 */
public class ImapFacade implements ImapEvents {
  /**
   * Authentication codes handed to engine.setAuthType. getAuthTypeName and setAuthTypeName
   * translate them to and from names, so AUTH_USER_PASSWORD (0) pairs with "USER_PASSWORD". The
   * constructor's engine.setAuthType(0) default is this value.
   */
  public static final int AUTH_USER_PASSWORD = 0;

  /**
   * Code 1. Its name in getAuthTypeName and setAuthTypeName is "CRAMMD5", spelled as the constant
   * without the underscore after AUTH.
   */
  public static final int AUTH_CRAMMD5 = 1;

  public static final int AUTH_NTLM = 2;

  public static final int AUTH_APOP = 3;

  /**
   * The name used for this code is "SASLPLAIN", without the underscore the constant has between
   * SASL and PLAIN. Likewise AUTH_SASL_DIGEST_MD5 (5) maps to "SASLDIGEST_MD5", so a round trip
   * through the name methods must use those spellings.
   */
  public static final int AUTH_SASL_PLAIN = 4;

  public static final int AUTH_SASL_DIGEST_MD5 = 5;

  public static final int AUTH_KERBEROS = 6;

  /**
   * Highest authentication code. getAuthTypeName rejects any value above 7 or below 0.
   */
  public static final int AUTH_XOAUTH2 = 7;

  /**
   * SSL start codes used by getSslStartModeName and setSslStartModeName. The constructor passes 3
   * to engine.setSslStartMode, which is SSL_START_NONE.
   */
  public static final int SSL_START_AUTOMATIC = 0;

  public static final int SSL_START_IMPLICIT = 1;

  public static final int SSL_START_EXPLICIT = 2;

  /**
   * Value 3, the constructor's default start mode. Its name is "NONE".
   */
  public static final int SSL_START_NONE = 3;

  /**
   * Created once in the constructor and never reassigned. Every accessor and operation
   * dereferences it; only dispose checks it for null first.
   */
  private ImapEngine engine = null;

  /**
   * Target of every fire* callback. It may be null, in which case each callback returns without
   * doing anything; setListener can replace it at any time.
   */
  private ServerEventSink listener = null;

  /**
   * Builds a facade with no listener, so engine events are dropped until setListener supplies one.
   */
  public ImapFacade() {
    this(null);
  }

  /**
   * Passes a null outerobj, so the engine receives this facade in both constructor positions.
   */
  public ImapFacade(final ServerEventSink listener) {
    this(listener, null);
  }

  /**
   * Stores the listener before creating the engine so that callbacks arriving through this facade
   * can already find it.
   */
  public ImapFacade(final ServerEventSink listener, final Object outerobj) {
    this.listener = listener;

    // create the inner engine and apply its default settings
    try {
      // The facade passes itself as the first argument, making it the object the engine reports
      // events to through the fire* methods. The second argument is outerobj, or this facade again
      // when outerobj is null.
      engine = new ImapEngine(this, (outerobj == null) ? this : outerobj);
      // The flag is raised before the block of default setters and lowered after it, so the engine
      // sees every write below with initializing true.
      engine.initializing = true;
      // From here on each engine setter fixes one starting value. The first setter that throws
      // ApiException ends the block, and the setters after it are not run.
      engine.setOverwrite(false);
      // 0 is AUTH_USER_PASSWORD, so getAuthTypeName returns "USER_PASSWORD" until this is changed.
      engine.setAuthType(0);
      engine.setSslEnabled(false);
      engine.setAgentName("");
      // Starting agent path, read back by getAuthPath's neighbour getAgentPath and changed with
      // setAgentPath.
      engine.setAgentPath("Inbox");
      engine.setCertPath("");
      engine.setCertStorePath("");
      engine.setCertPending(false);
      engine.setCertAliasText("");
      // Starting signing algorithm, returned by getSigningAlgorithm until setSigningAlgorithm
      // replaces it.
      engine.setSigningAlgorithm("SHA256");
      engine.setSignerChainAlias("");
      // 3 is SSL_START_NONE, the code that getSslStartModeName reports as "NONE".
      engine.setSslStartMode(3);
      // Starting timeout value; getTimeout returns it and setTimeout replaces it. The unit is
      // whatever the engine uses.
      engine.setTimeout(60);
      engine.setUser("");
    } catch (ApiException ex) {
      // do nothing
    }
    // Runs outside the try, so the flag is cleared even when a default setter threw. The caught
    // ApiException itself is discarded and the constructor returns normally.
    engine.initializing = false;
  }

  /**
   * Replaces the listener used by all later fire* calls. Passing null stops event forwarding
   * without affecting the engine.
   */
  public void setListener(final ServerEventSink listener) {
    this.listener = listener;
  }

  /**
   * Plain read of the engine's code with no exception wrapping. getAuthTypeName builds on it.
   */
  public int getAuthType() {
    return engine.getAuthType();
  }

  /**
   * Maps the engine's code to its name with the switch below. For example a stored 4 gives
   * "SASLPLAIN" and 7 gives "XOAUTH2".
   */
  public String getAuthTypeName() {
    String result = "";

    try {
      int val = getAuthType();
      switch (val) {
        case AUTH_USER_PASSWORD:
          result = "USER_PASSWORD";
          break;

        case AUTH_CRAMMD5:
          result = "CRAMMD5";
          break;

        case AUTH_NTLM:
          result = "NTLM";
          break;

        case AUTH_APOP:
          result = "APOP";
          break;

        case AUTH_SASL_PLAIN:
          result = "SASLPLAIN";
          break;

        case AUTH_SASL_DIGEST_MD5:
          result = "SASLDIGEST_MD5";
          break;

        case AUTH_KERBEROS:
          result = "KERBEROS";
          break;

        case AUTH_XOAUTH2:
          result = "XOAUTH2";
          break;

        // Any code outside 0 to 7 lands here. The ApiException is caught just below and rethrown
        // as ConnectionClosedException carrying the value, so the initial empty result is never
        // returned.
        default:
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * The int goes to the engine unchanged. Any range check is the engine's, and its ApiException
   * comes back as ConnectionClosedException.
   */
  public void setAuthType(final int authtype) {
    try {
      engine.setAuthType(authtype);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reverse of getAuthTypeName. Names match regardless of case, so "xoauth2" calls setAuthType(7)
   * and "SaslPlain" calls setAuthType(4).
   */
  public void setAuthTypeName(final String authtype) {
    try {
      // Rejects null before the first equalsIgnoreCase call. The ApiException is wrapped into
      // ConnectionClosedException just like an unknown name.
      if (authtype == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      // Each branch compares the whole string, so surrounding spaces or the constant-style
      // spelling "SASL_PLAIN" fall through to the error at the end.
      if (authtype.equalsIgnoreCase("USER_PASSWORD")) {
        setAuthType(AUTH_USER_PASSWORD);
      } else if (authtype.equalsIgnoreCase("CRAMMD5")) {
        setAuthType(AUTH_CRAMMD5);
      } else if (authtype.equalsIgnoreCase("NTLM")) {
        setAuthType(AUTH_NTLM);
      } else if (authtype.equalsIgnoreCase("APOP")) {
        setAuthType(AUTH_APOP);
      } else if (authtype.equalsIgnoreCase("SASLPLAIN")) {
        setAuthType(AUTH_SASL_PLAIN);
      } else if (authtype.equalsIgnoreCase("SASLDIGEST_MD5")) {
        setAuthType(AUTH_SASL_DIGEST_MD5);
      } else if (authtype.equalsIgnoreCase("KERBEROS")) {
        setAuthType(AUTH_KERBEROS);
      } else if (authtype.equalsIgnoreCase("XOAUTH2")) {
        setAuthType(AUTH_XOAUTH2);
      } else {
        // Unmatched names are reported with the offending text in the message, then wrapped by the
        // catch below.
        throw new ApiException("The Enum string value '" + authtype
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read; the constructor's default for this flag is false.
   */
  public boolean isSslEnabled() {
    return engine.isSslEnabled();
  }

  /**
   * Forwards the flag to the engine; an ApiException from the engine becomes
   * ConnectionClosedException.
   */
  public void setSslEnabled(final boolean sslenabled) {
    try {
      engine.setSslEnabled(sslenabled);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes null to the engine's certificate setter. The cast gives the null a static type, so the
   * call binds to the setCertificate overload that takes CertificateInfo.
   */
  public void clearCertificates() {
    try {
      engine.setCertificate((CertificateInfo) null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Hands the engine a freshly built default CertificateInfo. Each addCertificate overload builds
   * a new object from its arguments and keeps no reference to it afterwards.
   */
  public void addCertificate() {
    try {
      engine.setCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Builds the certificate from a single store path string.
   */
  public void addCertificate(final String storepath) {
    try {
      engine.setCertificate(new CertificateInfo(storepath));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones the caller's array, so later writes to it do not change the bytes the certificate was
   * built from. A null array is passed on as null instead of failing on clone.
   */
  public void addCertificate(final byte[] encodedcert) {
    try {
      engine
          .setCertificate(new CertificateInfo((encodedcert != null)
              ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * storetype, storepath, storepassword and alias go to CertificateInfo unchanged; only byte
   * arrays get copied in these overloads.
   */
  public void addCertificate(final int storetype, final String storepath,
      final String storepassword, final String alias) {
    try {
      engine
          .setCertificate(new CertificateInfo(storetype, storepath, storepassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Same as the four-argument store form, with an extra remoteaddress handed to CertificateInfo.
   */
  public void addCertificate(final int storetype, final String storepath,
      final String storepassword, final String alias, final String remoteaddress) {
    try {
      engine.setCertificate(new CertificateInfo(storetype, storepath, storepassword,
          alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store path variant that takes key bytes instead of an alias. The key array is cloned, or left
   * null when null.
   */
  public void addCertificate(final int storetype, final String storepath,
      final String storepassword, final byte[] encodedkey) {
    try {
      engine.setCertificate(new CertificateInfo(storetype, storepath, storepassword,
          (encodedkey != null) ? encodedkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Blob variant: key bytes replace the store path, and encodedkeypassword plays the role of the
   * store password.
   */
  public void addCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias) {
    try {
      engine.setCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Blob variant with an extra remoteaddress. The key array is cloned before use.
   */
  public void addCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Key and certificate arrays are each cloned independently; either may be null.
   */
  public void addCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final byte[] encodedcert) {
    try {
      engine.setCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword,
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each getter in this group calls engine.getCertificate() afresh, so it sees whatever object the
   * last clearCertificates or addCertificate call left there. Getters do not wrap exceptions.
   */
  public String getSubjectName() {
    return engine.getCertificate().getSubjectName();
  }

  /**
   * Returns the array the certificate gives back, without the clone the setters apply on the way
   * in.
   */
  public byte[] getCertEncoded() {
    return engine.getCertificate().getEncoded();
  }

  /**
   * Changes the encoded bytes of the certificate object already held by the engine rather than
   * replacing the object. The incoming array is cloned first.
   */
  public void setCertEncoded(final byte[] value) {
    try {
      engine.getCertificate()
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * StringUtil.subArray builds the byte argument from value, offset and length, and the result is
   * stored directly; bounds handling is left to subArray.
   */
  public void setCertEncoded(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getCertificate()
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * value.getBytes() uses the platform's default charset, not the engine charset that
   * setCertBlobText applies. A null value throws NullPointerException, which is not wrapped.
   */
  public void setCertEncoded(final String value) {
    try {
      engine.getCertificate().setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertIssuer() {
    return engine.getCertificate().getIssuer();
  }

  public String getCertSerial() {
    return engine.getCertificate().getSerial();
  }

  /**
   * Sets the serial on the existing certificate object; ApiException becomes
   * ConnectionClosedException.
   */
  public void setCertSerial(final String value) {
    try {
      engine.getCertificate().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertNotBefore() {
    return engine.getCertificate().getNotBefore();
  }

  public String getCertNotAfter() {
    return engine.getCertificate().getNotAfter();
  }

  /**
   * Returns the password as the certificate object holds it, as a String.
   */
  public String getCertPassword() {
    return engine.getCertificate().getPassword();
  }

  /**
   * Replaces the password on the current certificate object in place.
   */
  public void setCertPassword(final String certpassword) {
    try {
      engine.getCertificate().setPassword(certpassword);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertAlias() {
    return engine.getCertificate().getAlias();
  }

  public boolean isCertPrivate() {
    return engine.getCertificate().isPrivate();
  }

  public String getCertFile() {
    return engine.getCertificate().getFile();
  }

  public String getCertDn() {
    return engine.getCertificate().getDn();
  }

  public String getCertSan() {
    return engine.getCertificate().getSan();
  }

  /**
   * Sets the SAN string on the current certificate object.
   */
  public void setCertSan(final String value) {
    try {
      engine.getCertificate().setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCertVersion() {
    return engine.getCertificate().getVersion();
  }

  public String getCertUsage() {
    return engine.getCertificate().getUsage();
  }

  public String getCertFormat() {
    return engine.getCertificate().getFormat();
  }

  /**
   * Returns the raw bytes as held, with no copy.
   */
  public byte[] getCertRaw() {
    return engine.getCertificate().getRaw();
  }

  /**
   * Raw bytes follow the same copy rule as setCertEncoded: cloned on the way in, null passed
   * through.
   */
  public void setCertRaw(final byte[] value) {
    try {
      engine.getCertificate()
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setCertRaw(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getCertificate()
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Like setCertEncoded(String), converts with the platform default charset.
   */
  public void setCertRaw(final String value) {
    try {
      engine.getCertificate().setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertSource() {
    return engine.getCertificate().getSource();
  }

  /**
   * Sets the source string on the current certificate object.
   */
  public void setCertSource(final String value) {
    try {
      engine.getCertificate().setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the numeric store kind; getCertStoreTypeName turns it into a name.
   */
  public int getCertStoreKind() {
    return engine.getCertificate().getStoreKind();
  }

  /**
   * Maps the store kind to its name. Codes 0 to 22 are contiguous, for example 4 gives "JKSFILE"
   * and 13 gives "SSHPUBLIC_KEY_FILE", and 99 gives "AUTO"; any other value, such as 23, ends as
   * ConnectionClosedException.
   */
  public String getCertStoreTypeName() {
    // The starting "AUTO" is always overwritten by a case or abandoned by the default branch's
    // exception.
    String result = "AUTO";

    try {
      int val = getCertStoreKind();
      switch (val) {
        case 0:
          result = "USER";
          break;

        case 1:
          result = "MACHINE";
          break;

        case 2:
          result = "PFXFILE";
          break;

        case 3:
          result = "PFXBLOB";
          break;

        case 4:
          result = "JKSFILE";
          break;

        case 5:
          result = "JKSBLOB";
          break;

        case 6:
          result = "PEMKEY_FILE";
          break;

        case 7:
          result = "PEMKEY_BLOB";
          break;

        case 8:
          result = "PUBLIC_KEY_FILE";
          break;

        case 9:
          result = "PUBLIC_KEY_BLOB";
          break;

        case 10:
          result = "SSHPUBLIC_KEY_BLOB";
          break;

        case 11:
          result = "P7BFILE";
          break;

        case 12:
          result = "P7BBLOB";
          break;

        case 13:
          result = "SSHPUBLIC_KEY_FILE";
          break;

        case 14:
          result = "PPKFILE";
          break;

        case 15:
          result = "PPKBLOB";
          break;

        case 16:
          result = "XMLFILE";
          break;

        case 17:
          result = "XMLBLOB";
          break;

        case 18:
          result = "JWKFILE";
          break;

        case 19:
          result = "JWKBLOB";
          break;

        case 20:
          result = "SECURITY_KEY";
          break;

        case 21:
          result = "BCFKSFILE";
          break;

        case 22:
          result = "BCFKSBLOB";
          break;

        // 99 stands apart from the 0 to 22 run; codes 23 to 98 are rejected.
        case 99:
          result = "AUTO";
          break;

        // Carries the rejected code in the message; wrapped into ConnectionClosedException by the
        // catch below.
        default:
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Writes the numeric kind straight to the current certificate object.
   */
  public void setCertStoreKind(final int value) {
    try {
      engine.getCertificate().setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Reverse of getCertStoreTypeName, matched regardless of case: "pemkey_blob" calls
   * setCertStoreKind(7) and "auto" calls setCertStoreKind(99).
   */
  public void setCertStoreTypeName(final String value) {
    try {
      // Null is rejected before any comparison and wrapped like an unknown name.
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("USER")) {
        setCertStoreKind(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setCertStoreKind(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setCertStoreKind(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setCertStoreKind(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setCertStoreKind(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setCertStoreKind(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setCertStoreKind(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setCertStoreKind(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setCertStoreKind(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setCertStoreKind(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setCertStoreKind(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setCertStoreKind(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setCertStoreKind(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setCertStoreKind(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setCertStoreKind(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setCertStoreKind(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setCertStoreKind(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setCertStoreKind(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setCertStoreKind(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setCertStoreKind(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setCertStoreKind(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setCertStoreKind(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setCertStoreKind(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        // The only name that maps outside the 0 to 22 run.
        setCertStoreKind(99);
      } else {
        // Whole-string, case-insensitive matching only, so partial or padded names end here.
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertStorePassword() {
    return engine.getCertificate().getStorePassword();
  }

  /**
   * Sets the store password on the current certificate object in place.
   */
  public void setCertStorePassword(final String value) {
    try {
      engine.getCertificate().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertStoreAlias() {
    return engine.getCertificate().getStoreAlias();
  }

  public String getCertStoreSubject() {
    return engine.getCertificate().getStoreSubject();
  }

  public String getCertStoreSerial() {
    return engine.getCertificate().getStoreSerial();
  }

  public String getCertStoreThumb() {
    return engine.getCertificate().getStoreThumb();
  }

  public String getCertStoreHash() {
    return engine.getCertificate().getStoreHash();
  }

  /**
   * Sets the store hash on the current certificate object.
   */
  public void setCertStoreHash(final String value) {
    try {
      engine.getCertificate().setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCertStoreFlags() {
    return engine.getCertificate().getStoreFlags();
  }

  /**
   * Writes the flags value as given; no bits are checked here.
   */
  public void setCertStoreFlags(final int value) {
    try {
      engine.getCertificate().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertStoreName() {
    return engine.getCertificate().getStoreName();
  }

  /**
   * Size of the engine's signer chain collection. The getChain*At and setChain*At methods take
   * indexes into this same collection.
   */
  public int getChainCount() {
    return engine.getSignerChain().size();
  }

  /**
   * Each chain accessor fetches the element by index with elementAt and reads it as a
   * CertificateInfo. The index is not checked here, and getters do not wrap exceptions.
   */
  public String getChainSubjectNameAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getSubjectName();
  }

  /**
   * Returns the element's encoded bytes without copying them.
   */
  public byte[] getChainEncodedAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getEncoded();
  }

  /**
   * Decodes the chain element's encoded bytes into text using the engine's charset. With charset
   * "UTF-8" the bytes are decoded as UTF-8; with an empty charset the platform default is used.
   */
  public String getChainEncodedAsString(final int index) {
    String charset = engine.getCharset();
    String result;
    try {
      byte[] data = ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .getEncoded();
      // An empty charset string selects the one-argument String constructor, which uses the
      // platform default.
      if (!"".equals(charset)) {
        result = new String(data, charset);
      } else {
        result = new String(data);
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } catch (UnsupportedEncodingException e) {
      throw new ConnectionClosedException(new ApiException(
          "Cannot get SignerCertChain_Encoded as String using charset '"
              + charset + "'. " + e.getMessage()));
    }

    return result;
  }

  /**
   * Changes the element in place; the chain keeps its length and order. The array is cloned, or
   * null passed on.
   */
  public void setChainEncodedAt(final int index, final byte[] value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form: StringUtil.subArray produces the bytes from value, offset and length.
   */
  public void setChainEncodedAt(final int index, final byte[] value,
      final int offset, final int length) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Converts with the platform default charset, unlike getChainEncodedAsString, which decodes with
   * the engine charset.
   */
  public void setChainEncodedAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainIssuerAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getIssuer();
  }

  public String getChainSerialAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getSerial();
  }

  /**
   * Sets the serial on the chain element at index.
   */
  public void setChainSerialAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainNotBeforeAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getNotBefore();
  }

  public String getChainNotAfterAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getNotAfter();
  }

  public String getChainPasswordAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getPassword();
  }

  /**
   * Sets the password on the chain element at index.
   */
  public void setChainPasswordAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setPassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainAliasAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getAlias();
  }

  public boolean isChainPrivateAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .isPrivate();
  }

  public String getChainFileAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getFile();
  }

  public String getChainDnAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getDn();
  }

  public String getChainSanAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getSan();
  }

  /**
   * Sets the SAN on the chain element at index.
   */
  public void setChainSanAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getChainVersionAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getVersion();
  }

  public String getChainUsageAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getUsage();
  }

  public String getChainFormatAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getFormat();
  }

  public byte[] getChainRawAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getRaw();
  }

  /**
   * Same decoding rule as getChainEncodedAsString, but over the element's raw bytes from getRaw
   * rather than its encoded bytes.
   */
  public String getChainStoreAsString(final int index) {
    String charset = engine.getCharset();
    String result;
    try {
      byte[] data = ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .getRaw();
      // Empty charset means platform default decoding.
      if (!"".equals(charset)) {
        result = new String(data, charset);
      } else {
        result = new String(data);
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } catch (UnsupportedEncodingException e) {
      // Same wrapping as getChainEncodedAsString, with a message naming the Store property.
      throw new ConnectionClosedException(new ApiException(
          "Cannot get SignerCertChain_Store as String using charset '"
              + charset + "'. " + e.getMessage()));
    }

    return result;
  }

  /**
   * Raw bytes of the element are replaced by a clone of value.
   */
  public void setChainRawAt(final int index, final byte[] value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setChainRawAt(final int index, final byte[] value,
      final int offset, final int length) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setChainRawAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainSourceAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getSource();
  }

  /**
   * Sets the source string on the chain element.
   */
  public void setChainSourceAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getChainStoreKindAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreKind();
  }

  /**
   * Sets the numeric store kind on the chain element; there is no name-based form for chain
   * elements here.
   */
  public void setChainStoreKindAt(final int index, final int value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainStorePasswordAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStorePassword();
  }

  /**
   * Sets the store password on the chain element.
   */
  public void setChainStorePasswordAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainStoreAliasAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreAlias();
  }

  public String getChainStoreSubjectAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreSubject();
  }

  public String getChainStoreSerialAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreSerial();
  }

  public String getChainStoreThumbAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreThumb();
  }

  public String getChainStoreHashAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreHash();
  }

  /**
   * Sets the store hash on the chain element.
   */
  public void setChainStoreHashAt(final int index, final String value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getChainStoreFlagsAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreFlags();
  }

  /**
   * Writes the flags on the chain element unchanged.
   */
  public void setChainStoreFlagsAt(final int index, final int value) {
    try {
      ((CertificateInfo) engine.getSignerChain().elementAt(index))
          .setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getChainStoreNameAt(final int index) {
    return ((CertificateInfo) engine.getSignerChain().elementAt(index))
        .getStoreName();
  }

  /**
   * Returns the engine's signing algorithm; the constructor starts it at "SHA256".
   */
  public String getSigningAlgorithm() {
    return engine.getSigningAlgorithm();
  }

  /**
   * Any validation of the algorithm name happens in the engine; ApiException becomes
   * ConnectionClosedException.
   */
  public void setSigningAlgorithm(final String algorithm) {
    try {
      engine.setSigningAlgorithm(algorithm);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSignerChainAlias() {
    return engine.getSignerChainAlias();
  }

  /**
   * Sets the alias string; the constructor starts it empty.
   */
  public void setSignerChainAlias(final String signerchainalias) {
    try {
      engine.setSignerChainAlias(signerchainalias);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes a typed null to setSignerChainCertificate, the slot that the getCa* and setCa* methods
   * below read.
   */
  public void clearSignerChain() {
    try {
      engine.setSignerChainCertificate((CertificateInfo) null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each addSignerChain overload builds a new CertificateInfo and hands it to
   * setSignerChainCertificate. The chain list used by getChain*At is a separate engine collection
   * reached through getSignerChain.
   */
  public void addSignerChain() {
    try {
      engine.setSignerChainCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSignerChain(final String storepath) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storepath));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones the array so later changes by the caller do not reach the certificate object.
   */
  public void addSignerChain(final byte[] encodedcert) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSignerChain(final int storetype, final String storepath,
      final String storepassword, final String alias) {
    try {
      engine
          .setSignerChainCertificate(new CertificateInfo(storetype, storepath, storepassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSignerChain(final int storetype, final String storepath,
      final String storepassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storetype, storepath, storepassword,
          alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store path plus key bytes; the key is cloned when non-null.
   */
  public void addSignerChain(final int storetype, final String storepath,
      final String storepassword, final byte[] encodedkey) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storetype, storepath, storepassword,
          (encodedkey != null) ? encodedkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSignerChain(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSignerChain(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Key and certificate arrays are cloned separately; either may be null.
   */
  public void addSignerChain(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final byte[] encodedcert) {
    try {
      engine.setSignerChainCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword,
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The getCa* and setCa* group reads engine.getSignerChainCertificate(), the slot filled by
   * addSignerChain and clearSignerChain. The engine's separate CA certificate is reached through
   * the getCaCert* group further down.
   */
  public String getCaSubjectName() {
    return engine.getSignerChainCertificate().getSubjectName();
  }

  public byte[] getCaEncoded() {
    return engine.getSignerChainCertificate().getEncoded();
  }

  /**
   * Modifies the signer chain certificate in place with a clone of value.
   */
  public void setCaEncoded(final byte[] value) {
    try {
      engine.getSignerChainCertificate()
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form built by StringUtil.subArray.
   */
  public void setCaEncoded(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSignerChainCertificate()
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion; a null value throws NullPointerException unwrapped.
   */
  public void setCaEncoded(final String value) {
    try {
      engine.getSignerChainCertificate().setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaIssuer() {
    return engine.getSignerChainCertificate().getIssuer();
  }

  public String getCaSerial() {
    return engine.getSignerChainCertificate().getSerial();
  }

  /**
   * Sets the serial on the signer chain certificate.
   */
  public void setCaSerial(final String value) {
    try {
      engine.getSignerChainCertificate().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaNotBefore() {
    return engine.getSignerChainCertificate().getNotBefore();
  }

  public String getCaNotAfter() {
    return engine.getSignerChainCertificate().getNotAfter();
  }

  public String getCaPassword() {
    return engine.getSignerChainCertificate().getPassword();
  }

  /**
   * Sets the password on the signer chain certificate.
   */
  public void setCaPassword(final String certpassword) {
    try {
      engine.getSignerChainCertificate().setPassword(certpassword);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaAlias() {
    return engine.getSignerChainCertificate().getAlias();
  }

  public boolean isCaPrivate() {
    return engine.getSignerChainCertificate().isPrivate();
  }

  public String getCaFile() {
    return engine.getSignerChainCertificate().getFile();
  }

  public String getCaDn() {
    return engine.getSignerChainCertificate().getDn();
  }

  public String getCaSan() {
    return engine.getSignerChainCertificate().getSan();
  }

  /**
   * Sets the SAN on the signer chain certificate.
   */
  public void setCaSan(final String value) {
    try {
      engine.getSignerChainCertificate().setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaVersion() {
    return engine.getSignerChainCertificate().getVersion();
  }

  public String getCaUsage() {
    return engine.getSignerChainCertificate().getUsage();
  }

  public String getCaFormat() {
    return engine.getSignerChainCertificate().getFormat();
  }

  public byte[] getCaRaw() {
    return engine.getSignerChainCertificate().getRaw();
  }

  /**
   * Replaces the raw bytes with a clone of value.
   */
  public void setCaRaw(final byte[] value) {
    try {
      engine.getSignerChainCertificate()
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setCaRaw(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSignerChainCertificate()
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setCaRaw(final String value) {
    try {
      engine.getSignerChainCertificate().setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaSource() {
    return engine.getSignerChainCertificate().getSource();
  }

  /**
   * Sets the source string on the signer chain certificate.
   */
  public void setCaSource(final String value) {
    try {
      engine.getSignerChainCertificate().setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaStoreKind() {
    return engine.getSignerChainCertificate().getStoreKind();
  }

  /**
   * Same code-to-name table as getCertStoreTypeName, applied to the signer chain certificate: for
   * example 2 gives "PFXFILE", 99 gives "AUTO", and 40 ends as ConnectionClosedException.
   */
  public String getCaStoreTypeName() {
    String result = "AUTO";

    try {
      int val = getCaStoreKind();
      switch (val) {
        case 0:
          result = "USER";
          break;

        case 1:
          result = "MACHINE";
          break;

        case 2:
          result = "PFXFILE";
          break;

        case 3:
          result = "PFXBLOB";
          break;

        case 4:
          result = "JKSFILE";
          break;

        case 5:
          result = "JKSBLOB";
          break;

        case 6:
          result = "PEMKEY_FILE";
          break;

        case 7:
          result = "PEMKEY_BLOB";
          break;

        case 8:
          result = "PUBLIC_KEY_FILE";
          break;

        case 9:
          result = "PUBLIC_KEY_BLOB";
          break;

        case 10:
          result = "SSHPUBLIC_KEY_BLOB";
          break;

        case 11:
          result = "P7BFILE";
          break;

        case 12:
          result = "P7BBLOB";
          break;

        case 13:
          result = "SSHPUBLIC_KEY_FILE";
          break;

        case 14:
          result = "PPKFILE";
          break;

        case 15:
          result = "PPKBLOB";
          break;

        case 16:
          result = "XMLFILE";
          break;

        case 17:
          result = "XMLBLOB";
          break;

        case 18:
          result = "JWKFILE";
          break;

        case 19:
          result = "JWKBLOB";
          break;

        case 20:
          result = "SECURITY_KEY";
          break;

        case 21:
          result = "BCFKSFILE";
          break;

        case 22:
          result = "BCFKSBLOB";
          break;

        case 99:
          result = "AUTO";
          break;

        default:
          // Codes outside 0 to 22 and 99 are reported here and wrapped below.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Writes the numeric kind straight to the signer chain certificate.
   */
  public void setCaStoreKind(final int value) {
    try {
      engine.getSignerChainCertificate().setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse table: "jwkfile" calls setCaStoreKind(18). Null and unknown names
   * become ConnectionClosedException.
   */
  public void setCaStoreTypeName(final String value) {
    try {
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("USER")) {
        setCaStoreKind(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setCaStoreKind(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setCaStoreKind(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setCaStoreKind(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setCaStoreKind(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setCaStoreKind(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setCaStoreKind(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setCaStoreKind(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setCaStoreKind(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setCaStoreKind(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setCaStoreKind(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setCaStoreKind(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setCaStoreKind(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setCaStoreKind(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setCaStoreKind(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setCaStoreKind(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setCaStoreKind(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setCaStoreKind(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setCaStoreKind(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setCaStoreKind(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setCaStoreKind(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setCaStoreKind(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setCaStoreKind(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        // AUTO maps to 99, outside the contiguous range.
        setCaStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaStorePassword() {
    return engine.getSignerChainCertificate().getStorePassword();
  }

  /**
   * Sets the store password on the signer chain certificate.
   */
  public void setCaStorePassword(final String value) {
    try {
      engine.getSignerChainCertificate().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaStoreAlias() {
    return engine.getSignerChainCertificate().getStoreAlias();
  }

  public String getCaStoreSubject() {
    return engine.getSignerChainCertificate().getStoreSubject();
  }

  public String getCaStoreSerial() {
    return engine.getSignerChainCertificate().getStoreSerial();
  }

  public String getCaStoreThumb() {
    return engine.getSignerChainCertificate().getStoreThumb();
  }

  public String getCaStoreHash() {
    return engine.getSignerChainCertificate().getStoreHash();
  }

  /**
   * Sets the store hash on the signer chain certificate.
   */
  public void setCaStoreHash(final String value) {
    try {
      engine.getSignerChainCertificate().setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaStoreFlags() {
    return engine.getSignerChainCertificate().getStoreFlags();
  }

  /**
   * Writes the flags on the signer chain certificate as given.
   */
  public void setCaStoreFlags(final int value) {
    try {
      engine.getSignerChainCertificate().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaStoreName() {
    return engine.getSignerChainCertificate().getStoreName();
  }

  /**
   * Passes a typed null to setCaCertificate; the cast selects the CertificateInfo overload.
   */
  public void clearCaCertificates() {
    try {
      engine.setCaCertificate((CertificateInfo) null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each addCaCertificate overload builds a new CertificateInfo and hands it to setCaCertificate,
   * the slot the getCaCert* group reads.
   */
  public void addCaCertificate() {
    try {
      engine.setCaCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addCaCertificate(final String storepath) {
    try {
      engine.setCaCertificate(new CertificateInfo(storepath));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The certificate array is cloned before use, or passed as null.
   */
  public void addCaCertificate(final byte[] encodedcert) {
    try {
      engine
          .setCaCertificate(new CertificateInfo((encodedcert != null)
              ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addCaCertificate(final int storetype, final String storepath,
      final String storepassword, final String alias) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype, storepath, storepassword,
          alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addCaCertificate(final int storetype, final String storepath,
      final String storepassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype, storepath, storepassword,
          alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store path plus key bytes; the key is cloned when non-null.
   */
  public void addCaCertificate(final int storetype, final String storepath,
      final String storepassword, final byte[] encodedkey) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype, storepath, storepassword,
          (encodedkey != null) ? encodedkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addCaCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addCaCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both arrays are cloned independently.
   */
  public void addCaCertificate(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final byte[] encodedcert) {
    try {
      engine.setCaCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword,
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The getCaCert* group reads engine.getCaCertificate() on each call, so results follow the
   * latest addCaCertificate or clearCaCertificates.
   */
  public String getCaCertSubjectName() {
    return engine.getCaCertificate().getSubjectName();
  }

  public byte[] getCaCertEncoded() {
    return engine.getCaCertificate().getEncoded();
  }

  /**
   * Modifies the CA certificate in place with a clone of value.
   */
  public void setCaCertEncoded(final byte[] value) {
    try {
      engine.getCaCertificate()
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form from StringUtil.subArray.
   */
  public void setCaCertEncoded(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getCaCertificate()
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setCaCertEncoded(final String value) {
    try {
      engine.getCaCertificate().setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertIssuer() {
    return engine.getCaCertificate().getIssuer();
  }

  public String getCaCertSerial() {
    return engine.getCaCertificate().getSerial();
  }

  /**
   * Sets the serial on the CA certificate.
   */
  public void setCaCertSerial(final String value) {
    try {
      engine.getCaCertificate().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertNotBefore() {
    return engine.getCaCertificate().getNotBefore();
  }

  public String getCaCertNotAfter() {
    return engine.getCaCertificate().getNotAfter();
  }

  public String getCaCertPassword() {
    return engine.getCaCertificate().getPassword();
  }

  /**
   * Sets the password on the CA certificate.
   */
  public void setCaCertPassword(final String certpassword) {
    try {
      engine.getCaCertificate().setPassword(certpassword);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertAlias() {
    return engine.getCaCertificate().getAlias();
  }

  public boolean isCaCertPrivate() {
    return engine.getCaCertificate().isPrivate();
  }

  public String getCaCertFile() {
    return engine.getCaCertificate().getFile();
  }

  public String getCaCertDn() {
    return engine.getCaCertificate().getDn();
  }

  public String getCaCertSan() {
    return engine.getCaCertificate().getSan();
  }

  /**
   * Sets the SAN on the CA certificate.
   */
  public void setCaCertSan(final String value) {
    try {
      engine.getCaCertificate().setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaCertVersion() {
    return engine.getCaCertificate().getVersion();
  }

  public String getCaCertUsage() {
    return engine.getCaCertificate().getUsage();
  }

  public String getCaCertFormat() {
    return engine.getCaCertificate().getFormat();
  }

  public byte[] getCaCertRaw() {
    return engine.getCaCertificate().getRaw();
  }

  /**
   * Replaces the raw bytes with a clone of value.
   */
  public void setCaCertRaw(final byte[] value) {
    try {
      engine.getCaCertificate()
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setCaCertRaw(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getCaCertificate()
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion.
   */
  public void setCaCertRaw(final String value) {
    try {
      engine.getCaCertificate().setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertSource() {
    return engine.getCaCertificate().getSource();
  }

  /**
   * Sets the source string on the CA certificate.
   */
  public void setCaCertSource(final String value) {
    try {
      engine.getCaCertificate().setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaCertStoreKind() {
    return engine.getCaCertificate().getStoreKind();
  }

  /**
   * Same store kind table again, over the CA certificate: 5 gives "JKSBLOB", 22 gives "BCFKSBLOB".
   */
  public String getCaCertStoreTypeName() {
    String result = "AUTO";

    try {
      int val = getCaCertStoreKind();
      switch (val) {
        case 0:
          result = "USER";
          break;

        case 1:
          result = "MACHINE";
          break;

        case 2:
          result = "PFXFILE";
          break;

        case 3:
          result = "PFXBLOB";
          break;

        case 4:
          result = "JKSFILE";
          break;

        case 5:
          result = "JKSBLOB";
          break;

        case 6:
          result = "PEMKEY_FILE";
          break;

        case 7:
          result = "PEMKEY_BLOB";
          break;

        case 8:
          result = "PUBLIC_KEY_FILE";
          break;

        case 9:
          result = "PUBLIC_KEY_BLOB";
          break;

        case 10:
          result = "SSHPUBLIC_KEY_BLOB";
          break;

        case 11:
          result = "P7BFILE";
          break;

        case 12:
          result = "P7BBLOB";
          break;

        case 13:
          result = "SSHPUBLIC_KEY_FILE";
          break;

        case 14:
          result = "PPKFILE";
          break;

        case 15:
          result = "PPKBLOB";
          break;

        case 16:
          result = "XMLFILE";
          break;

        case 17:
          result = "XMLBLOB";
          break;

        case 18:
          result = "JWKFILE";
          break;

        case 19:
          result = "JWKBLOB";
          break;

        case 20:
          result = "SECURITY_KEY";
          break;

        case 21:
          result = "BCFKSFILE";
          break;

        case 22:
          result = "BCFKSBLOB";
          break;

        case 99:
          result = "AUTO";
          break;

        default:
          // Unlisted codes are reported and wrapped into ConnectionClosedException.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Numeric kind goes to the CA certificate unchanged.
   */
  public void setCaCertStoreKind(final int value) {
    try {
      engine.getCaCertificate().setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse table for the CA certificate: "P7BBLOB" calls setCaCertStoreKind(12).
   */
  public void setCaCertStoreTypeName(final String value) {
    try {
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("USER")) {
        setCaCertStoreKind(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setCaCertStoreKind(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setCaCertStoreKind(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setCaCertStoreKind(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setCaCertStoreKind(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setCaCertStoreKind(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setCaCertStoreKind(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setCaCertStoreKind(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setCaCertStoreKind(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setCaCertStoreKind(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setCaCertStoreKind(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setCaCertStoreKind(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setCaCertStoreKind(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setCaCertStoreKind(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setCaCertStoreKind(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setCaCertStoreKind(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setCaCertStoreKind(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setCaCertStoreKind(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setCaCertStoreKind(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setCaCertStoreKind(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setCaCertStoreKind(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setCaCertStoreKind(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setCaCertStoreKind(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        setCaCertStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertStorePassword() {
    return engine.getCaCertificate().getStorePassword();
  }

  /**
   * Sets the store password on the CA certificate.
   */
  public void setCaCertStorePassword(final String value) {
    try {
      engine.getCaCertificate().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertStoreAlias() {
    return engine.getCaCertificate().getStoreAlias();
  }

  public String getCaCertStoreSubject() {
    return engine.getCaCertificate().getStoreSubject();
  }

  public String getCaCertStoreSerial() {
    return engine.getCaCertificate().getStoreSerial();
  }

  public String getCaCertStoreThumb() {
    return engine.getCaCertificate().getStoreThumb();
  }

  public String getCaCertStoreHash() {
    return engine.getCaCertificate().getStoreHash();
  }

  /**
   * Sets the store hash on the CA certificate.
   */
  public void setCaCertStoreHash(final String value) {
    try {
      engine.getCaCertificate().setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCaCertStoreFlags() {
    return engine.getCaCertificate().getStoreFlags();
  }

  /**
   * Flags are written to the CA certificate as given.
   */
  public void setCaCertStoreFlags(final int value) {
    try {
      engine.getCaCertificate().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCaCertStoreName() {
    return engine.getCaCertificate().getStoreName();
  }

  /**
   * Write-only here: the facade has no matching getter for the local file.
   */
  public void setLocalFile(final String value) {
    try {
      engine.setLocalFile(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the auto-decode flag.
   */
  public boolean isAutoDecode() {
    return engine.isAutoDecode();
  }

  public void setAutoDecode(final boolean value) {
    try {
      engine.setAutoDecode(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The length is a long, passed through unchanged in both directions.
   */
  public long getMaxLength() {
    return engine.getMaxLength();
  }

  public void setMaxLength(final long value) {
    try {
      engine.setMaxLength(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Passes a typed null to setProxySettings. The proxy accessors below call getProxySettings each
   * time, so what they see afterwards depends on what the engine returns.
   */
  public void clearProxySettings() {
    try {
      engine.setProxySettings((FirewallSettings) null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Gives the engine a freshly built FirewallSettings object, so every proxy field starts from
   * that object's defaults.
   */
  public void resetProxySettings() {
    try {
      engine.setProxySettings(new FirewallSettings());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isFirewallEnabled() {
    return engine.getProxySettings().isEnabled();
  }

  /**
   * Toggles the enabled flag on the current proxy settings object in place.
   */
  public void setFirewallEnabled(final boolean enabled) {
    try {
      engine.getProxySettings().setEnabled(enabled);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the numeric proxy type; getProxyTypeName names it.
   */
  public int getProxyType() {
    return engine.getProxySettings().getType();
  }

  /**
   * Maps the proxy code to a name. The codes are 0 to 3 and then 10: 3 gives "SOCKS5" and 10 gives
   * "SOCKS4A", while 4 to 9 are rejected.
   */
  public String getProxyTypeName() {
    String result = "NONE";

    try {
      int val = getProxyType();
      switch (val) {
        case 0:
          result = "NONE";
          break;

        case 1:
          result = "TUNNEL";
          break;

        case 2:
          result = "SOCKS4";
          break;

        case 3:
          result = "SOCKS5";
          break;

        case 10:
          result = "SOCKS4A";
          break;

        default:
          // Rejected codes become ConnectionClosedException via the catch below, so the initial
          // "NONE" is never returned for them.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Writes the numeric type to the current proxy settings object.
   */
  public void setProxyType(final int proxytype) {
    try {
      engine.getProxySettings().setType(proxytype);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping: "socks4a" calls setProxyType(10). Null and unknown names
   * become ConnectionClosedException.
   */
  public void setProxyTypeName(final String proxytype) {
    try {
      if (proxytype == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (proxytype.equalsIgnoreCase("NONE")) {
        setProxyType(0);
      } else if (proxytype.equalsIgnoreCase("TUNNEL")) {
        setProxyType(1);
      } else if (proxytype.equalsIgnoreCase("SOCKS4")) {
        setProxyType(2);
      } else if (proxytype.equalsIgnoreCase("SOCKS5")) {
        setProxyType(3);
      } else if (proxytype.equalsIgnoreCase("SOCKS4A")) {
        setProxyType(10);
      } else {
        throw new ApiException("The Enum string value '" + proxytype
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getProxyHost() {
    return engine.getProxySettings().getHost();
  }

  /**
   * Sets the host on the current proxy settings object.
   */
  public void setProxyHost(final String proxyhost) {
    try {
      engine.getProxySettings().setHost(proxyhost);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getProxyUser() {
    return engine.getProxySettings().getUser();
  }

  /**
   * Sets the user on the current proxy settings object.
   */
  public void setProxyUser(final String proxyuser) {
    try {
      engine.getProxySettings().setUser(proxyuser);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getProxyPort() {
    return engine.getProxySettings().getPort();
  }

  /**
   * Sets the port on the proxy settings; any range check belongs to that object.
   */
  public void setProxyPort(final int proxyport) {
    try {
      engine.getProxySettings().setPort(proxyport);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getProxyRealm() {
    return engine.getProxySettings().getRealm();
  }

  /**
   * Sets the realm on the current proxy settings object.
   */
  public void setProxyRealm(final String proxyrealm) {
    try {
      engine.getProxySettings().setRealm(proxyrealm);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the engine's connection state.
   */
  public boolean isConnected() {
    return engine.isConnected();
  }

  public String getAgentName() {
    return engine.getAgentName();
  }

  /**
   * Read-only: there is no setter for the agent version here.
   */
  public String getAgentVersion() {
    return engine.getAgentVersion();
  }

  /**
   * Sets the agent name; the constructor starts it empty.
   */
  public void setAgentName(final String agentname) {
    try {
      engine.setAgentName(agentname);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getAgentRealm() {
    return engine.getAgentRealm();
  }

  /**
   * Sets the agent realm on the engine.
   */
  public void setAgentRealm(final String agentrealm) {
    try {
      engine.setAgentRealm(agentrealm);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getAgentPath() {
    return engine.getAgentPath();
  }

  /**
   * Replaces the agent path; the constructor starts it at "Inbox".
   */
  public void setAgentPath(final String agentpath) {
    try {
      engine.setAgentPath(agentpath);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Read-only value from the engine.
   */
  public String getAgentDir() {
    return engine.getAgentDir();
  }

  /**
   * Counts getHeaderEntries(), a different engine collection from getMessageHeaders() used by
   * getHeaderIndexCount, so an index valid for one says nothing about the other.
   */
  public int getHeaderCount() {
    return engine.getHeaderEntries().size();
  }

  /**
   * Indexed into getHeaderEntries(), with each entry read as MailboxListEntry.
   */
  public String getHeaderValueAt(final int index) {
    return ((MailboxListEntry) engine.getHeaderEntries().elementAt(index))
        .getValue();
  }

  /**
   * Same indexing and cast as getHeaderValueAt, returning the entry's name.
   */
  public String getHeaderNameAt(final int index) {
    return ((MailboxListEntry) engine.getHeaderEntries().elementAt(index))
        .getName();
  }

  /**
   * Same indexing and cast, returning the entry's type.
   */
  public String getHeaderTypeAt(final int index) {
    return ((MailboxListEntry) engine.getHeaderEntries().elementAt(index))
        .getType();
  }

  public int getCertCountInternal() {
    return engine.getCertCountInternal();
  }

  /**
   * Writes the internal count to the engine unchanged.
   */
  public void setCertCountInternal(final int value) {
    try {
      engine.setCertCountInternal(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertPath() {
    return engine.getCertPath();
  }

  /**
   * Sets the cert path; the constructor starts it empty.
   */
  public void setCertPath(final String value) {
    try {
      engine.setCertPath(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the blob as the engine holds it, without a copy.
   */
  public byte[] getCertBlob() {
    return engine.getCertBlob();
  }

  /**
   * Clones the array before handing it to the engine, or passes null as null.
   */
  public void setCertBlob(final byte[] value) {
    try {
      engine.setCertBlob((value != null) ? value.clone()
          : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form: StringUtil.subArray builds the bytes from value, offset and length.
   */
  public void setCertBlob(final byte[] value, final int offset,
      final int length) {
    try {
      engine.setCertBlob(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Converts the text with StringUtil.getBytesCharset using the engine's charset, unlike the
   * String setters for certificate objects, which use getBytes with the platform default.
   */
  public void setCertBlobText(final String encodedstring) {
    try {
      engine.setCertBlob(StringUtil.getBytesCharset(encodedstring, engine.getCharset()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertTag() {
    return engine.getCertTag();
  }

  public String getCertMime() {
    return engine.getCertMime();
  }

  public int getCertKind() {
    return engine.getCertKind();
  }

  public String getCertFormatName() {
    return engine.getCertFormatName();
  }

  public String getCertSuffix() {
    return engine.getCertSuffix();
  }

  public boolean isCertReady() {
    return engine.isCertReady();
  }

  public String getCertLocation() {
    return engine.getCertLocation();
  }

  /**
   * Sets the cert location on the engine.
   */
  public void setCertLocation(final String value) {
    try {
      engine.setCertLocation(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertDescriptor() {
    return engine.getCertDescriptor();
  }

  /**
   * Removes by index from the engine's message header collection. There is no try block, so
   * whatever the collection throws reaches the caller unwrapped.
   */
  public void removeHeader(final int index) {
    engine.getMessageHeaders().removeElementAt(index);
  }

  /**
   * Empties the message header collection; getHeaderIndexCount then returns 0.
   */
  public void clearHeaders() {
    engine.getMessageHeaders().clear();
  }

  /**
   * Adds a default MessageHeader; its name and value are filled in afterwards with setHeaderName
   * and setHeaderValue.
   */
  public void addHeader() {
    engine.getMessageHeaders().add(new MessageHeader());
  }

  /**
   * Adds a header built from name and value in one step, with no exception wrapping.
   */
  public void addHeader(final String name, final String value) {
    engine.getMessageHeaders().add(new MessageHeader(name, value));
  }

  /**
   * Size of the message header collection that getHeaderName, getHeaderValue, removeHeader and the
   * setters index into.
   */
  public int getHeaderIndexCount() {
    return engine.getMessageHeaders().size();
  }

  public String getHeaderName(final int index) {
    return ((MessageHeader) engine.getMessageHeaders().elementAt(index))
        .getName();
  }

  /**
   * Changes the name of the header at index in place; ApiException from MessageHeader becomes
   * ConnectionClosedException.
   */
  public void setHeaderName(final int index, final String value) {
    try {
      ((MessageHeader) engine.getMessageHeaders().elementAt(index))
          .setName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getHeaderValue(final int index) {
    return ((MessageHeader) engine.getMessageHeaders().elementAt(index))
        .getValue();
  }

  /**
   * Changes the value of the header at index in place, with the same wrapping.
   */
  public void setHeaderValue(final int index, final String value) {
    try {
      ((MessageHeader) engine.getMessageHeaders().elementAt(index))
          .setValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertHint() {
    return engine.getCertHint();
  }

  /**
   * Sets the cert hint on the engine.
   */
  public void setCertHint(final String value) {
    try {
      engine.setCertHint(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Read-only value from the engine.
   */
  public String getCertFlag() {
    return engine.getCertFlag();
  }

  /**
   * Valid indexes for the getAttachment* methods run from 0 to this count minus one. Each entry is
   * read as ImapMessageInfo.
   */
  public int getAttachmentCount() {
    return engine.getAttachments().size();
  }

  /**
   * Reads the attachment at index as ImapMessageInfo and returns its name; the index is not
   * checked here.
   */
  public String getAttachmentName(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getName();
  }

  public String getAttachmentMime(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getMime();
  }

  public String getAttachmentType(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getType();
  }

  public String getAttachmentPath(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getPath();
  }

  /**
   * Size is a long taken from the attachment entry.
   */
  public long getAttachmentSize(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getSize();
  }

  /**
   * Returns the attachment's data as the String the entry holds.
   */
  public String getAttachmentData(final int index) {
    return ((ImapMessageInfo) engine.getAttachments().elementAt(
        index)).getData();
  }

  public String getCertSubjectAlt() {
    return engine.getCertSubjectAlt();
  }

  public String getCertIssuerAlt() {
    return engine.getCertIssuerAlt();
  }

  /**
   * Size of the engine's signature collection. The getSignature* methods index into it and read
   * each element as ImapPartInfo.
   */
  public int getSignatureCount() {
    return engine.getSignatures().size();
  }

  /**
   * Index goes straight to elementAt; getters here do not wrap exceptions.
   */
  public String getSignatureName(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getName();
  }

  public String getSignatureValue(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getValue();
  }

  public String getSignatureType(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getType();
  }

  public String getSignatureFile(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getFile();
  }

  public String getSignatureAlias(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getAlias();
  }

  public String getSignatureKind(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getKind();
  }

  public String getSignatureDn(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getDn();
  }

  public String getSignatureSan(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getSan();
  }

  /**
   * Time is returned as the long the entry holds.
   */
  public long getSignatureTime(final int index) {
    return ((ImapPartInfo) engine.getSignatures().elementAt(index))
        .getTime();
  }

  /**
   * Size of the engine's recipient collection. Recipient getters and setters index into it and
   * read each element as MailAddress.
   */
  public int getRecipientCount() {
    return engine.getRecipients().size();
  }

  public String getRecipientAddress(final int index) {
    return ((MailAddress) engine.getRecipients().elementAt(index))
        .getAddress();
  }

  /**
   * Changes the address of the recipient at index in place; ApiException becomes
   * ConnectionClosedException.
   */
  public void setRecipientAddress(final int index, final String value) {
    try {
      ((MailAddress) engine.getRecipients().elementAt(index))
          .setAddress(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRecipientName(final int index) {
    return ((MailAddress) engine.getRecipients().elementAt(index))
        .getName();
  }

  /**
   * Changes the display name of the recipient at index in place.
   */
  public void setRecipientName(final int index, final String value) {
    try {
      ((MailAddress) engine.getRecipients().elementAt(index))
          .setName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getRecipientLabel(final int index) {
    return ((MailAddress) engine.getRecipients().elementAt(index))
        .getLabel();
  }

  /**
   * Changes the label of the recipient at index in place.
   */
  public void setRecipientLabel(final int index, final String value) {
    try {
      ((MailAddress) engine.getRecipients().elementAt(index))
          .setLabel(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Numeric recipient type as the entry holds it; no name mapping is offered for it here.
   */
  public int getRecipientType(final int index) {
    return ((MailAddress) engine.getRecipients().elementAt(index))
        .getType();
  }

  /**
   * Writes the numeric type to the recipient at index unchanged.
   */
  public void setRecipientType(final int index, final int value) {
    try {
      ((MailAddress) engine.getRecipients().elementAt(index))
          .setType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertSubjectPath() {
    return engine.getCertSubjectPath();
  }

  public String getCertIssuerPath() {
    return engine.getCertIssuerPath();
  }

  public String getCertStorePath() {
    return engine.getCertStorePath();
  }

  /**
   * Sets the store path; the constructor starts it empty.
   */
  public void setCertStorePath(final String value) {
    try {
      engine.setCertStorePath(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read from the engine.
   */
  public boolean isCertTrusted() {
    return engine.isCertTrusted();
  }

  public long getCertValidity() {
    return engine.getCertValidity();
  }

  public String getCertSerialText() {
    return engine.getCertSerialText();
  }

  public String getCertSubjectText() {
    return engine.getCertSubjectText();
  }

  /**
   * Sets the subject text on the engine.
   */
  public void setCertSubjectText(final String value) {
    try {
      engine.setCertSubjectText(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isCertPending() {
    return engine.isCertPending();
  }

  /**
   * Sets the pending flag; the constructor starts it false.
   */
  public void setCertPending(final boolean value) {
    try {
      engine.setCertPending(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getCertAliasText() {
    return engine.getCertAliasText();
  }

  /**
   * Sets the alias text; the constructor starts it empty.
   */
  public void setCertAliasText(final String value) {
    try {
      engine.setCertAliasText(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public boolean isCertLoaded() {
    return engine.isCertLoaded();
  }

  /**
   * Sets the loaded flag on the engine.
   */
  public void setCertLoaded(final boolean value) {
    try {
      engine.setCertLoaded(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getCertIndex() {
    return engine.getCertIndex();
  }

  /**
   * Passes a typed null to setSignerCertificate, the slot that the getTrust* and setTrust* methods
   * read.
   */
  public void clearSigners() {
    try {
      engine.setSignerCertificate((CertificateInfo) null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each addSigner overload builds a new CertificateInfo and hands it to setSignerCertificate.
   */
  public void addSigner() {
    try {
      engine.setSignerCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSigner(final String storepath) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storepath));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Clones the certificate array before use, or passes null.
   */
  public void addSigner(final byte[] encodedcert) {
    try {
      engine.setSignerCertificate(new CertificateInfo(
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSigner(final int storetype, final String storepath,
      final String storepassword, final String alias) {
    try {
      engine
          .setSignerCertificate(new CertificateInfo(storetype, storepath, storepassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSigner(final int storetype, final String storepath,
      final String storepassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storetype, storepath, storepassword,
          alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Store path plus key bytes; the key array is cloned when non-null.
   */
  public void addSigner(final int storetype, final String storepath,
      final String storepassword, final byte[] encodedkey) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storetype, storepath, storepassword,
          (encodedkey != null) ? encodedkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSigner(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void addSigner(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final String alias,
      final String remoteaddress) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword, alias, remoteaddress));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Key and certificate arrays are cloned independently.
   */
  public void addSigner(final int storetype, final byte[] encodedkey,
      final String encodedkeypassword, final byte[] encodedcert) {
    try {
      engine.setSignerCertificate(new CertificateInfo(storetype,
          (encodedkey != null) ? encodedkey.clone() : null,
          encodedkeypassword,
          (encodedcert != null) ? encodedcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The getTrust* group reads engine.getSignerCertificate() afresh on each call, so results follow
   * the latest addSigner or clearSigners.
   */
  public String getTrustSubjectName() {
    return engine.getSignerCertificate().getSubjectName();
  }

  public byte[] getTrustEncoded() {
    return engine.getSignerCertificate().getEncoded();
  }

  /**
   * Modifies the signer certificate in place with a clone of value.
   */
  public void setTrustEncoded(final byte[] value) {
    try {
      engine.getSignerCertificate()
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form from StringUtil.subArray.
   */
  public void setTrustEncoded(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSignerCertificate()
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion; a null value throws NullPointerException unwrapped.
   */
  public void setTrustEncoded(final String value) {
    try {
      engine.getSignerCertificate().setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustIssuer() {
    return engine.getSignerCertificate().getIssuer();
  }

  public String getTrustSerial() {
    return engine.getSignerCertificate().getSerial();
  }

  /**
   * Sets the serial on the signer certificate.
   */
  public void setTrustSerial(final String value) {
    try {
      engine.getSignerCertificate().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustNotBefore() {
    return engine.getSignerCertificate().getNotBefore();
  }

  public String getTrustNotAfter() {
    return engine.getSignerCertificate().getNotAfter();
  }

  public String getTrustPassword() {
    return engine.getSignerCertificate().getPassword();
  }

  /**
   * Sets the password on the signer certificate.
   */
  public void setTrustPassword(final String certpassword) {
    try {
      engine.getSignerCertificate().setPassword(certpassword);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustAlias() {
    return engine.getSignerCertificate().getAlias();
  }

  public boolean isTrustPrivate() {
    return engine.getSignerCertificate().isPrivate();
  }

  public String getTrustFile() {
    return engine.getSignerCertificate().getFile();
  }

  public String getTrustDn() {
    return engine.getSignerCertificate().getDn();
  }

  public String getTrustSan() {
    return engine.getSignerCertificate().getSan();
  }

  /**
   * Sets the SAN on the signer certificate.
   */
  public void setTrustSan(final String value) {
    try {
      engine.getSignerCertificate().setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getTrustVersion() {
    return engine.getSignerCertificate().getVersion();
  }

  public String getTrustUsage() {
    return engine.getSignerCertificate().getUsage();
  }

  public String getTrustFormat() {
    return engine.getSignerCertificate().getFormat();
  }

  public byte[] getTrustRaw() {
    return engine.getSignerCertificate().getRaw();
  }

  /**
   * Replaces the raw bytes with a clone of value.
   */
  public void setTrustRaw(final byte[] value) {
    try {
      engine.getSignerCertificate()
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setTrustRaw(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSignerCertificate()
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setTrustRaw(final String value) {
    try {
      engine.getSignerCertificate().setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustSource() {
    return engine.getSignerCertificate().getSource();
  }

  /**
   * Sets the source string on the signer certificate.
   */
  public void setTrustSource(final String value) {
    try {
      engine.getSignerCertificate().setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getTrustStoreKind() {
    return engine.getSignerCertificate().getStoreKind();
  }

  /**
   * Same store kind table, over the signer certificate: 0 gives "USER", 20 gives "SECURITY_KEY",
   * 99 gives "AUTO".
   */
  public String getTrustStoreTypeName() {
    String result = "AUTO";

    try {
      int val = getTrustStoreKind();
      switch (val) {
        case 0:
          result = "USER";
          break;

        case 1:
          result = "MACHINE";
          break;

        case 2:
          result = "PFXFILE";
          break;

        case 3:
          result = "PFXBLOB";
          break;

        case 4:
          result = "JKSFILE";
          break;

        case 5:
          result = "JKSBLOB";
          break;

        case 6:
          result = "PEMKEY_FILE";
          break;

        case 7:
          result = "PEMKEY_BLOB";
          break;

        case 8:
          result = "PUBLIC_KEY_FILE";
          break;

        case 9:
          result = "PUBLIC_KEY_BLOB";
          break;

        case 10:
          result = "SSHPUBLIC_KEY_BLOB";
          break;

        case 11:
          result = "P7BFILE";
          break;

        case 12:
          result = "P7BBLOB";
          break;

        case 13:
          result = "SSHPUBLIC_KEY_FILE";
          break;

        case 14:
          result = "PPKFILE";
          break;

        case 15:
          result = "PPKBLOB";
          break;

        case 16:
          result = "XMLFILE";
          break;

        case 17:
          result = "XMLBLOB";
          break;

        case 18:
          result = "JWKFILE";
          break;

        case 19:
          result = "JWKBLOB";
          break;

        case 20:
          result = "SECURITY_KEY";
          break;

        case 21:
          result = "BCFKSFILE";
          break;

        case 22:
          result = "BCFKSBLOB";
          break;

        case 99:
          result = "AUTO";
          break;

        default:
          // Any other code is reported and wrapped into ConnectionClosedException below.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Numeric kind goes to the signer certificate unchanged.
   */
  public void setTrustStoreKind(final int value) {
    try {
      engine.getSignerCertificate().setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse table for the signer certificate: "machine" calls
   * setTrustStoreKind(1).
   */
  public void setTrustStoreTypeName(final String value) {
    try {
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("USER")) {
        setTrustStoreKind(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setTrustStoreKind(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setTrustStoreKind(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setTrustStoreKind(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setTrustStoreKind(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setTrustStoreKind(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setTrustStoreKind(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setTrustStoreKind(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setTrustStoreKind(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setTrustStoreKind(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setTrustStoreKind(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setTrustStoreKind(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setTrustStoreKind(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setTrustStoreKind(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setTrustStoreKind(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setTrustStoreKind(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setTrustStoreKind(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setTrustStoreKind(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setTrustStoreKind(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setTrustStoreKind(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setTrustStoreKind(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setTrustStoreKind(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setTrustStoreKind(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        setTrustStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustStorePassword() {
    return engine.getSignerCertificate().getStorePassword();
  }

  /**
   * Sets the store password on the signer certificate.
   */
  public void setTrustStorePassword(final String value) {
    try {
      engine.getSignerCertificate().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustStoreAlias() {
    return engine.getSignerCertificate().getStoreAlias();
  }

  public String getTrustStoreSubject() {
    return engine.getSignerCertificate().getStoreSubject();
  }

  public String getTrustStoreSerial() {
    return engine.getSignerCertificate().getStoreSerial();
  }

  public String getTrustStoreThumb() {
    return engine.getSignerCertificate().getStoreThumb();
  }

  public String getTrustStoreHash() {
    return engine.getSignerCertificate().getStoreHash();
  }

  /**
   * Sets the store hash on the signer certificate.
   */
  public void setTrustStoreHash(final String value) {
    try {
      engine.getSignerCertificate().setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getTrustStoreFlags() {
    return engine.getSignerCertificate().getStoreFlags();
  }

  /**
   * Flags go to the signer certificate as given.
   */
  public void setTrustStoreFlags(final int value) {
    try {
      engine.getSignerCertificate().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getTrustStoreName() {
    return engine.getSignerCertificate().getStoreName();
  }

  /**
   * Plain read of the verification flag.
   */
  public boolean isSslVerifyEnabled() {
    return engine.isSslVerifyEnabled();
  }

  /**
   * Forwards the verification flag; ApiException becomes ConnectionClosedException.
   */
  public void setSslVerifyEnabled(final boolean value) {
    try {
      engine.setSslVerifyEnabled(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The SslServerCert* group reads engine.getSslServerCertificate() on each call. This class has
   * no add or clear method for that slot; its setters only modify the object the engine returns.
   */
  public String getSslServerCertSubjectName() {
    return engine.getSslServerCertificate().getSubjectName();
  }

  public byte[] getSslServerCertEncoded() {
    return engine.getSslServerCertificate().getEncoded();
  }

  /**
   * Modifies the server certificate in place with a clone of value.
   */
  public void setSslServerCertEncoded(final byte[] value) {
    try {
      engine.getSslServerCertificate()
          .setEncoded((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Slice form from StringUtil.subArray.
   */
  public void setSslServerCertEncoded(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSslServerCertificate()
          .setEncoded(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setSslServerCertEncoded(final String value) {
    try {
      engine.getSslServerCertificate().setEncoded(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertIssuer() {
    return engine.getSslServerCertificate().getIssuer();
  }

  public String getSslServerCertSerial() {
    return engine.getSslServerCertificate().getSerial();
  }

  /**
   * Sets the serial on the server certificate object.
   */
  public void setSslServerCertSerial(final String value) {
    try {
      engine.getSslServerCertificate().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertNotBefore() {
    return engine.getSslServerCertificate().getNotBefore();
  }

  public String getSslServerCertNotAfter() {
    return engine.getSslServerCertificate().getNotAfter();
  }

  public String getSslServerCertPassword() {
    return engine.getSslServerCertificate().getPassword();
  }

  /**
   * Sets the password on the server certificate object.
   */
  public void setSslServerCertPassword(final String certpassword) {
    try {
      engine.getSslServerCertificate().setPassword(certpassword);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertAlias() {
    return engine.getSslServerCertificate().getAlias();
  }

  public boolean isSslServerCertPrivate() {
    return engine.getSslServerCertificate().isPrivate();
  }

  public String getSslServerCertFile() {
    return engine.getSslServerCertificate().getFile();
  }

  public String getSslServerCertDn() {
    return engine.getSslServerCertificate().getDn();
  }

  public String getSslServerCertSan() {
    return engine.getSslServerCertificate().getSan();
  }

  /**
   * Sets the SAN on the server certificate object.
   */
  public void setSslServerCertSan(final String value) {
    try {
      engine.getSslServerCertificate().setSan(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslServerCertVersion() {
    return engine.getSslServerCertificate().getVersion();
  }

  public String getSslServerCertUsage() {
    return engine.getSslServerCertificate().getUsage();
  }

  public String getSslServerCertFormat() {
    return engine.getSslServerCertificate().getFormat();
  }

  public byte[] getSslServerCertRaw() {
    return engine.getSslServerCertificate().getRaw();
  }

  /**
   * Replaces the raw bytes with a clone of value.
   */
  public void setSslServerCertRaw(final byte[] value) {
    try {
      engine.getSslServerCertificate()
          .setRaw((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setSslServerCertRaw(final byte[] value, final int offset,
      final int length) {
    try {
      engine.getSslServerCertificate()
          .setRaw(StringUtil.subArray(value, offset, length));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Platform default charset conversion of value.
   */
  public void setSslServerCertRaw(final String value) {
    try {
      engine.getSslServerCertificate().setRaw(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertSource() {
    return engine.getSslServerCertificate().getSource();
  }

  /**
   * Sets the source string on the server certificate object.
   */
  public void setSslServerCertSource(final String value) {
    try {
      engine.getSslServerCertificate().setSource(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslServerCertStoreKind() {
    return engine.getSslServerCertificate().getStoreKind();
  }

  /**
   * Same store kind table, over the server certificate: 11 gives "P7BFILE", 14 gives "PPKFILE".
   */
  public String getSslServerCertStoreTypeName() {
    String result = "AUTO";

    try {
      int val = getSslServerCertStoreKind();
      switch (val) {
        case 0:
          result = "USER";
          break;

        case 1:
          result = "MACHINE";
          break;

        case 2:
          result = "PFXFILE";
          break;

        case 3:
          result = "PFXBLOB";
          break;

        case 4:
          result = "JKSFILE";
          break;

        case 5:
          result = "JKSBLOB";
          break;

        case 6:
          result = "PEMKEY_FILE";
          break;

        case 7:
          result = "PEMKEY_BLOB";
          break;

        case 8:
          result = "PUBLIC_KEY_FILE";
          break;

        case 9:
          result = "PUBLIC_KEY_BLOB";
          break;

        case 10:
          result = "SSHPUBLIC_KEY_BLOB";
          break;

        case 11:
          result = "P7BFILE";
          break;

        case 12:
          result = "P7BBLOB";
          break;

        case 13:
          result = "SSHPUBLIC_KEY_FILE";
          break;

        case 14:
          result = "PPKFILE";
          break;

        case 15:
          result = "PPKBLOB";
          break;

        case 16:
          result = "XMLFILE";
          break;

        case 17:
          result = "XMLBLOB";
          break;

        case 18:
          result = "JWKFILE";
          break;

        case 19:
          result = "JWKBLOB";
          break;

        case 20:
          result = "SECURITY_KEY";
          break;

        case 21:
          result = "BCFKSFILE";
          break;

        case 22:
          result = "BCFKSBLOB";
          break;

        case 99:
          result = "AUTO";
          break;

        default:
          // Unlisted codes are reported and wrapped below.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Numeric kind goes to the server certificate unchanged.
   */
  public void setSslServerCertStoreKind(final int value) {
    try {
      engine.getSslServerCertificate().setStoreKind(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse table for the server certificate: "xmlblob" calls
   * setSslServerCertStoreKind(17).
   */
  public void setSslServerCertStoreTypeName(final String value) {
    try {
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("USER")) {
        setSslServerCertStoreKind(0);
      } else if (value.equalsIgnoreCase("MACHINE")) {
        setSslServerCertStoreKind(1);
      } else if (value.equalsIgnoreCase("PFXFILE")) {
        setSslServerCertStoreKind(2);
      } else if (value.equalsIgnoreCase("PFXBLOB")) {
        setSslServerCertStoreKind(3);
      } else if (value.equalsIgnoreCase("JKSFILE")) {
        setSslServerCertStoreKind(4);
      } else if (value.equalsIgnoreCase("JKSBLOB")) {
        setSslServerCertStoreKind(5);
      } else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
        setSslServerCertStoreKind(6);
      } else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
        setSslServerCertStoreKind(7);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setSslServerCertStoreKind(8);
      } else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setSslServerCertStoreKind(9);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setSslServerCertStoreKind(10);
      } else if (value.equalsIgnoreCase("P7BFILE")) {
        setSslServerCertStoreKind(11);
      } else if (value.equalsIgnoreCase("P7BBLOB")) {
        setSslServerCertStoreKind(12);
      } else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setSslServerCertStoreKind(13);
      } else if (value.equalsIgnoreCase("PPKFILE")) {
        setSslServerCertStoreKind(14);
      } else if (value.equalsIgnoreCase("PPKBLOB")) {
        setSslServerCertStoreKind(15);
      } else if (value.equalsIgnoreCase("XMLFILE")) {
        setSslServerCertStoreKind(16);
      } else if (value.equalsIgnoreCase("XMLBLOB")) {
        setSslServerCertStoreKind(17);
      } else if (value.equalsIgnoreCase("JWKFILE")) {
        setSslServerCertStoreKind(18);
      } else if (value.equalsIgnoreCase("JWKBLOB")) {
        setSslServerCertStoreKind(19);
      } else if (value.equalsIgnoreCase("SECURITY_KEY")) {
        setSslServerCertStoreKind(20);
      } else if (value.equalsIgnoreCase("BCFKSFILE")) {
        setSslServerCertStoreKind(21);
      } else if (value.equalsIgnoreCase("BCFKSBLOB")) {
        setSslServerCertStoreKind(22);
      } else if (value.equalsIgnoreCase("AUTO")) {
        setSslServerCertStoreKind(99);
      } else {
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertStorePassword() {
    return engine.getSslServerCertificate().getStorePassword();
  }

  /**
   * Sets the store password on the server certificate object.
   */
  public void setSslServerCertStorePassword(final String value) {
    try {
      engine.getSslServerCertificate().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertStoreAlias() {
    return engine.getSslServerCertificate().getStoreAlias();
  }

  public String getSslServerCertStoreSubject() {
    return engine.getSslServerCertificate().getStoreSubject();
  }

  public String getSslServerCertStoreSerial() {
    return engine.getSslServerCertificate().getStoreSerial();
  }

  public String getSslServerCertStoreThumb() {
    return engine.getSslServerCertificate().getStoreThumb();
  }

  public String getSslServerCertStoreHash() {
    return engine.getSslServerCertificate().getStoreHash();
  }

  /**
   * Sets the store hash on the server certificate object.
   */
  public void setSslServerCertStoreHash(final String value) {
    try {
      engine.getSslServerCertificate().setStoreHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public int getSslServerCertStoreFlags() {
    return engine.getSslServerCertificate().getStoreFlags();
  }

  /**
   * Flags go to the server certificate as given.
   */
  public void setSslServerCertStoreFlags(final int value) {
    try {
      engine.getSslServerCertificate().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public String getSslServerCertStoreName() {
    return engine.getSslServerCertificate().getStoreName();
  }

  /**
   * Plain read of the numeric start mode.
   */
  public int getSslStartMode() {
    return engine.getSslStartMode();
  }

  /**
   * Maps the start mode through the SSL_START_* constants: 0 gives "AUTOMATIC", 2 gives
   * "EXPLICIT", 3 gives "NONE"; anything else ends as ConnectionClosedException.
   */
  public String getSslStartModeName() {
    String result = "NONE";

    try {
      int val = getSslStartMode();
      switch (val) {
        case SSL_START_AUTOMATIC:
          result = "AUTOMATIC";
          break;

        case SSL_START_IMPLICIT:
          result = "IMPLICIT";
          break;

        case SSL_START_EXPLICIT:
          result = "EXPLICIT";
          break;

        case SSL_START_NONE:
          result = "NONE";
          break;

        default:
          // Codes outside 0 to 3 are reported here, so the initial "NONE" is never returned for
          // them.
          throw new ApiException("The Enum value '" + val + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }

    return result;
  }

  /**
   * Writes the numeric mode to the engine unchanged.
   */
  public void setSslStartMode(final int value) {
    try {
      engine.setSslStartMode(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Case-insensitive reverse mapping: "implicit" calls setSslStartMode(1). Null and unknown names
   * become ConnectionClosedException.
   */
  public void setSslStartModeName(final String value) {
    try {
      if (value == null) {
        throw new ApiException("The Enum string value can't be null.");
      }

      if (value.equalsIgnoreCase("AUTOMATIC")) {
        setSslStartMode(SSL_START_AUTOMATIC);
      } else if (value.equalsIgnoreCase("IMPLICIT")) {
        setSslStartMode(SSL_START_IMPLICIT);
      } else if (value.equalsIgnoreCase("EXPLICIT")) {
        setSslStartMode(SSL_START_EXPLICIT);
      } else if (value.equalsIgnoreCase("NONE")) {
        setSslStartMode(SSL_START_NONE);
      } else {
        throw new ApiException("The Enum string value '" + value
            + "' is invalid.");
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the start offset, a long.
   */
  public long getStartOffset() {
    return engine.getStartOffset();
  }

  /**
   * Offset passed through unchanged; any check is the engine's.
   */
  public void setStartOffset(final long value) {
    try {
      engine.setStartOffset(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read; the constructor starts it at 60.
   */
  public int getTimeout() {
    return engine.getTimeout();
  }

  public void setTimeout(final int value) {
    try {
      engine.setTimeout(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Plain read of the UID mode flag.
   */
  public boolean isUidMode() {
    return engine.isUidMode();
  }

  /**
   * Forwards the UID mode flag to the engine.
   */
  public void setUidMode(final boolean value) {
    try {
      engine.setUidMode(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Read-only: returns the engine's last reply text.
   */
  public String getLastReply() {
    return engine.getLastReply();
  }

  /**
   * Plain read; the constructor starts it empty.
   */
  public String getUser() {
    return engine.getUser();
  }

  public void setUser(final String value) {
    try {
      engine.setUser(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Write-only: the facade offers no getter for the password.
   */
  public void setPassword(final String value) {
    try {
      engine.setPassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The mailbox operations take no arguments, so any input they use is state the engine already
   * holds. Each one wraps ApiException as ConnectionClosedException.
   */
  public void appendToMailbox() {
    try {
      engine.appendToMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void checkMailbox() {
    try {
      engine.checkMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void closeMailbox() {
    try {
      engine.closeMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the engine's reply to the configuration string.
   */
  public String config(final String configurationString) {
    try {
      return engine.config(configurationString);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * connect is implemented by the engine's login call.
   */
  public void connect() {
    try {
      engine.login();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void copyToMailbox() {
    try {
      engine.copyToMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void createMailbox() {
    try {
      engine.createMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void deleteFromMailbox() {
    try {
      engine.deleteFromMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void deleteMailbox() {
    try {
      engine.deleteMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * disconnect is implemented by the engine's logout call.
   */
  public void disconnect() {
    try {
      engine.logout();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Delegates event processing to the engine; any callbacks reach the listener through the fire*
   * methods below.
   */
  public void processEvents() {
    try {
      engine.processEvents();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The user string is passed to the engine unchanged.
   */
  public void deleteMailboxAcl(final String user) {
    try {
      engine.deleteMailboxAcl(user);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void examineMailbox() {
    try {
      engine.examineMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void expungeMailbox() {
    try {
      engine.expungeMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void fetchMessageHeaders() {
    try {
      engine.fetchMessageHeaders();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void fetchMessageInfo() {
    try {
      engine.fetchMessageInfo();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void fetchMessagePart() {
    try {
      engine.fetchMessagePart();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void fetchMessageText() {
    try {
      engine.fetchMessageText();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The part id is passed to the engine unchanged.
   */
  public void fetchPart(final String partId) {
    try {
      engine.fetchPart(partId);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns nothing; the mailbox name goes to the engine as given.
   */
  public void getMailboxAcl(final String mailbox) {
    try {
      engine.getMailboxAcl(mailbox);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Forwards the interrupt request to the engine.
   */
  public void interrupt() {
    try {
      engine.interrupt();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void listMailboxes() {
    try {
      engine.listMailboxes();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void listSubscribedMailboxes() {
    try {
      engine.listSubscribedMailboxes();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void moveToMailbox() {
    try {
      engine.moveToMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void noop() {
    try {
      engine.noop();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Returns the engine's reply text for the command.
   */
  public String sendCommand(final String command) {
    try {
      return engine.sendCommand(command);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void renameMailbox() {
    try {
      engine.renameMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void resetMessageFlags() {
    try {
      engine.resetMessageFlags();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * The criteria string is passed to the engine unchanged.
   */
  public void search(final String criteria) {
    try {
      engine.search(criteria);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void selectMailbox() {
    try {
      engine.selectMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setMessageFlags() {
    try {
      engine.setMessageFlags();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void setMailboxAcl(final String user) {
    try {
      engine.setMailboxAcl(user);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Starts idling in the engine; stopIdle ends it.
   */
  public void startIdle() {
    try {
      engine.startIdle();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Both strings go to the engine unchanged.
   */
  public void setMailboxRights(final String user, final String rights) {
    try {
      engine.setMailboxRights(user, rights);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Hands the stream reference to the engine as is; the facade keeps no copy of it.
   */
  public void setMessageStream(final OutputStream stream) {
    try {
      engine.setMessageStream(stream);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Forwards the reset request to the engine.
   */
  public void reset() {
    try {
      engine.reset();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void stopIdle() {
    try {
      engine.stopIdle();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void subscribeMailbox() {
    try {
      engine.subscribeMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void unsetMessageFlags() {
    try {
      engine.unsetMessageFlags();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  public void unsubscribeMailbox() {
    try {
      engine.unsubscribeMailbox();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Forwards the refresh request to the engine.
   */
  public void refresh() {
    try {
      engine.refresh();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Disposes the engine if present; ApiException from it becomes ConnectionClosedException.
   */
  public void dispose() {
    try {
      if (engine != null) {
        engine.dispose();
      }
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    }
  }

  /**
   * Each fire* method checks the listener first, so with no listener the event is dropped. This
   * one forwards the three values unchanged to writeEntry.
   */
  @Override
  public void fireConnectionStatus(final String connectionEvent,
      final int statusCode, final String description) {
    if (listener != null) {
      listener.writeEntry(connectionEvent, statusCode, description);
    }
  }

  /**
   * Forwards the direction to the listener's setStatus.
   */
  @Override
  public void fireEndTransfer(final int direction) {
    if (listener != null) {
      listener.setStatus(direction);
    }
  }

  /**
   * Forwards the code and description to the listener's setStatusText.
   */
  public void fireError(final int errorCode, final String description) {
    if (listener != null) {
      listener.setStatusText(errorCode, description);
    }
  }

  /**
   * Forwards the header field and value to the listener's writeLine.
   */
  @Override
  public void fireHeader(final String field, final String value) {
    if (listener != null) {
      listener.writeLine(field, value);
    }
  }

  /**
   * Passes the same cancel array object to writeFlags, so any value the listener stores in it is
   * visible to the caller after this returns.
   */
  @Override
  public void fireIdleInfo(final String message, final boolean[] cancel) {
    if (listener != null) {
      listener.writeFlags(message, cancel);
    }
  }

  /**
   * Forwards mailbox, user and rights, in that order, to writeTriple.
   */
  @Override
  public void fireMailboxAcl(final String mailbox, final String user,
      final String rights) {
    if (listener != null) {
      listener.writeTriple(mailbox, user, rights);
    }
  }

  /**
   * Forwards mailbox, separator and flags, in that order, to writeRecord.
   */
  @Override
  public void fireMailboxList(final String mailbox, final String separator,
      final String flags) {
    if (listener != null) {
      listener.writeRecord(mailbox, separator, flags);
    }
  }

  /**
   * Forwards all six message fields, size last, to writeSized.
   */
  @Override
  public void fireMessageInfo(final String messageId, final String subject,
      final String date, final String from, final String flags,
      final long size) {
    if (listener != null) {
      listener.writeSized(messageId, subject, date, from, flags, size);
    }
  }

  /**
   * Forwards all nine part fields in declaration order to writeDetailed.
   */
  @Override
  public void fireMessagePart(final String partId, final long size,
      final String contentType, final String fileName,
      final String contentEncoding, final String parameters,
      final String multipartMode, final String contentId,
      final String contentDisposition) {
    if (listener != null) {
      listener.writeDetailed(partId, size, contentType, fileName,
          contentEncoding, parameters, multipartMode, contentId,
          contentDisposition);
    }
  }

  /**
   * Forwards the direction and trace text to the listener's setMessage.
   */
  @Override
  public void fireProtocolTrace(final int direction, final String message) {
    if (listener != null) {
      listener.setMessage(direction, message);
    }
  }

  /**
   * Passes certEncoded without the clone the setters apply, and shares the accept array, so the
   * listener's writes into accept are seen by the caller.
   */
  @Override
  public void fireSslServerAuthentication(final byte[] certEncoded,
      final String certSubject, final String certIssuer, final String status,
      final boolean[] accept) {
    if (listener != null) {
      listener.writeBytes(certEncoded, certSubject, certIssuer,
          status, accept);
    }
  }

  /**
   * Forwards the status text to the listener's writeText.
   */
  @Override
  public void fireSslStatus(final String message) {
    if (listener != null) {
      listener.writeText(message);
    }
  }

  /**
   * Forwards the direction to the listener's setCode.
   */
  @Override
  public void fireStartTransfer(final int direction) {
    if (listener != null) {
      listener.setCode(direction);
    }
  }

  /**
   * Forwards direction, byte count, percentage and text unchanged to writeNumbers.
   */
  @Override
  public void fireTransfer(final int direction, final long bytesTransferred,
      final int percentDone, final String text) {
    if (listener != null) {
      listener.writeNumbers(direction, bytesTransferred, percentDone, text);
    }
  }
}
