/*
 * Static helpers that read and write packets of the database's client/server wire protocol and
 * compute password scrambles for its login exchange. During connection, readHandshake parses the
 * server greeting into a ServerHandshake, whose seed and capability bits then feed
 * writeAuthResponse, which picks a scramble method by plugin name and lays out the login reply in
 * a MysqlPacketBuilder. Later replies are parsed by readOkPacket, readErrorPacket, readEofPacket
 * and readRowStrings, and commands are written by writeQuery, writeQuit and writeBinlogDump. A
 * second group maps declared type names to numeric type codes and derives precision, scale and
 * length from them. Stream failures while parsing or writing are rethrown as ProtocolException
 * carrying a numeric code.
 */
package WelveVex;

import java.io.IOException;
import java.util.List;

class PacketUtils extends BaseCodec {
  public final static int DATABASE_SCHEMA_FLAG = 8;

  public final static String ENCODING_LATIN1 = "iso-8859-1";
  public final static String MYSQL_LATIN1_NAME = "latin1";

  public final static int LATIN1_COLLATION_ID = 8;

  static final int MIN_ERROR_CODE = -3;

  static public final int STATUS_NONE = 0;

  static public final int FLAG_NONE = 0;

  static public final int TYPE_TWO = 2;
  static public final int TYPE_THREE = 3;

  static public final int MAX_ROW_LIMIT = 100;

  /**
   * Process-wide default for the schema setting: isDatabaseSchema returns it when no config source
   * is given or reading the property throws DatabaseException, and also hands it to the boolean
   * parser as the fallback, so assigning it changes the result for every such caller.
   */
  public static boolean databaseIsSchema = false;

  /**
   * Reads the "DatabaseIsSchema" property; a null source or a DatabaseException falls back to the
   * static default.
   */
  public static boolean isDatabaseSchema(ConfigSource configSrc) {
    boolean result = databaseIsSchema;

    try {
      if (configSrc != null) {
        result = StringUtil2.parseBoolean(configSrc.getProperty("DatabaseIsSchema"), databaseIsSchema);
      }
    } catch (DatabaseException e) {
      // property not available, the default is used
    }

    return result;
  }

  /**
   * Wraps the buffer's text in backticks in place unless it already begins with one; for example
   * name becomes `name`, while text already starting with a backtick is left unchanged even if it
   * has no closing one.
   */
  public static void quoteIdentifier(TextBuffer strb) {
    if (!strb.startsWith("`")) {
      TextBuffer tmp = new TextBuffer();
      tmp.append("`");
      tmp.append(strb.toString());
      tmp.append("`");
      strb.setText(tmp.toString());
    }
  }

  /**
   * Builds the response for the older password plugin: the server scramble and the password (all
   * whitespace removed, encoded as UTF-8) are each reduced to two 31-bit hashes by
   * computeHashPair, XORed pairwise into two seeds, and a pseudo-random sequence driven by those
   * seeds yields one output byte per scramble byte, so the answer is as long as the scramble.
   */
  public static byte[] scrambleOldPassword(byte[] scramble, String password) throws ProtocolException {
    if (StringUtil2.isEmpty(password)) {
      return new byte[0];
    }

    long hashPass1[] = computeHashPair(scramble);

    long hashPass2[];

    try {
      byte passw[] = StringUtil2.getBytes(password.replaceAll("\\s", ""), "UTF-8");
      hashPass2 = computeHashPair(passw);
    } catch (Exception exc) {
      hashPass2 = new long[0];
    }

    // Every step reduces modulo this value and the seeds start non-negative, so seed1 / max below
    // always lies in [0, 1).
    long max = 0x3fffffffL;
    long seed1 = (hashPass1[0] ^ hashPass2[0]) % max;
    long seed2 = (hashPass1[1] ^ hashPass2[1]) % max;

    byte[] authResponse = new byte[scramble.length];
    for (int iter = 0; iter < scramble.length; iter++) {
      seed1 = (seed1 * 3 + seed2) % max;
      seed2 = (seed1 + seed2 + 33) % max;
      double d = (double) seed1 / (double) max;
      // Because d is in [0, 1), each byte lies between 64 and 94; for example d = 0.5 gives
      // floor(15.5 + 64) = 79.
      byte b = (byte) Math.floor(d * 31 + 64);

      authResponse[iter] = b;
    }

    // One more step of the same sequence gives a mask between 0 and 30 that is XORed into every
    // output byte; for example tmpVal = 0.1 gives floor(3.1) = 3.
    long tmpSeed = (seed1 * 3 + seed2) % max;
    double tmpVal = (double) tmpSeed / (double) max;
    byte b = (byte) Math.floor(tmpVal * 31);

    for (int iter = 0; iter < scramble.length; iter++) {
      authResponse[iter] ^= b;
    }

    return authResponse;
  }

  /**
   * Response for the caching SHA-256 plugin: SHA256(password) XOR SHA256(SHA256(SHA256(password))
   * followed by the scramble). Any failure, including an unknown digest or encoding name, becomes
   * ProtocolException code 4.
   */
  public static byte[] scrambleSha256Password(byte[] scramble, String password) throws ProtocolException {
    if (StringUtil2.isEmpty(password)) {
      return new byte[0];
    }

    try {
      // get the encrypted password
      byte[] firstDigest = StringUtil2.digest("SHA256", StringUtil2.getBytes(password, "UTF-8"));
      byte[] hashedPassword = StringUtil2.digest("SHA256", firstDigest);

      MysqlPacketBuilder packetWriter = new MysqlPacketBuilder();
      // The double hash is written before the scramble; the order is part of the computation, and
      // swapping the two writes yields a different digest.
      packetWriter.writeBytes(hashedPassword);
      packetWriter.writeBytes(scramble);

      byte[] digest = StringUtil2.digest("SHA256", packetWriter.getBytes());
      byte[] reply = StringUtil.xorBytes(firstDigest, digest);

      return reply;
    } catch (Exception e) {
      throw new ProtocolException(4, ErrorCodeException.messageOf(e));
    }
  }

  /**
   * Response for the native plugin: SHA1(password) XOR SHA1(scramble followed by
   * SHA1(SHA1(password))), returned as a 20-byte array. Any failure becomes ProtocolException code
   * 4.
   */
  public static byte[] scrambleNativePassword(byte[] scramble, String password) throws ProtocolException {
    if (StringUtil2.isEmpty(password)) {
      return new byte[0];
    }

    try {
      byte[] bytePass = StringUtil2.getBytes(password, "UTF-8");

      MysqlPacketBuilder packetWriter = new MysqlPacketBuilder();
      // Here the scramble comes first, the reverse of the order in scrambleSha256Password.
      packetWriter.writeBytes(scramble);
      packetWriter.writeBytes(StringUtil2.digest("SHA1", StringUtil2.digest("SHA1", bytePass)));

      byte[] d1 = StringUtil2.digest("SHA1", bytePass);
      byte[] d2 = StringUtil2.digest("SHA1", packetWriter.getBytes());
      byte[] result = new byte[20];
      // The loop runs over d1, and a SHA-1 digest is 20 bytes long, matching the size of the
      // result array.
      for (int iter = 0; iter < d1.length; iter++) {
        result[iter] = (byte) (d1[iter] ^ d2[iter]);
      }

      return result;
    } catch (Exception e) {
      throw new ProtocolException(4, ErrorCodeException.messageOf(e));
    }
  }

  //
  // Package protocol handling
  //

  public static int readPacketType(byte[] packetArray) throws ProtocolException {
    return readPacketType(packetArray, 0);
  }

  /**
   * The sequence id, the fourth byte of the packet header.
   */
  public static int readSequenceId(byte[] packetArray) throws ProtocolException {
    if (packetArray.length < 4) {
      throw new ProtocolException(1, MessageCatalog.format("Invalid packet header."));
    }
    // Masking with 0xff turns the signed byte into 0..255, so a sequence id byte of 0xff reads as
    // 255, not -1.
    return 0xff & packetArray[3];
  }

  /**
   * In both overloads the type is the byte at index 4, the first byte after the 4-byte header.
   */
  public static int readPacketType(byte[] packetArray, int offset) throws ProtocolException {
    if (packetArray.length < 5) { // We need at least 5 bytes
      throw new ProtocolException(1, MessageCatalog.format("Cannot read bytes from the stream."));
    }
    return 0xff & packetArray[4];
  }

  /**
   * Decodes the length-encoded integer whose first byte is at index 4: 0xfc takes the next two
   * bytes little-endian (fc 10 02 gives 0x0210 = 528), 0xfd the next three, 0xfe gives 0, and any
   * other first byte is returned as is (0x2a gives 42). Trailing bytes missing from the array read
   * as zero instead of failing.
   */
  public static int readLengthEncodedInteger(byte[] packetArray, int offset) throws ProtocolException {
    if (packetArray.length < 5) {
      throw new ProtocolException(1, MessageCatalog.format("Cannot read bytes from the stream."));
    }

    int count = 0xff & packetArray[4];

    switch (count) {
      case 0xfc:
        // << binds tighter than &, so each byte is sign-extended, shifted, then masked to its own
        // 8-bit lane before the lanes are ORed together.
        count = (0xff & (packetArray.length > 5 ? packetArray[5] : 0)
            | (0xff00 & (packetArray.length > 6 ? packetArray[6] : 0) << 8));
        break;

      case 0xfd:
        count = (0xff & (packetArray.length > 5 ? packetArray[5] : 0)
            | (0xff00 & (packetArray.length > 6 ? packetArray[6] : 0) << 8)
            | (0xff0000 & (packetArray.length > 7 ? packetArray[7] : 0) << 16));
        break;

      case 0xfe:
        count = 0;
        break;
    }

    return count;
  }

  /**
   * Reads the greeting fields in wire order and calls pktReader.setFields only after all of them
   * are read, so a failure midway leaves the handler with nothing but the beginRead call; an
   * IOException becomes code 1.
   */
  public static void readHandshake(byte[] pkt, int length, ServerHandshake pktReader) throws ProtocolException {
    PacketReader reader = new PacketReader(pkt);
    int offset = 0;
    TextBuffer tmp = new TextBuffer();
    int sql_major_version = 0;
    int sql_minor_version = 0;
    int sql_sub_minor_version = 0;
    int threadId = 0;
    TextBuffer authName = new TextBuffer();
    TextBuffer seed = new TextBuffer();

    try {
      pktReader.beginRead(reader);

      int protocolVersion = reader.readUnsignedByte();
      // Only protocol version 10 is accepted; anything else ends the handshake with code 4 before
      // any further bytes are read.
      if (protocolVersion != 10) {
        throw new ProtocolException(4, MessageCatalog.format("The driver supports only version 10 of the protocol."));
      }

      tmp.setText(reader.readNullTerminatedString(null));

      threadId = reader.readInt();

      // First 8 bytes of the seed; the remainder is appended below when the 0x8000 capability bit
      // is set.
      seed.setBytes(reader.readBytes(8), 8);
      reader.readUnsignedByte(); // reserved 1 byte

      int tmp1 = reader.readUnsignedShort(); // lower capability flags
      int tmp2 = reader.readUnsignedByte(); // character set
      int serverStatus = reader.readUnsignedShort();

      // upper capability flags
      tmp1 = (int) (~0L & ((long) (0xffff & reader.readUnsignedShort()) << 16 | tmp1));

      if ((tmp1 & 0x200) <= 0) { // CLIENT_PROTOCOL_41
        throw new ProtocolException(4, MessageCatalog.format("The protocol version must greater than 4.1."));
      }

      // A length byte of 0 is replaced by 21 so the tail computation below still reads 12 more
      // seed bytes.
      byte passwordPluginDataLength = (byte) reader.readUnsignedByte();
      if (passwordPluginDataLength == 0) {
        passwordPluginDataLength = 21;
      }

      // Ten reserved bytes are skipped so the reader lands on the seed tail.
      reader.readBytes(10);

      if ((tmp1 & 0x8000) > 0) { // CLIENT_SECURE_CONNECTION
        // The tail length is the declared length minus the 8 bytes already read, capped at 13; one
        // byte fewer is read and then a single byte is skipped. Example: 21 gives 13, 12 bytes are
        // appended, and the seed totals 20 bytes.
        int len = passwordPluginDataLength - 8;

        int saltTailLength = len > 13 ? 13 : len;
        byte[] saltTail = reader.readBytes(saltTailLength - 1);

        seed.appendBytes(saltTail, saltTailLength - 1);
        reader.readUnsignedByte(); // reserved
      }

      if ((tmp1 & 0x80000) > 0) { // CLIENT_PLUGIN_AUTH
        authName.setText(reader.readZeroTerminatedString(null, false));
      }

      // Seed bytes and length are taken after any tail append, so setFields receives the whole
      // seed.
      byte[] seedArray = seed.toBytes();
      int seedLength = seed.length();

      pktReader.setFields((byte) protocolVersion, tmp.toString(), threadId, seedArray, seedLength, tmp1, tmp2,
          serverStatus, authName.toString());
    } catch (IOException exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * Parses a success reply: a leading 0 byte, two length-encoded numbers, then status and warning
   * count when the 0x200 capability bit is set, or only status when just 0x2000 is set; with
   * neither, both stay 0. The rest of the packet is the message text.
   */
  public static void readOkPacket(byte[] pkt, int length, int serverCapabilities, CharsetSpec charset,
      OkPacketHandler pktReader) throws ProtocolException {
    PacketReader reader = new PacketReader(pkt);
    int offset = 0;
    int updateCount = 0;
    int updateId = 0;
    short serverStatus = 0;
    short warningsCount = 0;
    TextBuffer message = new TextBuffer();

    try {
      pktReader.beginRead(reader);

      int fieldCount = reader.readUnsignedByte();

      if (fieldCount != 0) {
        throw new ProtocolException(1, MessageCatalog.format("Invalid packet header."));
      }

      // Casting to int keeps only the low 32 bits of length-encoded values above
      // Integer.MAX_VALUE.
      updateCount = (int) reader.readLengthEncodedLong();
      updateId = (int) reader.readLengthEncodedLong();

      if ((serverCapabilities & 0x200) > 0) { // CLIENT_PROTOCOL_41
        serverStatus = (short) reader.readUnsignedShort();
        warningsCount = (short) reader.readUnsignedShort();
      } else if ((serverCapabilities & 0x2000) > 0) {
        serverStatus = (short) reader.readUnsignedShort();
      }

      // String: (rest of packet) Status info
      message.setText(reader.readRestAsStringIn(charset));

      // onOk is reached only after every field has been read; an IOException midway skips it and
      // becomes code 1.
      pktReader.onOk(updateCount, updateId, serverStatus, warningsCount, message.toString());
    } catch (IOException exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * Parses an error reply, which must start with 0xff: a two-byte code, then, with the 0x200 bit,
   * a one-character marker and a five-character SQL state, then the rest of the packet as the
   * message; without that bit the marker and state buffers are never filled.
   */
  public static void readErrorPacket(byte[] pkt, int length, int serverCaps, CharsetSpec charset,
      ErrorPacketHandler pktReader) throws ProtocolException {
    PacketReader reader = new PacketReader(pkt);
    int offset = 0;
    short errorCode = 0;
    TextBuffer sqlstate = new TextBuffer();
    TextBuffer marker = new TextBuffer();
    TextBuffer message = new TextBuffer();

    try {
      pktReader.beginRead(reader);
      int fieldCount = reader.readUnsignedByte();

      if (fieldCount != 0xff) {
        throw new ProtocolException(1, MessageCatalog.format("Invalid packet header."));
      }

      // The unsigned 16-bit code is cast to short, so a code above 32767 reaches onError as a
      // negative number, e.g. 40000 becomes -25536.
      errorCode = (short) reader.readUnsignedShort();

      if ((serverCaps & 0x200) > 0) { // CLIENT_PROTOCOL_41
        marker.setText(reader.readFixedString(charset, 1));
        sqlstate.setText(reader.readFixedString(charset, 5)); // sql state
      }

      // String: (rest of packet) error message
      message.setText(reader.readRestAsStringIn(charset));

      pktReader.onError(errorCode, marker.toString(), sqlstate.toString(), message.toString());
    } catch (IOException exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * An EOF packet must start with 0xfe; warning count and status are read only if bytes remain, so
   * a one-byte packet reports 0 and 0 to setFlags.
   */
  public static void readEofPacket(byte[] pkt, int length, StatusFlags pktReader) throws ProtocolException {
    PacketReader reader = new PacketReader(pkt);

    short warningCount = 0;
    short serverStatus = 0;

    try {
      pktReader.beginRead(reader);

      int fieldCount = reader.readUnsignedByte();
      if (fieldCount != 0xfe) {
        throw new ProtocolException(1, MessageCatalog.format("Invalid packet header."));
      }

      if (reader.hasMore()) {
        warningCount = (short) reader.readUnsignedShort();
        serverStatus = (short) reader.readUnsignedShort();
      }

      pktReader.setFlags(warningCount, serverStatus);
    } catch (IOException exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * Decodes one text-protocol row into strings, starting after the 4-byte header. Each column has
   * a length prefix: below 0xfb the byte is the length, 0xfb and 0xff mean null, 0xfc and 0xfd
   * take 2 and 3 little-endian bytes, 0xfe an 8-byte length cut to int. Example: 03 61 62 63 in
   * iso-8859-1 gives abc. Any exception, such as reading past the array or an unknown encoding
   * name, becomes code 1.
   */
  public static String[] readRowStrings(byte[] packetArray, int columnsCount, int[] columnTypes, String[] colEncoding)
      throws ProtocolException {
    int offset = 4;

    String values[] = null;

    try {
      // Fast decoder implementation
      values = new String[columnsCount];
      for (int i = 0; i < columnsCount; i++) {
        int b = 0xff & packetArray[offset++];

        int length;
        if (b < 0xfb) { // 251
          length = b;
        } else if (b == 0xfb) {
          length = -1;
        } else if (b == 0xfc) {
          length = (0xff & packetArray[offset + 0]
              | (0xff00 & (packetArray[offset + 1]) << 8));
          offset += 2;
        } else if (b == 0xfd) {
          length = (0xff & packetArray[offset + 0]
              | (0xff00 & (packetArray[offset + 1]) << 8)
              | (0xff0000 & (packetArray[offset + 2]) << 16));
          offset += 3;
        } else if (b == 0xfe) { // 254
          length = (int) BinaryReader.longLittleEndianAtOffset(packetArray, offset);
          offset += 8;
        } else {
          length = -1;
        }

        String string = null;

        if (length > -1) {
          // BIT columns (type 16) are not decoded with the column encoding; their length bytes go
          // through BinaryReader.readLongBigEndianN and the number is rendered as decimal text.
          if (16 == columnTypes[i]) { // BIT column
            string = "" + BinaryReader.readLongBigEndianN(packetArray, offset, length);
          } else {
            string = new String(packetArray, offset, length, colEncoding[i]);
          }

          // The offset moves past a payload only for non-null values, since a null column has
          // nothing after its prefix.
          offset += length;
        }

        values[i] = string;
      }
    } catch (Exception exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }

    return values;
  }

  //
  // Package protocol handling
  //

  public static void writeReservedHeader(int serverCapabaildes, int maxRows, MysqlPacketBuilder packetWriter) {
    // Writes the 4-byte capability and max-rows words, a 0xff byte, then 23 zero bytes from the
    // freshly allocated array.
    byte[] reserved = new byte[23];
    packetWriter.writeInt4(serverCapabaildes);
    packetWriter.writeInt4(maxRows);
    packetWriter.writeByte(0xff);
    packetWriter.writeBytes(reserved);
  }

  /**
   * Picks the scramble by plugin name only when serverCaps has 0x80000; an unrecognised name fails
   * with code 4 before anything is written, and without the bit the native scramble is used. The
   * capability word written is fieldFlags, while every framing decision below tests serverCaps.
   */
  public static void writeAuthResponse(String authname, byte[] fieldSeed, int fieldSeedLength, int serverCaps,
      int fieldFlags, int packetLength, String username, String password, String defaultDatabase,
      int detectedCollationId, CharsetSpec charset, MysqlPacketBuilder packetWriter) throws ProtocolException {
    byte[] answer;

    if ((serverCaps & 0x80000) > 0) { // CLIENT_PLUGIN_AUTH
      if ("mysql_native_password".equals(authname)) {
        answer = scrambleNativePassword(fieldSeed, password);
      } else if ("mysql_old_password".equals(authname)) {
        answer = scrambleOldPassword(fieldSeed, password);
      } else if ("caching_sha2_password".equals(authname)) {
        answer = scrambleSha256Password(fieldSeed, password);
      } else {
        throw new ProtocolException(4,
            MessageCatalog.format("The authentication plugin '{0}' is not supported.", new Object[] { authname }));
      }
    } else {
      answer = scrambleNativePassword(fieldSeed, password);
    }

    byte[] fillers = new byte[23];

    int len = answer.length;
    try {
      TextBuffer tmpb = new TextBuffer();
      packetWriter.writeInt4(fieldFlags); // Write client capabilities
      packetWriter.writeInt4(packetLength); // max packet length

      // The collation id takes one byte, then 23 zero filler bytes complete the fixed part before
      // the user name.
      packetWriter.writeByte(detectedCollationId);
      packetWriter.writeBytes(fillers); // 0x00 * 23

      packetWriter.writeNulTerminated(username, charset);

      tmpb.setText(password);

      // The answer is framed by serverCaps: length-encoded with 0x200000, a single length byte
      // with 0x8000, otherwise the raw bytes followed by a zero terminator.
      if (tmpb.length() > 0) {
        if ((serverCaps & 0x200000) > 0) { // CLIENT_PLUGIN_AUTH_LENENC_CLIENT_DATA
          packetWriter.writeLength((long) len);
          packetWriter.writeBytes(answer);
        } else if ((serverCaps & 0x8000) > 0) { // CLIENT_SECURE_CONNECTION
          packetWriter.writeByte(len);
          packetWriter.writeBytes(answer);
        } else {
          packetWriter.writeBytes(answer);
          packetWriter.writeString("\0", null); // Null terminated
        }
      } else {
        // An empty password text writes a single zero byte in place of any answer, whatever the
        // framing bits say.
        packetWriter.writeByte(0);
      }

      // The database name is added only when serverCaps has bit 8 and a name is given; the plugin
      // name follows only when 0x80000 is set, mirroring the choice made at the top.
      if (((serverCaps & 8) > 0) // CLIENT_CONNECT_WITH_DB
          && !StringUtil2.isEmpty(defaultDatabase)) {
        packetWriter.writeNulTerminated(defaultDatabase, charset);
      }

      if ((serverCaps & 0x80000) > 0) {
        packetWriter.writeNulTerminated(authname, charset);
      }
    } catch (IOException exc) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(exc));
    }
  }

  public static void writeQuit(MysqlPacketBuilder packetWriter) throws ProtocolException {
    packetWriter.writeByte(1); // COM_QUIT
  }

  /**
   * Command byte 3 followed by the query text in the given charset; write failures become code 3.
   */
  public static void writeQuery(String query, CharsetSpec charset, MysqlPacketBuilder packetWriter)
      throws ProtocolException {
    try {
      packetWriter.writeByte(3); // COM_QUERY
      packetWriter.writeString(query, charset);
    } catch (IOException exc) {
      throw new ProtocolException(3, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * Collects server_id, binlog_filename and binlog_pos by case-insensitive name from each
   * parameter's default value; other names are ignored, a later duplicate overwrites an earlier
   * one, and missing entries leave 0, 0 and null.
   */
  public static void writeBinlogDump(List<ParameterInfo> paris, CharsetSpec charset, MysqlPacketBuilder packetWriter)
      throws Exception {
    int serverId = 0;
    int position = 0;
    String binlog = null;

    for (ParameterInfo par : paris) {
      if (StringUtil2.equalsIgnoreCase(par.getName(), "server_id"))
        serverId = StringUtil2.parseInt(par.getDefaultValue(), 0);
      else if (StringUtil2.equalsIgnoreCase(par.getName(), "binlog_filename"))
        binlog = par.getDefaultValue();
      else if (StringUtil2.equalsIgnoreCase(par.getName(), "binlog_pos"))
        position = StringUtil2.parseInt(par.getDefaultValue(), 0);
    }

    try {
      // Layout: command byte 18, 4-byte position, two flag bytes 1 and 0, 4-byte server id, then
      // the file name; write failures become code 3.
      packetWriter.writeByte(18); // COM_BINLOG_DUMP
      packetWriter.writeInt4(position);
      byte[] flags = { (byte) 1, (byte) 0 };
      packetWriter.writeBytes(flags);
      packetWriter.writeInt4(serverId);
      packetWriter.writeString(binlog, charset);
    } catch (IOException exc) {
      throw new ProtocolException(3, ErrorCodeException.messageOf(exc));
    }
  }

  /**
   * Maps a declared type name to a numeric code by trying keywords in the order below, the first
   * one accepted by consumeToken winning; names matching none map to 254. With isFidelity, 500 is
   * added, e.g. INT gives 3 and then 503, which getSqlTypeCode reads as the unsigned form of 3.
   */
  public static int getMysqlTypeCode(final String dbmsTypeName, boolean isFidelity) {
    int mysqlTypeCode;

    TextBuffer tmpStrBuf = new TextBuffer();
    tmpStrBuf.setText(dbmsTypeName);
    tmpStrBuf.trim();

    if (tmpStrBuf.consumeToken("CHAR")) {
      mysqlTypeCode = 254;
    } else if (tmpStrBuf.consumeToken("VARCHAR")) {
      mysqlTypeCode = 15;
    } else if (tmpStrBuf.consumeToken("DATE")) {
      mysqlTypeCode = 10;
    } else if (tmpStrBuf.consumeToken("DATETIME")) {
      mysqlTypeCode = 12;
    } else if (tmpStrBuf.consumeToken("NUMERIC")) {
      mysqlTypeCode = 246;
    } else if (tmpStrBuf.consumeToken("DECIMAL") || tmpStrBuf.consumeToken("DEC") || tmpStrBuf.consumeToken("FIXED")) {
      mysqlTypeCode = 246;
    } else if (tmpStrBuf.consumeToken("YEAR")) {
      mysqlTypeCode = 13;
    } else if (tmpStrBuf.consumeToken("TIME")) {
      mysqlTypeCode = 11;
    } else if (tmpStrBuf.consumeToken("TIMESTAMP")) {
      mysqlTypeCode = 7;
    } else if (tmpStrBuf.consumeToken("SET")) {
      mysqlTypeCode = 248;
    } else if (tmpStrBuf.consumeToken("ENUM")) {
      mysqlTypeCode = 247;
    } else if (tmpStrBuf.consumeToken("BIT")) {
      mysqlTypeCode = 16;
    } else if (tmpStrBuf.consumeToken("TINYINT") || tmpStrBuf.consumeToken("BOOL")
        || tmpStrBuf.consumeToken("BOOLEAN")) {
      mysqlTypeCode = 1;
    } else if (tmpStrBuf.consumeToken("SMALLINT")) {
      mysqlTypeCode = 2;
    } else if (tmpStrBuf.consumeToken("MEDIUMINT")) {
      mysqlTypeCode = 9;
    } else if (tmpStrBuf.consumeToken("INT") || tmpStrBuf.consumeToken("INTEGER")) {
      mysqlTypeCode = 3;
    } else if (tmpStrBuf.consumeToken("BIGINT")) {
      mysqlTypeCode = 8;
    } else if (tmpStrBuf.consumeToken("FLOAT")) {
      mysqlTypeCode = 4;
    } else if (tmpStrBuf.consumeToken("DOUBLE")) {
      mysqlTypeCode = 5;
    } else if (tmpStrBuf.consumeToken("REAL")) {
      mysqlTypeCode = 5;
    } else if (tmpStrBuf.consumeToken("TEXT") || tmpStrBuf.consumeToken("TINYTEXT")
        || tmpStrBuf.consumeToken("MEDIUMTEXT") || tmpStrBuf.consumeToken("LONGTEXT")) {
      mysqlTypeCode = 254;
    } else if (tmpStrBuf.consumeToken("BLOB")) {
      mysqlTypeCode = 252;
    } else if (tmpStrBuf.consumeToken("LONGBLOB") || tmpStrBuf.consumeToken("BINARY")
        || tmpStrBuf.consumeToken("VARBINARY")) {
      mysqlTypeCode = 251;
    } else if (tmpStrBuf.consumeToken("MEDIUMBLOB")) {
      mysqlTypeCode = 250;
    } else if (tmpStrBuf.consumeToken("TINYBLOB")) {
      mysqlTypeCode = 249;
    } else { // default mapping
      mysqlTypeCode = 254;
    }

    if (isFidelity) {
      mysqlTypeCode += 500;
    }

    return mysqlTypeCode;
  }

  /**
   * The java.sql.Types code of a type code from getMysqlTypeCode; a code of 500 or more is the
   * unsigned form of the code 500 below it.
   */
  public static int getSqlTypeCode(int mysqlTypeCode) {
    boolean unsigned = mysqlTypeCode >= 500;
    return BaseCodec.resolveSqlType(unsigned ? mysqlTypeCode - 500 : mysqlTypeCode, 0, unsigned, false);
  }

  /**
   * Precision, scale and radix (indexes 0, 1 and 2) of a procedure parameter from its declared
   * type name and sizes. Character types take the character length (or the declared length),
   * DECIMAL the declared precision and scale, and other types the fixed precision and digits of
   * their type. Numeric types have radix 10, others 0.
   */
  public static int[] computePrecision(String typeName, int charSize, int typeSize, int digits) {
    // A null name is passed as an empty string, so the type lookup never receives null.
    int code = getMysqlTypeCode(typeName == null ? "" : typeName, false);
    int precision;
    int scale;
    int radix = 0;
    switch (code) {
      case 246:
        precision = typeSize;
        scale = digits;
        radix = 10;
        break;
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 8:
      case 9:
        precision = getSqlTypePrecision(code);
        scale = getDecimalDigits(code);
        // The float codes 4 and 5 have no fixed digit count (-1), so the declared digits are used;
        // e.g. FLOAT gives precision 12 and scale equal to digits, while INT gives 10 and 0.
        if (scale < 0) {
          scale = digits;
        }
        radix = 10;
        break;
      case 15:
      case 254:
      case 247:
      case 248:
        // Example: VARCHAR with charSize 0 and typeSize 40 gives precision 40 and scale 0.
        precision = charSize > 0 ? charSize : typeSize;
        scale = 0;
        break;
      default:
        precision = getSqlTypePrecision(code);
        // Codes with no fixed precision (-1), such as the blob codes, fall back to the declared
        // size, while date codes keep their fixed width, e.g. DATE gives 10.
        if (precision < 0) {
          precision = typeSize;
        }
        scale = 0;
        break;
    }
    return new int[] { precision, scale, radix };
  }

  /**
   * Fixed precision per type code, and -1 for any code not listed, which includes the character,
   * decimal, blob, enum, set and year codes.
   */
  public static int getSqlTypePrecision(int mysqlType) {
    final int INVALID_PRECISION = -1;

    int precision = INVALID_PRECISION;

    switch (mysqlType) {
      case 4: // Single precision
        precision = 12;
        break;

      case 5: // Double precision
        precision = 22;
        break;

      case 1: // Byte integer
        precision = 3;
        break;

      case 2: // Short Integer
        precision = 5;
        break;

      case 9: // Medium integer
        precision = 7;
        break;

      case 3: // Integer
        precision = 10;
        break;

      case 8: // Long integer
        precision = 19;
        break;

      case 7:
      case 17: // Date+Time stamp
        precision = 19;
        break;

      case 11:
      case 19: // TimeValue
        precision = 8;
        break;

      case 10: // DateValue
        precision = 10;
        break;

      case 12:
      case 18: // Date+Time
        precision = 19;
        break;
    }

    return precision;
  }

  /**
   * 0 for the integer codes 1, 2, 3, 8 and 9 and -1 for every other code, which computePrecision
   * reads as having no fixed scale.
   */
  public static int getDecimalDigits(int mysqlType) {
    final int INVALID_DIGITS = -1;

    int digits = INVALID_DIGITS;

    switch (mysqlType) {
      case 1: // Byte integer
      case 2:
      case 3:
      case 8:
      case 9:
        digits = 0;
        break;
    }

    return digits;
  }

  /**
   * Returns {precision, length, decimalDigits} for a column from its type name and sizes given as
   * text, parsed with StringUtil2.parseInt against a default chosen per type; date, time,
   * character and blob types report length 0.
   */
  public static int[] getColumnMetadata(String dbType, String maxLength, String prec, String scale) throws Exception {
    int precision;
    int decimalDigits;
    int length;

    int fieldType = getMysqlTypeCode(dbType, false);

    switch (fieldType) {
      case 0:
      case 246: // Exact numeric
        // Example: prec "10" and scale "2" give {10, 10, 2}; 12 is the default handed to the
        // parser for both.
        precision = length = StringUtil2.parseInt(prec, 12);
        decimalDigits = StringUtil2.parseInt(scale, 12);
        break;

      case 1: // Byte integer
      case 2: // Short Integer
      case 3: // Integer
      case 8: // Long integer
      case 9: // Medium integer
        precision = length = StringUtil2.parseInt(prec, getSqlTypePrecision(fieldType));
        decimalDigits = StringUtil2.parseInt(scale, 0);
        break;

      case 4: // Single precision
        precision = length = StringUtil2.parseInt(prec, 12);
        // The digit count is half the length, e.g. precision 12 gives 6 and precision 22 gives 11.
        decimalDigits = length / 2;
        break;

      case 5: // Double precision
        precision = length = StringUtil2.parseInt(prec, 22);
        decimalDigits = length / 2;
        break;

      case 7: // Date+Time stamp
      case 10: // DateValue
      case 12:
      case 14:
      case 17:
      case 18:
        // Every date and datetime code reports 19, the precision of code 12, DATE included.
        precision = getSqlTypePrecision(12);
        decimalDigits = 0;
        length = 0;
        break;

      case 11: // TimeValue
      case 19:
        precision = getSqlTypePrecision(11);
        decimalDigits = 0;
        length = 0;
        break;

      case 13: // Year component only
        // YEAR borrows the precision of code 3, so precision and length are both 10.
        precision = length = getSqlTypePrecision(3);
        decimalDigits = 0;
        break;

      case 15:
      case 253:
      case 254:
        // Only the exact lowercase name longtext gets the unbounded precision; any other spelling
        // and the other text types take maxLength, with 2000 as the parser default.
        if (dbType.equals("longtext")) {
          precision = Integer.MAX_VALUE;
        } else {
          precision = StringUtil2.parseInt(maxLength, 2000);
        }
        decimalDigits = 0;
        length = 0;
        break;

      case 249:
      case 250:
      case 251:
      case 252:
        // Blob and binary codes report a fixed 65535 whatever the declared size.
        precision = 65535;
        decimalDigits = 0;
        length = 0;
        break;

      default:
        precision = length = StringUtil2.parseInt(prec, 2000);
        decimalDigits = StringUtil2.parseInt(scale, 0);
    }

    return new int[] { precision, length, decimalDigits };
  }

  /**
   * Reads exactly msgLength bytes and decodes them with the charset's encoding name; any exception
   * from reading or decoding becomes code 1.
   */
  public static String decodeStringValue(BinaryReader reader, CharsetSpec detectedEncoding, int msgLength)
      throws ProtocolException {
    String result = null;

    try {
      result = StringUtil.toString(reader.readBytes(msgLength), detectedEncoding.getEncoding());
    } catch (Exception e) {
      throw new ProtocolException(1, ErrorCodeException.messageOf(e));
    }

    return result;
  }

  /**
   * Appends a zero byte to the password, XORs the result with the seed through
   * StringUtil.xorBytes, and encrypts it with the server's public key. With OAEP over SHA-1 the
   * input can be at most the key size in bytes minus 42, e.g. 214 bytes for a 2048-bit key, and
   * the output is always the key size, 256 bytes there. Exceptions reach the caller unchanged.
   */
  public static byte[] encryptPasswordRsa(byte[] password, byte[] seed, byte[] publicKey) throws Exception {
    // Prepare password
    MysqlPacketBuilder packetWriter = new MysqlPacketBuilder();
    packetWriter.writeBytes(password);
    packetWriter.writeByte(0x00); // Trailing zero
    byte[] veryPass = StringUtil.xorBytes(packetWriter.getBytes(), seed);

    // Encrypt password by key
    // The server sends its RSA public key as PEM text; OAEP padding with SHA-1 and MGF1.
    String pem = new String(publicKey, java.nio.charset.StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
    java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(java.util.Base64.getDecoder().decode(pem)));
    javax.crypto.Cipher cryptor = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
    cryptor.init(javax.crypto.Cipher.ENCRYPT_MODE, key);

    return cryptor.doFinal(veryPass, 0, veryPass.length);
  }

  /**
   * Reduces a byte array to two 31-bit hashes for scrambleOldPassword: each byte, taken as 0..255,
   * stirs hash1 through its low 6 bits and the running byte sum addOn, and hash2 accumulates
   * hash1. The final masks clear the sign bit so both results are non-negative, and an empty array
   * returns the two start values masked.
   */
  private static long[] computeHashPair(byte[] password) {
    long hash1 = 0x50305735L;
    long hash2 = 0x12345671L;
    long addOn = 0x7;

    byte[] perPass = password;

    for (byte b : perPass) {
      long tmp = 0xff & b;
      // Overflow of these long values does not change the result, because shifts, sums, products
      // and XOR are exact modulo 2^64 and only the low 31 bits are kept.
      hash1 ^= (((hash1 & 63) + addOn) * tmp) + (hash1 << 8);
      hash2 += (hash2 << 8) ^ hash1;
      addOn += tmp;
    }

    return new long[] { (hash1 & 0x7fffffffL), (hash2 & 0x7fffffffL) };
  }

}
