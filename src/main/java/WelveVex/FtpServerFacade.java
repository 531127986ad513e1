/*
 * Wraps an FtpServer engine behind plain getters and setters and also serves as the engine's
 * ClassMemberVisitor. Entry data is looked up by key in the engine's entry map, list data by index
 * in its entry list, and certificate data on whatever CertificateInfo the engine currently holds,
 * which the add methods replace. Each method that catches ApiException rethrows it wrapped in
 * ConnectionClosedException, so callers deal with one type. Visitor callbacks are passed on to an
 * optional SchemaOperations listener and dropped when none is set.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class FtpServerFacade implements ClassMemberVisitor {
           /**
            * Created once in the constructor and never reassigned in this class; dispose is the
            * only method that checks it for null before use.
            */
           private FtpServer engine = null;
           /**
            * Optional target of the visitor callbacks; null means they are ignored. setListener
            * may swap it at any time, and each callback reads the current value.
            */
           private SchemaOperations listener = null;

           public static final int TYPE_FILE   = 0;
           public static final int TYPE_BLOB   = 1;
           public static final int TYPE_MEMORY = 2;
           public static final int TYPE_STREAM = 3;

           /**
            * Starts with no listener, so visitor callbacks do nothing until setListener supplies
            * one.
            */
           public FtpServerFacade() {
               this((SchemaOperations) null);
           }

           /**
            * Passes a null context, which the three-argument constructor replaces with this
            * facade.
            */
           public FtpServerFacade(SchemaOperations listener) {
               this(listener, null);
           }

           /**
            * Creates the engine and applies the starting settings while the engine's initializing
            * flag is raised.
            */
           public FtpServerFacade(SchemaOperations listener, Object context) {
               this.listener = listener;
               try {
                   // By default the facade is handed to the engine twice: as the first argument
                   // and, when context is null, as the second.
                   engine = new FtpServer(this, context == null ? this : context);
                   engine.initializing = true;
                   // Starting values: option flag off, line count 0 (what getStoreType then
                   // reports), flags 21, writable, and layout code 3, which getLayoutName names
                   // NONE.
                   engine.setOptionFlag(false);
                   engine.setLineCount(0);
                   engine.setFlags(21);
                   engine.setReadOnly(false);
                   engine.setLayoutCode(3);
               }
               catch (ApiException exception) {
                      
               }
               // Cleared after the try block, so it is reset even when one of the settings above
               // raised an ApiException, which the empty catch ignores.
               engine.initializing = false;
           }

           /**
            * Takes effect for the next visitor callback; passing null turns the callbacks off
            * again.
            */
           public  void setListener(SchemaOperations listener) {
                   this.listener = listener;
           }

           /**
            * Keys of the engine's entry map; the per-entry getters and setters below expect one of
            * these as their entry argument.
            */
           public  Object[] getKeyNames() {
                   return engine.getEntryMap().keySet().toArray();
           }

           /**
            * Checks a key against the same map the per-entry accessors read, which make no check
            * of their own.
            */
           public  boolean containsKey2(String key) {
                   return engine.getEntryMap().containsKey((Object) key);
           }

           /**
            * Each per-entry accessor looks the key up, casts the mapped value to StoreEntry and
            * calls it with no presence check, so callers should confirm the key with containsKey2
            * first.
            */
           public  String getEntryName(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getName();
           }

           public  int getEntryType(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getType();
           }

           public  String getEntryComment(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getComment();
           }

           public  String getEntryPath(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getPath();
           }

           /**
            * Returns the entry's bytes as getBytes gives them; no clone is taken here, unlike the
            * setters that follow.
            */
           public  byte[] getEntryBytes(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getBytes();
           }

           /**
            * A non-null array is cloned before it is stored, so the caller can reuse or change its
            * array afterwards without touching the entry; null is passed on as null.
            */
           public  void setEntryBytes(Object entry, byte[] text) {
                   try {
                       ((StoreEntry) engine.getEntryMap().get(entry)).setBytes(text != null ? text.clone() : null);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Only the part of text chosen by start and end is stored, as cut out by
            * StringUtil.copySlice; the bounds are not checked in this method.
            */
           public  void setEntryRange(Object entry, byte[] text, int start, int end) {
                   try {
                       ((StoreEntry) engine.getEntryMap().get(entry)).setBytes(StringUtil.copySlice(text, start, end));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * text.getBytes() uses the platform default charset, so non-ASCII text can encode
            * differently between machines; a null text throws NullPointerException before setBytes
            * runs.
            */
           public  void setEntryText(Object entry, String text) {
                   try {
                       ((StoreEntry) engine.getEntryMap().get(entry)).setBytes(text.getBytes());
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The remaining per-entry getters follow the same lookup-and-cast path; the StoreEntry
            * is not cached, so every call looks the key up again.
            */
           public  String getEntryAlias(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getAlias();
           }

           public  boolean isEntryValid(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).isValid();
           }

           public  String getEntrySubject(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getSubject();
           }

           public  String getEntryIssuer(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getIssuer();
           }

           public  int getEntryKeySize(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getKeySize();
           }

           public  int getEntryVersion(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getVersion();
           }

           public  String getEntryFormat(Object entry) {
                   return ((StoreEntry) engine.getEntryMap().get(entry)).getFormat();
           }

           public  int getCount() {
                   return engine.getCount();
           }

           /**
            * Does no range check itself; an ApiException from the engine is rethrown wrapped.
            */
           public  void setIndex(int idx) {
                   try {
                       engine.setIndex(idx);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getStorePath() {
                   return engine.getStorePath();
           }

           /**
            * Sets the engine-level store path, not the certificate's store path that
            * getStoreLocation reads.
            */
           public  void setStorePath(String value) {
                   try {
                       engine.setStorePath(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Reads the engine's line count, the same number setStoreTypeCode writes and the
            * constructor sets to 0; it is separate from getStoreTypeCode, which asks the current
            * certificate.
            */
           public  int getStoreType() {
                   return engine.getLineCount();
           }

           /**
            * Writes the engine's line count that getStoreType reads back.
            */
           public  void setStoreTypeCode(int value) {
                   try {
                       engine.setLineCount(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  boolean isOpen() {
                   return engine.isOpen();
           }

           public  void setAutoSave(boolean value) {
                   try {
                       engine.setAutoSave(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getPassword() {
                   return engine.getPassword();
           }

           /**
            * The write goes through the engine cast to BaseServer, while getPassword reads from
            * the engine directly.
            */
           public  void setPassword(String value) {
                   try {
                       ((BaseServer) engine).setPassword(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The constructor starts flags at 21; setFlags passes a whole new value rather than
            * single bits.
            */
           public  int getFlags() {
                   return engine.getFlags();
           }

           public  void setFlags(int value) {
                   try {
                       engine.setFlags(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  boolean isReadOnly() {
                   return engine.isReadOnly();
           }

           /**
            * The constructor starts the engine writable through setReadOnly(false).
            */
           public  void setReadOnly(boolean value) {
                   try {
                       engine.setReadOnly(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Sets the engine's current certificate to null; the certificate accessors below all
            * call engine.getCertificate() without a null check, so one of the add methods should
            * run before them.
            */
           public  void clearAlias() {
                   try {
                       engine.setCertificate((CertificateInfo) null);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Hands the engine a default-constructed CertificateInfo as its certificate.
            */
           public  void addEmptyEntry() {
                   try {
                       engine.setCertificate(new CertificateInfo());
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Hands the engine a CertificateInfo built from the alias alone.
            */
           public  void addEntryAlias(String alias) {
                   try {
                       engine.setCertificate(new CertificateInfo(alias));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Builds the CertificateInfo from a clone of text, so later changes to the caller's
            * array do not reach it; null passes through.
            */
           public  void addEntryBytes(byte[] text) {
                   try {
                       engine.setCertificate(new CertificateInfo(text != null ? text.clone() : null));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The addEntry overloads differ only in whether the source is a path or raw bytes,
            * whether the password is text or bytes, and whether a key string is given; each builds
            * one CertificateInfo and hands it to the engine.
            */
           public  void addEntry(int fmt, String path, String alias, String password) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, path, alias, password));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void addEntry(int fmt, String path, String alias, String password, String key) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, path, alias, password, key));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Only the byte-array password is cloned here; the path and alias strings are passed as
            * they are.
            */
           public  void addEntry(int fmt, String path, String alias, byte[] password) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, path, alias, password != null ? password.clone() : null));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The source bytes are cloned before the CertificateInfo is built.
            */
           public  void addEntry(int fmt, byte[] text, String alias, String password) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, text != null ? text.clone() : null, alias, password));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void addEntry(int fmt, byte[] text, String alias, String password, String key) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, text != null ? text.clone() : null, alias, password, key));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Both arrays are cloned independently, each only when non-null.
            */
           public  void addEntry(int fmt, byte[] text, String alias, byte[] password) {
                   try {
                       engine.setCertificate(new CertificateInfo(fmt, text != null ? text.clone() : null, alias, password != null ? password.clone() : null));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * From here on, the getters and setters act on the engine's current certificate,
            * fetched anew with getCertificate on every call.
            */
           public  String getSubjectName() {
                   return engine.getCertificate().getSubjectName();
           }

           /**
            * Despite its name, returns the certificate's getEncoded result.
            */
           public  byte[] getSubjectBytes() {
                   return engine.getCertificate().getEncoded();
           }

           /**
            * Clones a non-null array before it reaches the certificate, as setEntryBytes does for
            * entries.
            */
           public  void setCertBytes(byte[] text) {
                   try {
                       engine.getCertificate().setCertBytes(text != null ? text.clone() : null);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Stores the slice made by StringUtil.copySlice, with no bounds check in this method.
            */
           public  void setCertRange(byte[] text, int start, int end) {
                   try {
                       engine.getCertificate().setCertBytes(StringUtil.copySlice(text, start, end));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Encodes with the platform default charset through getBytes(); a null text throws
            * NullPointerException.
            */
           public  void setCertText(String text) {
                   try {
                       engine.getCertificate().setCertBytes(text.getBytes());
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getIssuerName() {
                   return engine.getCertificate().getIssuerName();
           }

           public  String getSerialNumber() {
                   return engine.getCertificate().getSerialNumber();
           }

           public  void setCertFile(String value) {
                   try {
                       engine.getCertificate().setFile(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getNotBefore() {
                   return engine.getCertificate().getNotBefore();
           }

           public  String getNotAfter() {
                   return engine.getCertificate().getNotAfter();
           }

           public  String getPublicKeyAlgorithm() {
                   return engine.getCertificate().getPublicKeyAlgorithm();
           }

           public  void setCertLabel(String name) {
                   try {
                       engine.getCertificate().setLabel(name);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getSignatureAlgorithm() {
                   return engine.getCertificate().getSignature();
           }

           public  boolean isSelfSigned() {
                   return engine.getCertificate().isSelfSigned();
           }

           public  String getKeyUsage() {
                   return engine.getCertificate().getUsageText();
           }

           public  String getExtendedKeyUsage() {
                   return engine.getCertificate().getEnhancedUsage();
           }

           public  String getFingerprint() {
                   return engine.getCertificate().getFingerprint();
           }

           /**
            * Despite its general name, writes the value as the certificate's fingerprint, the
            * field getFingerprint reads.
            */
           public  void setCertProperty(String value) {
                   try {
                       engine.getCertificate().setFingerprint(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  int getKeyBits() {
                   return engine.getCertificate().getKeyLength();
           }

           public  String getKeyFormat() {
                   return engine.getCertificate().getKeyFormat();
           }

           public  String getKeyId() {
                   return engine.getCertificate().getKeyIdHex();
           }

           /**
            * No clone is taken on the way out, in contrast to setPrivateKeyBytes, which clones its
            * input.
            */
           public  byte[] getPrivateKeyBytes() {
                   return engine.getCertificate().getPrivateKeyBytes();
           }

           public  void setPrivateKeyBytes(byte[] text) {
                   try {
                       engine.getCertificate().setPrivateKeyBytes(text != null ? text.clone() : null);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Same slice rule as setEntryRange: copySlice picks the bytes and the bounds go
            * unchecked here.
            */
           public  void setPrivateKeyRange(byte[] text, int start, int end) {
                   try {
                       engine.getCertificate().setPrivateKeyBytes(StringUtil.copySlice(text, start, end));
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Default-charset encoding and a NullPointerException on null text, as in setEntryText.
            */
           public  void setPrivateKeyText(String text) {
                   try {
                       engine.getCertificate().setPrivateKeyBytes(text.getBytes());
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getKeyAlgorithm() {
                   return engine.getCertificate().getKeyAlgorithm();
           }

           /**
            * Sets the alias on the current certificate, not on an entry in the engine's map.
            */
           public  void setKeyAlias(String value) {
                   try {
                       engine.getCertificate().setAlias(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Store type as recorded on the current certificate; getStoreType reads a different
            * number, the engine's line count.
            */
           public  int getStoreTypeCode() {
                   return engine.getCertificate().getStoreType();
           }

           /**
            * Maps codes 0 to 22 and 99 to fixed names, for example 4 to JKSFILE and 99 to AUTO;
            * any other code, such as 23 or -1, raises an ApiException inside the try, so the
            * caller receives a ConnectionClosedException.
            */
           public  String getStoreTypeName() {
                  try {
                               int code = getStoreTypeCode();
                               switch (code) {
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
                                            throw new ApiException("The Enum value '" + code + "' is invalid.");
                               }
                           }
                  catch (ApiException exception) {
                         throw new ConnectionClosedException(exception);
                  }
           }

           /**
            * Passes the code on with no check in this method, so it accepts numbers such as 50
            * that getStoreTypeName would later reject, unless setStoreType itself refuses them.
            */
           public  void setStoreTypeByCode(int enumValue) {
                  try {
                      engine.getCertificate().setStoreType(enumValue);
                  }
                  catch (ApiException exception) {
                         throw new ConnectionClosedException(exception);
                  }
           }

           /**
            * Case-insensitive inverse of getStoreTypeName: "pfxblob" sets 3 and "Auto" sets 99,
            * each through setStoreTypeByCode.
            */
           public  void setStoreTypeByName(String enumName) {
                     try {
                                 // A null name is turned away before equalsIgnoreCase is reached
                                 // and ends, like an unknown name, as a ConnectionClosedException.
                                 if (enumName == null) 
                                     throw new ApiException("The Enum string value can't be null.");
                  
                                          if (enumName.equalsIgnoreCase("USER")) 
                                              setStoreTypeByCode(0);
                                          else if (enumName.equalsIgnoreCase("MACHINE")) 
                                              setStoreTypeByCode(1);
                                          else if (enumName.equalsIgnoreCase("PFXFILE")) 
                                              setStoreTypeByCode(2);
                                          else if (enumName.equalsIgnoreCase("PFXBLOB")) 
                                              setStoreTypeByCode(3);
                                          else if (enumName.equalsIgnoreCase("JKSFILE")) 
                                              setStoreTypeByCode(4);
                                          else if (enumName.equalsIgnoreCase("JKSBLOB")) 
                                              setStoreTypeByCode(5);
                                          else if (enumName.equalsIgnoreCase("PEMKEY_FILE")) 
                                              setStoreTypeByCode(6);
                                          else if (enumName.equalsIgnoreCase("PEMKEY_BLOB")) 
                                              setStoreTypeByCode(7);
                                          else if (enumName.equalsIgnoreCase("PUBLIC_KEY_FILE")) 
                                              setStoreTypeByCode(8);
                                          else if (enumName.equalsIgnoreCase("PUBLIC_KEY_BLOB")) 
                                              setStoreTypeByCode(9);
                                          else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) 
                                              setStoreTypeByCode(10);
                                          else if (enumName.equalsIgnoreCase("P7BFILE")) 
                                              setStoreTypeByCode(11);
                                          else if (enumName.equalsIgnoreCase("P7BBLOB")) 
                                              setStoreTypeByCode(12);
                                          else if (enumName.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) 
                                              setStoreTypeByCode(13);
                                          else if (enumName.equalsIgnoreCase("PPKFILE")) 
                                              setStoreTypeByCode(14);
                                          else if (enumName.equalsIgnoreCase("PPKBLOB")) 
                                              setStoreTypeByCode(15);
                                          else if (enumName.equalsIgnoreCase("XMLFILE")) 
                                              setStoreTypeByCode(16);
                                          else if (enumName.equalsIgnoreCase("XMLBLOB")) 
                                              setStoreTypeByCode(17);
                                          else if (enumName.equalsIgnoreCase("JWKFILE")) 
                                              setStoreTypeByCode(18);
                                          else if (enumName.equalsIgnoreCase("JWKBLOB")) 
                                              setStoreTypeByCode(19);
                                          else if (enumName.equalsIgnoreCase("SECURITY_KEY")) 
                                              setStoreTypeByCode(20);
                                          else if (enumName.equalsIgnoreCase("BCFKSFILE")) 
                                              setStoreTypeByCode(21);
                                          else if (enumName.equalsIgnoreCase("BCFKSBLOB")) 
                                              setStoreTypeByCode(22);
                                          else if (enumName.equalsIgnoreCase("AUTO")) 
                                              setStoreTypeByCode(99);
                                          else 
                                              throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
                              }
                     catch (ApiException exception) {
                            throw new ConnectionClosedException(exception);
                     }
           }

           public  String getStorePassword() {
                   return engine.getCertificate().getStorePassword();
           }

           public  void setStorePassword(String value) {
                   try {
                       engine.getCertificate().setStorePassword(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Reads the current certificate's store path, not the engine-level path that
            * getStorePath returns.
            */
           public  String getStoreLocation() {
                   return engine.getCertificate().getStorePath();
           }

           public  String getStoreProvider() {
                   return engine.getCertificate().getProvider();
           }

           /**
            * Returns the certificate's provider name, while getStoreProvider returns its provider.
            */
           public  String getStoreVendor() {
                   return engine.getCertificate().getProviderName();
           }

           public  String getStoreFormat() {
                   return engine.getCertificate().getFormat();
           }

           /**
            * Store name on the current certificate; setStoreSubtype below writes the same field.
            */
           public  String getStoreSubtype() {
                   return engine.getCertificate().getStoreName();
           }

           public  void setStoreSubtype(String value) {
                   try {
                       engine.getCertificate().setStoreName(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  int getStoreMode() {
                   return engine.getCertificate().getMode();
           }

           /**
            * Writes the mode on the current certificate; getStoreMode reads it back from there.
            */
           public  void setStoreMode(int value) {
                   try {
                       engine.getCertificate().setMode(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  String getStoreAlias() {
                   return engine.getCertificate().getStoreAlias();
           }

           public  boolean isStoreOpen() {
                   return engine.isStoreOpen();
           }

           /**
            * Toggles the engine's store open state that isStoreOpen reports, which is a different
            * engine call from isOpen.
            */
           public  void setStoreOpen(boolean value) {
                   try {
                       engine.setStoreOpen(value);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  int getLayoutCode() {
                   return engine.getLayoutCode();
           }

           /**
            * Codes 0 to 3 map to AUTOMATIC, IMPLICIT, EXPLICIT and NONE; a facade fresh from the
            * constructor, which sets code 3, reports NONE. Any other code becomes a
            * ConnectionClosedException.
            */
           public  String getLayoutName() {
                  try {
                               int code = getLayoutCode();
                               switch (code) {
                                   case 0: 
                                        return "AUTOMATIC";
                                   case 1: 
                                        return "IMPLICIT";
                                   case 2: 
                                        return "EXPLICIT";
                                   case 3: 
                                        return "NONE";
                                   default: 
                                            throw new ApiException("The Enum value '" + code + "' is invalid.");
                               }
                           }
                  catch (ApiException exception) {
                         throw new ConnectionClosedException(exception);
                  }
           }

           public  void setLayoutCode(int enumValue) {
                  try {
                      engine.setLayoutCode(enumValue);
                  }
                  catch (ApiException exception) {
                         throw new ConnectionClosedException(exception);
                  }
           }

           /**
            * Case-insensitive inverse of getLayoutName, so "explicit" sets 2; null or an unknown
            * name fails as ConnectionClosedException.
            */
           public  void setLayoutName(String enumName) {
                     try {
                                 if (enumName == null) 
                                     throw new ApiException("The Enum string value can't be null.");
                  
                                          if (enumName.equalsIgnoreCase("AUTOMATIC")) 
                                              setLayoutCode(0);
                                          else if (enumName.equalsIgnoreCase("IMPLICIT")) 
                                              setLayoutCode(1);
                                          else if (enumName.equalsIgnoreCase("EXPLICIT")) 
                                              setLayoutCode(2);
                                          else if (enumName.equalsIgnoreCase("NONE")) 
                                              setLayoutCode(3);
                                          else 
                                              throw new ApiException("The Enum string value '" + enumName + "' is invalid.");
                              }
                     catch (ApiException exception) {
                            throw new ConnectionClosedException(exception);
                     }
           }

           /**
            * The list accessors below index the engine's entry list with elementAt, so valid
            * indexes run from 0 to this size minus 1, and each element is cast to FileSystemView.
            */
           public  int getListSize() {
                   int size = engine.getEntryList().size();
                   return size;
           }

           public  int getListFlag(int entryIndex) {
                   // The starting values in these list getters are always replaced by the
                   // element's value, so they never reach the caller.
                   int flag = 0;
                   flag = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).getFlag();
                   return flag;
           }

           public  boolean isListEntryFlag(int entryIndex) {
                   boolean flag = false;
                   flag = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).isFlagged();
                   return flag;
           }

           public  String getListEntryName(int entryIndex) {
                   String text = null;
                   text = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).getName();
                   return text;
           }

           public  String getListEntryAlias(int entryIndex) {
                   String text = null;
                   text = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).getAlias();
                   return text;
           }

           public  String getListEntryPath(int entryIndex) {
                   String value = null;
                   value = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).getPath();
                   return value;
           }

           public  String getListEntryType(int entryIndex) {
                   String value = null;
                   value = ((FileSystemView) engine.getEntryList().elementAt(entryIndex)).getType();
                   return value;
           }

           /**
            * All seven arguments go to the engine unchanged; nothing is checked in this method.
            */
           public  void queueTransfer(String name, String path, long size, String user, boolean write, int mode, String command) {
                   try {
                       engine.queueTransfer(name, path, size, user, write, mode, command);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The password string is passed as given, unlike the byte-array passwords in the
            * addEntry overloads, which are cloned.
            */
           public  void addUser(String name, String password, String home, String label, int mode) {
                   try {
                       engine.addUser(name, password, home, label, mode);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Returns whatever string the engine gives back for the entry; an ApiException is
            * rethrown wrapped.
            */
           public  String findEntry(String entry) {
                   try {
                       return engine.findEntry(entry);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * loadStore, refreshStore, saveStore and closeStore each pass straight to the engine
            * and wrap ApiException the same way.
            */
           public  void loadStore(String password) {
                   try {
                       engine.loadStore(password);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void refreshStore() {
                   try {
                       engine.refreshStore();
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void setStoreFile(String fname) {
                   try {
                       engine.setStoreFile(fname);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void setStoreUrl(String url) {
                   try {
                       engine.setStoreUrl(url);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void saveStore() {
                   try {
                       engine.saveStore();
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The stream is passed through, and this method does not close it.
            */
           public  void loadStoreFromStream(String password, InputStream stream) {
                   try {
                       engine.loadStoreFromStream(password, stream);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * As with loading, the output stream is neither closed nor flushed in this method.
            */
           public  void saveStoreToStream(String password, OutputStream stream) {
                   try {
                       engine.saveStoreToStream(password, stream);
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           public  void closeStore() {
                   try {
                       engine.closeStore();
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * The only method that checks engine for null; the field is not cleared afterwards, so
            * a second call forwards dispose to the same engine again.
            */
           public  void dispose() {
                   try {
                           if (engine != null) 
                               engine.dispose();
                   }
                   catch (ApiException exception) {
                          throw new ConnectionClosedException(exception);
                   }
           }

           /**
            * Each visitor callback from here to the end forwards its arguments, in order, to one
            * SchemaOperations method whose name differs from the callback's, and does nothing when
            * the listener is null.
            */
           @Override
           public  void addTypedEntry(String target, String target2, String list, String[] value) {
                   // Checked on every call because the listener is optional and can be replaced or
                   // removed through setListener.
                   if (listener != null)
                       listener.grantPrivileges(target, target2, list, value);
           }

           @Override
           public  void addName(String value) {
                   if (listener != null)
                       listener.dropSchema(value);
           }

           /**
            * The boolean array is passed by reference, so the listener sees, and may change, the
            * caller's array.
            */
           @Override
           public  void addFlags(String flags2, int flags, boolean[] value) {
                   if (listener != null)
                       listener.setColumnFlags(flags2, flags, value);
           }

           /**
            * Arrays are forwarded without cloning, unlike the byte arrays stored through the
            * certificate and entry setters.
            */
           @Override
           public  void addBoolEntry(String target, String target2, String list, boolean flag, int[] flags, String[] value) {
                   if (listener != null)
                       listener.createTable(target, target2, list, flag, flags, value);
           }

           @Override
           public  void addMemberEntry(String target, String list, boolean flag, int[] flags, String[] value) {
                   if (listener != null)
                       listener.createIndex(target, list, flag, flags, value);
           }

           /**
            * Eight arguments, three of them String arrays, pass through in their original order.
            */
           @Override
           public  void addFullEntry(String target, String target2, String list, boolean flag, String[] value, String[] value2, int[] flags, String[] value3) {
                   if (listener != null)
                       listener.createView(target, target2, list, flag, value, value2, flags, value3);
           }

           @Override
           public  void addMemberRef(String target, String list, boolean flag, int[] flags, String[] value) {
                   if (listener != null)
                       listener.alterIndex(target, list, flag, flags, value);
           }

           @Override
           public  void addNameRef(String value) {
                   if (listener != null)
                       listener.dropTable(value);
           }

           @Override
           public  void addSizedEntry(String name, String list, int value, int flags, String attrs) {
                   if (listener != null)
                       listener.updateStatistics(name, list, value, flags, attrs);
           }

           @Override
           public  void addFlagEntry(String list3, int flags, String value) {
                   if (listener != null)
                       listener.renameColumn(list3, flags, value);
           }

           @Override
           public  void addMemberCall(String target, String list, boolean flag, int[] flags, String[] value) {
                   if (listener != null)
                       listener.alterTable(target, list, flag, flags, value);
           }

           /**
            * The long argument is passed on as it is, with no narrowing to int.
            */
           @Override
           public  void addTimedEntry(String target, String list, long value, boolean flag, String[] value2, int[] flags, String[] value3) {
                   if (listener != null)
                       listener.addForeignKey(target, list, value, flag, value2, flags, value3);
           }

           @Override
           public  void addListRef(String target, String list, boolean flag, String[] value, int[] flags, String[] value2) {
                   if (listener != null)
                       listener.addUniqueKey(target, list, flag, value, flags, value2);
           }

           @Override
           public  void addListEntry(String target, String list, boolean flag, String[] value, int[] flags, String[] value2) {
                   if (listener != null)
                       listener.dropUniqueKey(target, list, flag, value, flags, value2);
           }

           @Override
           public  void addNamedRef(String target, String target2, String list, boolean flag, int[] flags, String[] value) {
                   if (listener != null)
                       listener.dropForeignKey(target, target2, list, flag, flags, value);
           }

           @Override
           public  void addExtendedEntry(String target, String list, long value, boolean flag, boolean flag2, boolean flag3, String[] value2, int[] flags, String[] value3) {
                   if (listener != null)
                       listener.addCheckConstraint(target, list, value, flag, flag2, flag3, value2, flags, value3);
           }

           @Override
           public  void addValueEntry(String list3, int flags, String value, String attrs) {
                   if (listener != null)
                       listener.addColumnWithDefault(list3, flags, value, attrs);
           }

           @Override
           public  void addRawEntry(String list, int flags, String attrs) {
                   if (listener != null)
                       listener.dropColumn(list, flags, attrs);
           }

           /**
            * The byte array goes to the listener uncloned, so if the listener keeps the reference,
            * later changes by the caller are visible to it.
            */
           @Override
           public  void addBinaryEntry(String name, byte[] text, String attrs, String attrs2, String notes, boolean[] flag) {
                   if (listener != null)
                       listener.storeBlob(name, text, attrs, attrs2, notes, flag);
           }

           @Override
           public  void addRefEntry(String name, String list, String list2, int[] flags, String[] value, String[] value2, String[] value3) {
                   if (listener != null)
                       listener.addPartition(name, list, list2, flags, value, value2, value3);
           }

           @Override
           public  void addPairEntry(String name, String list2) {
                   if (listener != null)
                       listener.grantRole(name, list2);
           }

           @Override
           public  void addCountEntry(String target, String target2, int cur) {
                   if (listener != null)
                       listener.setSequenceValue(target, target2, cur);
           }

           /**
            * The index, long value and byte array reach writeRecord unchanged; the array is
            * shared, not copied.
            */
           @Override
           public  void addBlobEntry(String target, String target2, int index, long data, byte[] text) {
                   if (listener != null)
                       listener.writeRecord(target, target2, index, data, text);
           }

           /**
            * Like the other callbacks, this one is a no-op without a listener, and the three
            * arrays are shared with the listener as given.
            */
           @Override
           public  void addDetailedEntry(String name, String list, int index, String start, String attrs, String[] same, String[] value, boolean[] flag) {
                   if (listener != null)
                       listener.createTrigger(name, list, index, start, attrs, same, value, flag);
           }
}
