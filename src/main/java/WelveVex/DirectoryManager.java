/*
 * Drives a remote directory service through inherited request helpers, calling resetRequest,
 * beginRequest or beginAdminRequest, addParameter and sendRequest for every operation. createSite
 * and deleteSite go to adminUrl, and all other calls go to serviceUrl. The fetch methods clear and
 * refill the shared groups, roles and users vectors from the XML response and pass each entry to
 * the listener. addGroups, addGroupsToRole, addRoles and the update methods read those vectors and
 * send one request per entry, while addUsersToGroup and addUsersToRole pack every user into one
 * request. Scope and the UserGroup, UserRole and CustomWebTemplate properties choose which command
 * variants are sent.
 */
package WelveVex;

import java.util.Vector;

public class DirectoryManager extends SharePointClientBase {

    /**
     * Holds ConnectionSettings6 entries: fetchGroups and fetchGroupsForUser fill it, and
     * addGroups, addGroupsToRole and updateGroups read from it.
     */
    private Vector groups = new Vector();

    /**
     * Holds ConnectionSettings10 entries: the three role fetch methods fill it, and addRoles and
     * updateRoleDefinitions send from it.
     */
    private Vector roles = new Vector();

    /**
     * Holds ConnectionSettings entries: fetchUsers fills it, and addUsersToGroup, addUsersToRole
     * and updateUsers read from it.
     */
    private Vector users = new Vector();

    /**
     * Must be set through setSiteInfo before createSite, because createSite calls its getters at
     * once; if it is still null, the first getter call throws NullPointerException.
     */
    private ConnectionParameters siteInfo;

    /**
     * Set through the CustomWebTemplate property and read only when createSite gets template index
     * 12.
     */
    private TextBuffer customTemplate = new TextBuffer();

    // 0 targets the site, any other value the web
    private int scope;

    /**
     * Set through the UserGroup property; when it is non-empty, fetchUsers lists that group's
     * users and roleFilter is not consulted.
     */
    private TextBuffer groupFilter = new TextBuffer();

    /**
     * Set through the UserRole property; fetchUsers uses it only when groupFilter is empty.
     */
    private TextBuffer roleFilter = new TextBuffer();

    /**
     * Stays null unless the configuration object is a ReportSink, and in that case every notify
     * and report call does nothing.
     */
    ReportSink listener = null;

    public DirectoryManager(Object oConfig, Object oCmds) {
        super(oConfig, oCmds);

        // The configuration object doubles as the event sink when it implements ReportSink, so no
        // separate registration call exists.
        if (oConfig instanceof ReportSink) {
            listener = (ReportSink) oConfig;
        }

        try {
            initialize();
        } catch (ApiException ignored) {
        }
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int value) {
        scope = value;
    }

    /**
     * Returns the live vector, not a copy, so entries the caller adds or edits here are exactly
     * what addGroups, addGroupsToRole and updateGroups send.
     */
    public Vector getGroups() {
        return groups;
    }

    public Vector getRoles() {
        return roles;
    }

    public Vector getUsers() {
        return users;
    }

    public ConnectionParameters getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(ConnectionParameters value) {
        siteInfo = value;
    }

    /**
     * Creates one remote group per entry in groups. Each entry supplies the owner from getSchema,
     * the default login from getServer, the group name from getPassword and the description from
     * getDatabase.
     */
    public void addGroups() {
        int nIdx = 0;

        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        // nIdx advances only after a successful send. Any failure throws out of the loop, so
        // entries before it stay created, later ones are never sent, and completeRequest runs only
        // when every entry succeeded.
        while (nIdx < groups.size()) {
            ConnectionSettings6 current = (ConnectionSettings6) groups.get(nIdx);

            // These checks run per entry just before its own request. An empty field in entry 2
            // therefore stops the loop after entries 0 and 1 were already sent.
            tbTmp.set(current.getSchema());
            if (tbTmp.length() == 0) {
                throw new ApiException(909, "The OwnerLogin provided is invalid.");
            }

            tbTmp.set(current.getServer());
            if (tbTmp.length() == 0) {
                throw new ApiException(909, "The DefaultLogin provided is invalid.");
            }

            tbTmp.set(current.getPassword());
            if (tbTmp.length() == 0) {
                throw new ApiException(909, "The group name provided is invalid.");
            }

            // Resetting inside the loop starts each request afresh from resetRequest, before this
            // entry's parameters are added.
            resetRequest();
            beginRequest("AddGroup", "directory/", tbCmd);
            addParameter("groupName", current.getPassword());
            addParameter("ownerIdentifier", current.getSchema());
            // A getTimeout of 0 sends ownerType User; any other value, such as 1, sends Group.
            addParameter("ownerType", (current.getTimeout() == 0) ? "User" : "Group");
            addParameter("defaultUserLoginName", current.getServer());
            addParameter("description", current.getDatabase());

            try {
                sendRequest(serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Sends one AddGroupToRole request per entry in groups, using only each entry's getPassword as
     * the group name and the same role for all. Failures are wrapped with the index, as in
     * addGroups.
     */
    public void addGroupsToRole(String role) {
        int nIdx = 0;
        TextBuffer tbCmd = new TextBuffer();

        while (nIdx < groups.size()) {
            ConnectionSettings6 current = (ConnectionSettings6) groups.get(nIdx);

            resetRequest();
            beginRequest("AddGroupToRole", "directory/", tbCmd);
            addParameter("roleName", role);
            addParameter("groupName", current.getPassword());

            try {
                sendRequest(this.serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Sends one AddRoleDef request per entry in roles, with the name from getPassword, the
     * description from getHost and the permission mask as the text setLong makes from getTimeout.
     */
    public void addRoles() {
        int nIdx = 0;
        TextBuffer tbCmd = new TextBuffer();

        while (nIdx < roles.size()) {
            ConnectionSettings10 sRole = (ConnectionSettings10) roles.get(nIdx);

            resetRequest();
            beginRequest("AddRoleDef", "directory/", tbCmd);
            addParameter("roleName", sRole.getPassword());
            addParameter("description", sRole.getHost());

            TextBuffer tbValue = new TextBuffer();
            tbValue.setLong(sRole.getTimeout());

            addParameter("permissionMask", tbValue.getText());

            try {
                sendRequest(serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Builds one CreateSite admin request from siteInfo and sends it to adminUrl instead of
     * serviceUrl.
     */
    public void createSite() {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginAdminRequest("CreateSite", tbCmd);

        addParameter("Url", siteInfo.getUrl());
        addParameter("Title", siteInfo.getTitle());
        addParameter("Description", siteInfo.getDescription());
        addParameter("Lcid", "1033");

        // Template indexes 0 to 11 each map to a fixed identifier and 12 uses customTemplate. Any
        // other index falls through without adding a WebTemplate parameter at all.
        switch (siteInfo.getTemplate()) {
            case 0:
                addParameter("WebTemplate", "STS#0");
                break;

            case 1:
                addParameter("WebTemplate", "STS#1");
                break;

            case 2:
                addParameter("WebTemplate", "STS#2");
                break;

            case 3:
                addParameter("WebTemplate", "MPS#0");
                break;

            case 4:
                addParameter("WebTemplate", "MPS#1");
                break;

            case 5:
                addParameter("WebTemplate", "MPS#2");
                break;

            case 6:
                addParameter("WebTemplate", "MPS#3");
                break;

            case 7:
                addParameter("WebTemplate", "MPS#4");
                break;

            case 8:
                addParameter("WebTemplate", "BLOG#0");
                break;

            case 9:
                addParameter("WebTemplate", "WIKI#0");
                break;

            case 10:
                addParameter("WebTemplate", "SGS#0");
                break;

            case 11:
                addParameter("WebTemplate", "SGS#1");
                break;

            case 12:
                // Index 12 is refused with code 909 before anything is sent when CustomWebTemplate
                // was never set or was set to empty text.
                if (customTemplate.length() <= 0) {
                    throw new ApiException(909, "If CustomSite is specified, the custom site template must be set using the CustomWebTemplate configuration");
                }

                addParameter("WebTemplate", customTemplate.getText());
                break;
        }

        addParameter("OwnerLogin", siteInfo.getOwnerLogin());
        addParameter("OwnerName", siteInfo.getOwnerName());
        addParameter("OwnerEmail", siteInfo.getOwnerEmail());
        addParameter("PortalUrl", "");
        addParameter("PortalName", "");

        sendRequest(adminUrl.getText());
    }

    /**
     * Sends every entry in users to one group in a single AddUserCollectionToGroup request, as an
     * XML list rather than one call per user.
     */
    public void addUsersToGroup(String group) {
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        tbTmp.append("<Users xmlns=''>");

        // Each user maps getHost to Name, getType to LoginName, getName to Email and getPort to
        // Notes. Every value is escaped because it sits inside a single-quoted attribute.
        for (int i = 0; i < users.size(); i++) {
            ConnectionSettings current = (ConnectionSettings) users.get(i);

            tbTmp.append("<User Name='");
            tbTmp.append(escapeAttribute(current.getHost()));
            tbTmp.append("'  LoginName='");
            tbTmp.append(escapeAttribute(current.getType()));
            tbTmp.append("'  Email='");
            tbTmp.append(escapeAttribute(current.getName()));
            tbTmp.append("'  Notes='");
            tbTmp.append(escapeAttribute(current.getPort()));
            tbTmp.append("'/>");
        }

        // With an empty users vector, the payload is just the opening and closing Users tags, and
        // the request is still sent.
        tbTmp.append("</Users>");
        resetRequest();
        beginRequest("AddUserCollectionToGroup", "directory/", tbCmd);
        addParameter("groupName", group);
        addXmlParameter("usersInfoXml", tbTmp.getText());

        sendRequest(this.serviceUrl.getText());
    }

    /**
     * Builds the same XML user list as addUsersToGroup and differs only in the command name and
     * the roleName parameter.
     */
    public void addUsersToRole(String role) {
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        tbTmp.append("<Users xmlns=''>");

        for (int i = 0; i < users.size(); i++) {
            ConnectionSettings current = (ConnectionSettings) users.get(i);

            tbTmp.append("<User Name='");
            tbTmp.append(escapeAttribute(current.getHost()));
            tbTmp.append("'  LoginName='");
            tbTmp.append(escapeAttribute(current.getType()));
            tbTmp.append("'  Email='");
            tbTmp.append(escapeAttribute(current.getName()));
            tbTmp.append("'  Notes='");
            tbTmp.append(escapeAttribute(current.getPort()));
            tbTmp.append("'/>");
        }

        tbTmp.append("</Users>");
        resetRequest();
        beginRequest("AddUserCollectionToRole", "directory/", tbCmd);
        addParameter("roleName", role);
        addXmlParameter("usersInfoXml", tbTmp.getText());

        sendRequest(this.serviceUrl.getText());
    }

    // Escapes text placed inside a single-quoted XML attribute.
    private static String escapeAttribute(String value) {
        // Null input is passed back as null instead of becoming an empty string.
        if (value == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // For the input a<b's, the output is a&lt;b&apos;s. All five XML special characters
            // are replaced, including the double quote, even though the attributes use single
            // quotes.
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * The remove methods send a single request each and never call completeRequest, unlike the
     * loops that work through a vector.
     */
    public void removeGroup(String group) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginRequest("RemoveGroup", "directory/", tbCmd);
        addParameter("groupName", group);

        sendRequest(this.serviceUrl.getText());
    }

    public void removeGroupFromRole(String role, String group) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginRequest("RemoveGroupFromRole", "directory/", tbCmd);
        addParameter("roleName", role);
        addParameter("groupName", group);

        sendRequest(this.serviceUrl.getText());
    }

    public void removeRole(String role) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginRequest("RemoveRole", "directory/", tbCmd);
        addParameter("roleName", role);

        sendRequest(this.serviceUrl.getText());
    }

    /**
     * dir is sent as the Url parameter of the DeleteSite admin request, which goes to adminUrl
     * like createSite.
     */
    public void deleteSite(String dir) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginAdminRequest("DeleteSite", tbCmd);
        addParameter("Url", dir);

        sendRequest(adminUrl.getText());
    }

    public void removeUserFromSite(String username) {
        TextBuffer tbCmd = new TextBuffer();
        // A scope of 0 sends RemoveUserFromSite, and any other value sends RemoveUserFromWeb.
        String sCommandName = (this.scope == 0) ? "RemoveUserFromSite" : "RemoveUserFromWeb";
        resetRequest();
        beginRequest(sCommandName, "directory/", tbCmd);
        addParameter("userLoginName", username);
        sendRequest(this.serviceUrl.getText());
    }

    public void removeUserFromGroup(String group, String user) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginRequest("RemoveUserFromGroup", "directory/", tbCmd);
        addParameter("groupName", group);
        addParameter("userLoginName", user);

        sendRequest(this.serviceUrl.getText());
    }

    public void removeUserFromRole(String role, String user) {
        TextBuffer tbCmd = new TextBuffer();
        resetRequest();
        beginRequest("RemoveUserFromRole", "directory/", tbCmd);
        addParameter("roleName", role);
        addParameter("userLoginName", user);

        sendRequest(this.serviceUrl.getText());
    }

    /**
     * Replaces groups with the site or web group list, depending on scope, and reports each group
     * to the listener.
     */
    public void fetchGroups() {
        int nNodes;
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();
        String sCommandName = (this.scope == 0) ? "GetGroupCollectionFromSite" : "GetGroupCollectionFromWeb";

        resetRequest();
        // The vector is cleared before sending, so a failed request leaves groups empty rather
        // than holding the previous contents.
        groups.clear();
        beginRequest(sCommandName, "directory/", tbCmd);
        sendRequest(this.serviceUrl.getText());

        // The count path is whatever beginRequest left in tbCmd, then the command name, then
        // Groups.
        tbTmp.set(tbCmd.getText());
        tbTmp.append("/");
        tbTmp.append(sCommandName);
        tbTmp.append("/Groups");
        setXPath(tbTmp.getText());

        nNodes = getNodeCount();
        // The node index is 1-based: i = 0 selects Groups/[1], and the last pass selects
        // Groups/[nNodes].
        for (int i = 0; i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/");
            tbTmp.append(sCommandName);
            tbTmp.append("/Groups/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings6 sGroup = new ConnectionSettings6();

            // The new entry is appended first and then filled through lastElement. ID goes to
            // setUsername, Name to setPassword and Description to setDatabase.
            groups.add(sGroup);
            ConnectionSettings6 current = (ConnectionSettings6) groups.lastElement();
            current.setUsername(getAttributeValue("ID"));
            current.setPassword(getAttributeValue("Name"));
            current.setDatabase(getAttributeValue("Description"));

            // The listener receives Description, ID and Name in that order, followed by two empty
            // strings.
            notifyGroupChange(getAttributeValue("Description"), getAttributeValue("ID"), getAttributeValue("Name"), "", "");
        }

        completeRequest();
    }

    /**
     * Replaces roles with the site's role definitions. The command does not depend on scope, and
     * the node path has no command-name segment, unlike fetchGroups.
     */
    public void fetchRolesAndPermissions() {
        int nNodes;
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        resetRequest();
        roles.clear();
        beginRequest("GetRolesAndPermissionsForSite", "directory/", tbCmd);
        sendRequest(serviceUrl.getText());

        tbTmp.set(tbCmd.getText());
        tbTmp.append("/Roles/");
        setXPath(tbTmp.getText());

        nNodes = getNodeCount();
        for (int i = 0; i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/Roles/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings10 sRole = new ConnectionSettings10();

            roles.add(sRole);
            ConnectionSettings10 current = (ConnectionSettings10) roles.lastElement();

            TextBuffer tbValue = new TextBuffer();
            current.setUser(getAttributeValue("ID"));
            current.setPassword(getAttributeValue("Name"));
            current.setHost(getAttributeValue("Description"));
            // compareText returning 0 means the Hidden attribute matched True, and that boolean is
            // stored through setConnected.
            current.setConnected(compareText("True", getAttributeValue("Hidden")) == 0);
            current.setCharset(getAttributeValue("Type"));
            tbValue.set(getAttributeValue("BasePermissions"));
            // When tbValue.equals reports a match with FullMask, -1 is stored; otherwise the value
            // from toLong is stored through setTimeout, which addRoles and updateRoleDefinitions
            // later send back as the permission mask.
            current.setTimeout(tbValue.equals("FullMask") ? -1L : tbValue.toLong());

            // The listener receives the description, the hidden flag, the ID, the name, the
            // permission value and the type, in that order.
            notifyRoleChange(current.getHost(), current.getConnected(), current.getUser(), current.getPassword(), current.getTimeout(), current
                    .getCharset());
        }

        completeRequest();
    }

    /**
     * Replaces users with the members of one group, one role, or the whole site or web, and
     * reports each user to the listener.
     */
    public void fetchUsers() {
        int nNodes;
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();
        String sCommandName;

        resetRequest();
        users.clear();

        // groupFilter takes precedence: with both UserGroup and UserRole set, only the group is
        // queried. Only when both are empty does scope pick between the site and web collections.
        if (groupFilter.length() > 0) {
            sCommandName = "GetUserCollectionFromGroup";
            addParameter("groupName", groupFilter.getText());
        } else if (roleFilter.length() > 0) {
            sCommandName = "GetUserCollectionFromRole";
            addParameter("roleName", roleFilter.getText());
        } else {
            sCommandName = (this.scope == 0) ? "GetUserCollectionFromSite" : "GetUserCollectionFromWeb";
        }

        beginRequest(sCommandName, "directory/", tbCmd);
        sendRequest(this.serviceUrl.getText());

        tbTmp.set(tbCmd.getText());
        tbTmp.append("/");
        tbTmp.append(sCommandName);
        tbTmp.append("/Users");
        setXPath(tbTmp.getText());

        nNodes = getNodeCount();
        for (int i = 0; i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/");
            tbTmp.append(sCommandName);
            tbTmp.append("/Users/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings sUser = new ConnectionSettings();

            users.add(sUser);
            ConnectionSettings current = (ConnectionSettings) users.lastElement();
            // The XML attributes are stored in these ConnectionSettings setters, which are the
            // same getters addUsersToGroup and updateUsers read back: Name via setHost, LoginName
            // via setType, Email via setName and Notes via setPort.
            current.setValue(getAttributeValue("ID"));
            current.setUser(getAttributeValue("Sid"));
            current.setHost(getAttributeValue("Name"));
            current.setType(getAttributeValue("LoginName"));
            current.setName(getAttributeValue("Email"));
            current.setPort(getAttributeValue("Notes"));
            // IsSiteAdmin and IsDomainGroup become booleans only when compareText matches True, so
            // a missing or differently spelled value gives false.
            current.setReadOnly(compareText("True", getAttributeValue("IsSiteAdmin")) == 0);
            current.setEnabled(compareText("True", getAttributeValue("IsDomainGroup")) == 0);

            // The listener receives getName (the Email attribute) first and the Sid value last, in
            // the order shown.
            notifyUserChange(current.getName(), current.getValue(), current.isEnabled(), current.isReadOnly(), current.getType(), current.getHost(), current
                    .getPort(), current.getUser());
        }

        completeRequest();
    }

    /**
     * Sends UpdateGroupInfo for each entry in groups, keyed by the current name from getPassword.
     * A rename happens only when getCatalog holds text.
     */
    public void updateGroups() {
        int nIdx = 0;
        TextBuffer tbCmd = new TextBuffer();

        while (nIdx < groups.size()) {
            ConnectionSettings6 current = (ConnectionSettings6) groups.get(nIdx);

            resetRequest();
            beginRequest("UpdateGroupInfo", "directory/", tbCmd);
            addParameter("oldGroupName", current.getPassword());
            // With getPassword as Staff and getCatalog empty, the name stays Staff. With
            // getCatalog set to Team, the group named Staff is renamed to Team.
            addParameter("groupName", (textLength(current.getCatalog()) == 0) ? current.getPassword() : current.getCatalog());
            addParameter("ownerIdentifier", current.getSchema());
            addParameter("ownerType", (current.getTimeout() == 0) ? "User" : "Group");
            addParameter("description", current.getDatabase());

            try {
                sendRequest(serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Sends UpdateRoleDefInfo for each role, keyed by getPassword. A non-empty getDatabase becomes
     * the new role name, and the mask is rendered from getTimeout as in addRoles.
     */
    public void updateRoleDefinitions() {
        int nIdx = 0;
        TextBuffer tbCmd = new TextBuffer();

        while (nIdx < roles.size()) {
            ConnectionSettings10 role = (ConnectionSettings10) roles.get(nIdx);

            resetRequest();
            beginRequest("UpdateRoleDefInfo", "directory/", tbCmd);
            addParameter("oldRoleName", role.getPassword());
            addParameter("roleName", (textLength(role.getDatabase()) == 0) ? role.getPassword() : role.getDatabase());
            addParameter("description", role.getHost());

            TextBuffer tbValue = new TextBuffer();
            tbValue.setLong(role.getTimeout());

            addParameter("permissionMask", tbValue.getText());

            try {
                sendRequest(serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Sends UpdateUserInfo for each user, keyed by the login name from getType. The name, email
     * and notes come from getHost, getName and getPort.
     */
    public void updateUsers() {
        int nIdx = 0;
        TextBuffer tbCmd = new TextBuffer();

        while (nIdx < users.size()) {
            ConnectionSettings user = (ConnectionSettings) users.get(nIdx);

            resetRequest();
            beginRequest("UpdateUserInfo", "directory/", tbCmd);
            addParameter("userLoginName", user.getType());
            addParameter("userName", user.getHost());
            addParameter("userEmail", user.getName());
            addParameter("userNotes", user.getPort());

            try {
                sendRequest(serviceUrl.getText());
                nIdx++;
            } catch (ApiException e) {
                TextBuffer tbErr = new TextBuffer();

                tbErr.append("Index: ");
                tbErr.append(nIdx);
                tbErr.append(", Error: ");
                tbErr.append(e.getMessage());
                throw new ApiException(909, tbErr.getText());
            }
        }

        completeRequest();
    }

    /**
     * Replaces groups with the groups of one login, parsed and reported exactly as in fetchGroups.
     */
    public void fetchGroupsForUser(String username) {
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        resetRequest();
        groups.clear();

        beginRequest("GetGroupCollectionFromUser", "directory/", tbCmd);
        addParameter("userLoginName", username);

        sendRequest(this.serviceUrl.getText());

        tbTmp.set(tbCmd.getText());
        tbTmp.append("/GetGroupCollectionFromUser/Groups/");
        setXPath(tbTmp.getText());

        // The node count is read once, when the loop starts, from the Groups path set just above.
        for (int i = 0, nNodes = getNodeCount(); i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/GetGroupCollectionFromUser/Groups/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings6 sGroup = new ConnectionSettings6();

            groups.add(sGroup);
            ConnectionSettings6 current = (ConnectionSettings6) groups.lastElement();

            current.setUsername(getAttributeValue("ID"));
            current.setPassword(getAttributeValue("Name"));
            current.setDatabase(getAttributeValue("Description"));

            notifyGroupChange(getAttributeValue("Description"), getAttributeValue("ID"), getAttributeValue("Name"), "", "");
        }

        completeRequest();
    }

    /**
     * Replaces roles with the roles of one login. Each node is parsed and reported the same way as
     * in fetchRolesAndPermissions.
     */
    public void fetchRolesForUser(String username) {
        int nNodes;
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        resetRequest();
        roles.clear();

        beginRequest("GetRoleCollectionFromUser", "directory/", tbCmd);
        addParameter("userLoginName", username);

        sendRequest(this.serviceUrl.getText());

        tbTmp.set(tbCmd.getText());
        tbTmp.append("/GetRoleCollectionFromUser/Roles/");
        setXPath(tbTmp.getText());

        nNodes = getNodeCount();
        for (int i = 0; i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/GetRoleCollectionFromUser/Roles/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings10 sRole = new ConnectionSettings10();

            roles.add(sRole);
            ConnectionSettings10 current = (ConnectionSettings10) roles.lastElement();

            TextBuffer tbValue = new TextBuffer();

            current.setUser(getAttributeValue("ID"));
            current.setPassword(getAttributeValue("Name"));
            current.setHost(getAttributeValue("Description"));
            current.setConnected(compareText("True", getAttributeValue("Hidden")) == 0);
            current.setCharset(getAttributeValue("Type"));
            tbValue.set(getAttributeValue("BasePermissions"));
            current.setTimeout(tbValue.equals("FullMask") ? -1L : tbValue.toLong());

            notifyRoleChange(current.getHost(), current.getConnected(), current.getUser(), current.getPassword(), current.getTimeout(), current
                    .getCharset());
        }

        completeRequest();
    }

    /**
     * Replaces roles with the roles granted to one group, using the same per-node parsing and
     * FullMask handling as the other role fetches.
     */
    public void fetchRolesForGroup(String group) {
        int nNodes;
        TextBuffer tbCmd = new TextBuffer();
        TextBuffer tbTmp = new TextBuffer();

        resetRequest();
        roles.clear();

        beginRequest("GetRoleCollectionFromGroup", "directory/", tbCmd);
        addParameter("groupName", group);

        sendRequest(this.serviceUrl.getText());

        tbTmp.set(tbCmd.getText());
        tbTmp.append("/GetRoleCollectionFromGroup/Roles/");
        setXPath(tbTmp.getText());

        nNodes = getNodeCount();
        for (int i = 0; i < nNodes; i++) {
            tbTmp.set(tbCmd.getText());
            tbTmp.append("/GetRoleCollectionFromGroup/Roles/[");
            tbTmp.append(i + 1);
            tbTmp.append("]");
            setXPath(tbTmp.getText());

            ConnectionSettings10 sRole = new ConnectionSettings10();

            roles.add(sRole);
            ConnectionSettings10 current = (ConnectionSettings10) roles.lastElement();
            TextBuffer tbValue = new TextBuffer();

            current.setUser(getAttributeValue("ID"));
            current.setPassword(getAttributeValue("Name"));
            current.setHost(getAttributeValue("Description"));
            current.setConnected(compareText("True", getAttributeValue("Hidden")) == 0);
            current.setCharset(getAttributeValue("Type"));
            tbValue.set(getAttributeValue("BasePermissions"));
            current.setTimeout(tbValue.equals("FullMask") ? -1L : tbValue.toLong());

            notifyRoleChange(current.getHost(), current.getConnected(), current.getUser(), current.getPassword(), current.getTimeout(), current
                    .getCharset());
        }

        completeRequest();
    }

    /**
     * The arguments are forwarded unchanged in the order received. When no listener is set, the
     * call does nothing.
     */
    public void notifyGroupChange(String group, String defaultUser, String owner, String type, String description) {
        if (listener != null) {
            listener.report(group, defaultUser, owner, type, description);
        }
    }

    public void notifyRoleChange(String role, boolean readOnly, String user, String group, long perms, String type) {
        if (listener != null) {
            listener.report(role, readOnly, user, group, perms, type);
        }
    }

    public void notifyUserChange(String value, String user, boolean enabled, boolean readOnly, String type, String host, String port,
            String domain) {
        if (listener != null) {
            listener.report(value, user, enabled, readOnly, type, host, port, domain);
        }
    }

    /**
     * Forwards type and message to the listener when one is set. Without a listener, these
     * messages are dropped.
     */
    @Override
    public void report(int type, String message) {
        if (listener != null) {
            listener.report(type, message);
        }
    }

    /**
     * Handles UserGroup, UserRole and CustomWebTemplate here and passes every other property name
     * to the base class. A request with no value reads the current text, and a request with a
     * value stores it.
     */
    @Override
    protected String handleProperty(PropertyRequest request) throws ApiException {
        if (request.matchesName("UserGroup")) {
            if (request.isValueless()) {
                return groupFilter.getText();
            } else {
                groupFilter.set(request.getValue());
            }
        } else if (request.matchesName("UserRole")) {
            if (request.isValueless()) {
                return roleFilter.getText();
            } else {
                roleFilter.set(request.getValue());
            }
        } else if (request.matchesName("CustomWebTemplate")) {
            if (request.isValueless()) {
                return customTemplate.getText();
            } else {
                customTemplate.set(request.getValue());
            }
        } else {
            return super.handleProperty(request);
        }

        // Setting any of the three handled properties returns empty text; for example, setting
        // UserGroup to Staff returns "" and later reads return Staff.
        return "";
    }
}
