/*
 * Reads and writes single typed fields of binary request messages through PacketBuffer. readField
 * walks a message from its start, decoding fields in order up to the requested one, guided by
 * format strings that list the field types in sequence. writeField appends one value encoded by a
 * type code to an existing buffer, and newMessage starts a fresh buffer ending in a type byte. The
 * static formats table maps request-type:field-name keys to those format strings and is only
 * filled in the static block.
 */
package WelveVex;

import java.math.BigInteger;
import java.util.Hashtable;

class SshFieldCodec extends ByteConstants
{
  /**
   * Each format is '%' followed by the comma-separated type codes of every field up to and
   * including the named one, because a field can only be reached by reading those before it. For
   * example, "pty-req:terminalheightrows" is "%s,i,i": a string, then two ints, the last being the
   * height.
   */
  private static Hashtable formats = new Hashtable();

  static
  {
    CoreUtils.mapPut(formats, "pty-req:terminaltype", "%s");
    CoreUtils.mapPut(formats, "pty-req:terminalwidthcharacters", "%s,i");
    CoreUtils.mapPut(formats, "pty-req:terminalheightrows", "%s,i,i");
    CoreUtils.mapPut(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
    CoreUtils.mapPut(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
    CoreUtils.mapPut(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");

    CoreUtils.mapPut(formats, "x11-req:singleconnection", "%f");
    CoreUtils.mapPut(formats, "x11-req:x11authprotocol", "%f,s");
    CoreUtils.mapPut(formats, "x11-req:x11authcookie", "%f,s,s");
    CoreUtils.mapPut(formats, "x11-req:x11screennumber", "%f,s,s,i");

    CoreUtils.mapPut(formats, "env:variablename", "%s");
    CoreUtils.mapPut(formats, "env:variablevalue", "%s,s");

    CoreUtils.mapPut(formats, "exec:command", "%s");

    CoreUtils.mapPut(formats, "exit-status:status", "%i");

    CoreUtils.mapPut(formats, "exit-signal:signalname", "%s");
    CoreUtils.mapPut(formats, "exit-signal:coredumped", "%s,f");
    CoreUtils.mapPut(formats, "exit-signal:errormessage", "%s,f,s");
    CoreUtils.mapPut(formats, "exit-signal:language", "%s,f,s,s");

    CoreUtils.mapPut(formats, "subsystem:subsystem", "%s");

    CoreUtils.mapPut(formats, "xon-xoff:clientcando", "%f");

    CoreUtils.mapPut(formats, "signal:signalname", "%s");
  }

  public static byte[] readField(byte[] pBuffer, String fieldName)
  {
    PacketBuffer pb = new PacketBuffer(pBuffer);
    // The first byte is the message type; asking for "sshCommand" returns just that byte.
    byte type = pb.readByte();
    String typeDescription = fieldName;

    if (fieldName.equalsIgnoreCase("sshCommand")) {
      return new byte[] { type };
    }
    // Only type 98 reads a channel id, request type and reply flag, returning any of them early if
    // asked. For other types, and for names starting with '%', the field name itself is used as
    // the format string.
    switch (type) {
    case 98:
      int channelId = pb.readInt4();
      if (fieldName.equalsIgnoreCase("channelId")) {
        return TextCodec.stringToPlatformBytes("" + channelId);
      }
      String requestType = TextCodec.bytesToString(pb.readLengthPrefixedBytes());
      if (fieldName.equalsIgnoreCase("requestType")) {
        // Returns the request type string that was just read.
        return TextCodec.stringToPlatformBytes(requestType);
      }
      boolean wantReply = pb.readBoolean();
      if (fieldName.equalsIgnoreCase("wantsReply")) {
        return TextCodec.stringToPlatformBytes("" + wantReply);
      }
      if (!(typeDescription.startsWith("%"))) {
        // Both parts are lower-cased, so lookups ignore case; an unknown pair throws SqlException
        // 1500.
        String key = requestType + ":" + fieldName;
        key = key.toLowerCase();

        if (!(formats.containsKey(key))) {
          throw new SqlException(1500, "Cannot read parameter: field name unknown.");
        }

        typeDescription = (String) CoreUtils.mapGet(formats, key);
      }

    }

    // Every code is read in turn and result keeps only the last value; when no code is read,
    // EMPTY_BYTES is returned.
    String[] bits = TextCodec.splitStringTrim(typeDescription.substring(1), ",", true);

    byte[] result = EMPTY_BYTES;
    for (int i = 0; i < bits.length; ++i) {
      String bit = bits[i];
      // s and m return the raw bytes of a length-prefixed field, while numbers and booleans come
      // back as decimal or "true"/"false" text in platform bytes.
      if ((bit.equalsIgnoreCase("s")) || (bit.equalsIgnoreCase("m"))) {
        result = pb.readLengthPrefixedBytes();
      } else if (bit.equalsIgnoreCase("i"))
      {
        result = TextCodec.stringToPlatformBytes(pb.readInt4() + "");
      } else if (bit.equalsIgnoreCase("l"))
      {
        result = TextCodec.stringToPlatformBytes(pb.readInt8() + "");
      } else if (bit.equalsIgnoreCase("b"))
      {
        result = TextCodec.stringToPlatformBytes(pb.readByte() + "");
      } else if (bit.equalsIgnoreCase("f"))
      {
        result = TextCodec.stringToPlatformBytes(pb.readBoolean() + "");
      } else {
        throw new SqlException(1500, "Cannot read parameter: field type unknown.");
      }
    }

    return result;
  }

  public static String readFieldAsString(byte[] pBuffer, String fieldName)
  {
    return TextCodec.bytesToString(readField(pBuffer, fieldName));
  }

  /**
   * Copies pBuffer, when not null, into a new buffer and appends the value encoded by bitString. A
   * "0x" prefix switches m, l, i and b to hex, so "0x1F" with "i" writes 31; s and f ignore the
   * prefix.
   */
  public static byte[] writeField(byte[] pBuffer, String bitString, String value)
  {
    PacketBuffer pb = new PacketBuffer();
    if (pBuffer != null) {
      pb.writeBytes(pBuffer);
    }
    int startPos = 0;
    int radix = 10;

    if (value.startsWith("0x")) {
      startPos = 2;
      radix = 16;
    }

    // sb writes the value's bytes after TextCodec mode 8, m writes BigInteger two's-complement
    // bytes, and i and b narrow the parsed long ("0x1FF" as b gives 0xFF). f uses
    // Boolean.parseBoolean, so anything but "true", ignoring case, writes false.
    if (bitString.equalsIgnoreCase("s"))
      pb.writeLengthPrefixedString(value);
    else if (bitString.equalsIgnoreCase("sb"))
      pb.writeLengthPrefixedBytes(TextCodec.transformBytes(8, TextCodec.stringToPlatformBytes(value)));
    else if (bitString.equalsIgnoreCase("m"))
      pb.writeLengthPrefixedBytes(new BigInteger(value.substring(startPos), radix).toByteArray());
    else if (bitString.equalsIgnoreCase("l"))
     pb.writeInt64(TextCodec.parseLongRadix(value.substring(startPos), radix));
    else if (bitString.equalsIgnoreCase("i"))
      pb.writeInt((int)TextCodec.parseLongRadix(value.substring(startPos), radix));
    else if (bitString.equalsIgnoreCase("b"))
      pb.writeByte((byte) TextCodec.parseLongRadix(value.substring(startPos), radix));
    else if (bitString.equalsIgnoreCase("f"))
      pb.writeBoolean(Boolean.parseBoolean(value));
    else {
      throw new SqlException(1500, "Cannot write parameter: field type unknown.");
    }
    return pb.toByteArray();
  }

  /**
   * Pairs the TextCodec mode 8 step also used for sb fields with Latin-1 text conversion.
   */
  public static String bytesToString(byte[] pBuffer)
  {
    return TextCodec.bytesToLatin1String(TextCodec.encodeBytesMode(8, pBuffer));
  }

  public static byte[] stringToBytes(String elementName)
  {
    return TextCodec.transformBytes(8, TextCodec.stringToLatin1Bytes(elementName));
  }

  /**
   * The type byte follows an int 0 and a writeByteInt 0, so it is not the first byte of the
   * message.
   */
  public static PacketBuffer newMessage(byte messageType) {
    PacketBuffer pb = new PacketBuffer();
    pb.writeInt(0);
    pb.writeByteInt(0);
    pb.writeByte(messageType);
    return pb;
  }
}
