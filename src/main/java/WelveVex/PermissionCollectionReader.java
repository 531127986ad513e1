/*
 * Fetches the permission collection for a named object from a directory service and reports each
 * entry to a SectionWriter, when the mediator passed in is one. loadPermissions sends one
 * GetPermissionCollection request and walks the Permissions elements by position. Each member's
 * id, mask, user and global flags and name go to addPermission, which forwards them to the writer;
 * status callbacks are forwarded the same way. Without such a writer, entries and status are
 * dropped.
 */
package WelveVex;

public class PermissionCollectionReader  extends SharePointClientBase{
	private SectionWriter delegate = null;

	public PermissionCollectionReader(Object mediator, Object leafNames) {
		super(mediator, leafNames);
		if (mediator instanceof SectionWriter)
		{
			this.delegate = ((SectionWriter)mediator);
		}
		// An SqlException from initialization is swallowed, so construction still completes.
		try
		{
			init();
		}
		catch (SqlException ignored) {}
	}

	@Override
	public void init()
	{
		// Runs the base initialization only while not yet initialized; later calls do nothing.
		if (!this.initialized)
		{
			super.init();
			return;
		}
	}

	public void loadPermissions(String objectName, String objectType) {
		TextBuffer basePath = new TextBuffer();
		TextBuffer xpath = new TextBuffer();
		TextBuffer memberId = new TextBuffer();
		TextBuffer memberName = new TextBuffer();

		int mask = 0;
		boolean memberIsUser = false;
		boolean memberGlobal = false;

		this.resetRequest();
		beginRequest("GetPermissionCollection", "directory/", basePath);
		addParameter("objectName", objectName);
		addParameter("objectType", objectType);
		sendRequest(this.endpoint.getUrl());
		xpath.setValue(basePath.getValue());
		xpath.append("/GetPermissionCollection/Permissions");
		setXPath(xpath.getValue());

		int count = getElementCount();
		// XPath positions are 1-based, so entry i is read at index i + 1. The buffers and flags
		// are reset first so no value carries over from the previous entry.
		for (int i = 0; i < count; i += 1)
		{
			memberId.clear();
			memberName.clear();

			mask = 0;
			memberIsUser = false;
			memberGlobal = false;

			xpath.setValue(basePath.getValue());
			xpath.append("/GetPermissionCollection/Permissions/[");
			xpath.append(i + 1);
			xpath.append("]");
			setXPath(xpath.getValue());

			memberId.append(getElementText("MemberID"));
			memberName.append(getElementText("UserLogin"));
			mask = getElementInt("Mask");
			memberIsUser = getElementBoolean("MemberIsUser");
			memberGlobal = getElementBoolean("MemberGlobal");
			// Group entries carry no login, so fall back to the group name
			if (memberName.length() == 0) {
				memberName.append(getElementText("GroupName"));
			}
			addPermission(memberId.getValue(), mask, memberIsUser, memberGlobal, memberName.getValue());
		}

		// Closes the request opened by beginRequest above.
		endRequest();
	}

	public void addPermission(String memberId, int mask, boolean memberIsUser, boolean memberGlobal, String memberName)
	{
		if (this.delegate != null) {
			this.delegate.beginSection(memberId, mask, memberIsUser, memberGlobal, memberName);
		}
	}

	@Override
	public void onStatus(int code, String message)
	{
		if (this.delegate != null) {
			this.delegate.writeEntry(code, message);
		}
	}

	@Override
	protected String parseValue(AttributeParser parser)
		throws SqlException
	{
		return super.parseValue(parser);
	}
}
