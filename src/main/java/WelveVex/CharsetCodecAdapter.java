/*
 * Concrete subtype that adds nothing, so it behaves exactly as CharsetCodecBase.
 */
package WelveVex;

public class CharsetCodecAdapter extends CharsetCodecBase {
}
