/*
 * Pairs a raw key byte array, kept by reference, with an EdDSAParameterSpec as a KeySpec.
 */
package WelveVex;

import java.security.spec.KeySpec;

class RawKeySpec implements KeySpec {
  
  private byte[] keyBytes;
  private EdDSAParameterSpec params;
  
  public RawKeySpec(byte[] keyBytes, EdDSAParameterSpec spec) {
    params = spec;
    this.keyBytes = keyBytes;
  }
}
