package WelveVex;

class SaslInitFrame extends AmqpValue {

    /**
     * Sets parent and type codes before the elements at slots 0 to 2 are filled in.
     */
    public SaslInitFrame() {
        setParent(ofULong(65L));
        setType(192);
    }

    public void unescapeJson(String s) {
        setElement(ofSymbol(s), 0);
    }

    public void bytesToFloat(byte abyte0[]) {
        setElement(ofBinary(abyte0), 1);
    }

    public void writeSecondString(String s) {
        setElement(ofString(s), 2);
    }
}
