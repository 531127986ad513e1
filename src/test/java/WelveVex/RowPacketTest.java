package WelveVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Result rows as QueryResultSet reads them (BaseCodec.decodeRow): where each value of a text or
 * binary protocol row lies in the packet, which values are SQL NULL, and which packets are cut.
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
}
