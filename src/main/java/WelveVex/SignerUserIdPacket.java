package WelveVex;

/**
 * Sets its typed value through setTypedIntWithFlag with arguments 28, 1 and false, at indent level
 * 3.
 */
class SignerUserIdPacket extends TypedSubpacket {

    public SignerUserIdPacket() {
        setTypedIntWithFlag(28, 1, false);
        indentLevel = 3;
    }
}
