package WelveVex;

import java.io.InputStream;

/**
 * Facade over HashEngine: the input is set with the update methods, reset computes the hash and
 * getDigest returns it. Every SqlException from the engine is turned into an unchecked
 * ConnectionClosedException.
 */
public class Hasher {

  /**
   * Algorithm names in the order of the engine's algorithm codes, so the index of a name is its
   * code.
   */
  private static final String[] ALGORITHM_NAMES = {
    "SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD2", "MD4", "MD5", "RIPEMD160", "MD5SHA1",
    "HMACMD5", "HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512", "HMACRIPEMD160",
    "SHA3_224", "SHA3_256", "SHA3_384", "SHA3_512"
  };

  private HashEngine engine = null;

  public Hasher() {
    engine = new HashEngine(null, this);
  }

  public void setAlgorithm(int algorithm) {
    try {
      engine.setAlgorithm(algorithm);
    } catch (SqlException e) {
      throw new ConnectionClosedException(e);
    }
  }

  /**
   * Selects the algorithm by name, in any case and with or without hyphens, so "SHA-256" and
   * "sha256" both select SHA256.
   */
  public void setAlgorithmName(String name) {
    String normalized = name == null ? "" : name.replace("-", "").toUpperCase();
    for (int i = 0; i < ALGORITHM_NAMES.length; i++) {
      if (ALGORITHM_NAMES[i].equals(normalized)) {
        setAlgorithm(i);
        return;
      }
    }
    throw new ConnectionClosedException(new SqlException(101, "Unsupported algorithm"));
  }

  /**
   * With hex set the digest is returned encoded as text; otherwise as raw bytes.
   */
  public void setHex(boolean hex) {
    engine.setKeyedOutput(hex);
  }

  public void setKey(byte[] key) {
    engine.setKey(key);
  }

  public void updateBytes(byte[] data) {
    engine.setInput(data);
  }

  public void updateBytesRange(byte[] data, int offset, int length) {
    engine.setInput(StringUtil.copySlice(data, offset, length));
  }

  /**
   * Takes the text in the engine's character encoding.
   */
  public void updateEncodedText(String text) {
    engine.setInput(StringUtil.getBytesCharset(text, engine.encoder.getEncoding()));
  }

  public void updateStream(InputStream stream) {
    engine.setInputStream(stream);
  }

  /**
   * Computes the hash of the input set before.
   */
  public void reset() {
    try {
      engine.processStream();
    } catch (SqlException e) {
      throw new ConnectionClosedException(e);
    }
  }

  public byte[] getDigest() {
    return engine.getOutput();
  }

  /**
   * Applies a setting ("Name=Value") or reads one ("Name", such as "HashSize").
   */
  public String hashText(String setting) {
    try {
      return engine.config(setting);
    } catch (SqlException e) {
      throw new ConnectionClosedException(e);
    }
  }
}
