package WelveVex;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Unpacks a CMS CompressedData message (RFC 3274, zlib): the message is collected as it is
 * written, and finish takes the compressed content out of the structure, inflates it and hands
 * the result to the listener, to onFrame when decompression runs before verification and to
 * onSegment otherwise. Base64 input (as the headers give it, or text in place of DER) is decoded
 * first.
 */
class Decompressor {

	private static final String ZLIB_OID = "1.2.840.113549.1.9.16.3.8";

	private final ByteBlockListener listener;
	private final boolean decompressFirst;
	private boolean base64;
	private ByteArrayOutputStream collected = new ByteArrayOutputStream();

	Decompressor(ByteBlockListener listener, String headers, boolean decompressFirst) {
		this.listener = listener;
		this.decompressFirst = decompressFirst;
		this.base64 = headers != null && headers.toLowerCase().contains("content-transfer-encoding: base64");
	}

	public void write(byte[] data, int offset, int length) {
		collected.write(data, offset, length);
	}

	public void finish() {
		byte[] message = collected.toByteArray();
		collected = new ByteArrayOutputStream();
		int start = 0;
		while (start < message.length && Character.isWhitespace((char) message[start]))
			start++;
		if (base64 || (start < message.length && message[start] != 0x30)) {
			message = new Base64Decoder().decode(message, 0, message.length);
		}

		byte[] compressed = extractContent(message);
		byte[] plain = inflate(compressed);
		if (decompressFirst)
			listener.onFrame(plain, 0, plain.length, true);
		else
			listener.onSegment(plain, 0, plain.length, true);
	}

	// ContentInfo { OID, [0] CompressedData { version, AlgorithmIdentifier, EncapsulatedContentInfo
	// { OID, [0] OCTET STRING } } }: the octets of the compressed content.
	private static byte[] extractContent(byte[] der) {
		int[] contentInfo = header(der, 0);
		int pos = contentInfo[0];
		pos = skip(der, pos);                       // content type
		int[] explicit = header(der, pos);          // [0]
		int[] compressedData = header(der, explicit[0]);
		pos = compressedData[0];
		pos = skip(der, pos);                       // version
		int[] algorithm = header(der, pos);
		int[] algorithmOid = header(der, algorithm[0]);
		String oid = decodeOid(der, algorithmOid[0], algorithmOid[1]);
		if (!ZLIB_OID.equals(oid))
			throw new ApiException(OffsetConstants.CODE_C, "Unsupported compression algorithm: " + oid);
		pos = skip(der, pos);
		int[] encap = header(der, pos);
		pos = skip(der, encap[0]);                  // encapsulated content type
		int[] eContent = header(der, pos);          // [0]
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		collectOctets(der, eContent[0], eContent[1], out);
		return out.toByteArray();
	}

	// Appends the octets of the OCTET STRING at pos, primitive or built of segments.
	private static void collectOctets(byte[] der, int pos, int end, ByteArrayOutputStream out) {
		int tag = der[pos] & 0xff;
		int[] h = header(der, pos);
		if ((tag & 0x20) == 0) {
			out.write(der, h[0], h[1] - h[0]);
			return;
		}
		int p = h[0];
		while (p < h[1] && !(der[p] == 0 && der[p + 1] == 0)) {
			collectOctets(der, p, h[1], out);
			p = skip(der, p);
		}
	}

	// {content start, content end} of the element at pos; an indefinite length runs to its
	// end-of-contents octets.
	private static int[] header(byte[] der, int pos) {
		int p = pos + 1;
		int first = der[p++] & 0xff;
		if (first == 0x80) {
			int start = p;
			int q = start;
			while (!(der[q] == 0 && der[q + 1] == 0))
				q = skip(der, q);
			return new int[] { start, q };
		}
		int length = first;
		if ((first & 0x80) != 0) {
			length = 0;
			for (int i = 0; i < (first & 0x7f); i++)
				length = (length << 8) | (der[p++] & 0xff);
		}
		return new int[] { p, p + length };
	}

	// The position after the element at pos.
	private static int skip(byte[] der, int pos) {
		int[] h = header(der, pos);
		boolean indefinite = (der[pos + 1] & 0xff) == 0x80;
		return indefinite ? h[1] + 2 : h[1];
	}

	private static String decodeOid(byte[] der, int start, int end) {
		StringBuilder sb = new StringBuilder();
		long value = 0;
		boolean first = true;
		for (int i = start; i < end; i++) {
			value = (value << 7) | (der[i] & 0x7f);
			if ((der[i] & 0x80) == 0) {
				if (first) {
					long a = value < 80 ? value / 40 : 2;
					sb.append(a).append('.').append(value - a * 40);
					first = false;
				} else {
					sb.append('.').append(value);
				}
				value = 0;
			}
		}
		return sb.toString();
	}

	private static byte[] inflate(byte[] compressed) {
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[65536];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new ApiException(e, OffsetConstants.CODE_C, "Unable to decompress data: " + e.getMessage());
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
