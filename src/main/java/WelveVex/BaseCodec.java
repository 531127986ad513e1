package WelveVex;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Calendar;

/**
 * Encoding and decoding of the MySQL client protocol packets that carry results and statements:
 * packet framing, OK and ERR packets, column definitions, text and binary result rows, the
 * COM_STMT_EXECUTE request, and the mapping of MySQL column types to JDBC types and type names.
 * Every packet handed in includes its 4-byte header.
 */
class BaseCodec {
  /** Column types of the MySQL protocol. */
  static final int TYPE_DECIMAL = 0;
  static final int TYPE_TINY = 1;
  static final int TYPE_SHORT = 2;
  static final int TYPE_LONG = 3;
  static final int TYPE_FLOAT = 4;
  static final int TYPE_DOUBLE = 5;
  static final int TYPE_NULL = 6;
  static final int TYPE_TIMESTAMP = 7;
  static final int TYPE_LONGLONG = 8;
  static final int TYPE_INT24 = 9;
  static final int TYPE_DATE = 10;
  static final int TYPE_TIME = 11;
  static final int TYPE_DATETIME = 12;
  static final int TYPE_YEAR = 13;
  static final int TYPE_NEWDATE = 14;
  static final int TYPE_VARCHAR = 15;
  static final int TYPE_BIT = 16;
  static final int TYPE_JSON = 245;
  static final int TYPE_NEWDECIMAL = 246;
  static final int TYPE_ENUM = 247;
  static final int TYPE_SET = 248;
  static final int TYPE_TINY_BLOB = 249;
  static final int TYPE_MEDIUM_BLOB = 250;
  static final int TYPE_LONG_BLOB = 251;
  static final int TYPE_BLOB = 252;
  static final int TYPE_VAR_STRING = 253;
  static final int TYPE_STRING = 254;
  static final int TYPE_GEOMETRY = 255;

  private static final int COM_STMT_EXECUTE = 0x17;

  //
  // Framing
  //

  /**
   * The payload length in the 3-byte header of the packet.
   */
  public static int packetLength(byte[] packet) {
    return BinaryReader.unsignedMediumLittleEndianAt(packet, 0);
  }

  /**
   * The first payload byte: 0 for OK, 255 for ERR, 254 for EOF, else a column count.
   */
  public static int readResponseType(byte[] packet) throws ProtocolException {
    if (packet == null || packet.length < 5) {
      throw new ProtocolException(1, MessageCatalog.format("Cannot read bytes from the stream."));
    }
    return 0xff & packet[4];
  }

  /**
   * Frames the payload as packets with the given first sequence id.
   */
  public static byte[] buildPacket(byte[] payload, byte sequenceId) {
    MysqlPacketBuilder writer = new MysqlPacketBuilder();
    writer.writeBytes(payload);
    return writer.buildPacket(sequenceId);
  }

  public static byte[] wrapPacket(byte[] payload, byte sequenceId) {
    return buildPacket(payload, sequenceId);
  }

  //
  // OK and ERR packets
  //

  public static OkPacketHandler parseOkPacket(ByteArrayRowReader2 reader, int capabilities, CharsetSpec charset)
      throws ProtocolException {
    byte[] packet = remaining(reader);
    OkPacketHandler result = new OkPacketHandler();
    PacketUtils.readOkPacket(packet, packet.length, capabilities, charset, result);
    return result;
  }

  public static ErrorPacketHandler parseErrorPacket(ByteArrayRowReader2 reader, int capabilities, CharsetSpec charset)
      throws ProtocolException {
    byte[] packet = remaining(reader);
    ErrorPacketHandler result = new ErrorPacketHandler();
    PacketUtils.readErrorPacket(packet, packet.length, capabilities, charset, result);
    return result;
  }

  /**
   * As parseOkPacket, with the charset given by its MySQL name.
   */
  public static OkPacketHandler readOkPacket(ByteArrayRowReader2 reader, int capabilities, String charsetName)
      throws ProtocolException {
    return parseOkPacket(reader, capabilities, charsetNamed(charsetName));
  }

  /**
   * As parseErrorPacket, with the charset given by its MySQL name.
   */
  public static ErrorPacketHandler readErrorPacket(ByteArrayRowReader2 reader, int capabilities, String charsetName)
      throws ProtocolException {
    return parseErrorPacket(reader, capabilities, charsetNamed(charsetName));
  }

  private static CharsetSpec charsetNamed(String charsetName) {
    CharsetSpec spec = charsetName == null ? null : CharsetSpec.of(CharsetMapping2.findByName(charsetName));
    return spec != null ? spec : Encodings.PROTOCOL;
  }

  private static byte[] remaining(BinaryReader reader) throws ProtocolException {
    try {
      return reader.readBytes(reader.available());
    } catch (IOException e) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(e));
    }
  }

  //
  // Column definitions
  //

  /**
   * Reads a column definition (Protocol::ColumnDefinition41); with withDefault the default value
   * that a COM_FIELD_LIST answer carries is read too. Names are decoded with the given charset.
   */
  public static MysqlField parseColumnDefinition(ByteArrayRowReader2 reader, Charset encoding, boolean withDefault)
      throws ProtocolException {
    MysqlField field = new MysqlField();
    try {
      reader.skip(4); // packet header
      field.catalog = readLengthEncodedString(reader, encoding);
      field.tableName = readLengthEncodedString(reader, encoding); // schema
      field.schemaName = readLengthEncodedString(reader, encoding); // table alias
      field.originalTableName = readLengthEncodedString(reader, encoding); // table
      field.catalogName = readLengthEncodedString(reader, encoding); // column alias
      field.label = readLengthEncodedString(reader, encoding); // column
      readLengthEncoded(reader); // length of the fixed fields, always 0x0c
      field.charsetIndex = reader.readShort();
      field.length = reader.readInt();
      field.mysqlType = reader.readUnsignedByte();
      field.flags = 0xffff & reader.readShort();
      field.decimals = (short) reader.readUnsignedByte();
      reader.skip(2); // filler
      if (withDefault && reader.available() > 0) {
        field.defaultValue = readLengthEncodedString(reader, encoding);
      }
    } catch (IOException | RuntimeException e) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(e));
    }
    return field;
  }

  /**
   * A length-encoded integer; -1 for the NULL marker 0xfb.
   */
  private static long readLengthEncoded(BinaryReader reader) throws IOException {
    int first = reader.readUnsignedByte();
    if (first < 0xfb) {
      return first;
    }
    switch (first) {
      case 0xfb:
        return -1;
      case 0xfc:
        return reader.readUnsignedByte() | (reader.readUnsignedByte() << 8);
      case 0xfd:
        return reader.readUnsignedByte() | (reader.readUnsignedByte() << 8) | (reader.readUnsignedByte() << 16);
      case 0xfe:
        return reader.readLong();
      default:
        throw new IOException(MessageCatalog.format("Invalid packet header."));
    }
  }

  private static String readLengthEncodedString(BinaryReader reader, Charset encoding) throws IOException {
    long length = readLengthEncoded(reader);
    if (length < 0) {
      return null;
    }
    byte[] bytes = reader.readBytes((int) length);
    return new String(bytes, encoding != null ? encoding : Encodings.PROTOCOL);
  }

  //
  // Result rows
  //

  /**
   * Decodes a text protocol row: each value is a length-encoded string, 0xfb for NULL. The entries
   * of the holder get the offset and length of each value in the packet.
   */
  public static void decodeRow(ByteArrayHolder holder, byte[] packet, int columnCount) throws ProtocolException {
    if (holder.entries.length < columnCount) {
      holder.allocate(columnCount);
    }
    int pos = 4;
    try {
      for (int i = 0; i < columnCount; i++) {
        RowColumn entry = holder.entries[i];
        entry.buffer = packet;
        int first = 0xff & packet[pos];
        if (first == 0xfb) {
          pos++;
          entry.offset = pos;
          entry.length = -1;
          continue;
        }
        pos = readValueLength(packet, pos, entry);
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new ProtocolException(1, MessageCatalog.format("Invalid row packet."));
    }
    if (pos > packet.length) {
      throw new ProtocolException(1, MessageCatalog.format("Invalid row packet."));
    }
  }

  /**
   * Decodes a binary protocol row (the answer to COM_STMT_EXECUTE): a 0x00 byte, the NULL bitmap
   * (offset 2), then each value in the form its MySQL type (the type of its entry) has. Dates and
   * times point past their length byte. The column descriptors are not needed for the layout.
   */
  public static void decodeRow(ByteArrayHolder holder, byte[] packet, int columnCount, Object[] columns)
      throws ProtocolException {
    if (holder.entries.length < columnCount) {
      holder.allocate(columnCount);
    }
    try {
      if (packet[4] != 0) {
        throw new ProtocolException(1, MessageCatalog.format("Invalid row packet."));
      }
      int bitmap = 5;
      int pos = bitmap + (columnCount + 7 + 2) / 8;
      for (int i = 0; i < columnCount; i++) {
        RowColumn entry = holder.entries[i];
        entry.buffer = packet;
        int bit = i + 2;
        if ((packet[bitmap + bit / 8] & (1 << (bit % 8))) != 0) {
          entry.offset = pos;
          entry.length = -1;
          continue;
        }
        int size;
        switch (entry.type) {
          case TYPE_NULL:
            size = 0;
            break;
          case TYPE_TINY:
            size = 1;
            break;
          case TYPE_SHORT:
          case TYPE_YEAR:
            size = 2;
            break;
          case TYPE_LONG:
          case TYPE_INT24:
          case TYPE_FLOAT:
            size = 4;
            break;
          case TYPE_LONGLONG:
          case TYPE_DOUBLE:
            size = 8;
            break;
          case TYPE_TIMESTAMP:
          case TYPE_DATE:
          case TYPE_TIME:
          case TYPE_DATETIME:
          case TYPE_NEWDATE:
            size = 0xff & packet[pos];
            pos++;
            break;
          default:
            pos = readValueLength(packet, pos, entry);
            continue;
        }
        entry.offset = pos;
        entry.length = size;
        pos += size;
      }
      if (pos > packet.length) {
        throw new ProtocolException(1, MessageCatalog.format("Invalid row packet."));
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      throw new ProtocolException(1, MessageCatalog.format("Invalid row packet."));
    }
  }

  /**
   * Reads the length-encoded length at pos into the entry; returns the position after the value.
   */
  private static int readValueLength(byte[] packet, int pos, RowColumn entry) {
    int first = 0xff & packet[pos++];
    long length;
    if (first < 0xfb) {
      length = first;
    } else if (first == 0xfc) {
      length = BinaryReader.unsignedShortLittleEndianAt(packet, pos);
      pos += 2;
    } else if (first == 0xfd) {
      length = BinaryReader.unsignedMediumLittleEndianAt(packet, pos);
      pos += 3;
    } else {
      length = BinaryReader.longLittleEndianAt(packet, pos);
      pos += 8;
    }
    entry.offset = pos;
    entry.length = (int) length;
    return pos + (int) length;
  }

  //
  // Statements
  //

  /**
   * Writes a COM_STMT_EXECUTE payload that runs the prepared statement with the values of the
   * parameters.
   */
  public static void writeExecute(OutputStream2 out, int statementId, ParamList params, String encoding)
      throws IOException {
    Object[] values = new Object[params == null ? 0 : params.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = params.get(i).getValue();
    }
    writeRow(out, statementId, encoding, values);
  }

  /**
   * Writes a COM_STMT_EXECUTE payload that runs the prepared statement with one row of values:
   * no cursor, one iteration, the NULL bitmap, the types (bound anew each time) and the values in
   * binary form. Text goes in the given Java encoding.
   */
  public static void writeRow(OutputStream2 out, int statementId, String charsetName, Object[] row)
      throws IOException {
    out.writeByte(COM_STMT_EXECUTE);
    out.writeInt(statementId);
    out.writeByte(0); // CURSOR_TYPE_NO_CURSOR
    out.writeInt(1); // iteration count
    int count = row == null ? 0 : row.length;
    if (count == 0) {
      return;
    }
    byte[] nulls = new byte[(count + 7) / 8];
    for (int i = 0; i < count; i++) {
      if (row[i] == null) {
        nulls[i / 8] |= (byte) (1 << (i % 8));
      }
    }
    out.writeBytes(nulls);
    out.writeByte(1); // new params bound
    for (int i = 0; i < count; i++) {
      out.writeByte(paramType(row[i]));
      out.writeByte(0);
    }
    String encoding = charsetName != null ? charsetName : "UTF-8";
    for (int i = 0; i < count; i++) {
      writeParamValue(out, row[i], encoding);
    }
  }

  private static int paramType(Object value) {
    if (value == null) {
      return TYPE_NULL;
    } else if (value instanceof Boolean || value instanceof Byte) {
      return TYPE_TINY;
    } else if (value instanceof Short) {
      return TYPE_SHORT;
    } else if (value instanceof Integer) {
      return TYPE_LONG;
    } else if (value instanceof Long) {
      return TYPE_LONGLONG;
    } else if (value instanceof Float) {
      return TYPE_FLOAT;
    } else if (value instanceof Double) {
      return TYPE_DOUBLE;
    } else if (value instanceof BigDecimal) {
      return TYPE_NEWDECIMAL;
    } else if (value instanceof byte[]) {
      return TYPE_BLOB;
    } else if (value instanceof java.sql.Date) {
      return TYPE_DATE;
    } else if (value instanceof java.sql.Time) {
      return TYPE_TIME;
    } else if (value instanceof java.util.Date) {
      return TYPE_DATETIME;
    }
    return TYPE_VAR_STRING;
  }

  private static void writeParamValue(OutputStream2 out, Object value, String encoding) throws IOException {
    switch (paramType(value)) {
      case TYPE_NULL:
        break;
      case TYPE_TINY:
        out.writeByte(value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Byte) value).intValue());
        break;
      case TYPE_SHORT:
        out.writeShort(((Short) value).intValue());
        break;
      case TYPE_LONG:
        out.writeInt(((Integer) value).intValue());
        break;
      case TYPE_LONGLONG:
        out.writeLong(((Long) value).longValue());
        break;
      case TYPE_FLOAT:
        out.writeFloat(((Float) value).floatValue());
        break;
      case TYPE_DOUBLE:
        out.writeDouble(((Double) value).doubleValue());
        break;
      case TYPE_NEWDECIMAL:
        writeLengthEncodedBytes(out, ((BigDecimal) value).toPlainString().getBytes(encoding));
        break;
      case TYPE_BLOB:
        writeLengthEncodedBytes(out, (byte[]) value);
        break;
      case TYPE_DATE: {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) value);
        out.writeByte(4);
        out.writeShort(c.get(Calendar.YEAR));
        out.writeByte(c.get(Calendar.MONTH) + 1);
        out.writeByte(c.get(Calendar.DAY_OF_MONTH));
        break;
      }
      case TYPE_TIME: {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) value);
        out.writeByte(8);
        out.writeByte(0); // not negative
        out.writeInt(0); // days
        out.writeByte(c.get(Calendar.HOUR_OF_DAY));
        out.writeByte(c.get(Calendar.MINUTE));
        out.writeByte(c.get(Calendar.SECOND));
        break;
      }
      case TYPE_DATETIME: {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) value);
        int micros = value instanceof java.sql.Timestamp
            ? ((java.sql.Timestamp) value).getNanos() / 1000
            : c.get(Calendar.MILLISECOND) * 1000;
        out.writeByte(11);
        out.writeShort(c.get(Calendar.YEAR));
        out.writeByte(c.get(Calendar.MONTH) + 1);
        out.writeByte(c.get(Calendar.DAY_OF_MONTH));
        out.writeByte(c.get(Calendar.HOUR_OF_DAY));
        out.writeByte(c.get(Calendar.MINUTE));
        out.writeByte(c.get(Calendar.SECOND));
        out.writeInt(micros);
        break;
      }
      default:
        writeLengthEncodedBytes(out, String.valueOf(value).getBytes(encoding));
        break;
    }
  }

  private static void writeLengthEncodedBytes(OutputStream2 out, byte[] bytes) throws IOException {
    long length = bytes.length;
    if (length < 251) {
      out.writeByte((int) length);
    } else if (length < 0x10000L) {
      out.writeByte(0xfc);
      out.writeShort((int) length);
    } else if (length < 0x1000000L) {
      out.writeByte(0xfd);
      out.writeByte((int) (length & 0xff));
      out.writeShort((int) (length >>> 8));
    } else {
      out.writeByte(0xfe);
      out.writeLong(length);
    }
    out.writeBytes(bytes);
  }

  //
  // Types
  //

  /**
   * The MySQL type code of a column type name as information_schema gives it (DATA_TYPE, upper
   * case). binary[0] is set to whether the type holds bytes rather than text. Unknown names are
   * treated as CHAR (254).
   */
  public static int mysqlTypeOf(String typeName, boolean[] binary) {
    String name = typeName == null ? "" : typeName.trim().toUpperCase();
    int space = name.indexOf(' ');
    if (space > 0) {
      name = name.substring(0, space);
    }
    int paren = name.indexOf('(');
    if (paren > 0) {
      name = name.substring(0, paren);
    }
    boolean isBinary = false;
    int type;
    if (name.equals("DECIMAL") || name.equals("NUMERIC") || name.equals("DEC") || name.equals("FIXED")) {
      type = TYPE_NEWDECIMAL;
    } else if (name.equals("TINYINT") || name.equals("BOOL") || name.equals("BOOLEAN")) {
      type = TYPE_TINY;
    } else if (name.equals("SMALLINT")) {
      type = TYPE_SHORT;
    } else if (name.equals("MEDIUMINT")) {
      type = TYPE_INT24;
    } else if (name.equals("INT") || name.equals("INTEGER")) {
      type = TYPE_LONG;
    } else if (name.equals("BIGINT")) {
      type = TYPE_LONGLONG;
    } else if (name.equals("FLOAT")) {
      type = TYPE_FLOAT;
    } else if (name.equals("DOUBLE") || name.equals("REAL")) {
      type = TYPE_DOUBLE;
    } else if (name.equals("DATE")) {
      type = TYPE_DATE;
    } else if (name.equals("TIME")) {
      type = TYPE_TIME;
    } else if (name.equals("DATETIME")) {
      type = TYPE_DATETIME;
    } else if (name.equals("TIMESTAMP")) {
      type = TYPE_TIMESTAMP;
    } else if (name.equals("YEAR")) {
      type = TYPE_YEAR;
    } else if (name.equals("BIT")) {
      type = TYPE_BIT;
    } else if (name.equals("JSON")) {
      type = TYPE_JSON;
    } else if (name.equals("ENUM")) {
      type = TYPE_ENUM;
    } else if (name.equals("SET")) {
      type = TYPE_SET;
    } else if (name.equals("VARCHAR")) {
      type = TYPE_VAR_STRING;
    } else if (name.equals("VARBINARY")) {
      type = TYPE_VAR_STRING;
      isBinary = true;
    } else if (name.equals("BINARY")) {
      type = TYPE_STRING;
      isBinary = true;
    } else if (name.equals("TINYTEXT") || name.equals("TINYBLOB")) {
      type = TYPE_TINY_BLOB;
      isBinary = name.endsWith("BLOB");
    } else if (name.equals("MEDIUMTEXT") || name.equals("MEDIUMBLOB")) {
      type = TYPE_MEDIUM_BLOB;
      isBinary = name.endsWith("BLOB");
    } else if (name.equals("LONGTEXT") || name.equals("LONGBLOB")) {
      type = TYPE_LONG_BLOB;
      isBinary = name.endsWith("BLOB");
    } else if (name.equals("TEXT") || name.equals("BLOB")) {
      type = TYPE_BLOB;
      isBinary = name.equals("BLOB");
    } else if (name.equals("GEOMETRY") || name.equals("POINT") || name.equals("LINESTRING")
        || name.equals("POLYGON") || name.equals("MULTIPOINT") || name.equals("MULTILINESTRING")
        || name.equals("MULTIPOLYGON") || name.equals("GEOMETRYCOLLECTION") || name.equals("GEOMCOLLECTION")) {
      type = TYPE_GEOMETRY;
      isBinary = true;
    } else {
      type = TYPE_STRING;
    }
    if (binary != null && binary.length > 0) {
      binary[0] = isBinary;
    }
    return type;
  }

  /**
   * The JDBC type (java.sql.Types) of a MySQL column type. Signed types are given; the caller
   * widens unsigned ones. YEAR is a DATE.
   */
  public static int resolveSqlType(int mysqlType, int length, boolean unsigned, boolean binary) {
    switch (mysqlType) {
      case TYPE_DECIMAL:
      case TYPE_NEWDECIMAL:
        return 3; // DECIMAL
      case TYPE_TINY:
        return -6; // TINYINT
      case TYPE_SHORT:
        return 5; // SMALLINT
      case TYPE_LONG:
      case TYPE_INT24:
        return 4; // INTEGER
      case TYPE_LONGLONG:
        return -5; // BIGINT
      case TYPE_FLOAT:
        return 7; // REAL
      case TYPE_DOUBLE:
        return 8; // DOUBLE
      case TYPE_NULL:
        return 0; // NULL
      case TYPE_TIMESTAMP:
      case TYPE_DATETIME:
        return 93; // TIMESTAMP
      case TYPE_DATE:
      case TYPE_NEWDATE:
      case TYPE_YEAR:
        return 91; // DATE
      case TYPE_TIME:
        return 92; // TIME
      case TYPE_BIT:
        return -7; // BIT
      case TYPE_JSON:
        return -1; // LONGVARCHAR
      case TYPE_ENUM:
      case TYPE_SET:
        return 1; // CHAR
      case TYPE_TINY_BLOB:
      case TYPE_MEDIUM_BLOB:
      case TYPE_LONG_BLOB:
      case TYPE_BLOB:
        return binary ? -4 : -1; // LONGVARBINARY, LONGVARCHAR
      case TYPE_VARCHAR:
      case TYPE_VAR_STRING:
        return binary ? -3 : 12; // VARBINARY, VARCHAR
      case TYPE_STRING:
        return binary ? -2 : 1; // BINARY, CHAR
      case TYPE_GEOMETRY:
        return -2; // BINARY
      default:
        return 12; // VARCHAR
    }
  }

  /**
   * The MySQL name of a column type, with UNSIGNED for unsigned numbers. A BLOB column is named by
   * its length (TINY, plain, MEDIUM or LONG), since the server reports all of them as BLOB.
   */
  public static String getTypeName(int mysqlType, int length, boolean unsigned, boolean binary) {
    String name;
    switch (mysqlType) {
      case TYPE_DECIMAL:
      case TYPE_NEWDECIMAL:
        name = "DECIMAL";
        break;
      case TYPE_TINY:
        name = "TINYINT";
        break;
      case TYPE_SHORT:
        name = "SMALLINT";
        break;
      case TYPE_LONG:
        name = "INT";
        break;
      case TYPE_INT24:
        name = "MEDIUMINT";
        break;
      case TYPE_LONGLONG:
        name = "BIGINT";
        break;
      case TYPE_FLOAT:
        name = "FLOAT";
        break;
      case TYPE_DOUBLE:
        name = "DOUBLE";
        break;
      case TYPE_NULL:
        return "NULL";
      case TYPE_TIMESTAMP:
        return "TIMESTAMP";
      case TYPE_DATE:
      case TYPE_NEWDATE:
        return "DATE";
      case TYPE_TIME:
        return "TIME";
      case TYPE_DATETIME:
        return "DATETIME";
      case TYPE_YEAR:
        return "YEAR";
      case TYPE_BIT:
        return "BIT";
      case TYPE_JSON:
        return "JSON";
      case TYPE_ENUM:
        return "ENUM";
      case TYPE_SET:
        return "SET";
      case TYPE_TINY_BLOB:
        return binary ? "TINYBLOB" : "TINYTEXT";
      case TYPE_MEDIUM_BLOB:
        return binary ? "MEDIUMBLOB" : "MEDIUMTEXT";
      case TYPE_LONG_BLOB:
        return binary ? "LONGBLOB" : "LONGTEXT";
      case TYPE_BLOB: {
        // The length is unsigned on the wire; a negative int is above 2^31.
        long size = length & 0xffffffffL;
        String prefix = size <= 255 ? "TINY" : size <= 65535 ? "" : size <= 16777215 ? "MEDIUM" : "LONG";
        return prefix + (binary ? "BLOB" : "TEXT");
      }
      case TYPE_VARCHAR:
      case TYPE_VAR_STRING:
        return binary ? "VARBINARY" : "VARCHAR";
      case TYPE_STRING:
        return binary ? "BINARY" : "CHAR";
      case TYPE_GEOMETRY:
        return "GEOMETRY";
      default:
        return "VARCHAR";
    }
    return unsigned ? name + " UNSIGNED" : name;
  }
}
