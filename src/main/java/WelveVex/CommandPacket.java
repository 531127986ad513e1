package WelveVex;

import java.nio.charset.Charset;

/**
 * A command packet a MySQL client sends once it is logged in: the command code in the first byte
 * and the argument after it (the SQL text of a query, the database of COM_INIT_DB, the table of
 * COM_FIELD_LIST, or the statement id of the COM_STMT_* commands).
 */
final class CommandPacket {

  private static final String[] COMMAND_NAMES = new String[] {
    "COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST", "COM_CREATE_DB",
    "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO",
    "COM_CONNECT", "COM_PROCESS_KILL", "COM_DEBUG", "COM_PING", "COM_TIME", "COM_DELAYED_INSERT",
    "COM_CHANGE_USER", "COM_BINLOG_DUMP", "COM_TABLE_DUMP", "COM_CONNECT_OUT",
    "COM_REGISTER_SLAVE", "COM_STMT_PREPARE", "COM_STMT_EXECUTE", "COM_STMT_SEND_LONG_DATA",
    "COM_STMT_CLOSE", "COM_STMT_RESET", "COM_SET_OPTION", "COM_STMT_FETCH", "COM_DAEMON",
    "COM_BINLOG_DUMP_GTID", "COM_RESET_CONNECTION"
  };

  private final int command;
  private final byte sequence;
  private final byte[] data;
  private final Charset charset;

  private CommandPacket(int command, byte sequence, byte[] data, Charset charset) {
    this.command = command;
    this.sequence = sequence;
    this.data = data;
    this.charset = charset;
  }

  /**
   * Reads a command packet from the packet as received, header first; a packet with no byte after
   * its header holds no command.
   */
  public static CommandPacket parse(byte[] payload, byte sequence, Charset charset) throws ProtocolException {
    // The packet starts with its 4-byte header (length and sequence id); the command follows.
    if (payload == null || payload.length <= 4) {
      throw new ProtocolException(3, MessageCatalog.format("The command packet is empty."));
    }
    return new CommandPacket(payload[4] & 0xff, sequence, java.util.Arrays.copyOfRange(payload, 4, payload.length), charset);
  }

  /**
   * The name of a command code, as COM_QUERY; codes without a name give COM_ and the code.
   */
  public static String commandName(int command) {
    if (command >= 0 && command < COMMAND_NAMES.length) {
      return COMMAND_NAMES[command];
    }
    return "COM_" + command;
  }

  public int getCommand() {
    return command;
  }

  /**
   * The sequence id of the packet, which the answer packets count on from.
   */
  public byte getSequence() {
    return sequence;
  }

  /**
   * The argument after the command code, as text in the charset of the connection.
   */
  public String getArgument() {
    return new String(data, 1, data.length - 1, charset);
  }

  /**
   * The table of COM_FIELD_LIST: the argument up to the zero byte that ends it.
   */
  public String getTableName() {
    int end = 1;
    while (end < data.length && data[end] != 0) {
      end++;
    }
    return new String(data, 1, end - 1, charset);
  }

  /**
   * The statement id of the COM_STMT_* commands: 4 bytes, low byte first, after the command code.
   */
  public long getStatementId() throws ProtocolException {
    if (data.length < 5) {
      throw new ProtocolException(3, MessageCatalog.format("The command packet has no statement id."));
    }
    return (data[1] & 0xffL) | ((data[2] & 0xffL) << 8) | ((data[3] & 0xffL) << 16) | ((data[4] & 0xffL) << 24);
  }

  /**
   * The bytes after the statement id of a COM_STMT_* command.
   */
  public byte[] getPayload() {
    if (data.length <= 5) {
      return new byte[0];
    }
    byte[] payload = new byte[data.length - 5];
    System.arraycopy(data, 5, payload, 0, payload.length);
    return payload;
  }
}
