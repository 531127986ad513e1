/*
 * Models signature subpacket type 5, whose body is two one-byte unsigned values, level and amount.
 * Getters parse lazily through parseIfReady, and writing and parsing use the same order.
 */
package WelveVex;

class TrustSignaturePacket extends PgpPacket {
    private int level;
    private int amount;

    public TrustSignaturePacket() {
        super();
        setSubpacketType(5, false);
        level = 0;
        amount = 0;
    }

    public int getLevel() {
        parseIfReady();
        return level;
    }

    public int getAmount() {
        parseIfReady();
        return amount;
    }

    /**
     * Level is written before amount; for example, level 1 and amount 120 give the bytes 1 then
     * 120, which parseContent reads back in that order.
     */
    @Override
    protected void writeContent(TextBuffer buffer) throws ApiException {
        writeUnsigned(buffer, level, 1);
        writeUnsigned(buffer, amount, 1);
    }

    @Override
    protected void parseContent() throws ApiException {
        level = readUnsigned(1);
        amount = readUnsigned(1);
    }

    @Override
    public String toString() {
        super.toString();
        output.append("\r\n\t\t\tLevel: ");
        output.appendInt(getLevel());
        output.append("\r\n\t\t\tAmount: ");
        output.appendInt(getAmount());

        return output.getText();
    }
}
