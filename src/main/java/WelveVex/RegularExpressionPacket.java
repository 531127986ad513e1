package WelveVex;

class RegularExpressionPacket extends TypedSubpacket {
	RegularExpressionPacket() {
		// The meaning of these arguments comes from TypedSubpacket; the indent level is also set to
		// 3.
		setTypedIntWithFlag(6, 1, false);
		indentLevel = 3;
	}
}
