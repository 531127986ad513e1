/*
 * Builds an AMQP value with descriptor 65 and type code 192, whose elements 0, 1 and 2 hold the
 * mechanism symbol, the binary initial response and the hostname string.
 */
package WelveVex;

class SaslInitFrame extends AmqpValue {

    public SaslInitFrame() {
        setParent(ofULong(65L));
        setType(192);
    }

    public void setMechanism(String s) {
        setElement(ofSymbol(s), 0);
    }

    public void setInitialResponse(byte abyte0[]) {
        setElement(ofBinary(abyte0), 1);
    }

    public void setHostname(String s) {
        setElement(ofString(s), 2);
    }
}
