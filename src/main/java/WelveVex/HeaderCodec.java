package WelveVex;

/**
 * Turns a raw MIME header block into text and decodes the values of its headers.
 */
public interface HeaderCodec {
  String decodeHeaderBlock(byte[] headers);
  String decodeHeaderValue(String value);
}
