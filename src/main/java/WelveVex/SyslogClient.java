/*
 * Wraps one SyslogEngine that it builds and configures in its constructor, and serves as that
 * engine's ResponseListener. Engine settings and three CertificateInfo objects, reached through
 * getCertificate, getClientCert and getServerCert, are exposed as flat get and set calls. Engine
 * setters and operations run inside a try block that rethrows ApiException as
 * ConnectionClosedException, while plain getters call straight through. Byte arrays passed in are
 * cloned before they reach the engine, and text that is set as data or raw data becomes bytes in
 * the platform default charset. Engine callbacks arrive through the ResponseListener methods and
 * go to whatever SyslogEventListener is set when they fire.
 */
package WelveVex;

/**
 * Public wrapper over SyslogEngine. It converts checked ApiException into the unchecked
 * ConnectionClosedException and forwards engine events to an optional SyslogEventListener. It works on
 * three certificate slots (certificate, entry, item) with the same set of accessors.
 */
public class SyslogClient implements ResponseListener {
   /**
    * Assigned only in the constructor and never reassigned in this class. Every accessor reaches
    * engine state through this reference, so all three certificate slots and the network settings
    * live in the engine, not here.
    */
   private SyslogEngine engine = null;
   /**
    * Null when a constructor without a listener was used. It can be replaced at any time through
    * setListener, and each callback reads it at the moment the event fires.
    */
   private SyslogEventListener listener = null;

   /**
    * Chains through the one-argument constructor with a null listener, which then passes a null
    * owner, so the engine's owner becomes this client.
    */
   public SyslogClient() {
      this((SyslogEventListener)null);
   }

   /**
    * Passes a null owner on to the full constructor, where it is replaced by this client.
    */
   public SyslogClient(SyslogEventListener listener) {
      this(listener, (Object)null);
   }

   /**
    * The engine always gets this client as its response listener. The owner argument goes to the
    * engine as its second argument, with this client used in its place when owner is null.
    */
   public SyslogClient(SyslogEventListener listener, Object owner) {
      // Assigned before the engine is built, because the engine receives this while construction
      // is still under way and any callback it makes can already reach the listener.
      this.listener = listener;

      try {
         this.engine = new SyslogEngine(this, owner == null ? this : owner);
         // The configuring flag is raised only while the defaults below are applied. It is lowered
         // again after the try block.
         this.engine.configuring = true;
         this.engine.setActive(false);
         this.engine.setLocalPort(514);
         this.engine.setRemoteHost("255.255.255.255");
         this.engine.setRemotePort(514);
         this.engine.setClientAuthentication(false);
      } catch (ApiException e) {
         // failures while applying the initial configuration are ignored
      }

      // Placed after the catch, so the flag is cleared both when every default applied and when a
      // default setter threw part way through.
      this.engine.configuring = false;
   }

   /**
    * The new listener takes effect with the next callback. Passing null stops relaying from then
    * on without touching the engine.
    */
   public void setListener(SyslogEventListener listener) {
      this.listener = listener;
   }

   /**
    * Reads the engine's active state, which the constructor set to false.
    */
   public boolean isActive() {
      return this.engine.isActive();
   }

   /**
    * Engine ApiException is wrapped in the unchecked ConnectionClosedException built from the
    * caught exception, so callers need no throws clause. Every engine setter and operation below
    * uses the same wrapping.
    */
   public void setActive(boolean val) {
      try {
         this.engine.setActive(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the engine's local host value. setStorePath writes the same engine property.
    */
   public String getStorePath() {
      return this.engine.getLocalHost();
   }

   public void setStorePath(String val) {
      try {
         this.engine.setLocalHost(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Holds 514 until changed, because the constructor sets that value.
    */
   public int getLocalPort() {
      return this.engine.getLocalPort();
   }

   public void setLocalPort(int val) {
      try {
         this.engine.setLocalPort(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getBroadcastAddress() {
      return this.engine.getRemoteHost();
   }

   public void setBroadcastAddress(String val) {
      try {
         this.engine.setRemoteHost(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Starts at 514, set in the constructor next to the remote host.
    */
   public int getRemotePort() {
      return this.engine.getRemotePort();
   }

   public void setRemotePort(int val) {
      try {
         this.engine.setRemotePort(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Sets the engine's certificate slot to null. The add methods below instead hand the engine a
    * newly built CertificateInfo rather than editing the current one.
    */
   public void clearCertificate() {
      try {
         this.engine.setCertificate((CertificateInfo)null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Gives the engine a CertificateInfo built with no arguments. Its fields can then be filled
    * through the setCertificate accessors, which act on whatever getCertificate returns.
    */
   public void addEmptyCertificate() {
      try {
         this.engine.setCertificate(new CertificateInfo());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The text goes to the CertificateInfo constructor as a String. Unlike setCertificateText, no
    * byte conversion happens here.
    */
   public void addCertificateText(String text) {
      try {
         this.engine.setCertificate(new CertificateInfo(text));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Cloning keeps later edits to the caller's array from reaching the engine. A null array is
    * passed through as null rather than cloned, which would throw.
    */
   public void addCertificateBytes(byte[] value) {
      try {
         this.engine.setCertificate(new CertificateInfo(value != null ? value.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The int and three strings are forwarded in the same order to the matching CertificateInfo
    * constructor, and the constructor choice follows from the argument types.
    */
   public void addCertificateByFields(int value1, String value2, String value3, String value4) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2, value3, value4));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Same as addCertificateByFields with a fifth string, which selects the five-argument
    * CertificateInfo constructor.
    */
   public void addCertificateByFieldsExt(int value1, String value2, String value3, String value4, String value5) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2, value3, value4, value5));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The trailing byte array is cloned when non-null. The other three values are passed unchanged.
    */
   public void addCertificateMixed(int value1, String value2, String value3, byte[] value4) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2, value3, value4 != null ? value4.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Here the second argument is the byte array. It is cloned when non-null, and the strings pass
    * unchanged.
    */
   public void addCertificateFromBytes(int value1, byte[] value2, String value3, String value4) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Five-argument form of addCertificateFromBytes. Only the byte array in second position is
    * cloned.
    */
   public void addCertificateFromBytesExt(int value1, byte[] value2, String value3, String value4, String value5) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4, value5));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Both byte arrays, in positions two and four, are cloned independently, and each one is passed
    * as null when it is null.
    */
   public void addCertificateFromBytesPair(int value1, byte[] value2, String value3, byte[] value4) {
      try {
         this.engine.setCertificate(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4 != null ? value4.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Getters like this one are outside a try block, so they declare no checked ApiException. Each
    * call asks the engine for its current certificate object again.
    */
   public String getCertificateName() {
      return this.engine.getCertificate().getName();
   }

   /**
    * The array comes back exactly as CertificateInfo returns it. No clone is made here, unlike the
    * clone taken on the way in by setCertificateData.
    */
   public byte[] getCertificateData() {
      return this.engine.getCertificate().getData();
   }

   /**
    * A clone of the caller's array is stored, so changing val afterwards leaves the certificate
    * data unchanged.
    */
   public void setCertificateData(byte[] val) {
      try {
         this.engine.getCertificate().setData(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the array that StringUtil.copySlice builds from buf, index and count, so the caller's
    * buf itself is never handed to the engine.
    */
   public void setCertificateDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getCertificate().setData(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * String.getBytes() with no charset uses the platform default charset, so the same text can
    * give different bytes on differently configured JVMs. A null val throws NullPointerException
    * before the engine is reached, and that is not converted because only ApiException is caught.
    */
   public void setCertificateText(String val) {
      try {
         this.engine.getCertificate().setData(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Read-only here: there is no matching subject setter, so the subject comes only from whatever
    * data the CertificateInfo holds.
    */
   public String getCertificateSubject() {
      return this.engine.getCertificate().getSubject();
   }

   public String getCertificateIssuer() {
      return this.engine.getCertificate().getIssuer();
   }

   /**
    * Alias is applied to whatever certificate object getCertificate returns at the time of the
    * call.
    */
   public void setCertificateAlias(String val) {
      try {
         this.engine.getCertificate().setAlias(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getCertificateThumbprint() {
      return this.engine.getCertificate().getThumbprint();
   }

   public String getCertificateSerial() {
      return this.engine.getCertificate().getSerial();
   }

   public String getCertificateAlias() {
      return this.engine.getCertificate().getAlias();
   }

   /**
    * Only a setter exists for the password; this class offers no way to read it back.
    */
   public void setCertificatePassword(String val) {
      try {
         this.engine.getCertificate().setPassword(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Forwards to the CertificateInfo signature property.
    */
   public String getCertificateSignatureAlgorithm() {
      return this.engine.getCertificate().getSignature();
   }

   /**
    * Reports whether the current certificate object holds a private key, as CertificateInfo
    * decides.
    */
   public boolean hasCertificatePrivateKey() {
      return this.engine.getCertificate().hasPrivateKey();
   }

   /**
    * Forwards to the CertificateInfo key algorithm property.
    */
   public String getCertificateKeyType() {
      return this.engine.getCertificate().getKeyAlgorithm();
   }

   public String getCertificateExpiry() {
      return this.engine.getCertificate().getExpiry();
   }

   public String getCertificateContainer() {
      return this.engine.getCertificate().getContainer();
   }

   public void setCertificateContainer(String val) {
      try {
         this.engine.getCertificate().setContainer(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getCertificateVersion() {
      return this.engine.getCertificate().getVersion();
   }

   /**
    * Serial text is a separate CertificateInfo property from getCertificateSerial, and each is
    * read through its own getter.
    */
   public String getCertificateSerialText() {
      return this.engine.getCertificate().getSerialText();
   }

   public String getCertificateHash() {
      return this.engine.getCertificate().getHash();
   }

   /**
    * Raw data maps to the CertificateInfo encoded form through getEncoded and setEncoded, separate
    * from the data property handled by the data accessors.
    */
   public byte[] getCertificateRawData() {
      return this.engine.getCertificate().getEncoded();
   }

   /**
    * As with setCertificateData, a non-null array is cloned before it is stored as the encoded
    * form.
    */
   public void setCertificateRawData(byte[] val) {
      try {
         this.engine.getCertificate().setEncoded(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Slice variant for the encoded form, built by the same StringUtil.copySlice call the data
    * range setter uses.
    */
   public void setCertificateRawDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getCertificate().setEncoded(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Encodes val with the platform default charset and stores it as the encoded form. A null val
    * fails with NullPointerException outside the wrapping.
    */
   public void setCertificateRawText(String val) {
      try {
         this.engine.getCertificate().setEncoded(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the CertificateInfo chain text.
    */
   public String getCertificateChainInfo() {
      return this.engine.getCertificate().getChainText();
   }

   /**
    * Only a setter exists for info; this class offers no info getter.
    */
   public void setCertificateInfo(String val) {
      try {
         this.engine.getCertificate().setInfo(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Returns the numeric store type as stored. getCertificateFormatName turns it into a name, and
    * getCertificateStoreType turns it into decimal text.
    */
   public int getCertificateFormat() {
      return this.engine.getCertificate().getStoreType();
   }

   /**
    * Maps codes 0 to 22 and 99 to names, so a stored 4 yields "JKSFILE" and 99 yields "AUTO". Any
    * other code, such as 23 or -1, reaches the default branch.
    */
   public String getCertificateFormatName() {
      try {
         int st = this.getCertificateFormat();
         switch(st) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         case 20:
            return "SECURITY_KEY";
         case 21:
            return "BCFKSFILE";
         case 22:
            return "BCFKSBLOB";
         case 99:
            return "AUTO";
         default:
            // Thrown inside the try on purpose, so the catch below turns it into
            // ConnectionClosedException like every other failure here.
            throw new ApiException("The Enum value '" + st + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the code without checking it. A code outside the mapped set is only rejected later,
    * when getCertificateFormatName reads it.
    */
   public void setCertificateFormat(int val) {
      try {
         this.engine.getCertificate().setStoreType(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Inverse of getCertificateFormatName, matched case-insensitively: "pfxblob" sets 3 and "Auto"
    * sets 99. Each branch calls setCertificateFormat, so errors from storing the value arrive
    * already wrapped by that method.
    */
   public void setCertificateFormatName(String val) {
      try {
         // null is checked first because equalsIgnoreCase is called on val. The ApiException
         // raised here is converted by the catch at the end.
         if(val == null) {
            throw new ApiException("The Enum string value can't be null.");
         } else {
            if(val.equalsIgnoreCase("USER")) {
               this.setCertificateFormat(0);
            } else if(val.equalsIgnoreCase("MACHINE")) {
               this.setCertificateFormat(1);
            } else if(val.equalsIgnoreCase("PFXFILE")) {
               this.setCertificateFormat(2);
            } else if(val.equalsIgnoreCase("PFXBLOB")) {
               this.setCertificateFormat(3);
            } else if(val.equalsIgnoreCase("JKSFILE")) {
               this.setCertificateFormat(4);
            } else if(val.equalsIgnoreCase("JKSBLOB")) {
               this.setCertificateFormat(5);
            } else if(val.equalsIgnoreCase("PEMKEY_FILE")) {
               this.setCertificateFormat(6);
            } else if(val.equalsIgnoreCase("PEMKEY_BLOB")) {
               this.setCertificateFormat(7);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
               this.setCertificateFormat(8);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
               this.setCertificateFormat(9);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
               this.setCertificateFormat(10);
            } else if(val.equalsIgnoreCase("P7BFILE")) {
               this.setCertificateFormat(11);
            } else if(val.equalsIgnoreCase("P7BBLOB")) {
               this.setCertificateFormat(12);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
               this.setCertificateFormat(13);
            } else if(val.equalsIgnoreCase("PPKFILE")) {
               this.setCertificateFormat(14);
            } else if(val.equalsIgnoreCase("PPKBLOB")) {
               this.setCertificateFormat(15);
            } else if(val.equalsIgnoreCase("XMLFILE")) {
               this.setCertificateFormat(16);
            } else if(val.equalsIgnoreCase("XMLBLOB")) {
               this.setCertificateFormat(17);
            } else if(val.equalsIgnoreCase("JWKFILE")) {
               this.setCertificateFormat(18);
            } else if(val.equalsIgnoreCase("JWKBLOB")) {
               this.setCertificateFormat(19);
            } else if(val.equalsIgnoreCase("SECURITY_KEY")) {
               this.setCertificateFormat(20);
            } else if(val.equalsIgnoreCase("BCFKSFILE")) {
               this.setCertificateFormat(21);
            } else if(val.equalsIgnoreCase("BCFKSBLOB")) {
               this.setCertificateFormat(22);
            } else {
               // Reached only after every other name failed to match. Anything but AUTO is
               // rejected, so code 99 is set only for that name.
               if(!val.equalsIgnoreCase("AUTO")) {
                  throw new ApiException("The Enum string value \'" + val + "\' is invalid.");
               }

               this.setCertificateFormat(99);
            }

         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Export name maps to the CertificateInfo friendly name, in both directions.
    */
   public String getCertificateExportName() {
      return this.engine.getCertificate().getFriendlyName();
   }

   public void setCertificateExportName(String val) {
      try {
         this.engine.getCertificate().setFriendlyName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Store name, location, provider and alias are separate CertificateInfo properties, and only
    * the store name has a setter here.
    */
   public String getCertificateStoreName() {
      return this.engine.getCertificate().getStoreName();
   }

   public String getCertificateStoreLocation() {
      return this.engine.getCertificate().getLocation();
   }

   public String getCertificateStoreProvider() {
      return this.engine.getCertificate().getProvider();
   }

   /**
    * Returns the numeric store type as decimal text, not as a format name. A store type of 2
    * yields "2", while getCertificateFormatName yields "PFXFILE".
    */
   public String getCertificateStoreType() {
      return String.valueOf(this.engine.getCertificate().getStoreType());
   }

   public String getCertificateStoreAlias() {
      return this.engine.getCertificate().getStoreAlias();
   }

   public void setCertificateStoreName(String val) {
      try {
         this.engine.getCertificate().setStoreName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Flags are passed through as a plain int. This class does not interpret or combine them.
    */
   public int getCertificateStoreFlags() {
      return this.engine.getCertificate().getStoreFlags();
   }

   public void setCertificateStoreFlags(int val) {
      try {
         this.engine.getCertificate().setStoreFlags(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getCertificateStoreDescription() {
      return this.engine.getCertificate().getDescription();
   }

   /**
    * Reports the engine's client authentication flag, which the constructor set to false.
    * setStoreOpen writes the same flag.
    */
   public boolean isStoreOpen() {
      return this.engine.isClientAuthentication();
   }

   public void setStoreOpen(boolean val) {
      try {
         this.engine.setClientAuthentication(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Entry methods mirror the certificate methods but act on the engine's client certificate
    * through setClientCert and getClientCert. This call sets that slot to null.
    */
   public void clearEntry() {
      try {
         this.engine.setClientCert((CertificateInfo)null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Gives the client certificate slot a new CertificateInfo built with no arguments, ready to be
    * filled by the setEntry accessors.
    */
   public void addEmptyEntry() {
      try {
         this.engine.setClientCert(new CertificateInfo());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The text reaches the CertificateInfo constructor as a String, with no byte conversion here.
    */
   public void addEntryText(String text) {
      try {
         this.engine.setClientCert(new CertificateInfo(text));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The array is cloned when non-null, so the caller keeps sole control of its own array.
    */
   public void addEntryBytes(byte[] value) {
      try {
         this.engine.setClientCert(new CertificateInfo(value != null ? value.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The four values are forwarded in order to the matching CertificateInfo constructor, as in
    * addCertificateByFields.
    */
   public void addEntryByFields(int value1, String value2, String value3, String value4) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2, value3, value4));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Fifth string selects the five-argument CertificateInfo constructor.
    */
   public void addEntryByFieldsExt(int value1, String value2, String value3, String value4, String value5) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2, value3, value4, value5));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Only the trailing byte array is cloned. The other values pass unchanged.
    */
   public void addEntryMixed(int value1, String value2, String value3, byte[] value4) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2, value3, value4 != null ? value4.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The byte array in second position is cloned when non-null before the CertificateInfo is
    * built.
    */
   public void addEntryFromBytes(int value1, byte[] value2, String value3, String value4) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Five-argument form, and only its single byte array is cloned.
    */
   public void addEntryFromBytesExt(int value1, byte[] value2, String value3, String value4, String value5) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4, value5));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Both byte arrays are cloned independently, and a null one stays null.
    */
   public void addEntryFromBytesPair(int value1, byte[] value2, String value3, byte[] value4) {
      try {
         this.engine.setClientCert(new CertificateInfo(value1, value2 != null ? value2.clone() : null, value3, value4 != null ? value4.clone() : null));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Like the other entry getters, this one is unwrapped and reads the current client certificate
    * on every call.
    */
   public String getEntryName() {
      return this.engine.getClientCert().getName();
   }

   public byte[] getEntryData() {
      return this.engine.getClientCert().getData();
   }

   /**
    * Stores a clone of val, or null when val is null.
    */
   public void setEntryData(byte[] val) {
      try {
         this.engine.getClientCert().setData(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the slice built by StringUtil.copySlice in the client certificate's data.
    */
   public void setEntryDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getClientCert().setData(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Converts with the platform default charset. A null val throws NullPointerException, which
    * passes through unconverted.
    */
   public void setEntryText(String val) {
      try {
         this.engine.getClientCert().setData(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntrySubject() {
      return this.engine.getClientCert().getSubject();
   }

   public String getEntryIssuer() {
      return this.engine.getClientCert().getIssuer();
   }

   /**
    * Applied to whatever object getClientCert returns at the time of the call.
    */
   public void setEntryAlias(String val) {
      try {
         this.engine.getClientCert().setAlias(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntryThumbprint() {
      return this.engine.getClientCert().getThumbprint();
   }

   /**
    * Only a setter exists for the entry password.
    */
   public void setEntryPassword(String val) {
      try {
         this.engine.getClientCert().setPassword(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntrySerial() {
      return this.engine.getClientCert().getSerial();
   }

   public String getEntryAlias() {
      return this.engine.getClientCert().getAlias();
   }

   public String getEntrySignatureAlgorithm() {
      return this.engine.getClientCert().getSignature();
   }

   /**
    * Reports whether the client certificate object holds a private key.
    */
   public boolean hasEntryPrivateKey() {
      return this.engine.getClientCert().hasPrivateKey();
   }

   public String getEntryKeyType() {
      return this.engine.getClientCert().getKeyAlgorithm();
   }

   public String getEntryExpiry() {
      return this.engine.getClientCert().getExpiry();
   }

   public String getEntryContainer() {
      return this.engine.getClientCert().getContainer();
   }

   public void setEntryContainer(String val) {
      try {
         this.engine.getClientCert().setContainer(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getEntryVersion() {
      return this.engine.getClientCert().getVersion();
   }

   public String getEntrySerialText() {
      return this.engine.getClientCert().getSerialText();
   }

   public String getEntryHash() {
      return this.engine.getClientCert().getHash();
   }

   /**
    * Reads the encoded form of the client certificate, separate from getEntryData.
    */
   public byte[] getEntryRawData() {
      return this.engine.getClientCert().getEncoded();
   }

   /**
    * A non-null array is cloned before it is stored as the encoded form.
    */
   public void setEntryRawData(byte[] val) {
      try {
         this.engine.getClientCert().setEncoded(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Slice variant of setEntryRawData, built through StringUtil.copySlice.
    */
   public void setEntryRawDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getClientCert().setEncoded(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores val's default-charset bytes as the encoded form.
    */
   public void setEntryRawText(String val) {
      try {
         this.engine.getClientCert().setEncoded(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntryChainInfo() {
      return this.engine.getClientCert().getChainText();
   }

   public void setEntryInfo(String val) {
      try {
         this.engine.getClientCert().setInfo(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Numeric store type of the client certificate. getEntryFormatName maps it to a name.
    */
   public int getEntryFormat() {
      return this.engine.getClientCert().getStoreType();
   }

   /**
    * Same table as the certificate slot: 0 gives "USER", 22 gives "BCFKSBLOB" and 99 gives "AUTO".
    * Any other value throws ApiException, which the catch converts.
    */
   public String getEntryFormatName() {
      try {
         int st = this.getEntryFormat();
         switch(st) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         case 20:
            return "SECURITY_KEY";
         case 21:
            return "BCFKSFILE";
         case 22:
            return "BCFKSBLOB";
         case 99:
            return "AUTO";
         default:
            throw new ApiException("The Enum value '" + st + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the code unchecked. An unmapped value surfaces only when getEntryFormatName reads it
    * back.
    */
   public void setEntryFormat(int val) {
      try {
         this.engine.getClientCert().setStoreType(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Case-insensitive inverse of getEntryFormatName, so "jwkfile" sets 18. null or an unknown name
    * raises ApiException, which becomes ConnectionClosedException.
    */
   public void setEntryFormatName(String val) {
      try {
         if(val == null) {
            throw new ApiException("The Enum string value can\'t be null.");
         } else {
            if(val.equalsIgnoreCase("USER")) {
               this.setEntryFormat(0);
            } else if(val.equalsIgnoreCase("MACHINE")) {
               this.setEntryFormat(1);
            } else if(val.equalsIgnoreCase("PFXFILE")) {
               this.setEntryFormat(2);
            } else if(val.equalsIgnoreCase("PFXBLOB")) {
               this.setEntryFormat(3);
            } else if(val.equalsIgnoreCase("JKSFILE")) {
               this.setEntryFormat(4);
            } else if(val.equalsIgnoreCase("JKSBLOB")) {
               this.setEntryFormat(5);
            } else if(val.equalsIgnoreCase("PEMKEY_FILE")) {
               this.setEntryFormat(6);
            } else if(val.equalsIgnoreCase("PEMKEY_BLOB")) {
               this.setEntryFormat(7);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
               this.setEntryFormat(8);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
               this.setEntryFormat(9);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
               this.setEntryFormat(10);
            } else if(val.equalsIgnoreCase("P7BFILE")) {
               this.setEntryFormat(11);
            } else if(val.equalsIgnoreCase("P7BBLOB")) {
               this.setEntryFormat(12);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
               this.setEntryFormat(13);
            } else if(val.equalsIgnoreCase("PPKFILE")) {
               this.setEntryFormat(14);
            } else if(val.equalsIgnoreCase("PPKBLOB")) {
               this.setEntryFormat(15);
            } else if(val.equalsIgnoreCase("XMLFILE")) {
               this.setEntryFormat(16);
            } else if(val.equalsIgnoreCase("XMLBLOB")) {
               this.setEntryFormat(17);
            } else if(val.equalsIgnoreCase("JWKFILE")) {
               this.setEntryFormat(18);
            } else if(val.equalsIgnoreCase("JWKBLOB")) {
               this.setEntryFormat(19);
            } else if(val.equalsIgnoreCase("SECURITY_KEY")) {
               this.setEntryFormat(20);
            } else if(val.equalsIgnoreCase("BCFKSFILE")) {
               this.setEntryFormat(21);
            } else if(val.equalsIgnoreCase("BCFKSBLOB")) {
               this.setEntryFormat(22);
            } else {
               // Last fallback: only AUTO gets past this check and sets 99.
               if(!val.equalsIgnoreCase("AUTO")) {
                  throw new ApiException("The Enum string value \'" + val + "\' is invalid.");
               }

               this.setEntryFormat(99);
            }

         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Friendly name of the client certificate, exposed as the export name.
    */
   public String getEntryExportName() {
      return this.engine.getClientCert().getFriendlyName();
   }

   public void setEntryExportName(String val) {
      try {
         this.engine.getClientCert().setFriendlyName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntryStoreName() {
      return this.engine.getClientCert().getStoreName();
   }

   public String getEntryStoreLocation() {
      return this.engine.getClientCert().getLocation();
   }

   public String getEntryStoreProvider() {
      return this.engine.getClientCert().getProvider();
   }

   /**
    * Decimal text of the store type, so a store type of 3 gives "3" where getEntryFormatName gives
    * "PFXBLOB".
    */
   public String getEntryStoreType() {
      return String.valueOf(this.engine.getClientCert().getStoreType());
   }

   public String getEntryStoreAlias() {
      return this.engine.getClientCert().getStoreAlias();
   }

   public void setEntryStoreName(String val) {
      try {
         this.engine.getClientCert().setStoreName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Raw int flags of the client certificate, passed through unchanged.
    */
   public int getEntryStoreFlags() {
      return this.engine.getClientCert().getStoreFlags();
   }

   public void setEntryStoreFlags(int val) {
      try {
         this.engine.getClientCert().setStoreFlags(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getEntryStoreDescription() {
      return this.engine.getClientCert().getDescription();
   }

   /**
    * Backed by the engine's TLS enabled flag. The constructor does not set this one, so it holds
    * whatever the engine starts with.
    */
   public boolean isEntryStoreOpen() {
      return this.engine.isTlsEnabled();
   }

   public void setEntryStoreOpen(boolean val) {
      try {
         this.engine.setTlsEnabled(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Item accessors act on the engine's server certificate through getServerCert. Unlike the other
    * two slots, this class has no clear or add method for it, so the object is never replaced from
    * here.
    */
   public String getItemName() {
      return this.engine.getServerCert().getName();
   }

   public byte[] getItemData() {
      return this.engine.getServerCert().getData();
   }

   /**
    * Stores a clone of val, or null when val is null, in the server certificate's data.
    */
   public void setItemData(byte[] val) {
      try {
         this.engine.getServerCert().setData(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Slice variant of setItemData, built through StringUtil.copySlice.
    */
   public void setItemDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getServerCert().setData(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Default-charset bytes of val. A null val throws NullPointerException outside the wrapping.
    */
   public void setItemText(String val) {
      try {
         this.engine.getServerCert().setData(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemSubject() {
      return this.engine.getServerCert().getSubject();
   }

   public String getItemIssuer() {
      return this.engine.getServerCert().getIssuer();
   }

   /**
    * Applied to whatever object getServerCert returns at the time of the call.
    */
   public void setItemAlias(String val) {
      try {
         this.engine.getServerCert().setAlias(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemThumbprint() {
      return this.engine.getServerCert().getThumbprint();
   }

   public String getItemSerial() {
      return this.engine.getServerCert().getSerial();
   }

   public String getItemAlias() {
      return this.engine.getServerCert().getAlias();
   }

   /**
    * Only a setter exists for the item password.
    */
   public void setItemPassword(String val) {
      try {
         this.engine.getServerCert().setPassword(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemSignatureAlgorithm() {
      return this.engine.getServerCert().getSignature();
   }

   /**
    * Reports whether the server certificate object holds a private key.
    */
   public boolean hasItemPrivateKey() {
      return this.engine.getServerCert().hasPrivateKey();
   }

   public String getItemKeyType() {
      return this.engine.getServerCert().getKeyAlgorithm();
   }

   public String getItemExpiry() {
      return this.engine.getServerCert().getExpiry();
   }

   public String getItemContainer() {
      return this.engine.getServerCert().getContainer();
   }

   public void setItemContainer(String val) {
      try {
         this.engine.getServerCert().setContainer(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getItemVersion() {
      return this.engine.getServerCert().getVersion();
   }

   public String getItemSerialText() {
      return this.engine.getServerCert().getSerialText();
   }

   public String getItemHash() {
      return this.engine.getServerCert().getHash();
   }

   /**
    * Encoded form of the server certificate, separate from getItemData.
    */
   public byte[] getItemRawData() {
      return this.engine.getServerCert().getEncoded();
   }

   /**
    * A non-null array is cloned before it is stored as the encoded form.
    */
   public void setItemRawData(byte[] val) {
      try {
         this.engine.getServerCert().setEncoded(val != null ? val.clone() : null);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Encoded-form slice built through StringUtil.copySlice.
    */
   public void setItemRawDataRange(byte[] buf, int index, int count) {
      try {
         this.engine.getServerCert().setEncoded(StringUtil.copySlice(buf, index, count));
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores val's default-charset bytes as the encoded form.
    */
   public void setItemRawText(String val) {
      try {
         this.engine.getServerCert().setEncoded(val.getBytes());
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemChainInfo() {
      return this.engine.getServerCert().getChainText();
   }

   public void setItemInfo(String val) {
      try {
         this.engine.getServerCert().setInfo(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Numeric store type of the server certificate.
    */
   public int getItemFormat() {
      return this.engine.getServerCert().getStoreType();
   }

   /**
    * Same code-to-name table as the other two slots. An unmapped value, for example 50, throws
    * ApiException, which comes back as ConnectionClosedException.
    */
   public String getItemFormatName() {
      try {
         int st = this.getItemFormat();
         switch(st) {
         case 0:
            return "USER";
         case 1:
            return "MACHINE";
         case 2:
            return "PFXFILE";
         case 3:
            return "PFXBLOB";
         case 4:
            return "JKSFILE";
         case 5:
            return "JKSBLOB";
         case 6:
            return "PEMKEY_FILE";
         case 7:
            return "PEMKEY_BLOB";
         case 8:
            return "PUBLIC_KEY_FILE";
         case 9:
            return "PUBLIC_KEY_BLOB";
         case 10:
            return "SSHPUBLIC_KEY_BLOB";
         case 11:
            return "P7BFILE";
         case 12:
            return "P7BBLOB";
         case 13:
            return "SSHPUBLIC_KEY_FILE";
         case 14:
            return "PPKFILE";
         case 15:
            return "PPKBLOB";
         case 16:
            return "XMLFILE";
         case 17:
            return "XMLBLOB";
         case 18:
            return "JWKFILE";
         case 19:
            return "JWKBLOB";
         case 20:
            return "SECURITY_KEY";
         case 21:
            return "BCFKSFILE";
         case 22:
            return "BCFKSBLOB";
         case 99:
            return "AUTO";
         default:
            throw new ApiException("The Enum value '" + st + "' is invalid.");
         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Stores the code unchecked. Validation happens only when getItemFormatName reads the value.
    */
   public void setItemFormat(int val) {
      try {
         this.engine.getServerCert().setStoreType(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Case-insensitive inverse of getItemFormatName: "SECURITY_KEY" in any case sets 20, and null
    * or an unknown name is rejected through the wrapped ApiException.
    */
   public void setItemFormatName(String val) {
      try {
         if(val == null) {
            throw new ApiException("The Enum string value can\'t be null.");
         } else {
            if(val.equalsIgnoreCase("USER")) {
               this.setItemFormat(0);
            } else if(val.equalsIgnoreCase("MACHINE")) {
               this.setItemFormat(1);
            } else if(val.equalsIgnoreCase("PFXFILE")) {
               this.setItemFormat(2);
            } else if(val.equalsIgnoreCase("PFXBLOB")) {
               this.setItemFormat(3);
            } else if(val.equalsIgnoreCase("JKSFILE")) {
               this.setItemFormat(4);
            } else if(val.equalsIgnoreCase("JKSBLOB")) {
               this.setItemFormat(5);
            } else if(val.equalsIgnoreCase("PEMKEY_FILE")) {
               this.setItemFormat(6);
            } else if(val.equalsIgnoreCase("PEMKEY_BLOB")) {
               this.setItemFormat(7);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
               this.setItemFormat(8);
            } else if(val.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
               this.setItemFormat(9);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
               this.setItemFormat(10);
            } else if(val.equalsIgnoreCase("P7BFILE")) {
               this.setItemFormat(11);
            } else if(val.equalsIgnoreCase("P7BBLOB")) {
               this.setItemFormat(12);
            } else if(val.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
               this.setItemFormat(13);
            } else if(val.equalsIgnoreCase("PPKFILE")) {
               this.setItemFormat(14);
            } else if(val.equalsIgnoreCase("PPKBLOB")) {
               this.setItemFormat(15);
            } else if(val.equalsIgnoreCase("XMLFILE")) {
               this.setItemFormat(16);
            } else if(val.equalsIgnoreCase("XMLBLOB")) {
               this.setItemFormat(17);
            } else if(val.equalsIgnoreCase("JWKFILE")) {
               this.setItemFormat(18);
            } else if(val.equalsIgnoreCase("JWKBLOB")) {
               this.setItemFormat(19);
            } else if(val.equalsIgnoreCase("SECURITY_KEY")) {
               this.setItemFormat(20);
            } else if(val.equalsIgnoreCase("BCFKSFILE")) {
               this.setItemFormat(21);
            } else if(val.equalsIgnoreCase("BCFKSBLOB")) {
               this.setItemFormat(22);
            } else {
               // Only AUTO passes here, so 99 is set for no other string.
               if(!val.equalsIgnoreCase("AUTO")) {
                  throw new ApiException("The Enum string value \'" + val + "\' is invalid.");
               }

               this.setItemFormat(99);
            }

         }
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Friendly name of the server certificate, exposed as the export name.
    */
   public String getItemExportName() {
      return this.engine.getServerCert().getFriendlyName();
   }

   public void setItemExportName(String val) {
      try {
         this.engine.getServerCert().setFriendlyName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemStoreName() {
      return this.engine.getServerCert().getStoreName();
   }

   public String getItemStoreLocation() {
      return this.engine.getServerCert().getLocation();
   }

   public String getItemStoreProvider() {
      return this.engine.getServerCert().getProvider();
   }

   /**
    * Decimal text of the numeric store type, not the format name: 99 gives "99" rather than
    * "AUTO".
    */
   public String getItemStoreType() {
      return String.valueOf(this.engine.getServerCert().getStoreType());
   }

   public String getItemStoreAlias() {
      return this.engine.getServerCert().getStoreAlias();
   }

   public void setItemStoreName(String val) {
      try {
         this.engine.getServerCert().setStoreName(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public int getItemStoreFlags() {
      return this.engine.getServerCert().getStoreFlags();
   }

   /**
    * Raw int flags, stored on the server certificate without checks.
    */
   public void setItemStoreFlags(int val) {
      try {
         this.engine.getServerCert().setStoreFlags(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   public String getItemStoreDescription() {
      return this.engine.getServerCert().getDescription();
   }

   /**
    * Backed by the engine's TCP flag, which the constructor leaves at the engine's starting value.
    * setItemStoreOpen writes it.
    */
   public boolean isItemStoreOpen() {
      return this.engine.isTcp();
   }

   public void setItemStoreOpen(boolean val) {
      try {
         this.engine.setTcp(val);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Passes name to the engine's config method and returns its string result unchanged.
    */
   public String resolveAlias(String name) {
      try {
         return this.engine.config(name);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the engine's readTcpPackets. Any ApiException it raises is wrapped like every other
    * engine failure.
    */
   public void flushStore() {
      try {
         this.engine.readTcpPackets();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Calls the engine's resetAll. It takes no arguments and returns nothing here.
    */
   public void openStore() {
      try {
         this.engine.resetAll();
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Arguments are forwarded to sendPacket in the same order: code, scope, then arg.
    */
   public void initSession(int code, int scope, String arg) {
      try {
         this.engine.sendPacket(code, scope, arg);
      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * The null check lets this run even when the engine field was never set. The field is not
    * cleared afterwards, so later calls still reach the same engine object.
    */
   public void disposeEngine() {
      try {
         if(this.engine != null) {
            this.engine.dispose();
         }

      } catch (ApiException e) {
         throw new ConnectionClosedException(e);
      }
   }

   /**
    * Each engine callback is sent to one SyslogEventListener method and is dropped silently when no
    * listener is set.
    */
   @Override
   public void onRequest(String text, int code, int version, String value) {
      if(this.listener != null) {
         this.listener.writeRecord(text, code, version, value);
      }

   }

   /**
    * Session events go to writeTag with their three values unchanged.
    */
   @Override
   public void onSession(String text, int level, String argument) {
      if(this.listener != null) {
         this.listener.writeTag(text, level, argument);
      }

   }

   /**
    * Response events go to writeRecordEnd, paired with onRequest, which goes to writeRecord.
    */
   @Override
   public void onResponse(String text, int code, int version, String value) {
      if(this.listener != null) {
         this.listener.writeRecordEnd(text, code, version, value);
      }

   }

   /**
    * Server errors go to writeCode. Note the order swap: the listener is called with the code and
    * text in the order the engine passed them.
    */
   @Override
   public void onServerError(int code, String text) {
      if(this.listener != null) {
         this.listener.writeCode(code, text);
      }

   }

   /**
    * All eleven values are forwarded in the same order to writeColumnDef. buf is passed without
    * cloning, so the listener sees the engine's own array.
    */
   @Override
   public void onResult(int type, String name, int offset, String value, String format, String gr, String ch, boolean flag, byte[] buf, String text, int length) {
      if(this.listener != null) {
         this.listener.writeColumnDef(type, name, offset, value, format, gr, ch, flag, buf, text, length);
      }

   }

   /**
    * onBlobEnd relays to readBlob, while onBlob relays to readBlobOrNull. flags is the engine's
    * own array, so any element the listener sets is visible to the engine after the call returns.
    */
   @Override
   public void onBlobEnd(String value, int offset, byte[] buf, String text, String format, String val1, boolean[] flags) {
      if(this.listener != null) {
         this.listener.readBlob(value, offset, buf, text, format, val1, flags);
      }

   }

   /**
    * Same argument list as onBlobEnd but a different listener method. buf and flags are shared
    * with the engine rather than copied.
    */
   @Override
   public void onBlob(String value, int offset, byte[] buf, String text, String format, String val1, boolean[] flags) {
      if(this.listener != null) {
         this.listener.readBlobOrNull(value, offset, buf, text, format, val1, flags);
      }

   }

   /**
    * Cancel events go to writeLabel with text, type and value unchanged.
    */
   @Override
   public void onCancel(String text, int type, String value) {
      if(this.listener != null) {
         this.listener.writeLabel(text, type, value);
      }

   }
}
