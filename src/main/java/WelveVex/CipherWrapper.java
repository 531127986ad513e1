/*
 * Wraps a PairValue engine that does the cipher work, exposing its settings through getters and
 * setters. Every ApiException the engine throws is turned into a ConnectionClosedException. Modes
 * and paddings are int codes, with name forms that convert both ways. The constructor loads
 * default settings before any caller can change them. The engine reports events back through
 * onValue and onLongValue, which forward to the optional RowSink listener.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

public class CipherWrapper implements DerivedMarker {

  /**
   * Mode codes accepted by setMode; getModeName and setModeName map codes 0 to 9 to and from these
   * names.
   */
  public static final int MODE_CBC = 0;
  public static final int MODE_ECB = 1;
  public static final int MODE_OFB = 2;
  public static final int MODE_CFB = 3;
  public static final int MODE_CTS = 4;
  public static final int MODE_8OFB = 5;
  public static final int MODE_GCM = 6;
  public static final int MODE_8CFB = 7;
  public static final int MODE_CTR = 8;
  public static final int MODE_XTS = 9;
  /**
   * Padding codes accepted by setPadding; getPaddingName and setPaddingName map codes 0 to 4 to
   * and from these names.
   */
  public static final int PADDING_PKCS7 = 0;
  public static final int PADDING_ZEROS = 1;
  public static final int PADDING_NONE = 2;
  public static final int PADDING_ANSIX923 = 3;
  public static final int PADDING_ISO10126 = 4;

  /**
   * Set once by the constructor; every other method delegates to it.
   */
  private PairValue engine = null;
  private RowSink listener = null;

  //behaviours

  public CipherWrapper(){
    // Starts with no listener, so engine events are dropped until setListener is called.
    this(null);
  }

  public CipherWrapper(RowSink listener) {
    this(listener, null);
  }

  /**
   * The engine receives this wrapper as its first argument. Its second argument is extra, or this
   * wrapper again when extra is null. Defaults are applied while initializing is raised: mode CBC,
   * padding PKCS7, both flags off, and empty password, key, IV, nonce and salt values.
   */
  public CipherWrapper(RowSink listener, Object extra) {
    this.listener = listener;
    try {
      engine = new PairValue(this, extra == null? this: extra);
      engine.initializing = true;
      engine.setEnabled(false);
      engine.setMode(0);
      engine.setPassword("");
      engine.setKey(new byte[] { });
      engine.setIv(new byte[] { });
      engine.setNonce(new byte[] { });
      engine.setSaltString("");
      engine.setSalt("");
      engine.setFlag(false);
      engine.setPadding(0);
      engine.setOtherFlag(false);
    } catch (ApiException e) {
    }
    // Runs after the try, so initializing is cleared even when a default setter threw. An
    // ApiException from any default is swallowed, which leaves the defaults after it unset.
    engine.initializing = false;
  }

  public void setListener(RowSink rowSink) {
    listener = rowSink;
  }

  //Public methods

  public int getMode() {
    return engine.getMode();
  }

  /**
   * An out-of-range code, for example 10, raises ApiException inside the try, and the caller
   * receives it as ConnectionClosedException; getPaddingName does the same for codes outside 0 to
   * 4.
   */
  public String getModeName() {
    try {
      int mode = getMode();
    	switch (mode) {
      	case 0: return "CBC";
      	case 1: return "ECB";
      	case 2: return "OFB";
      	case 3: return "CFB";
      	case 4: return "CTS";
      	case 5: return "8OFB";
      	case 6: return "GCM";
      	case 7: return "8CFB";
      	case 8: return "CTR";
      	case 9: return "XTS";
      	default: throw new ApiException("The Enum value '" + mode + "' is invalid.");
    	}
    } catch (ApiException e) {
    	throw new ConnectionClosedException(e);
    }
  }

  public void setMode(int i) {
    try {
      engine.setMode(i);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Names match case-insensitively, so "gcm" sets 6. A null or unknown name throws ApiException,
   * which is wrapped like any failure from the engine.
   */
  public void setModeName(String v) {
    try {
      if (v == null) throw new ApiException("The Enum string value can't be null.");
      else if (v.equalsIgnoreCase("CBC")) setMode(0);
      else if (v.equalsIgnoreCase("ECB")) setMode(1);
      else if (v.equalsIgnoreCase("OFB")) setMode(2);
      else if (v.equalsIgnoreCase("CFB")) setMode(3);
      else if (v.equalsIgnoreCase("CTS")) setMode(4);
      else if (v.equalsIgnoreCase("8OFB")) setMode(5);
      else if (v.equalsIgnoreCase("GCM")) setMode(6);
      else if (v.equalsIgnoreCase("8CFB")) setMode(7);
      else if (v.equalsIgnoreCase("CTR")) setMode(8);
      else if (v.equalsIgnoreCase("XTS")) setMode(9);
      else throw new ApiException("The Enum string value '" + v + "' is invalid.");
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getPassword() {
    return engine.getPassword();
  }

  public void setPassword(String v) {
    try {
      engine.setPassword(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] getKey() {
    return engine.getKey();
  }

  public void setKey(byte[] v) {
    try {
      // Hands the engine a clone of the array, so changing the caller's array afterwards does not
      // alter the value passed; null passes through as null. setIv and setNonce copy the same way.
      engine.setKey(v != null? v.clone(): null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Only the len bytes from start are copied out by StringUtil.copySlice and set as the key.
   */
  public void setKey(byte[] content, int start, int len) {
    try {
      engine.setKey(StringUtil.copySlice(content, start, len));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The text is encoded with the engine's own charset, so the resulting key bytes depend on that
   * setting; the IV and nonce string setters work the same way.
   */
  public void setKeyString(String content) {
    try {
      engine.setKey(StringUtil.getBytesCharset(content, engine.getCharset()));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] getIv() {
    return engine.getIv();
  }

  public void setIv(byte[] v) {
    try {
      engine.setIv(v != null? v.clone(): null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setIv(byte[] content, int start, int len) {
    try {
      engine.setIv(StringUtil.copySlice(content, start, len));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setIvString(String content) {
    try {
      engine.setIv(StringUtil.getBytesCharset(content, engine.getCharset()));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] getNonce() {
    return engine.getNonce();
  }

  public void setNonce(byte[] v) {
    try {
      engine.setNonce(v != null? v.clone(): null);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setNonce(byte[] content, int start, int len) {
    try {
      engine.setNonce(StringUtil.copySlice(content, start, len));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setNonceString(String content) {
    try {
      engine.setNonce(StringUtil.getBytesCharset(content, engine.getCharset()));
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getSaltString() {
    return engine.getSaltString();
  }

  public void setSaltString(String v) {
    try {
      engine.setSaltString(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public String getAuthTagString() {
    return engine.getAuthTagString();
  }

  public void setSalt(String v) {
    try {
      engine.setSalt(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] getAuthTag() {
    return engine.getTag();
  }

  /**
   * The output of the last encrypt or decrypt, the same bytes as getAuthTag.
   */
  public byte[] getOutput() {
    return engine.getTag();
  }

  public boolean isOtherFlagSet() {
    return engine.isOtherFlagSet();
  }

  public void setFlag(boolean v) {
    try {
      engine.setFlag(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public int getPadding() {
    return engine.getPadding();
  }

  public String getPaddingName() {
    try {
      int padding = getPadding();
      switch (padding) {
      	case 0: return "PKCS7";
      	case 1: return "ZEROS";
      	case 2: return "NONE";
      	case 3: return "ANSIX923";
      	case 4: return "ISO10126";
      	default: throw new ApiException("The Enum value '" + padding + "' is invalid.");
      }
    } catch (ApiException e) {
    	throw new ConnectionClosedException(e);
    }
  }

  public void setPadding(int v) {
    try {
      engine.setPadding(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void setPaddingName(String v) {
    try {
      if (v == null) throw new ApiException("The Enum string value can't be null.");
      else if (v.equalsIgnoreCase("PKCS7")) setPadding(0);
      else if (v.equalsIgnoreCase("ZEROS")) setPadding(1);
      else if (v.equalsIgnoreCase("NONE")) setPadding(2);
      else if (v.equalsIgnoreCase("ANSIX923")) setPadding(3);
      else if (v.equalsIgnoreCase("ISO10126")) setPadding(4);
      else throw new ApiException("The Enum string value '" + v + "' is invalid.");
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public boolean isFlagSet() {
    return engine.isFlagSet();
  }

  public void setOtherFlag(boolean v) {
    try {
      engine.setOtherFlag(v);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  //Methods

  public String processString(String c) {
    // Also serves getConfig, so settings read or applied by name pass through here.
    try {
      return engine.processString(c);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Reads a setting, such as "BlockSize", or applies one given as "Name=Value".
   */
  public String getConfig(String setting) {
    return processString(setting);
  }

  public void reset() {
    try {
      engine.reset();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] encryptBytes(byte[] content, boolean count) {
    try {
      return engine.encryptBytes(content, count);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void finish() {
    try {
      engine.finish();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] decryptBytes(byte[] content, boolean count) {
    try {
      return engine.decryptBytes(content, count);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void finishStream() {
    try {
      engine.finishStream();
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * The stream is handed straight to the engine; how much is read is decided there.
   */
  public void processInput(InputStream is) {
    try {
      engine.processInput(is);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public void processOutput(OutputStream os) {
    try {
      engine.processOutput(os);
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }               

  /**
   * Skips the engine call when engine is null.
   */
  public void close() {
    try {
      if (engine != null) {
        engine.close();
      }
    } catch (ApiException e) {
      throw new ConnectionClosedException(e);
    }
  }

  //Override

  @Override
  public void onValue(int index, String message) {
    // Engine callbacks are forwarded only when a listener is set; otherwise they are ignored.
    if (listener != null) listener.store(index, message);
  }

  @Override
 	public void onLongValue(long percent, int remaining) {
    if (listener != null) listener.storeAt(percent, remaining);
 	}

}
