package WelveVex;

class HashAlgorithmsPacket extends TypedSubpacket {

    public HashAlgorithmsPacket() {
        // Fixed type setup; indentLevel 3 controls the nesting used by toString.
        setTypedIntWithFlag(21, 4, false);
        indentLevel = 3;
    }

    public String toString() {
        // Called for its side effect of filling output, which the loop then appends to.
        super.toString();
        byte[] data = getBytes();
        // Bounded by getBytesLength rather than data.length, so only the valid prefix is printed.
        for (int i = 0; i < getBytesLength(); i++) {
            output.append(", ");
            output.append(PgpUtil.getHashName(data[i]));
        }
        return output.getText();
    }
}
