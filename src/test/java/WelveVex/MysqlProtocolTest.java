package WelveVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The MySQL client protocol rules of PacketUtils and PacketReader: length-encoded values, the
 * initial handshake, OK/ERR/EOF packets, the auth scrambles, the handshake response and the
 * SPNEGO reply of Windows authentication; the column definitions sent for a result, and the
 * parameters the server reads for a prepared statement.
 */
public class MysqlProtocolTest {

    private static final CharsetSpec UTF8 = CharsetSpec.of(CharsetMapping2.findByName("utf8"));
    private static final int PROTOCOL_41 = 0x200, SECURE = 0x8000, PLUGIN = 0x80000, LENENC_DATA = 0x200000;

    interface Call { void run() throws Exception; }
    private static void assertFails(Class<? extends Exception> type, Call call) throws Exception {
        try {
            call.run();
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            if (!type.isInstance(e)) throw e;
        }
    }
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }
    private static byte[] concat(Object... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) out.write(part instanceof String ? ((String) part).getBytes("ASCII") : (byte[]) part);
        return out.toByteArray();
    }
    /** A packet with its 4-byte header (length, sequence id), which the readers skip. */
    private static byte[] framed(Object... parts) throws Exception {
        byte[] payload = concat(parts);
        return concat(bytes(payload.length, 0, 0, 1), payload);
    }
    private static byte[] sha(String algorithm, byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        for (byte[] part : parts) digest.update(part);
        return digest.digest();
    }
    private static byte[] xor(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) a[i] ^= b[i];
        return a;
    }

    @Test
    public void lengthEncodedIntegersTakeOneTwoThreeOrEightBytes() throws Exception {
        PacketReader reader = new PacketReader(bytes(0xfa, 0xfc, 0x10, 0x27, 0xfd, 1, 2, 3, 0xfe, 1, 0, 0, 0, 0, 0, 0, 0x80, 0xff));
        for (long value : new long[] { 250, 10000, 0x030201, 0x8000000000000001L }) assertEquals(value, reader.readLengthEncodedLong());
        assertFails(IOException.class, reader::readLengthEncodedLong);
        // PacketUtils reads the value after the 4-byte header, with unsigned bytes.
        assertEquals(0xff10, PacketUtils.readLengthEncodedInteger(bytes(0, 0, 0, 1, 0xfc, 0x10, 0xff), 0));
        assertEquals(0x8090a0, PacketUtils.readLengthEncodedInteger(bytes(0, 0, 0, 1, 0xfd, 0xa0, 0x90, 0x80), 0));
        assertEquals(0xfa, PacketUtils.readLengthEncodedInteger(bytes(0, 0, 0, 1, 0xfa), 0));
        // A packet cut short reads the missing bytes as 0.
        assertEquals(0, PacketUtils.readLengthEncodedInteger(bytes(0, 0, 0, 1, 0xfc), 0));
        assertEquals(0x0201, PacketUtils.readLengthEncodedInteger(bytes(0, 0, 0, 1, 0xfd, 1, 2), 0));
        assertEquals(7, PacketUtils.readSequenceId(bytes(1, 0, 0, 7, 0)));
    }

    private static byte[] handshake(int version, int caps) throws Exception {
        return framed(bytes(version), "10.6.7-MariaDB\0", bytes(42, 0, 0, 0), "abcdefgh", bytes(0, caps, caps >> 8, 33, 2, 0,
                caps >> 16, caps >>> 24, 21), new byte[10], "ijklmnopqrst\0", "mysql_native_password\0");
    }

    @Test
    public void handshakeJoinsTheSaltAndRejectsOldProtocols() throws Exception {
        ServerHandshake server = new ServerHandshake();
        PacketUtils.readHandshake(handshake(10, PROTOCOL_41 | SECURE | PLUGIN), 0, server);
        assertEquals(Arrays.asList("10.6.7-MariaDB", 42, "mysql_native_password"),
                Arrays.asList(server.getServerVersion(), server.getThreadId(), server.getAuthPluginName()));
        assertArrayEquals(concat("abcdefghijklmnopqrst"), server.getSeed());
        assertFails(ProtocolException.class, () -> PacketUtils.readHandshake(handshake(9, PROTOCOL_41 | SECURE), 0, server));
        assertFails(ProtocolException.class, () -> PacketUtils.readHandshake(handshake(10, SECURE), 0, server));
    }

    @Test
    public void okErrorAndEofPacketsAreReadAndOtherHeadersRejected() throws Exception {
        OkPacketHandler ok = new OkPacketHandler();
        PacketUtils.readOkPacket(framed(bytes(0, 0xfc, 0x2c, 0x01, 5, 2, 0, 1, 0), "hi"), 0, PROTOCOL_41, UTF8, ok);
        assertEquals(Arrays.asList(300, 5, (short) 2, (short) 1, "hi"), Arrays.asList(ok.getAffectedRows(),
                ok.getInsertId(), ok.getServerStatus(), ok.getWarningCount(), ok.getMessage()));
        ErrorPacketHandler error = new ErrorPacketHandler();
        byte[] err = framed(bytes(0xff, 0x15, 0x04), "#28000Access denied");
        PacketUtils.readErrorPacket(err, 0, PROTOCOL_41, UTF8, error);
        assertEquals(Arrays.asList(1045, "28000", "Access denied"), Arrays.asList(error.getErrorCode(), error.getSqlState(), error.getMessage()));
        StatusFlags eof = new StatusFlags();
        PacketUtils.readEofPacket(framed(bytes(0xfe, 3, 0, 0x22, 0)), 0, eof);
        assertEquals(Arrays.asList((short) 3, (short) 0x22), Arrays.asList(eof.getFlags(), eof.getExtFlags()));
        assertFails(ProtocolException.class, () -> PacketUtils.readOkPacket(err, 0, PROTOCOL_41, UTF8, new OkPacketHandler()));
        assertFails(ProtocolException.class, () -> PacketUtils.readErrorPacket(framed(bytes(0xfe, 0, 0, 2, 0)), 0, PROTOCOL_41, UTF8, error));
    }

    @Test
    public void scramblesFollowTheirPluginFormulas() throws Exception {
        byte[] seed = concat("abcdefghijklmnopqrst"), pass = concat("secret"), first = sha("SHA-256", pass);
        assertArrayEquals(xor(sha("SHA-1", pass), sha("SHA-1", seed, sha("SHA-1", sha("SHA-1", pass)))), PacketUtils.scrambleNativePassword(seed, "secret"));
        assertArrayEquals(xor(first, sha("SHA-256", sha("SHA-256", first), seed)), PacketUtils.scrambleSha256Password(seed, "secret"));
        assertEquals(0, PacketUtils.scrambleNativePassword(seed, "").length + PacketUtils.scrambleSha256Password(seed, null).length);
    }

    @Test
    public void authResponseCarriesUserAnswerDatabaseAndPlugin() throws Exception {
        byte[] seed = concat("abcdefghijklmnopqrst");
        MysqlPacketBuilder writer = new MysqlPacketBuilder();
        PacketUtils.writeAuthResponse("mysql_native_password", seed, 20, LENENC_DATA | PLUGIN | 8, 0x0a8a0d, 1 << 24, "root", "secret", "test", 33, UTF8, writer);
        assertArrayEquals(concat(bytes(0x0d, 0x8a, 0x0a, 0, 0, 0, 0, 1, 33), new byte[23], "root\0", bytes(20),
                PacketUtils.scrambleNativePassword(seed, "secret"), "test\0mysql_native_password\0"), writer.getBytes());
        writer = new MysqlPacketBuilder();
        PacketUtils.writeAuthResponse("mysql_native_password", seed, 20, SECURE, 0, 0, "root", "", null, 33, UTF8, writer);
        assertArrayEquals(concat(new byte[8], bytes(33), new byte[23], "root\0", bytes(0)), writer.getBytes());
        assertFails(ProtocolException.class, () -> PacketUtils.writeAuthResponse("dialog", seed, 20, PLUGIN, 0, 0, "root", "x", null, 33, UTF8, new MysqlPacketBuilder()));
    }

    @Test
    public void windowsAuthReadsTheStateAndChallengeOfTheSpnegoReply() throws Exception {
        // [0] state 1 (accept incomplete), [1] the NTLM mechanism, skipped, [2] the challenge
        byte[] challenge = concat("NTLMSSP\0chal");
        NegTokenResp reply = new NegTokenResp();
        reply.setToken(concat(bytes(0xa1, 0x25, 0x30, 0x23, 0xa0, 0x03, 0x0a, 0x01, 0x01),
                bytes(0xa1, 0x0c, 0x06, 0x0a, 0x2b, 0x06, 0x01, 0x04, 0x01, 0x82, 0x37, 0x02, 0x02, 0x0a),
                bytes(0xa2, 0x0e, 0x04, 0x0c), challenge));
        assertEquals(NegTokenResp.ACCEPT_INCOMPLETE, reply.getState());
        assertArrayEquals(challenge, reply.getResponseToken());
    }

    @Test
    public void charsetNamesAndCollationsGiveTheServerIds() {
        assertEquals(59, CharsetMapping2.findByName("cp1257").getId());
        assertEquals(11, CharsetMapping2.findByCollation("ascii_general_ci").getId());
    }

    @Test
    public void aBlobColumnTakesTheBinaryCharsetForItselfOnly() throws Exception {
        ColumnInfo2[] columns = { new ColumnInfo2("data", Types.BLOB, 10), new ColumnInfo2("name", Types.VARCHAR, 64) };
        FieldDescriptor[] fields = MetadataConstants.fieldsFromResult(new RowSet2(columns, new ArrayList<MetadataTable>(), null), 33);
        assertEquals(63, fields[0].charsetId);
        assertEquals(33, fields[1].charsetId);
        assertEquals(192, fields[1].length);
    }

    @Test
    public void aNonAsciiPasswordIsScrambledFromItsUtf8Bytes() throws Exception {
        String password = "p\u00e4ssw\u00f6rd";
        byte[] seed = concat("abcdefghijklmnopqrst"), pass = password.getBytes("UTF-8"), first = sha("SHA-256", pass);
        assertArrayEquals(xor(sha("SHA-1", pass), sha("SHA-1", seed, sha("SHA-1", sha("SHA-1", pass)))), PacketUtils.scrambleNativePassword(seed, password));
        assertArrayEquals(xor(first, sha("SHA-256", sha("SHA-256", first), seed)), PacketUtils.scrambleSha256Password(seed, password));
    }

    @Test
    public void aWideStringKeepsAZeroByteThatStartsNoTerminator() throws Exception {
        PacketReader reader = new PacketReader(bytes(0, 0, 0, 'A', 0, 0, 0, 'B', 0, 0, 0, 0));
        assertEquals("AB", reader.readNullTerminatedString(CharsetSpec.of(CharsetMapping2.findByName("utf32"))));
    }

    @Test
    public void aPacketStartedWithExactlyOneChunkFreeStillTakesAFullChunk() throws Exception {
        MysqlPacketOutputStream writer = new MysqlPacketOutputStream(8, null);
        writer.startPacket(0);
        writer.write(concat("abc"), 0, 3);
        writer.startPacket(1);
        writer.write(concat("defgh"), 0, 5);
        writer.startPacket(2);
        writer.write(concat("ijklmnop"), 0, 8);
        assertArrayEquals(concat(bytes(3, 0, 0, 0), "abc", bytes(5, 0, 0, 1), "defgh", bytes(8, 0, 0, 2), "ijklmnop"), writer.toByteArray());
    }

    @Test
    public void aStatementRunAgainWithoutTypesKeepsTheTypesOfItsFirstRun() throws Exception {
        ArrayList<Object> bound = new ArrayList<>();
        ColumnStore store = new ColumnStore() {
            public void open() {}
            public void close() {}
            public NameList[] getCatalogs() { return null; }
            public TableInfo2[] getTables(String schema, String table, String type) { return null; }
            public TableInfo2[] getViews(String schema, String table, String type) { return null; }
            public ColumnInfo2[] getColumns(String catalog, String schema, String table) { return null; }
            public ResultSet2 executeQuery(ParsedStatement statement, ParamList params, int maxRows) throws Exception {
                bound.add(params.get(0).getValue());
                throw new Exception("ran");
            }
            public int executeUpdate(ParsedStatement statement, ParamList params) { return 0; }
            public RowHandler3 getRowHandler() { return null; }
            public void registerInvocable(Invocable proc) {}
        };
        ServerDatabase database = new ServerDatabase("test", "", "");
        database.setStore(store);
        CompositeNameRegistry databases = new CompositeNameRegistry();
        databases.addGroup(database);
        Channel channel = new Channel("root", "1", null) {
            public java.nio.charset.Charset getCharset() { return java.nio.charset.StandardCharsets.UTF_8; }
            public int getCharsetWidth() { return 33; }
            public java.nio.charset.Charset getStringCharset() { return java.nio.charset.StandardCharsets.UTF_8; }
            public int getStringCharsetWidth() { return 33; }
            public ByteSink getOutput() { return null; }
            public SchemaPair getSession() { return null; }
            public ScopeConfig getSettings() { return null; }
            public ConnectionListener getLocator() { return null; }
        };
        channel.setSettings(databases);
        ResultHolder2 statement = new ResultHolder2(false);
        statement.setExtras(new ColumnValue[] { new ColumnValue("?", null) });
        statement.setEntries(new ColumnMetadata[0]);
        ResultSetRegistry registry = new ResultSetRegistry();
        int id = (int) registry.createResult(33, "test", statement).id;
        Logger2 logger = (Logger2) java.lang.reflect.Proxy.newProxyInstance(Logger2.class.getClassLoader(), new Class<?>[] { Logger2.class }, (p, m, a) -> null);
        PreparedStatementExecutor executor = new PreparedStatementExecutor(channel, logger, registry);
        // an INT parameter (type 3) bound on the first run, then sent without its type
        for (byte[] packet : new byte[][] { framed(bytes(0x17, id, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 3, 0, 7, 0, 0, 0)),
                framed(bytes(0x17, id, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 9, 0, 0, 0)) }) {
            assertFails(Exception.class, () -> executor.convert(CommandPacket.parse(packet, (byte) 0, java.nio.charset.StandardCharsets.UTF_8)));
        }
        assertEquals(Arrays.asList(7, 9), bound);
    }
}
