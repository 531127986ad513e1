package WelveVex;

/**
 * One file or folder of Google Drive, as the client reads it from the files resource: its type is 1
 * for a folder and 0 for anything else, and its parents are a comma-separated list of ids. The
 * owner is the display name of the first owner; the icon link is read back as the value.
 */
public class DriveFile {

	private String id = "";
	private String name = "";
	private String mimeType = "";
	private int type;
	private String description = "";
	private String fullFileExtension = "";
	private String iconLink = "";
	private String md5Checksum = "";
	private String createdTime = "";
	private String modifiedTime = "";
	private String originalFilename = "";
	private String ownerDisplayName = "";
	private String ownerEmailAddress = "";
	private String parents = "";
	private String driveId = "";
	private String resourceKey = "";
	private String webViewLink = "";
	private long size;
	private boolean starred;
	private boolean trashed;
	private boolean viewedByMe;
	private boolean copyRequiresWriterPermission;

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

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFullFileExtension() {
		return fullFileExtension;
	}

	public void setFullFileExtension(String fullFileExtension) {
		this.fullFileExtension = fullFileExtension;
	}

	/** The icon link. */
	public String getValue() {
		return iconLink;
	}

	public void setIconLink(String iconLink) {
		this.iconLink = iconLink;
	}

	public void setMd5Checksum(String md5Checksum) {
		this.md5Checksum = md5Checksum;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
	}

	/** The first owner's display name, or its email address when it has none. */
	public String getOwnerCount() {
		return ownerDisplayName.length() > 0 ? ownerDisplayName : ownerEmailAddress;
	}

	public void setOwnerDisplayName(String ownerDisplayName) {
		this.ownerDisplayName = ownerDisplayName;
	}

	public void setOwnerEmailAddress(String ownerEmailAddress) {
		this.ownerEmailAddress = ownerEmailAddress;
	}

	public String getParents() {
		return parents;
	}

	public void setParents(String parents) {
		this.parents = parents;
	}

	public void setDriveId(String driveId) {
		this.driveId = driveId;
	}

	public String getResourceKey() {
		return resourceKey;
	}

	public void setResourceKey(String resourceKey) {
		this.resourceKey = resourceKey;
	}

	public void setWebViewLink(String webViewLink) {
		this.webViewLink = webViewLink;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	public boolean isTrashed() {
		return trashed;
	}

	public void setTrashed(boolean trashed) {
		this.trashed = trashed;
	}

	public void setViewedByMe(boolean viewedByMe) {
		this.viewedByMe = viewedByMe;
	}

	public boolean getCopyRequiresWriterPermission() {
		return copyRequiresWriterPermission;
	}

	public void setCopyRequiresWriterPermission(boolean copyRequiresWriterPermission) {
		this.copyRequiresWriterPermission = copyRequiresWriterPermission;
	}
}
