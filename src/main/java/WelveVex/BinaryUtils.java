/*
 * Static helpers for integer and digest encoding, hex and base64url text, and file and stream
 * input. The helpers share no state; each call builds its own Base64Engine or File. Failures from
 * the crypto provider are rethrown as SqlException, and some base64 paths ignore decode or encode
 * errors while others let them propagate.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BinaryUtils {

    public static int decodeInt(byte[] bytes, int off, int length) {
        return TextCodec.toInt(bytes, off, length);
    }

    public static void appendInt(TextBuffer pool, int val) {
        pool.append(CryptoUtil2.fromInt(val));
    }

    /**
     * Strips chars whose value is 0, not the digit '0'. For example, "\0\0A" becomes "A". An empty
     * buffer is left unchanged.
     */
    public static void skipLeadingZeros(TextBuffer pool) {
        while (pool.length() > 0 && pool.charAt(0) == 0)
            pool.trimStart(1);
    }

    /**
     * When finalize is true, the block is passed to decodeBlock and the digest bytes are then
     * appended to output. Otherwise encodeBlock is called with buf as both source and destination,
     * and nothing is appended.
     */
    public static void processCipher(AbstractDigest hash, byte[] buf,
                               int length, boolean finalize, TextBuffer output) {
        try {
            if (finalize) {
                hash.decodeBlock(buf, 0, length);
                output.appendBytes(CryptoUtil2.getDigest(hash),
                        CryptoUtil2.getDigestLength(hash));
            } else {
                // update hash
                hash.encodeBlock(buf, 0, length, buf, 0);
            }
        } catch (ProviderException ce) {
            throw new SqlException(ce);
        }
    }

    public static boolean fileExists(String pathname) {
        File file = new File(pathname);
        return file.exists();
    }

    /**
     * Only codes 0 through 8 have names; any other code falls through to the return after the
     * switch.
     */
    public static String digestName(int digest) {
        switch (digest) {
            case 0:
                return "SHA1";
            case 1:
                return "SHA224";
            case 2:
                return "SHA256";
            case 3:
                return "SHA384";
            case 4:
                return "SHA512";
            case 5:
                return "RIPEMD160";
            case 6:
                return "MD2";
            case 7:
                return "MD5";
            case 8:
                return "MD5SHA1";
        }
        return "";
    }

    public static void appendBytesDigest(byte[] data, int length,
                                         TextBuffer pool) {
        String out = TextCodec.convertToString(
                8, data, 0, length, true);
        out = StringUtils2.format(out);
        pool.appendText(out);
    }

    /**
     * The test is ASCII-only, so accented letters and other non-ASCII digits return false.
     */
    public static boolean isAlphanumeric(char ch) {
        if (ch >= 'a' && ch <= 'z')
            return true;
        if (ch >= 'A' && ch <= 'Z')
            return true;
        if (ch >= '0' && ch <= '9')
            return true;
        return false;
    }

    public static void appendHexString(String input, TextBuffer pool) {
        // If the input has an odd length, nothing is appended and no error is raised.
        if ((input.length() % 2) != 0)
            return;

        byte[] data = TextCodec.getBytes(input);
        pool.append(TextCodec.convert(8,
                data));
    }

    /**
     * Accepts only an even number of hex characters in either case. The empty string skips the
     * loop and returns true.
     */
    public static boolean isHexString(String input) {
        if ((input.length() % 2) != 0)
            return false;

        int len = input.length();
        for (int i = 0; i < len; i++) {
            char ch = input.charAt(i);
            boolean ok =
                    ((ch >= 'a' && ch <= 'f') ||
                            (ch >= 'A' && ch <= 'F') ||
                            (ch >= '0' && ch <= '9'));
            if (!ok)
                return false;
        }
        return true;
    }

    public static boolean isNotPemEncoded(String pemStr) {
        TextBuffer pemBuf = new TextBuffer();
        pemBuf.appendText(pemStr);
        // Leading and trailing whitespace is trimmed first, so indented PEM text still counts as
        // encoded.
        pemBuf.trimLeft();
        pemBuf.trimRight();
        return !(pemBuf.startsWith("-----BEGIN"));
    }

    public static SlotBase parseValue(String pemString) {
        try {
            return CryptoFactory.createAsymmetric(pemString);
        } catch (ProviderException ce) {
            // The provider failure is mapped to SqlException code 101 and keeps its message text.
            throw new SqlException(101, ce.getMessage());
        }
    }

    public static void appendEncoded(byte[] data, int ofs,
                                     int length, TextBuffer pool) {
        String out = TextCodec.convertRange(
                8, data, ofs, length);
        pool.append(out);
    }

    public static void appendBytesFromString(String s, TextBuffer pool) {
        byte[] data = TextCodec.getBytes(s);
        appendBase64UrlEncoded(data, 0, data.length, pool);
    }

    /**
     * Operation 14 with line breaks and padding turned off, so the output has no '=' tail. An
     * encode failure is swallowed, and whatever getInputData holds at that point is appended.
     */
    public static void appendBase64UrlEncoded(byte[] buf, int pos, int len,
                                              TextBuffer pool) {
        Base64Engine conv = new Base64Engine(null, new Object());
        conv.setBase64LineBreak(false);
        conv.setPadding(false);
        conv.setOutputRange(buf, pos, len);
        conv.setOperation(14);
        try {
            conv.encode();
        } catch (SqlException e) {
            // ignored
        }
        pool.append(conv.getInputData());
    }

    public static void appendBase64UrlString(String base64Str, TextBuffer pool) {
        byte[] data = TextCodec.getBytes(base64Str);
        // Decodes with the same operation code 14 that appendBase64UrlEncoded uses for encoding.
        appendBase64Mode(data, 0, data.length,
                14, pool);
    }

    public static void appendValidatedBase64Url(String src, TextBuffer pool) {
        // The characters are checked up front because appendBase64Mode ignores decode errors; a
        // bad character raises SqlException 502.
        if(!isBase64UrlString(src)){
            throw new SqlException(502, "Invalid character in base64url string.");
        }
        appendBase64UrlString(src, pool);
    }

    public static void appendBase64Mode(byte[] buf, int pos,
                                        int len, int charset, TextBuffer pool) {
        Base64Engine conv = new Base64Engine(null, new Object());
        conv.setInputRange(buf, pos, len);
        conv.setOperation(charset);
        try {
            conv.decode();
        } catch (SqlException e) {
            // ignored
        }
        pool.append(conv.getOutputData());
    }

    /**
     * Null and empty strings return true. '=' padding and the standard '+' and '/' characters are
     * rejected.
     */
    public static boolean isBase64UrlString(String s) {
        //base64Url encoding does not include any escaping characters
        int len = s == null ? 0 : s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            boolean ok =
                    ((ch >= 'a' && ch <= 'z') ||
                            (ch >= 'A' && ch <= 'Z') ||
                            (ch >= '0' && ch <= '9') ||
                            (ch == '-') ||
                            (ch == '_'));
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Only modes 1 and 2 are known; they map to operation codes 1 and 8, and every other mode
     * gives -1.
     */
    private static int toFormatCode(int format1) {
        int format2;
        if (format1 == 1) {
            format2 = 1;
        } else if (format1 == 2) {
            format2 = 8;
        } else {
            //else it's unknown
            format2 = -1;
        }
        return format2;
    }

    /**
     * Mode 0 passes the data through unchanged. Non-zero modes run the decoder.
     */
    public static void decodeFormatted(ByteBuffer2 encodedData,
                                       int base64Mode, ByteBuffer2 rawData) {
        if (base64Mode == 0) {
            rawData.setData(encodedData.getData(), encodedData.size());
            return;
        }
        // Any non-zero mode other than 1 or 2 is rejected with SqlException 500.
        int format2 = toFormatCode(base64Mode);
        if (format2 == -1) {
            throw new SqlException(500, "Unsupported encoding format.");
        }
        Base64Engine conv = new Base64Engine(null, new Object());
        conv.setInputRange(encodedData.getData(), 0, encodedData.size());
        conv.setOperation(format2);
        // Unlike appendBase64Mode, this decode is not wrapped, so its SqlException reaches the
        // caller.
        conv.decode();
        rawData.setContent(conv.getOutputData());
    }

    public static void encodeFormatted(ByteBuffer2 rawData,
                                       int base64Mode, ByteBuffer2 encodedData) {
        if (base64Mode == 0) {
            encodedData.setData(rawData.getData(), rawData.size());
            return;
        }
        int format2 = toFormatCode(base64Mode);
        if (format2 == -1) {
            throw new SqlException(500, "Unsupported encoding format.");
        }
        Base64Engine conv = new Base64Engine(null, new Object());
        conv.setOutputRange(rawData.getData(), 0, rawData.size());
        conv.setOperation(format2);
        // The engine's encode exceptions are not caught here either.
        conv.encode();
        encodedData.setContent(conv.getInputData());
    }

    public static long fileLength(String path) {
        // File.length returns 0 for a path that does not exist, so this cannot tell a missing file
        // from an empty one.
        return new File(path).length();
    }

    public static void readStreamInto(InputStream inStream, TextBuffer outBuffer) throws SqlException{
        int bytesRead;
        // A 262,144-byte (256 KiB) scratch buffer is reused for every read.
        byte[] internalBuffer = new byte[262144];

        try {
            // The loop ends when read returns 0 or -1. An IOException becomes SqlException 104
            // carrying the message text.
            while ((bytesRead = inStream.read(internalBuffer)) > 0) {
                outBuffer.write(internalBuffer, bytesRead);
            }
        } catch (IOException ioe) {
            throw new SqlException(104, "An I/O exception has occurred: " +
                    SqlException.getMessageText(ioe));
        }
    }
}
