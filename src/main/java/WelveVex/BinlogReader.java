package WelveVex;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the events of a MySQL binlog file (format v4) one at a time: the format description, the
 * table maps, the rows events and the rotate event; any other event is given as a BoundedCursor
 * of its type. Each event's readIndex is the position it starts at and its writeIndex the position
 * after it. Row values are read with the column types and metadata of the table map the rows event
 * names: numbers as Integer, Long, Float, Double or BigDecimal, YEAR as Integer, DATE and DATETIME
 * as DateParts, TIME as TimeParts, TIMESTAMP as UnixTimeParts, BIT as Long, and text, binary, JSON,
 * ENUM and SET as the bytes stored.
 *
 * In streaming mode the rows of a rows event are read only when the event is consumed
 * (consumeEvent); skipEvent passes over them.
 */
class BinlogReader
{
  private static final byte[] MAGIC = { (byte)0xfe, 'b', 'i', 'n' };
  private static final int HEADER_LENGTH = 19;
  private static final int FORMAT_DESCRIPTION_EVENT = 15;
  private static final int TABLE_MAP_EVENT = 19;
  private static final int[] DIG2BYTES = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 4 };

  private RandomAccessFile file;
  private long position;
  private boolean streaming;
  private int checksumLength;
  private FormatDescriptionEvent format;
  private HashMap<Long, MessageData> tableMaps = new HashMap<Long, MessageData>();
  private RowEvent pending;
  private byte[] pendingBody;
  private MessageData current;

  public BinlogReader()
  {
  }

  /**
   * Opens the file and reads its format description. With a position past the format description
   * the events before it are passed over; -1 (or 4) starts at the first event.
   */
  public void open(String path, long startPosition) throws Exception
  {
    closeFile();
    this.file = new RandomAccessFile(path, "r");
    byte[] magic = new byte[4];
    this.file.readFully(magic);
    for (int i = 0; i < MAGIC.length; i++)
    {
      if (magic[i] != MAGIC[i])
        throw new DatabaseException("[BinlogReader]", "The file '" + path + "' is not a binlog file.");
    }
    this.position = 4;
    this.tableMaps.clear();
    this.current = null;
    this.pending = null;
    this.pendingBody = null;

    BoundedCursor first = nextEvent();
    if (first == null || first.capacity != FORMAT_DESCRIPTION_EVENT)
      throw new DatabaseException("[BinlogReader]", "The binlog file '" + path + "' does not start with a format description event.");

    // Table maps are read on the way, so the rows events at the position know their tables.
    if (startPosition > this.position)
    {
      while (this.position < startPosition)
      {
        BoundedCursor event = nextEvent();
        if (event == null)
          break;
        skipEvent();
      }
    }
  }

  public void setStreaming(boolean streaming)
  {
    this.streaming = streaming;
  }

  /**
   * The next event, or null at the end of the file. A rows event that was neither consumed nor
   * skipped is passed over.
   */
  public BoundedCursor nextEvent() throws Exception
  {
    skipEvent();
    if (this.file == null || this.position + HEADER_LENGTH > this.file.length())
      return null;

    this.file.seek(this.position);
    byte[] header = new byte[HEADER_LENGTH];
    this.file.readFully(header);
    long timestamp = readLong(header, 0, 4);
    int type = header[4] & 0xff;
    int size = (int)readLong(header, 9, 4);
    if (size < HEADER_LENGTH || this.position + size > this.file.length())
      return null;
    byte[] body = new byte[size - HEADER_LENGTH];
    this.file.readFully(body);
    long start = this.position;
    this.position += size;

    // The format description carries the checksum setting; its own checksum follows that.
    int bodyLength = body.length - (type == FORMAT_DESCRIPTION_EVENT ? 0 : this.checksumLength);
    BoundedCursor event;
    switch (type)
    {
      case FORMAT_DESCRIPTION_EVENT:
        event = readFormatDescription(body);
        break;
      case RotateEvent.TYPE:
        event = readRotate(body, bodyLength);
        break;
      case TABLE_MAP_EVENT:
        event = readTableMap(body, bodyLength);
        break;
      case 20: case 21: case 22:
      case 23: case 24: case 25:
      case 30: case 31: case 32:
        RowEvent rows = new RowEvent(type);
        rows.timestamp = timestamp;
        rows.tableId = readLong(body, 0, postHeaderLength(type, 8) == 6 ? 4 : 6);
        this.current = this.tableMaps.get(Long.valueOf(rows.tableId));
        // Rows of a table whose map was not read (before the start position) cannot be read.
        if (this.current == null)
        {
          event = new BoundedCursor(type);
          break;
        }
        this.pending = rows;
        this.pendingBody = bodyLength == body.length ? body : copy(body, 0, bodyLength);
        if (!this.streaming)
          consumeEvent();
        event = rows;
        break;
      default:
        event = new BoundedCursor(type);
        break;
    }
    event.readIndex = (int)start;
    event.writeIndex = (int)this.position;
    return event;
  }

  /**
   * Reads the rows of the current rows event into it.
   */
  public void consumeEvent() throws Exception
  {
    if (this.pending == null)
      return;
    RowEvent event = this.pending;
    byte[] body = this.pendingBody;
    this.pending = null;
    this.pendingBody = null;
    readRows(event, body);
  }

  /**
   * Passes over the rows of the current rows event.
   */
  public void skipEvent()
  {
    this.pending = null;
    this.pendingBody = null;
  }

  /**
   * The table map of the table the current rows event changes: its database in name, its table in
   * alias.
   */
  public MessageData currentFile()
  {
    return this.current;
  }

  /**
   * The position after the last event read.
   */
  public long getPosition()
  {
    return this.position;
  }

  public void closeFile()
  {
    if (this.file != null)
    {
      try
      {
        this.file.close();
      }
      catch (IOException e)
      {
      }
      this.file = null;
    }
  }

  private FormatDescriptionEvent readFormatDescription(byte[] body) throws Exception
  {
    FormatDescriptionEvent event = new FormatDescriptionEvent();
    event.type = (int)readLong(body, 0, 2);
    event.name = readString(body, 2, 50);
    event.length = (int)readLong(body, 52, 4);
    event.scale = body[56] & 0xff;
    // Servers from 5.6.1 on end the event with the checksum algorithm (1 byte) and the checksum of
    // this event (4 bytes); algorithm 1 (CRC32) puts 4 checksum bytes at the end of every event.
    int end = body.length;
    this.checksumLength = 0;
    if (versionAtLeast(event.name, 5, 6, 1) && body.length >= 57 + 5)
    {
      int algorithm = body[body.length - 5] & 0xff;
      end = body.length - 5;
      if (algorithm == 1)
        this.checksumLength = 4;
    }
    event.data = copy(body, 57, end - 57);
    this.format = event;
    return event;
  }

  private RotateEvent readRotate(byte[] body, int length)
  {
    RotateEvent event = new RotateEvent();
    int offset = 0;
    if (postHeaderLength(RotateEvent.TYPE, 8) >= 8)
    {
      event.position = readLong(body, 0, 8);
      offset = 8;
    }
    event.nextFileName = readString(body, offset, length - offset);
    return event;
  }

  private MessageData readTableMap(byte[] body, int length) throws Exception
  {
    MessageData map = new MessageData();
    int[] pos = { 0 };
    int idLength = postHeaderLength(TABLE_MAP_EVENT, 8) == 6 ? 4 : 6;
    long tableId = readLong(body, 0, idLength);
    pos[0] = idLength + 2;
    int dbLength = body[pos[0]++] & 0xff;
    map.name = readString(body, pos[0], dbLength);
    pos[0] += dbLength + 1;
    int tableLength = body[pos[0]++] & 0xff;
    map.alias = readString(body, pos[0], tableLength);
    pos[0] += tableLength + 1;
    map.count = (int)readPackedInt(body, pos);
    map.payload = copy(body, pos[0], map.count);
    pos[0] += map.count;
    int metaLength = (int)readPackedInt(body, pos);
    int metaEnd = pos[0] + metaLength;
    map.columnIndexes = new int[map.count];
    for (int i = 0; i < map.count; i++)
    {
      int type = map.payload[i] & 0xff;
      switch (type)
      {
        case 4: case 5: case 17: case 18: case 19:
        case 245: case 249: case 250: case 251: case 252: case 255:
          map.columnIndexes[i] = body[pos[0]++] & 0xff;
          break;
        case 15: case 253:
          map.columnIndexes[i] = (int)readLong(body, pos[0], 2);
          pos[0] += 2;
          break;
        case 16: case 246: case 247: case 248: case 254:
          // Big-endian: (bits, bytes), (precision, scale), (real type, length).
          map.columnIndexes[i] = ((body[pos[0]] & 0xff) << 8) | (body[pos[0] + 1] & 0xff);
          pos[0] += 2;
          break;
        default:
          map.columnIndexes[i] = 0;
          break;
      }
    }
    pos[0] = metaEnd;
    int nullLength = (map.count + 7) / 8;
    if (pos[0] + nullLength <= length)
      map.checksum = copy(body, pos[0], nullLength);
    this.tableMaps.put(Long.valueOf(tableId), map);
    return map;
  }

  private void readRows(RowEvent event, byte[] body) throws Exception
  {
    int type = event.eventType;
    int[] pos = { postHeaderLength(type, type >= 30 ? 10 : 8) == 6 ? 6 : 8 };
    if (type >= 30)
    {
      // v2 rows events carry extra data, whose length includes its own 2 bytes.
      int extra = (int)readLong(body, pos[0], 2);
      pos[0] += extra;
    }
    int count = (int)readPackedInt(body, pos);
    byte[] present = copy(body, pos[0], (count + 7) / 8);
    pos[0] += present.length;
    byte[] presentAfter = present;
    if (event.isUpdate())
    {
      presentAfter = copy(body, pos[0], (count + 7) / 8);
      pos[0] += presentAfter.length;
    }
    while (pos[0] < body.length)
    {
      event.rowsBefore.add(readRow(body, pos, count, present));
      if (event.isUpdate())
        event.rowsAfter.add(readRow(body, pos, count, presentAfter));
    }
  }

  private Object[] readRow(byte[] body, int[] pos, int count, byte[] present) throws Exception
  {
    MessageData map = this.current;
    int presentCount = 0;
    for (int i = 0; i < count; i++)
    {
      if (isSet(present, i))
        presentCount++;
    }
    byte[] nulls = copy(body, pos[0], (presentCount + 7) / 8);
    pos[0] += nulls.length;
    Object[] row = new Object[count];
    int index = 0;
    for (int i = 0; i < count; i++)
    {
      if (!isSet(present, i))
        continue;
      if (!isSet(nulls, index++))
        row[i] = readValue(body, pos, map.payload[i] & 0xff, i < map.columnIndexes.length ? map.columnIndexes[i] : 0);
    }
    return row;
  }

  private Object readValue(byte[] b, int[] pos, int type, int meta) throws Exception
  {
    int p = pos[0];
    int length;
    switch (type)
    {
      case 1: // TINY
        pos[0] += 1;
        return Integer.valueOf(b[p]);
      case 2: // SHORT
        pos[0] += 2;
        return Integer.valueOf((short)readLong(b, p, 2));
      case 9: // INT24
        pos[0] += 3;
        return Integer.valueOf(((int)readLong(b, p, 3) << 8) >> 8);
      case 3: // LONG
        pos[0] += 4;
        return Integer.valueOf((int)readLong(b, p, 4));
      case 8: // LONGLONG
        pos[0] += 8;
        return Long.valueOf(readLong(b, p, 8));
      case 4: // FLOAT
        pos[0] += 4;
        return Float.valueOf(Float.intBitsToFloat((int)readLong(b, p, 4)));
      case 5: // DOUBLE
        pos[0] += 8;
        return Double.valueOf(Double.longBitsToDouble(readLong(b, p, 8)));
      case 13: // YEAR
        pos[0] += 1;
        return Integer.valueOf((b[p] & 0xff) == 0 ? 0 : 1900 + (b[p] & 0xff));
      case 10: // DATE
      case 14: // NEWDATE
      {
        pos[0] += 3;
        int v = (int)readLong(b, p, 3);
        return new DateParts(v >> 9, (v >> 5) & 15, v & 31, 0, 0, 0, 0);
      }
      case 11: // TIME
      {
        pos[0] += 3;
        int v = ((int)readLong(b, p, 3) << 8) >> 8;
        int sign = v < 0 ? -1 : 1;
        v = Math.abs(v);
        return new TimeParts(sign * (v / 10000), (v % 10000) / 100, v % 100, 0);
      }
      case 12: // DATETIME
      {
        pos[0] += 8;
        long v = readLong(b, p, 8);
        long date = v / 1000000L;
        long time = v % 1000000L;
        return new DateParts((int)(date / 10000), (int)(date % 10000 / 100), (int)(date % 100),
            (int)(time / 10000), (int)(time % 10000 / 100), (int)(time % 100), 0);
      }
      case 7: // TIMESTAMP
        pos[0] += 4;
        return new UnixTimeParts(readLong(b, p, 4), 0);
      case 17: // TIMESTAMP2
      {
        long seconds = readBigEndian(b, p, 4);
        pos[0] += 4;
        int micros = readFraction(b, pos, meta);
        return new UnixTimeParts(seconds, micros / 1000);
      }
      case 18: // DATETIME2
      {
        long v = readBigEndian(b, p, 5) - 0x8000000000L;
        pos[0] += 5;
        int micros = readFraction(b, pos, meta);
        long ymd = v >> 17;
        long ym = ymd >> 5;
        long hms = v % (1 << 17);
        return new DateParts((int)(ym / 13), (int)(ym % 13), (int)(ymd % (1 << 5)),
            (int)(hms >> 12), (int)((hms >> 6) % (1 << 6)), (int)(hms % (1 << 6)), micros / 1000);
      }
      case 19: // TIME2
      {
        long v = readBigEndian(b, p, 3) - 0x800000L;
        pos[0] += 3;
        int fractionLength = (meta + 1) / 2;
        long fraction = fractionLength == 0 ? 0 : readBigEndian(b, pos[0], fractionLength);
        pos[0] += fractionLength;
        boolean negative = v < 0;
        if (negative && fraction != 0)
        {
          // The fraction of a negative time is stored as its complement.
          v++;
          fraction = (1L << (8 * fractionLength)) - fraction;
        }
        v = Math.abs(v);
        int micros = (int)(fraction * (fractionLength == 1 ? 10000 : fractionLength == 2 ? 100 : 1));
        int hours = (int)((v >> 12) % (1 << 10));
        return new TimeParts(negative ? -hours : hours, (int)((v >> 6) % (1 << 6)), (int)(v % (1 << 6)), micros / 1000);
      }
      case 16: // BIT
      {
        length = (meta & 0xff) + ((meta >> 8) > 0 ? 1 : 0);
        pos[0] += length;
        return Long.valueOf(readBigEndian(b, p, length));
      }
      case 246: // NEWDECIMAL
        return readDecimal(b, pos, meta >> 8, meta & 0xff);
      case 15: // VARCHAR
      case 253: // VAR_STRING
        length = meta < 256 ? 1 : 2;
        return readBytes(b, pos, length);
      case 254: // STRING
      {
        int realType = meta >> 8;
        int max = meta & 0xff;
        if ((realType & 0x30) != 0x30)
        {
          max |= ((realType & 0x30) ^ 0x30) << 4;
          realType |= 0x30;
        }
        if (realType == 247 || realType == 248)
        {
          pos[0] += max;
          return copy(b, p, max);
        }
        return readBytes(b, pos, max < 256 ? 1 : 2);
      }
      case 247: // ENUM
      case 248: // SET
        length = meta & 0xff;
        pos[0] += length;
        return copy(b, p, length);
      case 249: // TINY_BLOB
      case 250: // MEDIUM_BLOB
      case 251: // LONG_BLOB
      case 252: // BLOB
      case 245: // JSON
      case 255: // GEOMETRY
        return readBytes(b, pos, meta);
      default:
        throw new DatabaseException("[BinlogReader]", "The column type " + type + " of the binlog is not supported.");
    }
  }

  private BigDecimal readDecimal(byte[] b, int[] pos, int precision, int scale)
  {
    int integral = precision - scale;
    int fullIntegral = integral / 9;
    int fullFraction = scale / 9;
    int restIntegral = integral % 9;
    int restFraction = scale % 9;
    int size = fullIntegral * 4 + DIG2BYTES[restIntegral] + fullFraction * 4 + DIG2BYTES[restFraction];
    byte[] d = copy(b, pos[0], size);
    pos[0] += size;
    boolean positive = (d[0] & 0x80) != 0;
    d[0] ^= 0x80;
    if (!positive)
    {
      for (int i = 0; i < d.length; i++)
        d[i] ^= 0xff;
    }
    StringBuilder text = new StringBuilder(positive ? "" : "-");
    int p = 0;
    boolean digits = false;
    if (restIntegral > 0)
    {
      long v = readBigEndian(d, p, DIG2BYTES[restIntegral]);
      p += DIG2BYTES[restIntegral];
      if (v != 0)
      {
        text.append(v);
        digits = true;
      }
    }
    for (int i = 0; i < fullIntegral; i++)
    {
      long v = readBigEndian(d, p, 4);
      p += 4;
      if (digits)
        text.append(String.format("%09d", v));
      else if (v != 0)
      {
        text.append(v);
        digits = true;
      }
    }
    if (!digits)
      text.append('0');
    if (scale > 0)
    {
      text.append('.');
      for (int i = 0; i < fullFraction; i++)
      {
        text.append(String.format("%09d", readBigEndian(d, p, 4)));
        p += 4;
      }
      if (restFraction > 0)
        text.append(String.format("%0" + restFraction + "d", readBigEndian(d, p, DIG2BYTES[restFraction])));
    }
    return new BigDecimal(text.toString());
  }

  private int readFraction(byte[] b, int[] pos, int precision)
  {
    int length = (precision + 1) / 2;
    if (length == 0)
      return 0;
    long v = readBigEndian(b, pos[0], length);
    pos[0] += length;
    return (int)(v * (length == 1 ? 10000 : length == 2 ? 100 : 1));
  }

  private byte[] readBytes(byte[] b, int[] pos, int lengthBytes)
  {
    int length = (int)readLong(b, pos[0], lengthBytes);
    pos[0] += lengthBytes;
    byte[] value = copy(b, pos[0], length);
    pos[0] += length;
    return value;
  }

  /**
   * The post-header length the format description gives for an event type, or the default when
   * it gives none.
   */
  private int postHeaderLength(int type, int defaultLength)
  {
    if (this.format == null || this.format.data == null || type - 1 >= this.format.data.length)
      return defaultLength;
    return this.format.data[type - 1] & 0xff;
  }

  private static boolean isSet(byte[] bitmap, int bit)
  {
    return (bitmap[bit / 8] & (1 << (bit % 8))) != 0;
  }

  private static long readLong(byte[] b, int offset, int length)
  {
    long v = 0;
    for (int i = length - 1; i >= 0; i--)
      v = (v << 8) | (b[offset + i] & 0xff);
    return v;
  }

  private static long readBigEndian(byte[] b, int offset, int length)
  {
    long v = 0;
    for (int i = 0; i < length; i++)
      v = (v << 8) | (b[offset + i] & 0xff);
    return v;
  }

  private static long readPackedInt(byte[] b, int[] pos)
  {
    int first = b[pos[0]++] & 0xff;
    switch (first)
    {
      case 0xfc:
        pos[0] += 2;
        return readLong(b, pos[0] - 2, 2);
      case 0xfd:
        pos[0] += 3;
        return readLong(b, pos[0] - 3, 3);
      case 0xfe:
        pos[0] += 8;
        return readLong(b, pos[0] - 8, 8);
      default:
        return first;
    }
  }

  private static String readString(byte[] b, int offset, int length)
  {
    int end = offset;
    while (end < offset + length && b[end] != 0)
      end++;
    return new String(b, offset, end - offset, java.nio.charset.StandardCharsets.UTF_8);
  }

  private static byte[] copy(byte[] b, int offset, int length)
  {
    byte[] result = new byte[length];
    System.arraycopy(b, offset, result, 0, length);
    return result;
  }

  /**
   * Whether a server version text such as "5.7.44-log" is at least major.minor.patch.
   */
  private static boolean versionAtLeast(String version, int major, int minor, int patch)
  {
    int[] wanted = { major, minor, patch };
    String[] parts = version == null ? new String[0] : version.split("[.\\-]");
    for (int i = 0; i < 3; i++)
    {
      int value = 0;
      if (i < parts.length)
      {
        try
        {
          value = Integer.parseInt(parts[i].replaceAll("[^0-9].*$", ""));
        }
        catch (NumberFormatException e)
        {
          value = 0;
        }
      }
      if (value != wanted[i])
        return value > wanted[i];
    }
    return true;
  }
}
