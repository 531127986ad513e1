package WelveVex;

/**
 * Window frame value built with fixed type values and kind 3.
 */
class DefaultWindowFrame extends TypedValue3 {
	
	public DefaultWindowFrame() {
		super();
		setTypedIntWithFlag(2, 2, false);
		kind = 3;
	}
}
