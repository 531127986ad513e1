package WelveVex;

/**
 * Adds nothing to PrivateKeyInfoDecoder; it exists as its own named type.
 */
class PlainPacketFrameCodec extends PrivateKeyInfoDecoder
{
}
