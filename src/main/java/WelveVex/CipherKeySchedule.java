/*
 * Holds sixteen-entry forward and inverse key arrays, zero-filled until assigned.
 */
package WelveVex;

class CipherKeySchedule {
  public int[] forwardKeys;
  public int[] inverseKeys;

  public CipherKeySchedule() {
    forwardKeys = new int[16];
    inverseKeys = new int[16];
  }
}
