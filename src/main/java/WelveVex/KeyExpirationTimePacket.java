/*
 * Typed subpacket whose constructor fixes its typed-int settings and an indent level of 3.
 */
package WelveVex;

class KeyExpirationTimePacket
extends TypedSubpacket {
    public KeyExpirationTimePacket() {
        this.setTypedIntWithFlag(9, 6, false);
        this.indentLevel = 3;
    }
}
