package WelveVex;

/**
 * A OneDrive drive as a drive listing gives it: its ID, name, description, type (as
 * parseDriveType gives it), owner and quota (bytes deleted, remaining, total and used, and the
 * quota state).
 */
public class DriveInfo {
	private TextBuffer id = new TextBuffer();
	private TextBuffer name = new TextBuffer();
	private TextBuffer description = new TextBuffer();
	private TextBuffer ownerId = new TextBuffer();
	private TextBuffer ownerName = new TextBuffer();
	private int driveType;
	private int quotaState;
	private long quotaDeleted;
	private long quotaRemaining;
	private long quotaTotal;
	private long quotaUsed;

	public String getId() {
		return id.get();
	}

	public void setId(String value) {
		id.set(value);
	}

	public String getName() {
		return name.get();
	}

	public void setName(String value) {
		name.set(value);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String value) {
		description.set(value);
	}

	public String getOwnerId() {
		return ownerId.get();
	}

	public void setOwnerId(String value) {
		ownerId.set(value);
	}

	public String getOwnerName() {
		return ownerName.get();
	}

	public void setOwnerName(String value) {
		ownerName.set(value);
	}

	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int value) {
		driveType = value;
	}

	public int getQuotaState() {
		return quotaState;
	}

	public void setQuotaState(int value) {
		quotaState = value;
	}

	public long getQuotaDeleted() {
		return quotaDeleted;
	}

	public void setQuotaDeleted(long value) {
		quotaDeleted = value;
	}

	public long getQuotaRemaining() {
		return quotaRemaining;
	}

	public void setQuotaRemaining(long value) {
		quotaRemaining = value;
	}

	public long getQuotaTotal() {
		return quotaTotal;
	}

	public void setQuotaTotal(long value) {
		quotaTotal = value;
	}

	public long getQuotaUsed() {
		return quotaUsed;
	}

	public void setQuotaUsed(long value) {
		quotaUsed = value;
	}

	// The names the OneDrive facade (DriveItemFacade) lists the drives with.

	public String getPath() {
		return getDescription();
	}

	public String getOwner() {
		return getOwnerName();
	}

	public String getGroup() {
		return getOwnerId();
	}

	public String getPermissions() {
		return getId();
	}

	public int getType() {
		return getDriveType();
	}

	public int getFlags() {
		return getQuotaState();
	}

	public long getModifiedTime() {
		return getQuotaDeleted();
	}

	public long getSize() {
		return getQuotaTotal();
	}

	public long getAccessTime() {
		return getQuotaRemaining();
	}

	public long getLength() {
		return getQuotaUsed();
	}
}
