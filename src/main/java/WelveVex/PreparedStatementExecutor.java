/*
 * Executes a previously prepared statement for a MySQL-protocol client. The packet's statement id
 * selects cached RoutineInfo in the registry; the payload is decoded as flags, an iteration count,
 * a null bitmap, optional types and binary values, and long data buffered in info.results is
 * appended for string types. The reply is an OK packet or a streaming row task.
 */
package WelveVex;

import java.nio.charset.Charset;

final class PreparedStatementExecutor extends AbstractMysqlCommand {
    private final ResultSetRegistry registry;

    public PreparedStatementExecutor(Channel channel, Logger2 logger, ResultSetRegistry registry) {
        super(channel, logger);
        this.registry = registry;
    }

    @Override
    public Response convert(CommandPacket packet) throws Exception {
        logger.log(2, connection.getConnectionId(),
                CommandPacket.commandName(packet.getCommand()) + " " + packet.getStatementId());
        long id = packet.getStatementId();
        byte[] postbackBuffer = packet.getPayload();

        RoutineInfo info = registry.getResult(id);
        if (info == null)
            throw new DatabaseException("Connection",
                    MessageCatalog.format("No prepared SQL statement."));

        ByteArrayRowReader2 reader = new ByteArrayRowReader2(postbackBuffer);

        // The parameter count comes from the prepared statement, not the packet, so the payload
        // must match the statement's parameter list.
        int fields = info.outParams.length;
        Charset charset = connection.getCharset();
        int connectionCharsetIndex = connection.getCharsetWidth();
        int[] types = new int[fields];
        Object[] parameterValues = new Object[fields];
        @SuppressWarnings("unused")
        int flags = reader.readByte();
        // The flag byte and this four-byte field are read only to advance the reader to the null
        // bitmap.
        reader.readInt();
        // For 10 parameters the bitmap is (10 + 7) / 8 = 2 bytes, and parameter 9 is bit 1 of byte
        // 1.
        if (fields > 0) {
            // null bitmap
            byte[] nullMap = reader.readBytes((fields + 7) / 8);

            // extract types
            int extType = reader.readByte();
            // Types are sent only when this flag is 1; otherwise those of the last execution hold.
            if (extType == 1) {
                for (int i = 0; i < fields; i++) {
                    // Masking with 0x7fff drops the high bit of each two-byte type code, which the
                    // MySQL protocol uses as the unsigned flag.
                    types[i] = reader.readShort() & 0x7fff;
                }
                info.types = types;
            } else if (info.types != null) {
                types = info.types;
            }

            for (int i = 0; i < types.length; i++) {
                // If its a continuation, we've already got the data.
                boolean nullField = (nullMap[i / 8] & (1 << (i % 8))) > 0;
                if (info.results[i] == null) {
                    parameterValues[i] = nullField ? null
                            : MysqlTypes.readBinaryValue(types[i], reader, charset);
                }
            }
        }

        for (int i = 0; i < fields; i++) {
            byte[] buffer = (byte[]) info.results[i];
            if (buffer != null) {
                int type = types[i];
                // String types get the separately sent long data appended.
                if (type == 15
                        || type == 253
                        || type == 254) {
                    Object param = parameterValues[i];
                    StringBuilder sb = new StringBuilder();
                    if (param != null) {
                        sb.append((String) param);
                    }
                    // Bytes streamed earlier are decoded with the connection's charset index.
                    sb.append(CharsetMapping2.decode(buffer, connectionCharsetIndex));
                    parameterValues[i] = sb.toString();
                }
            }
        }

        ParamList sparamList = new ParamList();
        for (int i = 0; i < fields; i++) {
            // Names are positions as strings: the first parameter is "1".
            sparamList.add(new ColumnValue("" + (i + 1), parameterValues[i]));
        }

        ResultSet2 rows = getDatabase(info.name).execute((ParsedStatement) info.info.getValue(), sparamList, 0);

        // Return an update.
        if (!info.info.returnsRows()) {
            // Statements that return no rows get an OK packet carrying only the update count.
            return new OkResponseTask(connection,
                    new OkPacketInfo(rows.getUpdateCount(), 0, 0, ""), false);
        }

        // If building the row stream fails, the result set is closed and the original exception
        // rethrown; a failure while closing is ignored so it cannot replace it.
        try {
            FieldDescriptor[] fieldTypes = MetadataConstants.fieldsFromResult(rows, connection.getStringCharsetWidth());
            RowSet resultRows = new RowSet(info.name, fieldTypes, rows);
            resultRows.setStreamMode(true);
            return new RowStreamTask(logger, connection, resultRows, false);
        } catch (Exception e) {
            if (rows != null) {
                try {
                    rows.close();
                } catch (Exception xe) {
                }
            }
            throw e;
        }
    }

}
