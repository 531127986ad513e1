package WelveVex;

import java.util.Vector;

/**
 * Runs one SQL text over the session's packet channel as a COM_QUERY and reads the response,
 * into a QueryResultSet when one is given.
 */
class StatementBase {
    protected ServerSession session;
    protected String sql;
    protected TraceLogger2 logger;
    // Parameters for subclasses that build their own statement text in resolveSql.
    protected Vector<ParameterInfo> parameters = new Vector<ParameterInfo>();
    // The text that is sent; resolveSql fills it.
    protected TextBuffer sqlBuilder = new TextBuffer();

    public StatementBase() {
    }

    public void init(ServerSession session, String sql, TraceLogger2 logger) {
        this.session = session;
        this.sql = sql;
        this.logger = logger;
        this.parameters.clear();
        this.sqlBuilder.clear();
    }

    public void addParameter(int type, int index, String name, String value) {
        parameters.add(new ParameterInfo(name, index, type, value));
    }

    // A parameter that is written into the statement as given.
    public void addNamedParameter(String name) {
        parameters.add(new ParameterInfo(name));
    }

    // The plain statement is sent as written.
    protected void resolveSql(boolean unicode) throws Exception {
        sqlBuilder.clear();
        sqlBuilder.append(sql);
    }

    public void execute(QueryResultSet resultSet) throws Exception {
        executeStatement(resultSet, true);
    }

    // Runs the statement; its rows are read through the target.
    public void executeAndFinish(QueryResultSet target, boolean resultRequested) throws Exception {
        executeStatement(target, resultRequested);
    }

    public void clearParameters() {
        parameters.clear();
    }

    /**
     * Sends the commands a batch entry collected in its output, whole packets one after another,
     * and reads the reply to each before the next is sent. When the entry made one command per
     * call, each call gets its command's update count, or -3 (EXECUTE_FAILED) with the error; when
     * it folded its calls into fewer commands, every call gets -2 (SUCCESS_NO_INFO), or -3 with the
     * first error when a command failed.
     */
    public void executeBatch(ProcessingContext context) throws Exception {
        byte[] data = context.getOutput().toByteArray();
        ConnectionWrapper channel = session.getChannel();
        Vector<Integer> counts = new Vector<Integer>();
        Vector<Exception> errors = new Vector<Exception>();
        Exception firstError = null;
        int offset = 0;
        while (offset + 4 <= data.length) {
            int length = (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16);
            int end = Math.min(data.length, offset + 4 + length);
            channel.sendBytes(java.util.Arrays.copyOfRange(data, offset, end), true);
            offset = end;
            try {
                counts.add(readUpdateCount(channel));
                errors.add(null);
            } catch (DatabaseException ex) {
                counts.add(-3);
                errors.add(ex);
                if (firstError == null)
                    firstError = ex;
            }
        }
        int calls = context.getCount();
        for (int i = 0; i < calls; i++) {
            if (counts.size() == calls)
                context.addError(counts.get(i), errors.get(i));
            else
                context.addError(firstError == null ? -2 : -3, firstError);
        }
    }

    /**
     * Reads the whole reply to one command: the affected rows of its first OK packet (0 when it
     * gave rows), reading on while the server announces more results. An error packet is thrown.
     */
    private int readUpdateCount(ConnectionWrapper channel) throws Exception {
        int count = -1;
        boolean more = true;
        while (more) {
            byte[] packet = channel.getPacketReader().readPacket(true);
            int type = PacketUtils.readPacketType(packet);
            if (type == 255) {
                ErrorPacketHandler error = BaseCodec.parseErrorPacket(new ByteArrayRowReader2(packet), session.getCapabilities(), session.getCharset());
                throw new DatabaseException("QueryResult", error.getErrorMessage());
            }
            if (type == 0) {
                OkPacketHandler ok = BaseCodec.parseOkPacket(new ByteArrayRowReader2(packet), session.getCapabilities(), session.getCharset());
                if (count < 0)
                    count = ok.getAffectedRows();
                more = ok.hasFlag((short)8);
                continue;
            }
            // A row result: its column definitions and rows are skipped up to the closing EOF.
            int eofs = (session.getCapabilities() & 0x1000000) != 0 ? 1 : 2;
            while (eofs > 0) {
                packet = channel.getPacketReader().readPacket(true);
                if (PacketUtils.readPacketType(packet) == 254 && packet.length < 13)
                    eofs--;
            }
            if (count < 0)
                count = 0;
            more = false;
        }
        return count;
    }

    /**
     * Prepares the statement on the server (COM_STMT_PREPARE) without running it. The target
     * gets the parameter and column definitions, and the statement id as its cursor row.
     */
    public void prepare(QueryResultSet target) throws Exception {
        String encoding = session.getEncoding();
        resolveSql(encoding != null && encoding.toUpperCase().startsWith("UTF"));
        ConnectionWrapper channel = session.getChannel();
        MysqlPacketBuilder req = new MysqlPacketBuilder();
        req.writeByte(0x16);
        req.writeString(sqlBuilder.getText(), session.getCharset());
        MysqlConnectionImpl.sendPacket(channel, req, (byte)0, true);
        byte[] packet = channel.getPacketReader().readPacket(true);
        if (PacketUtils.readPacketType(packet) == 255) {
            ErrorPacketHandler error = BaseCodec.parseErrorPacket(new ByteArrayRowReader2(packet), session.getCapabilities(), session.getCharset());
            throw new DatabaseException("Prepare", error.getErrorMessage());
        }
        // The reply: 0x00, the 4-byte statement id, 2-byte column and parameter counts.
        int statementId = (packet[5] & 0xff) | ((packet[6] & 0xff) << 8) | ((packet[7] & 0xff) << 16) | ((packet[8] & 0xff) << 24);
        int numcols = (packet[9] & 0xff) | ((packet[10] & 0xff) << 8);
        int numparams = (packet[11] & 0xff) | ((packet[12] & 0xff) << 8);
        target.initialize(session, new ByteQueue(channel));
        target.readFieldDefinitions(numparams, numcols);
        target.setCursorRow(statementId);
    }

    // Frees a prepared statement on the server (COM_STMT_CLOSE); the server sends no reply.
    public void closeStatement(int statementId) throws Exception {
        MysqlPacketBuilder req = new MysqlPacketBuilder();
        req.writeByte(0x19);
        req.writeInt4(statementId);
        MysqlConnectionImpl.sendPacket(session.getChannel(), req, (byte)0, true);
    }

    /**
     * Sends the statement. With a result set, the first response is read into it and the rest
     * stays on the channel for it; without one, every response is read here and an error packet
     * is thrown.
     */
    public void executeStatement(QueryResultSet resultSet, boolean resultRequested) throws Exception {
        String encoding = session.getEncoding();
        resolveSql(encoding != null && encoding.toUpperCase().startsWith("UTF"));
        if (logger != null)
            logger.log(3, "Execute", sqlBuilder.getText());
        ConnectionWrapper channel = session.getChannel();
        MysqlPacketBuilder req = new MysqlPacketBuilder();
        // The SYS_COM_BINLOG_DUMP pseudo-procedure is sent as COM_BINLOG_DUMP with its parameters.
        if ("SYS_COM_BINLOG_DUMP".equals(sql))
            PacketUtils.writeBinlogDump(parameters, session.getCharset(), req);
        else
            PacketUtils.writeQuery(sqlBuilder.getText(), session.getCharset(), req);
        MysqlConnectionImpl.sendPacket(channel, req, (byte)0, true);
        if (resultSet != null) {
            resultSet.initialize(session, new ByteQueue(channel));
            resultSet.readNextResponse();
            return;
        }
        boolean more = true;
        while (more) {
            byte[] packet = channel.getPacketReader().readPacket(true);
            int type = PacketUtils.readPacketType(packet);
            if (type == 255) {
                ErrorPacketHandler error = BaseCodec.parseErrorPacket(new ByteArrayRowReader2(packet), session.getCapabilities(), session.getCharset());
                throw new DatabaseException("QueryResult", error.getErrorMessage());
            }
            if (type == 0) {
                // Bit 8 of the OK status announces another result of a multi-statement.
                more = BaseCodec.parseOkPacket(new ByteArrayRowReader2(packet), session.getCapabilities(), session.getCharset()).hasFlag((short)8);
                continue;
            }
            // A row result: its column definitions and rows are skipped up to the closing EOF.
            int eofs = (session.getCapabilities() & 0x1000000) != 0 ? 1 : 2;
            while (eofs > 0) {
                packet = channel.getPacketReader().readPacket(true);
                if (PacketUtils.readPacketType(packet) == 254 && packet.length < 13)
                    eofs--;
            }
            more = false;
        }
    }
}
