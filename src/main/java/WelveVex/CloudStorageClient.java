/*
 * Exposes a cloud storage client as flat getters, setters and actions, each forwarding to one
 * CloudStorageCore held in the client field. Settings the core keeps as nested objects (proxy,
 * auth, SSH, public and private key) are reached by chaining through its accessors. Lists (grants,
 * headers, objects, parts, certificates) are reached by index. Enumerated settings are stored as
 * ints, with name accessors mapping each int to an upper-case word. ApiException from the core is
 * rethrown as ConnectionClosedException, and core events re-enter through the TransferEventHandler
 * methods at the end, which pass them to an optional listener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements TransferEventHandler itself so the core can be given this object as its event sink;
 * the interface methods at the end then relay to the user's listener, which lets the listener be
 * replaced through setListener without rebuilding the core.
 */
public class CloudStorageClient implements TransferEventHandler {
  /**
   * ACL codes 0 to 6; getAclName and setAclName map exactly these numbers, so a new code needs a
   * constant here and a case in both of those methods.
   */
  public static final int ACL_PRIVATE = 0;

  public static final int ACL_PUBLIC_READ = 1;

  public static final int ACL_PUBLIC_READ_WRITE = 2;

  public static final int ACL_AUTHENTICATED_READ = 3;

  public static final int ACL_BUCKET_OWNER_READ = 4;

  public static final int ACL_BUCKET_OWNER_FULL_CONTROL = 5;

  public static final int ACL_NONE = 6;

  /**
   * Encryption algorithm codes 0 to 12, matched one for one by getEncryptionAlgorithmName and
   * setEncryptionAlgorithmName; 0 is the value the constructor installs.
   */
  public static final int ALGO_AES = 0;

  public static final int ALGO_BLOWFISH = 1;

  public static final int ALGO_CAST = 2;

  public static final int ALGO_DES = 3;

  public static final int ALGO_IDEA = 4;

  public static final int ALGO_RC2 = 5;

  public static final int ALGO_RC4 = 6;

  public static final int ALGO_TEA = 7;

  public static final int ALGO_TRIPLE_DES = 8;

  public static final int ALGO_TWOFISH = 9;

  public static final int ALGO_RIJNDAEL = 10;

  public static final int ALGO_CHA_CHA = 11;

  public static final int ALGO_XSALSA_20 = 12;

  /**
   * Server-side encryption codes 0 to 2, mirrored by the NEVER, ALWAYS and SAME_SCHEME words in
   * the name accessors; the constructor starts the core at 0.
   */
  public static final int SSE_NEVER = 0;

  public static final int SSE_ALWAYS = 1;

  public static final int SSE_SAME_SCHEME = 2;

  /**
   * The one core that holds all state. It is created in the constructor and dereferenced by every
   * accessor without a null check; close is the only method that tests it for null first.
   */
  private CloudStorageCore client = null;

  /**
   * Receiver for relayed events; may be null, in which case each on* method below drops its event
   * without any effect.
   */
  private TransferEventHandler listener = null;

  /**
   * Builds a client with no listener, so events raised by the core are discarded until setListener
   * supplies one.
   */
  public CloudStorageClient() {
    this(null);
  }

  /**
   * Builds a client with the given listener; the reporter argument passed on is null, which the
   * main constructor replaces with this object.
   */
  public CloudStorageClient(TransferEventHandler handler) {
    this(handler, null);
  }

  /**
   * Main constructor that the other two reach with nulls; a null reporter makes this object act as
   * both handler and reporter for the core.
   */
  public CloudStorageClient(TransferEventHandler handler, Object reporter) {
    // Assigned before the core is built, so any event the core raises during its own construction
    // or while defaults are applied already finds the listener.
    this.listener = handler;
    try {
      // This object is also passed to the core, so events raised by the core come back through the
      // event methods below.
      this.client = new CloudStorageCore(this, (reporter != null) ? reporter : this);
      // defaults are applied while the core is flagged as initializing
      this.client.initializing = true;
      // Defaults go straight to the core rather than through this class's setters, so an
      // ApiException here goes to the catch below instead of becoming ConnectionClosedException,
      // and any defaults after the failing call are not applied.
      this.client.setFlag(false);
      // Code 0 is ACL_PRIVATE.
      this.client.setAcl(0);
      this.client.setAccessKey("");
      this.client.setSecretKey("");
      // Code 0 is ALGO_AES.
      this.client.setEncryptionAlgorithm(0);
      // Code 0 is SSE_NEVER.
      this.client.setServerSideEncryption(0);
      this.client.setStorageClass("");
      this.client.setRecursive(false);
      this.client.setUploadId("");
      this.client.setCertificatePassword("us");
      // Retry count default of 60, which getRetryCount reports until setRetryCount changes it.
      this.client.setRetryCount(60);
    } catch (ApiException ex) {} 
    // Sits outside the try, so it runs whether or not one of the default setters threw; setter
    // calls made later by users therefore see the flag false.
    this.client.initializing = false;
  }

  /**
   * Can be called at any time; passing null silences every relayed event. The core keeps calling
   * this object, so nothing has to be re-registered with it.
   */
  public void setListener(TransferEventHandler handler) {
    this.listener = handler;
  }

  /**
   * Raw ACL code as the core holds it; getAclName gives the word form.
   */
  public int getAcl() {
    return this.client.getAcl();
  }

  /**
   * Maps the code to its word, e.g. 5 gives BUCKET_OWNER_FULL_CONTROL. A code outside 0 to 6, such
   * as 7, leaves the switch and reaches the ApiException, which the catch below turns into
   * ConnectionClosedException with the message "The Enum value '7' is invalid.".
   */
  public String getAclName() {
    try {
      int __enumVal = getAcl();
      switch (__enumVal) {
        case 0:
          return "PRIVATE";
        case 1:
          return "PUBLIC_READ";
        case 2:
          return "PUBLIC_READ_WRITE";
        case 3:
          return "AUTHENTICATED_READ";
        case 4:
          return "BUCKET_OWNER_READ";
        case 5:
          return "BUCKET_OWNER_FULL_CONTROL";
        case 6:
          return "NONE";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      // ConnectionClosedException leaves this method without a throws clause, so it is an
      // unchecked exception; callers are not forced to catch it, and every catch block in this
      // class rethrows it this way.
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands the code on with no range check here; any validation belongs to the core, and a
   * rejection surfaces as ConnectionClosedException.
   */
  public void setAcl(int value) {
    try {
      this.client.setAcl(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Matches case-insensitively, so public_read and PUBLIC_READ both set 1. A null or unknown word
   * raises ApiException, which the catch rewraps; because equalsIgnoreCase compares whole strings,
   * PUBLIC_READ does not capture PUBLIC_READ_WRITE.
   */
  public void setAclName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("PRIVATE")) {
        // Each branch calls setAcl, which already converts a core failure into
        // ConnectionClosedException before it returns here.
        setAcl(0);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_READ")) {
        setAcl(1);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_READ_WRITE")) {
        setAcl(2);
      } else if (__enumVal.equalsIgnoreCase("AUTHENTICATED_READ")) {
        setAcl(3);
      } else if (__enumVal.equalsIgnoreCase("BUCKET_OWNER_READ")) {
        setAcl(4);
      } else if (__enumVal.equalsIgnoreCase("BUCKET_OWNER_FULL_CONTROL")) {
        setAcl(5);
      } else if (__enumVal.equalsIgnoreCase("NONE")) {
        setAcl(6);
      } else {
        // Reached for any word not listed above, including the empty string and words with extra
        // spaces, since no trimming is done.
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Returns the key exactly as the core stores it.
   */
  public String getAccessKey() {
    return this.client.getAccessKey();
  }

  /**
   * Setting the access key goes to the core; a rejection from the core arrives as
   * ConnectionClosedException.
   */
  public void setAccessKey(String value) {
    try {
      this.client.setAccessKey(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Returns the secret key exactly as the core stores it.
   */
  public String getSecretKey() {
    return this.client.getSecretKey();
  }

  /**
   * Same wrapping as setAccessKey, applied to the secret key.
   */
  public void setSecretKey(String value) {
    try {
      this.client.setSecretKey(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Counts the grant list kept by the core; this class offers no way to add or remove grants, so
   * callers can only read it.
   */
  public int getGrantCount() {
    return this.client.getGrants().size();
  }

  /**
   * Valid indexes run from 0 to getGrantCount()-1. The index is not checked here and only
   * ApiException is caught, so a bad index or a non-AclGrant element fails with the list's own
   * exception or a ClassCastException rather than ConnectionClosedException.
   */
  public String getGrantId(int __listIndex) {
    return ((AclGrant)this.client.getGrants().elementAt(__listIndex)).getId();
  }

  /**
   * Same indexing rule as getGrantId; returns the URI field of that grant.
   */
  public String getGrantUri(int __listIndex) {
    return ((AclGrant)this.client.getGrants().elementAt(__listIndex)).getUri();
  }

  /**
   * Same indexing rule as getGrantId; returns the type field of that grant.
   */
  public String getGrantType(int __listIndex) {
    return ((AclGrant)this.client.getGrants().elementAt(__listIndex)).getType();
  }

  /**
   * Same indexing rule as getGrantId; returns the name field of that grant.
   */
  public String getGrantName(int __listIndex) {
    return ((AclGrant)this.client.getGrants().elementAt(__listIndex)).getName();
  }

  /**
   * Bucket name as stored in the core.
   */
  public String getBucket() {
    return this.client.getBucket();
  }

  /**
   * Passes the bucket name to the core; a rejection becomes ConnectionClosedException.
   */
  public void setBucket(String value) {
    try {
      this.client.setBucket(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Region as stored in the core.
   */
  public String getRegion() {
    return this.client.getRegion();
  }

  /**
   * Passes the region to the core; a rejection becomes ConnectionClosedException.
   */
  public void setRegion(String value) {
    try {
      this.client.setRegion(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Read only through this class; it has no timeout setter.
   */
  public int getTimeout() {
    return this.client.getTimeout();
  }

  /**
   * Raw algorithm code; getEncryptionAlgorithmName gives the word form.
   */
  public int getEncryptionAlgorithm() {
    return this.client.getEncryptionAlgorithm();
  }

  /**
   * Same pattern as getAclName over codes 0 to 12; e.g. 8 gives TRIPLE_DES, while 13 or -1 is
   * reported invalid through ConnectionClosedException.
   */
  public String getEncryptionAlgorithmName() {
    try {
      int __enumVal = getEncryptionAlgorithm();
      switch (__enumVal) {
        case 0:
          return "AES";
        case 1:
          return "BLOWFISH";
        case 2:
          return "CAST";
        case 3:
          return "DES";
        case 4:
          return "IDEA";
        case 5:
          return "RC2";
        case 6:
          return "RC4";
        case 7:
          return "TEA";
        case 8:
          return "TRIPLE_DES";
        case 9:
          return "TWOFISH";
        case 10:
          return "RIJNDAEL";
        case 11:
          return "CHA_CHA";
        case 12:
          return "XSALSA_20";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands the code on without a range check here; setEncryptionAlgorithmName is the route that
   * accepts only listed words.
   */
  public void setEncryptionAlgorithm(int value) {
    try {
      this.client.setEncryptionAlgorithm(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Compared without case, with branches ordered by code, so CHA_CHA gives 11 and XSALSA_20 gives
   * 12. Words must match exactly apart from case, so TRIPLEDES without the underscore is rejected
   * as invalid.
   */
  public void setEncryptionAlgorithmName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("AES")) {
        setEncryptionAlgorithm(0);
      } else if (__enumVal.equalsIgnoreCase("BLOWFISH")) {
        setEncryptionAlgorithm(1);
      } else if (__enumVal.equalsIgnoreCase("CAST")) {
        setEncryptionAlgorithm(2);
      } else if (__enumVal.equalsIgnoreCase("DES")) {
        setEncryptionAlgorithm(3);
      } else if (__enumVal.equalsIgnoreCase("IDEA")) {
        setEncryptionAlgorithm(4);
      } else if (__enumVal.equalsIgnoreCase("RC2")) {
        setEncryptionAlgorithm(5);
      } else if (__enumVal.equalsIgnoreCase("RC4")) {
        setEncryptionAlgorithm(6);
      } else if (__enumVal.equalsIgnoreCase("TEA")) {
        setEncryptionAlgorithm(7);
      } else if (__enumVal.equalsIgnoreCase("TRIPLE_DES")) {
        setEncryptionAlgorithm(8);
      } else if (__enumVal.equalsIgnoreCase("TWOFISH")) {
        setEncryptionAlgorithm(9);
      } else if (__enumVal.equalsIgnoreCase("RIJNDAEL")) {
        setEncryptionAlgorithm(10);
      } else if (__enumVal.equalsIgnoreCase("CHA_CHA")) {
        setEncryptionAlgorithm(11);
      } else if (__enumVal.equalsIgnoreCase("XSALSA_20")) {
        setEncryptionAlgorithm(12);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Endpoint as stored in the core.
   */
  public String getEndpoint() {
    return this.client.getEndpoint();
  }

  /**
   * Passes the endpoint to the core; a rejection becomes ConnectionClosedException.
   */
  public void setEndpoint(String value) {
    try {
      this.client.setEndpoint(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes null as the proxy object. The proxy accessors below call getProxy() on the core and use
   * the result directly, so after this they act on whatever the core returns in place of a proxy.
   */
  public void clearProxy() {
    try {
      this.client.setProxy((FirewallSettings)null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Installs a newly built FirewallSettings; host, port, user or password set on the earlier proxy
   * object are not carried into the new one.
   */
  public void useDefaultProxy() {
    try {
      this.client.setProxy(new FirewallSettings());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Dereferences getProxy() directly, so it reads from whichever proxy object the core holds at
   * this moment.
   */
  public boolean isProxyEnabled() {
    return this.client.getProxy().isEnabled();
  }

  /**
   * Changes the current proxy object in place rather than installing a new one, so a later
   * useDefaultProxy or clearProxy discards this value.
   */
  public void setProxyEnabled(boolean value) {
    try {
      this.client.getProxy().setEnabled(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Raw proxy type code; getProxyTypeName gives the word form.
   */
  public int getProxyType() {
    return this.client.getProxy().getType();
  }

  /**
   * Codes are not contiguous: 0 to 3, then 10 for SOCKS4A. A value such as 5 matches no case and
   * is reported invalid through ConnectionClosedException.
   */
  public String getProxyTypeName() {
    try {
      int __enumVal = getProxyType();
      switch (__enumVal) {
        case 0:
          return "NONE";
        case 1:
          return "TUNNEL";
        case 2:
          return "SOCKS4";
        case 3:
          return "SOCKS5";
        case 10:
          return "SOCKS4A";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw code to the current proxy object with no check here; setProxyTypeName accepts
   * only the five listed words.
   */
  public void setProxyType(int value) {
    try {
      this.client.getProxy().setType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * SOCKS4A maps to 10, not 4. Whole-string comparison means testing SOCKS4 first does not capture
   * SOCKS4A, and socks5 in any case gives 3.
   */
  public void setProxyTypeName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("NONE")) {
        setProxyType(0);
      } else if (__enumVal.equalsIgnoreCase("TUNNEL")) {
        setProxyType(1);
      } else if (__enumVal.equalsIgnoreCase("SOCKS4")) {
        setProxyType(2);
      } else if (__enumVal.equalsIgnoreCase("SOCKS5")) {
        setProxyType(3);
      } else if (__enumVal.equalsIgnoreCase("SOCKS4A")) {
        setProxyType(10);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Proxy host name from the current proxy object.
   */
  public String getProxyServer() {
    return this.client.getProxy().getHost();
  }

  /**
   * Sets the host on the current proxy object in place.
   */
  public void setProxyServer(String value) {
    try {
      this.client.getProxy().setHost(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Proxy user from the current proxy object.
   */
  public String getProxyUser() {
    return this.client.getProxy().getUser();
  }

  /**
   * Sets the user on the current proxy object in place.
   */
  public void setProxyUser(String value) {
    try {
      this.client.getProxy().setUser(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Proxy port from the current proxy object.
   */
  public int getProxyPort() {
    return this.client.getProxy().getPort();
  }

  /**
   * Sets the port on the current proxy object; any range check belongs to that object.
   */
  public void setProxyPort(int value) {
    try {
      this.client.getProxy().setPort(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Proxy password from the current proxy object.
   */
  public String getProxyPassword() {
    return this.client.getProxy().getPassword();
  }

  /**
   * Sets the password on the current proxy object in place.
   */
  public void setProxyPassword(String value) {
    try {
      this.client.getProxy().setPassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Raw server-side encryption code; getServerSideEncryptionName gives the word form.
   */
  public int getServerSideEncryption() {
    return this.client.getServerSideEncryption();
  }

  /**
   * Codes 0 to 2 map to NEVER, ALWAYS and SAME_SCHEME; e.g. 3 is reported invalid through
   * ConnectionClosedException.
   */
  public String getServerSideEncryptionName() {
    try {
      int __enumVal = getServerSideEncryption();
      switch (__enumVal) {
        case 0:
          return "NEVER";
        case 1:
          return "ALWAYS";
        case 2:
          return "SAME_SCHEME";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands the code on with no range check here.
   */
  public void setServerSideEncryption(int value) {
    try {
      this.client.setServerSideEncryption(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Case-insensitive, so same_scheme gives 2; null or any other word is rejected.
   */
  public void setServerSideEncryptionName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("NEVER")) {
        setServerSideEncryption(0);
      } else if (__enumVal.equalsIgnoreCase("ALWAYS")) {
        setServerSideEncryption(1);
      } else if (__enumVal.equalsIgnoreCase("SAME_SCHEME")) {
        setServerSideEncryption(2);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Read only through this class; no setter for versioning exists here.
   */
  public boolean isVersioning() {
    return this.client.isVersioning();
  }

  /**
   * Storage class text as stored in the core; the constructor sets it to the empty string.
   */
  public String getStorageClass() {
    return this.client.getStorageClass();
  }

  /**
   * Passes the storage class to the core; a rejection becomes ConnectionClosedException.
   */
  public void setStorageClass(String value) {
    try {
      this.client.setStorageClass(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Content type as stored in the core.
   */
  public String getContentType() {
    return this.client.getContentType();
  }

  /**
   * Passes the content type to the core; a rejection becomes ConnectionClosedException.
   */
  public void setContentType(String value) {
    try {
      this.client.setContentType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Removes by index with no check here; only ApiException is caught elsewhere in this class, and
   * this method catches nothing, so a bad index fails with the list's own exception.
   */
  public void removeHeader(int __listIndex) {
    this.client.getHeaders().removeElementAt(__listIndex);
  }

  /**
   * Empties the header list held by the core in one call.
   */
  public void clearHeaders() {
    this.client.getHeaders().clear();
  }

  /**
   * Appends a header with no name or value; it can then be filled through setHeaderName and
   * setHeaderValue at index getHeaderCount()-1.
   */
  public void addEmptyHeader() {
    this.client.getHeaders().add(new ObjectMetadata());
  }

  /**
   * Appends without looking for an existing header of the same name, so duplicate names can sit
   * side by side in the list.
   */
  public void addHeader(String name, String value) {
    this.client.getHeaders().add(new ObjectMetadata(name, value));
  }

  /**
   * Number of entries in the core's header list, including empty ones added by addEmptyHeader.
   */
  public int getHeaderCount() {
    return this.client.getHeaders().size();
  }

  /**
   * The header name is the ObjectMetadata key; a non-ObjectMetadata element fails with
   * ClassCastException.
   */
  public String getHeaderName(int __listIndex) {
    return ((ObjectMetadata)this.client.getHeaders().elementAt(__listIndex)).getKey();
  }

  /**
   * Renames the header at the index in place; only an ApiException from setKey is converted.
   */
  public void setHeaderName(int __listIndex, String value) {
    try {
      ((ObjectMetadata)this.client.getHeaders().elementAt(__listIndex)).setKey(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Value of the header at the index; same indexing rule as getHeaderName.
   */
  public String getHeaderValue(int __listIndex) {
    return ((ObjectMetadata)this.client.getHeaders().elementAt(__listIndex)).getValue();
  }

  /**
   * Changes the value of the header at the index in place; only an ApiException from setValue is
   * converted.
   */
  public void setHeaderValue(int __listIndex, String value) {
    try {
      ((ObjectMetadata)this.client.getHeaders().elementAt(__listIndex)).setValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Returns the core's array as it comes; this wrapper makes no copy, unlike setContent.
   */
  public byte[] getContent() {
    return this.client.getContent();
  }

  /**
   * Clones the array so edits the caller makes afterwards do not reach what is stored; null is
   * passed on as null.
   */
  public void setContent(byte[] value) {
    try {
      this.client.setContent((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands value, offset and count to StringUtil.copySlice and stores what it returns; any bounds
   * checking happens there, not here.
   */
  public void setContentRange(byte[] value, int offset, int count) {
    try {
      this.client.setContent(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Encodes the text with the charset the core reports from getCharset at this moment, so changing
   * that charset later does not re-encode stored content; the key text setters below use the
   * platform default instead.
   */
  public void setContentText(String value) {
    try {
      this.client.setContent(StringUtil.getBytesCharset(value, this.client.getCharset()));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Object key as stored in the core.
   */
  public String getKey() {
    return this.client.getKey();
  }

  /**
   * Passes the object key to the core; a rejection becomes ConnectionClosedException.
   */
  public void setKey(String value) {
    try {
      this.client.setKey(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Version id as stored in the core.
   */
  public String getVersionId() {
    return this.client.getVersionId();
  }

  /**
   * Passes the version id to the core; a rejection becomes ConnectionClosedException.
   */
  public void setVersionId(String value) {
    try {
      this.client.setVersionId(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delimiter as stored in the core.
   */
  public String getDelimiter() {
    return this.client.getDelimiter();
  }

  /**
   * Passes the delimiter to the core; a rejection becomes ConnectionClosedException.
   */
  public void setDelimiter(String value) {
    try {
      this.client.setDelimiter(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Removes a record by index with no check here and nothing caught, so a bad index fails with the
   * list's own exception.
   */
  public void removeObject(int __listIndex) {
    this.client.getObjects().removeElementAt(__listIndex);
  }

  /**
   * Empties the object list held by the core.
   */
  public void clearObjects() {
    this.client.getObjects().clear();
  }

  /**
   * Appends a record made by the no-argument BasicRecord constructor.
   */
  public void addEmptyObject() {
    this.client.getObjects().add(new BasicRecord());
  }

  /**
   * Appends a record built from the key alone.
   */
  public void addObjectKey(String value) {
    this.client.getObjects().add(new BasicRecord(value));
  }

  /**
   * Appends a fully specified record; the arguments go to BasicRecord in the same order as the
   * first seven parameters of onEntry.
   */
  public void addObject(String key, String eTag, long size, String timeLastModified, String owner, String versionId, String storageClass) {
    this.client.getObjects().add(new BasicRecord(key, eTag, size, timeLastModified, owner, versionId, storageClass));
  }

  /**
   * Number of records in the core's object list.
   */
  public int getObjectCount() {
    return this.client.getObjects().size();
  }

  /**
   * Reads the record's directory flag; isObjectFolder reads a separate folder flag from the same
   * record.
   */
  public boolean isObjectDirectory(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).isDirectory();
  }

  /**
   * Key of the record at the index; a non-BasicRecord element fails with ClassCastException.
   */
  public String getObjectKey(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getKey();
  }

  /**
   * ETag of the record at the index.
   */
  public String getObjectETag(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getETag();
  }

  /**
   * Reads the folder flag, which is a different accessor from the directory flag behind
   * isObjectDirectory.
   */
  public boolean isObjectFolder(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).isFolder();
  }

  /**
   * Owner of the record at the index.
   */
  public String getObjectOwner(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getOwner();
  }

  /**
   * Owner is the only record field this class can change after a record is added; all the other
   * object fields are read-only here.
   */
  public void setObjectOwner(int __listIndex, String value) {
    try {
      ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).setOwner(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Storage class of the record at the index.
   */
  public String getObjectStorageClass(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getStorageClass();
  }

  /**
   * Last-modified time as text, in whatever form the record holds; no parsing is done here.
   */
  public String getObjectLastModified(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getLastModified();
  }

  /**
   * Size of the record as a long.
   */
  public long getObjectSize(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getSize();
  }

  /**
   * Version id of the record at the index.
   */
  public String getObjectVersionId(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getVersionId();
  }

  /**
   * Checksum of the record at the index.
   */
  public String getObjectChecksum(int __listIndex) {
    return ((BasicRecord)this.client.getObjects().elementAt(__listIndex)).getChecksum();
  }

  /**
   * Listing prefix as stored in the core.
   */
  public String getPrefix() {
    return this.client.getPrefix();
  }

  /**
   * Passes the prefix to the core; a rejection becomes ConnectionClosedException.
   */
  public void setPrefix(String value) {
    try {
      this.client.setPrefix(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Recursive flag; the constructor sets it to false.
   */
  public boolean isRecursive() {
    return this.client.isRecursive();
  }

  /**
   * Passes the flag to the core; a rejection becomes ConnectionClosedException.
   */
  public void setRecursive(boolean value) {
    try {
      this.client.setRecursive(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Counts the core's part list; this class has no method to add or remove parts, so entries come
   * only from the core.
   */
  public int getPartCount() {
    return this.client.getParts().size();
  }

  /**
   * Part name is the NameValuePair name; a non-NameValuePair element fails with
   * ClassCastException.
   */
  public String getPartName(int __listIndex) {
    return ((NameValuePair)this.client.getParts().elementAt(__listIndex)).getName();
  }

  /**
   * Renames the part at the index in place.
   */
  public void setPartName(int __listIndex, String value) {
    try {
      ((NameValuePair)this.client.getParts().elementAt(__listIndex)).setName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Part value is the NameValuePair value.
   */
  public String getPartValue(int __listIndex) {
    return ((NameValuePair)this.client.getParts().elementAt(__listIndex)).getValue();
  }

  /**
   * Changes the value of the part at the index in place.
   */
  public void setPartValue(int __listIndex, String value) {
    try {
      ((NameValuePair)this.client.getParts().elementAt(__listIndex)).setValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Upload id as stored in the core; the constructor sets it to the empty string.
   */
  public String getUploadId() {
    return this.client.getUploadId();
  }

  /**
   * Passes the upload id to the core; a rejection becomes ConnectionClosedException.
   */
  public void setUploadId(String value) {
    try {
      this.client.setUploadId(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes null to setCredentials in place of a ProxySettings object.
   */
  public void clearCredentialsProvider() {
    try {
      this.client.setCredentials((ProxySettings)null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes a ProxySettings made by its no-argument constructor.
   */
  public void useDefaultCredentialsProvider() {
    try {
      this.client.setCredentials(new ProxySettings());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Builds a new ProxySettings from the name and int; any earlier object is not reused.
   */
  public void setCredentialsProvider(String name, int value) {
    try {
      this.client.setCredentials(new ProxySettings(name, value));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same as setCredentialsProvider with a user and password added to the new ProxySettings.
   */
  public void setCredentialsProviderAuth(String name, int value, String authUser, String password) {
    try {
      this.client.setCredentials(new ProxySettings(name, value, authUser, password));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Raw auth scheme code from the core's auth object.
   */
  public int getAuthScheme() {
    return this.client.getAuth().getAuthScheme();
  }

  /**
   * Codes 0 to 5, with NONE at 3, while the proxy types put NONE at 0, so a code cannot be moved
   * between the two settings unchanged. E.g. 4 gives NTLM, 6 is invalid.
   */
  public String getAuthSchemeName() {
    try {
      int __enumVal = getAuthScheme();
      switch (__enumVal) {
        case 0:
          return "BASIC";
        case 1:
          return "DIGEST";
        case 2:
          return "PROPRIETARY";
        case 3:
          return "NONE";
        case 4:
          return "NTLM";
        case 5:
          return "NEGOTIATE";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw code to the auth object with no check here.
   */
  public void setAuthScheme(int value) {
    try {
      this.client.getAuth().setAuthScheme(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Case-insensitive; negotiate gives 5, and null or an unlisted word is rejected.
   */
  public void setAuthSchemeName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("BASIC")) {
        setAuthScheme(0);
      } else if (__enumVal.equalsIgnoreCase("DIGEST")) {
        setAuthScheme(1);
      } else if (__enumVal.equalsIgnoreCase("PROPRIETARY")) {
        setAuthScheme(2);
      } else if (__enumVal.equalsIgnoreCase("NONE")) {
        setAuthScheme(3);
      } else if (__enumVal.equalsIgnoreCase("NTLM")) {
        setAuthScheme(4);
      } else if (__enumVal.equalsIgnoreCase("NEGOTIATE")) {
        setAuthScheme(5);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the auth object's auto-detect flag.
   */
  public boolean isAutoDetect() {
    return this.client.getAuth().isAutoDetect();
  }

  /**
   * Writes the same auto-detect flag that isAutoDetect reads.
   */
  public void setAuthEnabled(boolean value) {
    try {
      this.client.getAuth().setAutoDetect(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * User name from the auth object.
   */
  public String getAuthUser() {
    return this.client.getAuth().getUser();
  }

  /**
   * Sets the user on the auth object in place.
   */
  public void setAuthUser(String value) {
    try {
      this.client.getAuth().setUser(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the auth object's port value; setAuthMode writes the same value.
   */
  public int getAuthMode() {
    return this.client.getAuth().getPort();
  }

  /**
   * Writes the auth object's port value, the one getAuthMode returns.
   */
  public void setAuthMode(int value) {
    try {
      this.client.getAuth().setPort(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Password from the auth object.
   */
  public String getAuthPassword() {
    return this.client.getAuth().getPassword();
  }

  /**
   * Sets the password on the auth object in place.
   */
  public void setAuthPassword(String value) {
    try {
      this.client.getAuth().setPassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the auth object's SSL mode value.
   */
  public int getAuthLevel() {
    return this.client.getAuth().getSslMode();
  }

  /**
   * Codes 0 to 3; NEVER is 2 here while the server-side encryption NEVER is 0, so the word alone
   * does not fix the code. E.g. 3 gives TUNNEL, 4 is invalid.
   */
  public String getAuthLevelName() {
    try {
      int __enumVal = getAuthLevel();
      switch (__enumVal) {
        case 0:
          return "AUTOMATIC";
        case 1:
          return "ALWAYS";
        case 2:
          return "NEVER";
        case 3:
          return "TUNNEL";
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw SSL mode code to the auth object with no check here.
   */
  public void setAuthLevel(int value) {
    try {
      this.client.getAuth().setSslMode(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Case-insensitive; automatic gives 0, and null or any other word is rejected.
   */
  public void setAuthLevelName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("AUTOMATIC")) {
        setAuthLevel(0);
      } else if (__enumVal.equalsIgnoreCase("ALWAYS")) {
        setAuthLevel(1);
      } else if (__enumVal.equalsIgnoreCase("NEVER")) {
        setAuthLevel(2);
      } else if (__enumVal.equalsIgnoreCase("TUNNEL")) {
        setAuthLevel(3);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Realm from the auth object.
   */
  public String getAuthRealm() {
    return this.client.getAuth().getRealm();
  }

  /**
   * Sets the realm on the auth object in place.
   */
  public void setAuthRealm(String value) {
    try {
      this.client.getAuth().setRealm(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Removes a certificate entry by index with no check here and nothing caught.
   */
  public void removeCertificate(int __listIndex) {
    this.client.getCertificates().removeElementAt(__listIndex);
  }

  /**
   * Empties the core's certificate list.
   */
  public void clearCertificates() {
    this.client.getCertificates().clear();
  }

  /**
   * Appends an empty pair; fill it through setCertificateSubject and setCertificateIssuer at index
   * getCertificateCount()-1.
   */
  public void addEmptyCertificate() {
    this.client.getCertificates().add(new NameValuePair());
  }

  /**
   * The subject becomes the pair's name and the issuer its value; the getters below read them back
   * in that order.
   */
  public void addCertificate(String subject, String issuer) {
    this.client.getCertificates().add(new NameValuePair(subject, issuer));
  }

  /**
   * Number of entries in the core's certificate list.
   */
  public int getCertificateCount() {
    return this.client.getCertificates().size();
  }

  /**
   * Subject is stored as the NameValuePair name.
   */
  public String getCertificateSubject(int __listIndex) {
    return ((NameValuePair)this.client.getCertificates().elementAt(__listIndex)).getName();
  }

  /**
   * Changes the subject of the entry at the index in place.
   */
  public void setCertificateSubject(int __listIndex, String value) {
    try {
      ((NameValuePair)this.client.getCertificates().elementAt(__listIndex)).setName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Issuer is stored as the NameValuePair value.
   */
  public String getCertificateIssuer(int __listIndex) {
    return ((NameValuePair)this.client.getCertificates().elementAt(__listIndex)).getValue();
  }

  /**
   * Changes the issuer of the entry at the index in place.
   */
  public void setCertificateIssuer(int __listIndex, String value) {
    try {
      ((NameValuePair)this.client.getCertificates().elementAt(__listIndex)).setValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Certificate path as stored in the core.
   */
  public String getCertificatePath() {
    return this.client.getCertificatePath();
  }

  /**
   * Passes the path to the core; a rejection becomes ConnectionClosedException.
   */
  public void setCertificatePath(String value) {
    try {
      this.client.setCertificatePath(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Certificate password as stored in the core; the constructor sets an initial value.
   */
  public String getCertificatePassword() {
    return this.client.getCertificatePassword();
  }

  /**
   * Passes the password to the core; a rejection becomes ConnectionClosedException.
   */
  public void setCertificatePassword(String value) {
    try {
      this.client.setCertificatePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands setCertificate null in place of a CertificateInfo.
   */
  public void useDefaultCertificate() {
    try {
      this.client.setCertificate((CertificateInfo)null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Each of these methods passes one newly built CertificateInfo to setCertificate; despite the
   * add prefix, none appends to a list the way addCertificate does.
   */
  public void addEmptyCertificateKey() {
    try {
      this.client.setCertificate(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Builds the CertificateInfo from a file path alone.
   */
  public void addCertificateKeyPath(String certFile) {
    try {
      this.client.setCertificate(new CertificateInfo(certFile));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The array is cloned first, so the caller may reuse its buffer after the call; null stays null.
   */
  public void addCertificateKeyBytes(byte[] kcert) {
    try {
      this.client.setCertificate(new CertificateInfo((kcert != null) ? kcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Builds from encoding, store type, store password and subject.
   */
  public void addCertificateKeyFile(int encoding, String certStoreType, String certStorePassword, String certSubject) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, certStoreType, certStorePassword, certSubject));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same as addCertificateKeyFile with an alias added.
   */
  public void addCertificateKeyFileFull(int encoding, String certStoreType, String certStorePassword, String certSubject, String certAlias) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, certStoreType, certStorePassword, certSubject, certAlias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Takes the key material as bytes instead of a subject; the array is cloned before use.
   */
  public void addCertificateKeyBlob(int encoding, String certStoreType, String certStorePassword, byte[] kcert) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, certStoreType, certStorePassword, (kcert != null) ? kcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Byte array first, then subject and alias; parameter types keep this overload apart from
   * addCertificateKeyFileFull.
   */
  public void addCertificateKeyBlobPath(int encoding, byte[] kcert, String certSubject, String certAlias) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, certAlias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same as addCertificateKeyBlobPath with a password added; the array is cloned.
   */
  public void addCertificateKeyBlobFull(int encoding, byte[] kcert, String certSubject, String certAlias, String certPassword) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, certAlias, certPassword));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Certificate and key arrays are cloned independently, so either may be null without affecting
   * the other.
   */
  public void addCertificateKeyBlobPair(int encoding, byte[] kcert, String certSubject, byte[] kkey) {
    try {
      this.client.setCertificate(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, (kkey != null) ? kkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Each SSH key accessor calls getSshKey() on the core and works on the object returned.
   */
  public String getSshKeyName() {
    return this.client.getSshKey().getName();
  }

  /**
   * Returns the key object's data array without copying it here.
   */
  public byte[] getSshKeyData() {
    return this.client.getSshKey().getData();
  }

  /**
   * Clones the array before storing it; null is passed on as null.
   */
  public void setSshKeyData(byte[] value) {
    try {
      this.client.getSshKey().setData((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hands value, offset and count to StringUtil.copySlice and stores the result as data.
   */
  public void setSshKeyRange(byte[] value, int offset, int count) {
    try {
      this.client.getSshKey().setData(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * value.getBytes() uses the platform default charset, not the core charset used by
   * setContentText; a null value throws NullPointerException, which is not caught.
   */
  public void setSshKeyText(String value) {
    try {
      this.client.getSshKey().setData(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Password of the SSH key object.
   */
  public String getSshKeyPassword() {
    return this.client.getSshKey().getPassword();
  }

  /**
   * Fingerprint is read through getFingerprint and written through setThumbprint.
   */
  public String getSshKeyFingerprint() {
    return this.client.getSshKey().getFingerprint();
  }

  /**
   * Writes with setThumbprint, the counterpart of the getFingerprint read above.
   */
  public void setSshKeyFingerprint(String value) {
    try {
      this.client.getSshKey().setThumbprint(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Path of the SSH key object.
   */
  public String getSshKeyPath() {
    return this.client.getSshKey().getPath();
  }

  /**
   * Alias of the SSH key object.
   */
  public String getSshKeyAlias() {
    return this.client.getSshKey().getAlias();
  }

  /**
   * Type text of the SSH key object.
   */
  public String getSshKeyType() {
    return this.client.getSshKey().getType();
  }

  /**
   * Sets the alias on the SSH key object in place.
   */
  public void setSshKeyAlias(String value) {
    try {
      this.client.getSshKey().setAlias(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Comment text of the SSH key object.
   */
  public String getSshKeyComment() {
    return this.client.getSshKey().getComment();
  }

  /**
   * Whether the SSH key object reports itself encrypted.
   */
  public boolean isSshKeyEncrypted() {
    return this.client.getSshKey().isEncrypted();
  }

  /**
   * Algorithm text of the SSH key object.
   */
  public String getSshKeyAlgorithm() {
    return this.client.getSshKey().getAlgorithm();
  }

  /**
   * Curve text of the SSH key object.
   */
  public String getSshKeyCurve() {
    return this.client.getSshKey().getCurve();
  }

  /**
   * Extra text of the SSH key object.
   */
  public String getSshKeyExtra() {
    return this.client.getSshKey().getExtra();
  }

  /**
   * Sets the extra text on the SSH key object in place.
   */
  public void setSshKeyExtra(String value) {
    try {
      this.client.getSshKey().setExtra(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Bit count reported by the SSH key object.
   */
  public int getSshKeyBits() {
    return this.client.getSshKey().getBits();
  }

  /**
   * Format text of the SSH key object.
   */
  public String getSshKeyFormat() {
    return this.client.getSshKey().getFormat();
  }

  /**
   * String concatenation turns the version into text, e.g. 2 becomes "2"; a null reference would
   * become "null".
   */
  public String getSshKeyVersion() {
    return "" + this.client.getSshKey().getVersion();
  }

  /**
   * Returns the bytes array without copying it here.
   */
  public byte[] getSshKeyBytes() {
    return this.client.getSshKey().getBytes();
  }

  /**
   * Uses setBytes, a separate setter from the setData behind setSshKeyData; the array is cloned
   * first.
   */
  public void setSshKeyBytes(byte[] value) {
    try {
      this.client.getSshKey().setBytes((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Stores the copySlice result through setBytes.
   */
  public void setSshKeyBytesRange(byte[] value, int offset, int count) {
    try {
      this.client.getSshKey().setBytes(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Platform default charset, as with setSshKeyText; null throws NullPointerException uncaught.
   */
  public void setSshKeyBytesText(String value) {
    try {
      this.client.getSshKey().setBytes(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hash text of the SSH key object.
   */
  public String getSshKeyHash() {
    return this.client.getSshKey().getHash();
  }

  /**
   * Sets the hash on the SSH key object in place.
   */
  public void setSshKeyHash(String value) {
    try {
      this.client.getSshKey().setHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store type code of the SSH key object.
   */
  public int getKeyStoreType() {
    return this.client.getSshKey().getStoreType();
  }

  /**
   * Codes 0 to 22 are contiguous and 99 is AUTO; anything from 23 to 98 or negative is reported
   * invalid. E.g. 14 gives PPKFILE.
   */
  public String getKeyStoreTypeName() {
    try {
      int __enumVal = getKeyStoreType();
      switch (__enumVal) {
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
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw store type code with no check here.
   */
  public void setKeyStoreType(int value) {
    try {
      this.client.getSshKey().setStoreType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Accepts the same 24 words as getKeyStoreTypeName, compared without case; AUTO sets 99.
   */
  public void setKeyStoreTypeName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("USER")) {
        setKeyStoreType(0);
      } else if (__enumVal.equalsIgnoreCase("MACHINE")) {
        setKeyStoreType(1);
      } else if (__enumVal.equalsIgnoreCase("PFXFILE")) {
        setKeyStoreType(2);
      } else if (__enumVal.equalsIgnoreCase("PFXBLOB")) {
        setKeyStoreType(3);
      } else if (__enumVal.equalsIgnoreCase("JKSFILE")) {
        setKeyStoreType(4);
      } else if (__enumVal.equalsIgnoreCase("JKSBLOB")) {
        setKeyStoreType(5);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_FILE")) {
        setKeyStoreType(6);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_BLOB")) {
        setKeyStoreType(7);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setKeyStoreType(8);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setKeyStoreType(9);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setKeyStoreType(10);
      } else if (__enumVal.equalsIgnoreCase("P7BFILE")) {
        setKeyStoreType(11);
      } else if (__enumVal.equalsIgnoreCase("P7BBLOB")) {
        setKeyStoreType(12);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setKeyStoreType(13);
      } else if (__enumVal.equalsIgnoreCase("PPKFILE")) {
        setKeyStoreType(14);
      } else if (__enumVal.equalsIgnoreCase("PPKBLOB")) {
        setKeyStoreType(15);
      } else if (__enumVal.equalsIgnoreCase("XMLFILE")) {
        setKeyStoreType(16);
      } else if (__enumVal.equalsIgnoreCase("XMLBLOB")) {
        setKeyStoreType(17);
      } else if (__enumVal.equalsIgnoreCase("JWKFILE")) {
        setKeyStoreType(18);
      } else if (__enumVal.equalsIgnoreCase("JWKBLOB")) {
        setKeyStoreType(19);
      } else if (__enumVal.equalsIgnoreCase("SECURITY_KEY")) {
        setKeyStoreType(20);
      } else if (__enumVal.equalsIgnoreCase("BCFKSFILE")) {
        setKeyStoreType(21);
      } else if (__enumVal.equalsIgnoreCase("BCFKSBLOB")) {
        setKeyStoreType(22);
      } else if (__enumVal.equalsIgnoreCase("AUTO")) {
        setKeyStoreType(99);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store password of the SSH key object.
   */
  public String getKeyStorePassword() {
    return this.client.getSshKey().getStorePassword();
  }

  /**
   * Sets the store password on the SSH key object in place.
   */
  public void setKeyStorePassword(String value) {
    try {
      this.client.getSshKey().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store path of the SSH key object.
   */
  public String getKeyStorePath() {
    return this.client.getSshKey().getStorePath();
  }

  /**
   * Reads getStoreAlias, distinct from the getKeyAlias behind getKeyStoreSubjectAlias.
   */
  public String getKeyStoreAlias() {
    return this.client.getSshKey().getStoreAlias();
  }

  /**
   * Store subject of the SSH key object.
   */
  public String getKeyStoreSubject() {
    return this.client.getSshKey().getStoreSubject();
  }

  /**
   * Issuer comes from getIssuer on the SSH key object.
   */
  public String getKeyStoreIssuer() {
    return this.client.getSshKey().getIssuer();
  }

  /**
   * Read with getStoreSerial; setKeyStoreSerial writes through setSerial.
   */
  public String getKeyStoreSerial() {
    return this.client.getSshKey().getStoreSerial();
  }

  /**
   * Writes through setSerial, the counterpart of getStoreSerial.
   */
  public void setKeyStoreSerial(String value) {
    try {
      this.client.getSshKey().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the key object's store flags value; setKeyStoreKeyCount writes the same value.
   */
  public int getKeyStoreKeyCount() {
    return this.client.getSshKey().getStoreFlags();
  }

  /**
   * Writes the store flags value that getKeyStoreKeyCount reads.
   */
  public void setKeyStoreKeyCount(int value) {
    try {
      this.client.getSshKey().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads getKeyAlias, distinct from getStoreAlias behind getKeyStoreAlias.
   */
  public String getKeyStoreSubjectAlias() {
    return this.client.getSshKey().getKeyAlias();
  }

  /**
   * Hands setKeyStore null in place of a CertificateInfo.
   */
  public void useDefaultKeyStore() {
    try {
      this.client.setKeyStore((CertificateInfo)null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The keystore methods mirror the certificate methods above but pass the CertificateInfo to
   * setKeyStore instead of setCertificate.
   */
  public void addEmptyKeyStore() {
    try {
      this.client.setKeyStore(new CertificateInfo());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Builds the keystore CertificateInfo from a path alone.
   */
  public void addKeyStorePath(String certFile) {
    try {
      this.client.setKeyStore(new CertificateInfo(certFile));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Clones the array before building; null stays null.
   */
  public void addKeyStoreBytes(byte[] kcert) {
    try {
      this.client.setKeyStore(new CertificateInfo((kcert != null) ? kcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Builds from encoding, store type, store password and subject.
   */
  public void addKeyStoreFile(int encoding, String certStoreType, String certStorePassword, String certSubject) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, certStoreType, certStorePassword, certSubject));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same as addKeyStoreFile with an alias added.
   */
  public void addKeyStoreFileFull(int encoding, String certStoreType, String certStorePassword, String certSubject, String certAlias) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, certStoreType, certStorePassword, certSubject, certAlias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Key material as cloned bytes in place of a subject.
   */
  public void addKeyStoreBlob(int encoding, String certStoreType, String certStorePassword, byte[] kcert) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, certStoreType, certStorePassword, (kcert != null) ? kcert.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Byte array, subject and alias; the array is cloned.
   */
  public void addKeyStoreBlobPath(int encoding, byte[] kcert, String certSubject, String certAlias) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, certAlias));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same as addKeyStoreBlobPath with a password added.
   */
  public void addKeyStoreBlobFull(int encoding, byte[] kcert, String certSubject, String certAlias, String certPassword) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, certAlias, certPassword));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Both arrays are cloned independently before building.
   */
  public void addKeyStoreBlobPair(int encoding, byte[] kcert, String certSubject, byte[] kkey) {
    try {
      this.client.setKeyStore(new CertificateInfo(encoding, (kcert != null) ? kcert.clone() : null, certSubject, (kkey != null) ? kkey.clone() : null));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The public key accessors repeat the SSH key group against the object returned by
   * getPublicKey().
   */
  public String getPublicKeyName() {
    return this.client.getPublicKey().getName();
  }

  /**
   * Returns the data array without copying it here.
   */
  public byte[] getPublicKeyData() {
    return this.client.getPublicKey().getData();
  }

  /**
   * Clones before storing; null passes through.
   */
  public void setPublicKeyData(byte[] value) {
    try {
      this.client.getPublicKey().setData((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Stores the copySlice result as data.
   */
  public void setPublicKeyRange(byte[] value, int offset, int count) {
    try {
      this.client.getPublicKey().setData(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Platform default charset; null throws NullPointerException uncaught.
   */
  public void setPublicKeyText(String value) {
    try {
      this.client.getPublicKey().setData(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Password of the public key object.
   */
  public String getPublicKeyPassword() {
    return this.client.getPublicKey().getPassword();
  }

  /**
   * Read through getFingerprint; written through setThumbprint.
   */
  public String getPublicKeyFingerprint() {
    return this.client.getPublicKey().getFingerprint();
  }

  /**
   * Writes with setThumbprint.
   */
  public void setPublicKeyFingerprint(String value) {
    try {
      this.client.getPublicKey().setThumbprint(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Path of the public key object.
   */
  public String getPublicKeyPath() {
    return this.client.getPublicKey().getPath();
  }

  /**
   * Alias of the public key object.
   */
  public String getPublicKeyAlias() {
    return this.client.getPublicKey().getAlias();
  }

  /**
   * Type text of the public key object.
   */
  public String getPublicKeyType() {
    return this.client.getPublicKey().getType();
  }

  /**
   * Sets the alias in place.
   */
  public void setPublicKeyAlias(String value) {
    try {
      this.client.getPublicKey().setAlias(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Comment text of the public key object.
   */
  public String getPublicKeyComment() {
    return this.client.getPublicKey().getComment();
  }

  /**
   * Whether the public key object reports itself encrypted.
   */
  public boolean isPublicKeyEncrypted() {
    return this.client.getPublicKey().isEncrypted();
  }

  /**
   * Algorithm text of the public key object.
   */
  public String getPublicKeyAlgorithm() {
    return this.client.getPublicKey().getAlgorithm();
  }

  /**
   * Curve text of the public key object.
   */
  public String getPublicKeyCurve() {
    return this.client.getPublicKey().getCurve();
  }

  /**
   * Extra text of the public key object.
   */
  public String getPublicKeyExtra() {
    return this.client.getPublicKey().getExtra();
  }

  /**
   * Sets the extra text in place.
   */
  public void setPublicKeyExtra(String value) {
    try {
      this.client.getPublicKey().setExtra(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Bit count reported by the public key object.
   */
  public int getPublicKeyBits() {
    return this.client.getPublicKey().getBits();
  }

  /**
   * Format text of the public key object.
   */
  public String getPublicKeyFormat() {
    return this.client.getPublicKey().getFormat();
  }

  /**
   * Version turned into text by concatenation, e.g. 3 becomes "3".
   */
  public String getPublicKeyVersion() {
    return "" + this.client.getPublicKey().getVersion();
  }

  /**
   * Returns the bytes array without copying it here.
   */
  public byte[] getPublicKeyBytes() {
    return this.client.getPublicKey().getBytes();
  }

  /**
   * Writes through setBytes after cloning.
   */
  public void setPublicKeyBytes(byte[] value) {
    try {
      this.client.getPublicKey().setBytes((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Stores the copySlice result through setBytes.
   */
  public void setPublicKeyBytesRange(byte[] value, int offset, int count) {
    try {
      this.client.getPublicKey().setBytes(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Platform default charset; null throws NullPointerException uncaught.
   */
  public void setPublicKeyBytesText(String value) {
    try {
      this.client.getPublicKey().setBytes(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hash text of the public key object.
   */
  public String getPublicKeyHash() {
    return this.client.getPublicKey().getHash();
  }

  /**
   * Sets the hash in place.
   */
  public void setPublicKeyHash(String value) {
    try {
      this.client.getPublicKey().setHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store type code of the public key object.
   */
  public int getPublicKeyStoreType() {
    return this.client.getPublicKey().getStoreType();
  }

  /**
   * Same code table as getKeyStoreTypeName, 0 to 22 plus 99; e.g. 9 gives PUBLIC_KEY_BLOB, 50 is
   * invalid.
   */
  public String getPublicKeyStoreTypeName() {
    try {
      int __enumVal = getPublicKeyStoreType();
      switch (__enumVal) {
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
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw store type code with no check here.
   */
  public void setPublicKeyStoreType(int value) {
    try {
      this.client.getPublicKey().setStoreType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same 24 words as setKeyStoreTypeName, applied to the public key object.
   */
  public void setPublicKeyStoreTypeName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("USER")) {
        setPublicKeyStoreType(0);
      } else if (__enumVal.equalsIgnoreCase("MACHINE")) {
        setPublicKeyStoreType(1);
      } else if (__enumVal.equalsIgnoreCase("PFXFILE")) {
        setPublicKeyStoreType(2);
      } else if (__enumVal.equalsIgnoreCase("PFXBLOB")) {
        setPublicKeyStoreType(3);
      } else if (__enumVal.equalsIgnoreCase("JKSFILE")) {
        setPublicKeyStoreType(4);
      } else if (__enumVal.equalsIgnoreCase("JKSBLOB")) {
        setPublicKeyStoreType(5);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_FILE")) {
        setPublicKeyStoreType(6);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_BLOB")) {
        setPublicKeyStoreType(7);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setPublicKeyStoreType(8);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setPublicKeyStoreType(9);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setPublicKeyStoreType(10);
      } else if (__enumVal.equalsIgnoreCase("P7BFILE")) {
        setPublicKeyStoreType(11);
      } else if (__enumVal.equalsIgnoreCase("P7BBLOB")) {
        setPublicKeyStoreType(12);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setPublicKeyStoreType(13);
      } else if (__enumVal.equalsIgnoreCase("PPKFILE")) {
        setPublicKeyStoreType(14);
      } else if (__enumVal.equalsIgnoreCase("PPKBLOB")) {
        setPublicKeyStoreType(15);
      } else if (__enumVal.equalsIgnoreCase("XMLFILE")) {
        setPublicKeyStoreType(16);
      } else if (__enumVal.equalsIgnoreCase("XMLBLOB")) {
        setPublicKeyStoreType(17);
      } else if (__enumVal.equalsIgnoreCase("JWKFILE")) {
        setPublicKeyStoreType(18);
      } else if (__enumVal.equalsIgnoreCase("JWKBLOB")) {
        setPublicKeyStoreType(19);
      } else if (__enumVal.equalsIgnoreCase("SECURITY_KEY")) {
        setPublicKeyStoreType(20);
      } else if (__enumVal.equalsIgnoreCase("BCFKSFILE")) {
        setPublicKeyStoreType(21);
      } else if (__enumVal.equalsIgnoreCase("BCFKSBLOB")) {
        setPublicKeyStoreType(22);
      } else if (__enumVal.equalsIgnoreCase("AUTO")) {
        setPublicKeyStoreType(99);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store password of the public key object.
   */
  public String getPublicKeyStorePassword() {
    return this.client.getPublicKey().getStorePassword();
  }

  /**
   * Sets the store password in place.
   */
  public void setPublicKeyStorePassword(String value) {
    try {
      this.client.getPublicKey().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store path of the public key object.
   */
  public String getPublicKeyStorePath() {
    return this.client.getPublicKey().getStorePath();
  }

  /**
   * Reads getStoreAlias.
   */
  public String getPublicKeyStoreAlias() {
    return this.client.getPublicKey().getStoreAlias();
  }

  /**
   * Store subject of the public key object.
   */
  public String getPublicKeyStoreSubject() {
    return this.client.getPublicKey().getStoreSubject();
  }

  /**
   * Issuer via getIssuer.
   */
  public String getPublicKeyStoreIssuer() {
    return this.client.getPublicKey().getIssuer();
  }

  /**
   * Read with getStoreSerial; written through setSerial.
   */
  public String getPublicKeyStoreSerial() {
    return this.client.getPublicKey().getStoreSerial();
  }

  /**
   * Writes through setSerial.
   */
  public void setPublicKeyStoreSerial(String value) {
    try {
      this.client.getPublicKey().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the store flags value.
   */
  public int getPublicKeyStoreKeyCount() {
    return this.client.getPublicKey().getStoreFlags();
  }

  /**
   * Writes the store flags value that getPublicKeyStoreKeyCount reads.
   */
  public void setPublicKeyStoreKeyCount(int value) {
    try {
      this.client.getPublicKey().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads getKeyAlias, not getStoreAlias.
   */
  public String getPublicKeyStoreSubjectAlias() {
    return this.client.getPublicKey().getKeyAlias();
  }

  /**
   * The private key accessors repeat the SSH key group against the object returned by
   * getPrivateKey().
   */
  public String getPrivateKeyName() {
    return this.client.getPrivateKey().getName();
  }

  /**
   * Returns the data array without copying it here.
   */
  public byte[] getPrivateKeyData() {
    return this.client.getPrivateKey().getData();
  }

  /**
   * Clones before storing; null passes through.
   */
  public void setPrivateKeyData(byte[] value) {
    try {
      this.client.getPrivateKey().setData((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Stores the copySlice result as data.
   */
  public void setPrivateKeyRange(byte[] value, int offset, int count) {
    try {
      this.client.getPrivateKey().setData(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Platform default charset; null throws NullPointerException uncaught.
   */
  public void setPrivateKeyText(String value) {
    try {
      this.client.getPrivateKey().setData(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Password of the private key object.
   */
  public String getPrivateKeyPassword() {
    return this.client.getPrivateKey().getPassword();
  }

  /**
   * Read through getFingerprint; written through setThumbprint.
   */
  public String getPrivateKeyFingerprint() {
    return this.client.getPrivateKey().getFingerprint();
  }

  /**
   * Writes with setThumbprint.
   */
  public void setPrivateKeyFingerprint(String value) {
    try {
      this.client.getPrivateKey().setThumbprint(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Path of the private key object.
   */
  public String getPrivateKeyPath() {
    return this.client.getPrivateKey().getPath();
  }

  /**
   * Alias of the private key object.
   */
  public String getPrivateKeyAlias() {
    return this.client.getPrivateKey().getAlias();
  }

  /**
   * Type text of the private key object.
   */
  public String getPrivateKeyType() {
    return this.client.getPrivateKey().getType();
  }

  /**
   * Sets the alias in place.
   */
  public void setPrivateKeyAlias(String value) {
    try {
      this.client.getPrivateKey().setAlias(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Comment text of the private key object.
   */
  public String getPrivateKeyComment() {
    return this.client.getPrivateKey().getComment();
  }

  /**
   * Whether the private key object reports itself encrypted.
   */
  public boolean isPrivateKeyEncrypted() {
    return this.client.getPrivateKey().isEncrypted();
  }

  /**
   * Algorithm text of the private key object.
   */
  public String getPrivateKeyAlgorithm() {
    return this.client.getPrivateKey().getAlgorithm();
  }

  /**
   * Curve text of the private key object.
   */
  public String getPrivateKeyCurve() {
    return this.client.getPrivateKey().getCurve();
  }

  /**
   * Extra text of the private key object.
   */
  public String getPrivateKeyExtra() {
    return this.client.getPrivateKey().getExtra();
  }

  /**
   * Sets the extra text in place.
   */
  public void setPrivateKeyExtra(String value) {
    try {
      this.client.getPrivateKey().setExtra(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Bit count reported by the private key object.
   */
  public int getPrivateKeyBits() {
    return this.client.getPrivateKey().getBits();
  }

  /**
   * Format text of the private key object.
   */
  public String getPrivateKeyFormat() {
    return this.client.getPrivateKey().getFormat();
  }

  /**
   * Version turned into text by concatenation.
   */
  public String getPrivateKeyVersion() {
    return "" + this.client.getPrivateKey().getVersion();
  }

  /**
   * Returns the bytes array without copying it here.
   */
  public byte[] getPrivateKeyBytes() {
    return this.client.getPrivateKey().getBytes();
  }

  /**
   * Writes through setBytes after cloning.
   */
  public void setPrivateKeyBytes(byte[] value) {
    try {
      this.client.getPrivateKey().setBytes((value != null) ? value.clone() : null);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Stores the copySlice result through setBytes.
   */
  public void setPrivateKeyBytesRange(byte[] value, int offset, int count) {
    try {
      this.client.getPrivateKey().setBytes(StringUtil.copySlice(value, offset, count));
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Platform default charset; null throws NullPointerException uncaught.
   */
  public void setPrivateKeyBytesText(String value) {
    try {
      this.client.getPrivateKey().setBytes(value.getBytes());
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Hash text of the private key object.
   */
  public String getPrivateKeyHash() {
    return this.client.getPrivateKey().getHash();
  }

  /**
   * Sets the hash in place.
   */
  public void setPrivateKeyHash(String value) {
    try {
      this.client.getPrivateKey().setHash(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store type code of the private key object.
   */
  public int getPrivateKeyStoreType() {
    return this.client.getPrivateKey().getStoreType();
  }

  /**
   * Same code table as the other store type names; e.g. 99 gives AUTO, 23 is invalid.
   */
  public String getPrivateKeyStoreTypeName() {
    try {
      int __enumVal = getPrivateKeyStoreType();
      switch (__enumVal) {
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
      } 
      throw new ApiException("The Enum value '" + __enumVal + "' is invalid.");
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Writes the raw store type code with no check here.
   */
  public void setPrivateKeyStoreType(int value) {
    try {
      this.client.getPrivateKey().setStoreType(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Same 24 words as the other store type setters, applied to the private key object.
   */
  public void setPrivateKeyStoreTypeName(String __enumVal) {
    try {
      if (__enumVal == null)
        throw new ApiException("The Enum string value can't be null."); 
      if (__enumVal.equalsIgnoreCase("USER")) {
        setPrivateKeyStoreType(0);
      } else if (__enumVal.equalsIgnoreCase("MACHINE")) {
        setPrivateKeyStoreType(1);
      } else if (__enumVal.equalsIgnoreCase("PFXFILE")) {
        setPrivateKeyStoreType(2);
      } else if (__enumVal.equalsIgnoreCase("PFXBLOB")) {
        setPrivateKeyStoreType(3);
      } else if (__enumVal.equalsIgnoreCase("JKSFILE")) {
        setPrivateKeyStoreType(4);
      } else if (__enumVal.equalsIgnoreCase("JKSBLOB")) {
        setPrivateKeyStoreType(5);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_FILE")) {
        setPrivateKeyStoreType(6);
      } else if (__enumVal.equalsIgnoreCase("PEMKEY_BLOB")) {
        setPrivateKeyStoreType(7);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
        setPrivateKeyStoreType(8);
      } else if (__enumVal.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
        setPrivateKeyStoreType(9);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
        setPrivateKeyStoreType(10);
      } else if (__enumVal.equalsIgnoreCase("P7BFILE")) {
        setPrivateKeyStoreType(11);
      } else if (__enumVal.equalsIgnoreCase("P7BBLOB")) {
        setPrivateKeyStoreType(12);
      } else if (__enumVal.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
        setPrivateKeyStoreType(13);
      } else if (__enumVal.equalsIgnoreCase("PPKFILE")) {
        setPrivateKeyStoreType(14);
      } else if (__enumVal.equalsIgnoreCase("PPKBLOB")) {
        setPrivateKeyStoreType(15);
      } else if (__enumVal.equalsIgnoreCase("XMLFILE")) {
        setPrivateKeyStoreType(16);
      } else if (__enumVal.equalsIgnoreCase("XMLBLOB")) {
        setPrivateKeyStoreType(17);
      } else if (__enumVal.equalsIgnoreCase("JWKFILE")) {
        setPrivateKeyStoreType(18);
      } else if (__enumVal.equalsIgnoreCase("JWKBLOB")) {
        setPrivateKeyStoreType(19);
      } else if (__enumVal.equalsIgnoreCase("SECURITY_KEY")) {
        setPrivateKeyStoreType(20);
      } else if (__enumVal.equalsIgnoreCase("BCFKSFILE")) {
        setPrivateKeyStoreType(21);
      } else if (__enumVal.equalsIgnoreCase("BCFKSBLOB")) {
        setPrivateKeyStoreType(22);
      } else if (__enumVal.equalsIgnoreCase("AUTO")) {
        setPrivateKeyStoreType(99);
      } else {
        throw new ApiException("The Enum string value '" + __enumVal + "' is invalid.");
      } 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store password of the private key object.
   */
  public String getPrivateKeyStorePassword() {
    return this.client.getPrivateKey().getStorePassword();
  }

  /**
   * Sets the store password in place.
   */
  public void setPrivateKeyStorePassword(String value) {
    try {
      this.client.getPrivateKey().setStorePassword(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Store path of the private key object.
   */
  public String getPrivateKeyStorePath() {
    return this.client.getPrivateKey().getStorePath();
  }

  /**
   * Reads getStoreAlias.
   */
  public String getPrivateKeyStoreAlias() {
    return this.client.getPrivateKey().getStoreAlias();
  }

  /**
   * Store subject of the private key object.
   */
  public String getPrivateKeyStoreSubject() {
    return this.client.getPrivateKey().getStoreSubject();
  }

  /**
   * Issuer via getIssuer.
   */
  public String getPrivateKeyStoreIssuer() {
    return this.client.getPrivateKey().getIssuer();
  }

  /**
   * Read with getStoreSerial; written through setSerial.
   */
  public String getPrivateKeyStoreSerial() {
    return this.client.getPrivateKey().getStoreSerial();
  }

  /**
   * Writes through setSerial.
   */
  public void setPrivateKeyStoreSerial(String value) {
    try {
      this.client.getPrivateKey().setSerial(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads the store flags value.
   */
  public int getPrivateKeyStoreKeyCount() {
    return this.client.getPrivateKey().getStoreFlags();
  }

  /**
   * Writes the store flags value that getPrivateKeyStoreKeyCount reads.
   */
  public void setPrivateKeyStoreKeyCount(int value) {
    try {
      this.client.getPrivateKey().setStoreFlags(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Reads getKeyAlias, not getStoreAlias.
   */
  public String getPrivateKeyStoreSubjectAlias() {
    return this.client.getPrivateKey().getKeyAlias();
  }

  /**
   * Held as a long, so sizes above the int range are representable.
   */
  public long getMaxPartSize() {
    return this.client.getMaxPartSize();
  }

  /**
   * Passes the size to the core with no range check here.
   */
  public void setMaxPartSize(long value) {
    try {
      this.client.setMaxPartSize(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Retry count, 60 after construction unless changed.
   */
  public int getRetryCount() {
    return this.client.getRetryCount();
  }

  /**
   * Passes the count to the core with no range check here.
   */
  public void setRetryCount(int value) {
    try {
      this.client.setRetryCount(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Whether the core is set to use HTTPS.
   */
  public boolean isUseHttps() {
    return this.client.isUseHttps();
  }

  /**
   * Passes the flag to the core; a rejection becomes ConnectionClosedException.
   */
  public void setUseHttps(boolean value) {
    try {
      this.client.setUseHttps(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Whether the core is set to verify certificates.
   */
  public boolean isVerifyCertificate() {
    return this.client.isVerifyCertificate();
  }

  /**
   * Passes the flag to the core; a rejection becomes ConnectionClosedException.
   */
  public void setVerifyCertificate(boolean value) {
    try {
      this.client.setVerifyCertificate(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * User agent text as stored in the core.
   */
  public String getUserAgent() {
    return this.client.getUserAgent();
  }

  /**
   * Passes the user agent to the core.
   */
  public void setUserAgent(String value) {
    try {
      this.client.setUserAgent(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Whether debug logging is on in the core.
   */
  public boolean isDebugLog() {
    return this.client.isDebugLog();
  }

  /**
   * Passes the flag to the core; log lines then reach the listener through onLog only if the core
   * raises them.
   */
  public void setDebugLog(boolean value) {
    try {
      this.client.setDebugLog(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Log path as stored in the core.
   */
  public String getLogPath() {
    return this.client.getLogPath();
  }

  /**
   * Passes the log path to the core.
   */
  public void setLogPath(String value) {
    try {
      this.client.setLogPath(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Leaves the handling of the pair entirely to the core.
   */
  public void setMetadataPair(String name, String value) {
    try {
      this.client.setMetadataPair(name, value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Unlike addHeader, which this class performs itself on the header list, this leaves the
   * handling of the pair to the core.
   */
  public void setHeaderPair(String name, String value) {
    try {
      this.client.setHeaderPair(name, value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Even this getter can raise ApiException in the core, so it is wrapped like a setter.
   */
  public boolean isStrictMode() {
    try {
      return this.client.isStrictMode();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setStrictModeValue(String value) {
    try {
      this.client.setStrictModeValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Returns the core's result unchanged; only its ApiException is converted.
   */
  public String resolveName(String name) {
    try {
      return this.client.resolveName(name);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes all three strings to the core in the order given.
   */
  public void setTriple(String tripleType, String id, String value) {
    try {
      this.client.setTriple(tripleType, id, value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core; the defaults the constructor applied are not re-run here.
   */
  public void resetDefaults() {
    try {
      this.client.resetDefaults();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setStringValue(String value) {
    try {
      this.client.setStringValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's resetState.
   */
  public void resetState() {
    try {
      this.client.resetState();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setNameValue(String value) {
    try {
      this.client.setNameValue(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's clearAll.
   */
  public void clearAll() {
    try {
      this.client.clearAll();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Another getter that can raise ApiException in the core, wrapped like a setter.
   */
  public String getLastError() {
    try {
      return this.client.getLastError();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setLastError(String value) {
    try {
      this.client.setLastError(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setSecondaryName(String value) {
    try {
      this.client.setSecondaryName(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's resetSession.
   */
  public void resetSession() {
    try {
      this.client.resetSession();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's clearSession.
   */
  public void clearSession() {
    try {
      this.client.clearSession();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's flushSession.
   */
  public void flushSession() {
    try {
      this.client.flushSession();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's closeSession.
   */
  public void closeSession() {
    try {
      this.client.closeSession();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core; events raised during the connection come back through the on* methods
   * below.
   */
  public void connect() {
    try {
      this.client.connect();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's disconnect.
   */
  public void disconnect() {
    try {
      this.client.disconnect();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the three strings to the core in the order given.
   */
  public void setTripleAlt(String s1, String s2, String s3) {
    try {
      this.client.setTripleAlt(s1, s2, s3);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The stream is handed to the core as is; this wrapper neither opens nor closes it.
   */
  public void writeTo(OutputStream output) {
    try {
      this.client.writeTo(output);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The stream is handed to the core as is; this wrapper neither opens nor closes it.
   */
  public void readFrom(InputStream input) {
    try {
      this.client.readFrom(input);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Delegates to the core's closeStreams.
   */
  public void closeStreams() {
    try {
      this.client.closeStreams();
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Passes the text to the core unchanged.
   */
  public void setSecondaryText(String value) {
    try {
      this.client.setSecondaryText(value);
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * The only method that tests client for null first, so it does nothing when no core exists.
   */
  public void close() {
    try {
      if (this.client != null)
        this.client.close(); 
    } catch (ApiException ex) {
      throw new ConnectionClosedException(ex);
    } 
  }

  /**
   * Each relay below reads listener at call time, so a setListener call between events takes
   * effect from the next event on.
   */
  @Override
  public void onMessage(String type, String id, String srcPath, String destPath) {
    if (this.listener != null)
      this.listener.onMessage(type, id, srcPath, destPath); 
  }

  /**
   * Passes the index through unchanged.
   */
  @Override
  public void onEndTransfer(int index) {
    if (this.listener != null)
      this.listener.onEndTransfer(index); 
  }

  /**
   * Status code and description pass through unchanged.
   */
  @Override
  public void onStatus(int statusCode, String description) {
    if (this.listener != null)
      this.listener.onStatus(statusCode, description); 
  }

  /**
   * Header name and value pass through unchanged.
   */
  @Override
  public void onHeader(String name, String value) {
    if (this.listener != null)
      this.listener.onHeader(name, value); 
  }

  /**
   * All three error values pass through unchanged.
   */
  @Override
  public void onError(int statusCode, String description, String responseText) {
    if (this.listener != null)
      this.listener.onError(statusCode, description, responseText); 
  }

  /**
   * Property name and value pass through unchanged.
   */
  @Override
  public void onProperty(String name, String value) {
    if (this.listener != null)
      this.listener.onProperty(name, value); 
  }

  /**
   * All ten values pass through unchanged; the first seven line up with the parameters of
   * addObject.
   */
  @Override
  public void onEntry(String key, String eTag, long size, String timeLastModified, String owner, String versionId, String storageClass, String name, boolean isDirectory, boolean success) {
    if (this.listener != null)
      this.listener.onEntry(key, eTag, size, timeLastModified, owner, versionId, storageClass, name, isDirectory, success); 
  }

  /**
   * Passes the id through unchanged.
   */
  @Override
  public void onInfo(String id) {
    if (this.listener != null)
      this.listener.onInfo(id); 
  }

  /**
   * Byte totals and percent pass through unchanged; no percentage is computed here.
   */
  @Override
  public void onProgress(int id, long totalBytes, long processedBytes, int percent) {
    if (this.listener != null)
      this.listener.onProgress(id, totalBytes, processedBytes, percent); 
  }

  /**
   * The success array is passed on as the same object, so any element the listener sets is seen by
   * the caller that raised the event; with no listener it is left untouched.
   */
  @Override
  public void onServerCertificate(byte[] object, String key, String eTag, String name, boolean[] success) {
    if (this.listener != null)
      this.listener.onServerCertificate(object, key, eTag, name, success); 
  }

  /**
   * Log message passes through unchanged.
   */
  @Override
  public void onLog(String message) {
    if (this.listener != null)
      this.listener.onLog(message); 
  }

  /**
   * Passes the code through unchanged.
   */
  @Override
  public void onStartTransfer(int statusCode) {
    if (this.listener != null)
      this.listener.onStartTransfer(statusCode); 
  }

  /**
   * The chunk array is handed over without copying, so a listener that keeps it shares the array
   * with the caller.
   */
  @Override
  public void onTransfer(int direction, long totalBytes, int chunkStartPos, byte[] chunk) {
    if (this.listener != null)
      this.listener.onTransfer(direction, totalBytes, chunkStartPos, chunk); 
  }
}
