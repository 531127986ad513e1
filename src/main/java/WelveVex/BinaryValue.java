package WelveVex;

class BinaryValue extends TypedValue3 {

    public BinaryValue() {
        // Fixed type setup; indentLevel 3 controls the nesting used by toString.
        setTypedIntWithFlag(21, 4, false);
        indentLevel = 3;
    }

    public String toString() {
        // Called for its side effect of filling buffer, which the loop then appends to.
        super.toString();
        byte[] data = getBytes();
        // Bounded by getBytesLength rather than data.length, so only the valid prefix is printed.
        for (int i = 0; i < getBytesLength(); i++) {
            buffer.append(", ");
            buffer.append(PacketUtil.getHashName(data[i]));
        }
        return buffer.getText();
    }
}
