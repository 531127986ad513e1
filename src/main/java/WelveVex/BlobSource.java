package WelveVex;

/**
 * Text to send to a client in one packet, with the sequence id of that packet.
 */
interface BlobSource {
  String getData();

  byte getSeed();
}
