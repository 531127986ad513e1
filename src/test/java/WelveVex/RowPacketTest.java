package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Result rows as QueryResultSet reads them (BaseCodec.decodeRow): where each value of a text or
 * binary protocol row lies in the packet, which values are SQL NULL, which packets are cut, and the
 * value that a column of a row gives.
 */
public class RowPacketTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    private static void assertEntry(RowColumn entry, int offset, int length) {
        assertEquals("length", length, entry.length);
        if (length >= 0) assertEquals("offset", offset, entry.offset);
    }

    private static void assertInvalid(byte[] packet, int[] binaryTypes) {
        try {
            ByteArrayHolder holder = new ByteArrayHolder();
            if (binaryTypes == null) {
                BaseCodec.decodeRow(holder, packet, 2);
            } else {
                holder.allocate(binaryTypes.length);
                for (int i = 0; i < binaryTypes.length; i++) holder.entries[i].type = binaryTypes[i];
                BaseCodec.decodeRow(holder, packet, binaryTypes.length, new Object[binaryTypes.length]);
            }
            fail("a bad row was read");
        } catch (ProtocolException e) {
            assertEquals("Invalid row packet.", e.getMessage());
        }
    }

    @Test
    public void textRowsTakeLengthEncodedValuesAndNulls() throws Exception {
        byte[] packet = new byte[4 + 3 + 1 + 3 + 300 + 1];
        System.arraycopy(bytes(2, 'a', 'b', 0xfb, 0xfc, 0x2c, 0x01), 0, packet, 4, 7);
        ByteArrayHolder holder = new ByteArrayHolder();
        BaseCodec.decodeRow(holder, packet, 4);
        assertEntry(holder.entries[0], 5, 2);
        assertEntry(holder.entries[1], 0, -1);
        assertEntry(holder.entries[2], 11, 300);
        assertEntry(holder.entries[3], 312, 0);
        assertInvalid(bytes(0, 0, 0, 0, 5, 'a', 'b', 0, 0), null);
    }

    @Test
    public void binaryRowsReadTheNullBitmapFromBitTwoAndSizeValuesByType() throws Exception {
        int[] types = { BaseCodec.TYPE_TINY, BaseCodec.TYPE_LONG, BaseCodec.TYPE_VARCHAR, BaseCodec.TYPE_DATE,
                BaseCodec.TYPE_VARCHAR, BaseCodec.TYPE_LONGLONG, BaseCodec.TYPE_DOUBLE };
        ByteArrayHolder holder = new ByteArrayHolder();
        holder.allocate(types.length);
        for (int i = 0; i < types.length; i++) holder.entries[i].type = types[i];
        // Column 2 is NULL: bit 2 + 2 of the bitmap, whose (7 + 7 + 2) / 8 = 2 bytes follow the 0x00.
        byte[] packet = new byte[4 + 1 + 2 + 1 + 4 + 5 + 4 + 8 + 8];
        System.arraycopy(bytes(0, 0x10, 0, 0x7f, 1, 0, 0, 0, 4, 0xe8, 0x07, 2, 29, 3, 'x', 'y', 'z'), 0, packet, 4, 17);
        BaseCodec.decodeRow(holder, packet, types.length, new Object[types.length]);
        assertEntry(holder.entries[0], 7, 1);
        assertEntry(holder.entries[1], 8, 4);
        assertEntry(holder.entries[2], 0, -1);
        assertEntry(holder.entries[3], 13, 4);
        assertEntry(holder.entries[4], 18, 3);
        assertEntry(holder.entries[5], 21, 8);
        assertEntry(holder.entries[6], 29, 8);
        assertInvalid(bytes(0, 0, 0, 0, 1, 0, 5), new int[] { BaseCodec.TYPE_TINY });
        assertInvalid(bytes(0, 0, 0, 0, 0, 0, 1, 2), new int[] { BaseCodec.TYPE_LONG });
    }

    @Test
    public void anUnsignedSmallintKeepsItsValueWhenYearIsNotADate() throws Exception {
        java.util.Hashtable settings = new java.util.Hashtable();
        settings.put("yearisdatetype", "false");
        MysqlConnectionImpl connection = new MysqlConnectionImpl(new ConnectionProperties3(settings, null),
                "localhost", 3306, "test", "root", "", false, null, 0, null, null, null);
        ByteQueue queue = new ByteQueue(new ConnectionWrapper("localhost", 3306));
        // One column c, SMALLINT UNSIGNED (type 2, flag 0x20) in charset 63, and one row holding 65535.
        byte[] definition = bytes(3, 'd', 'e', 'f', 4, 't', 'e', 's', 't', 1, 't', 1, 't', 1, 'c', 1, 'c',
                0x0c, 63, 0, 5, 0, 0, 0, 2, 0x20, 0, 0, 0, 0);
        byte[][] payloads = { bytes(1), definition, bytes(0xfe, 0, 0, 2, 0), bytes(5, '6', '5', '5', '3', '5'),
                bytes(0xfe, 0, 0, 2, 0) };
        for (int i = 0; i < payloads.length; i++) {
            byte[] packet = new byte[payloads[i].length + 4];
            packet[0] = (byte) payloads[i].length;
            packet[3] = (byte) (i + 1);
            System.arraycopy(payloads[i], 0, packet, 4, payloads[i].length);
            queue.addChunk(packet);
        }
        QueryResultSet result = new QueryResultSet(null, connection);
        result.initialize(connection.getServerSession(), queue);
        result.readNextResponse();
        result.next();
        assertEquals(65535, result.getValue(0));
    }
}
