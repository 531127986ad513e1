package WelveVex;

/**
 * Policy URI subpacket (type 26), built from fixed values in the constructor.
 */
class PolicyUriPacket extends TypedSubpacket
{

    public PolicyUriPacket()
    {
        setTypedIntWithFlag(26, 1, false);
        indentLevel = 3;
    }
}
