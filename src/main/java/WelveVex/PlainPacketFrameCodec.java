package WelveVex;

/**
 * Adds nothing to PacketFrameCodec; it exists as its own named type.
 */
class PlainPacketFrameCodec extends PacketFrameCodec
{
}
