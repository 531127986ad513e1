package WelveVex;

class RegularExpressionPacket extends TypedValue3 {
	RegularExpressionPacket() {
		// The meaning of these arguments comes from TypedValue3; the indent level is also set to
		// 3.
		setTypedIntWithFlag(6, 1, false);
		indentLevel = 3;
	}
}
