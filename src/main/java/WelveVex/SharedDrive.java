package WelveVex;

/**
 * One shared drive of Google Drive: its restrictions and capabilities are bit sets, in the order
 * the client reads them (restrictions 1 adminManagedRestrictions to 8 driveMembersOnly,
 * capabilities 1 canAddChildren to 131072 canTrashChildren).
 */
public class SharedDrive {

	private String id = "";
	private String name = "";
	private String createdTime = "";
	private boolean hidden;
	private int restrictions;
	private int capabilities;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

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
