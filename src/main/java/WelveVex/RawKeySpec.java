package WelveVex;

import java.security.spec.KeySpec;

/**
 * KeySpec holding raw key bytes and their parameters; the array is stored as given, not copied.
 */
class RawKeySpec implements KeySpec {
  
  private byte[] keyBytes;
  private KeyParameters params;
  
  public RawKeySpec(byte[] keyBytes, KeyParameters spec) {
    params = spec;
    this.keyBytes = keyBytes;
  }
}
