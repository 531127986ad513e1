package WelveVex;

/**
 * User attribute packet (tag 17, RFC 4880 5.12): a list of attribute subpackets, such as an image,
 * that takes the place of a user ID. The body is kept as it was read and written back unchanged.
 */
class AttributePacket extends PgpPacket {

    public AttributePacket() {
        setTag(17);
    }
}
