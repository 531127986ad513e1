package WelveVex;

/**
 * Signature creation time subpacket (type 2), built with fixed type values and indent level 3.
 */
class SignatureCreationTimePacket extends TypedSubpacket {
	
	public SignatureCreationTimePacket() {
		super();
		setTypedIntWithFlag(2, 2, false);
		indentLevel = 3;
	}
}
