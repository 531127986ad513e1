package WelveVex;

import java.io.ByteArrayOutputStream;

/**
 * Stateful quoted-printable decoder (RFC 2045): "=XX" gives the byte XX, "=" at the end of a line
 * is a soft line break and is dropped, other bytes pass unchanged. An escape split across decode
 * calls is kept and completed by the next call.
 */
class QuotedPrintableDecoder {

    private byte[] pending = new byte[0];

    public byte[] decode(byte[] src, int offset, int length) {
        byte[] data = new byte[pending.length + length];
        System.arraycopy(pending, 0, data, 0, pending.length);
        System.arraycopy(src, offset, data, pending.length, length);
        pending = new byte[0];

        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int i = 0;
        while (i < data.length) {
            byte b = data[i];
            if (b != '=') {
                out.write(b);
                i++;
                continue;
            }
            if (data.length - i < 3) {
                // "=", "=X" or "=\r" at the end: wait for the rest.
                if (data.length - i == 2 && data[i + 1] == '\n') {
                    i += 2;
                    continue;
                }
                pending = new byte[data.length - i];
                System.arraycopy(data, i, pending, 0, pending.length);
                break;
            }
            byte c1 = data[i + 1];
            byte c2 = data[i + 2];
            if (c1 == '\r' && c2 == '\n') {
                i += 3;
            } else if (c1 == '\n') {
                i += 2;
            } else {
                int hi = Character.digit((char) c1, 16);
                int lo = Character.digit((char) c2, 16);
                if (hi < 0 || lo < 0) {
                    // not an escape: the "=" is kept as it is
                    out.write(b);
                    i++;
                } else {
                    out.write((hi << 4) | lo);
                    i += 3;
                }
            }
        }
        return out.toByteArray();
    }
}
