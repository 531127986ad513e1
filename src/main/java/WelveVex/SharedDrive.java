package WelveVex;

/**
 * One shared drive of Google Drive: its restrictions and capabilities are bit sets, in the order
 * the client reads them (restrictions 1 adminManagedRestrictions to 8 driveMembersOnly,
 * capabilities 1 canAddChildren to 131072 canTrashChildren). Its id, name and created time are
 * kept as a DriveFile keeps them.
 */
public class SharedDrive extends DriveFile {

	private boolean hidden;
	private int restrictions;
	private int capabilities;

	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public int getRestrictions() {
		return restrictions;
	}

	public void setRestrictions(int restrictions) {
		this.restrictions = restrictions;
	}

	public int getCapabilities() {
		return capabilities;
	}

	public void setCapabilities(int capabilities) {
		this.capabilities = capabilities;
	}
}
