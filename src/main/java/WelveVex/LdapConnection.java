/*
 * Implements an LDAP client over the inherited TCP connection. Public operations such as bind,
 * search, modify and the Active Directory listings store their parameters in fields and call
 * execute with an action number. performAction then encodes one BER request through encodeAndSend,
 * sends it and, while timerHandle is non-zero, pumps doEvents until onData sets the PositionFlag
 * for that message id. onData splits the receive buffer into messages and fills resultCode,
 * errorMessage, matchedDn, attributes, entries and the page cookie. It reports each step through
 * the on* methods to the DiagnosticLogger when one is set. Request and reply code share these
 * fields, so every operation uses what earlier setters left, and pendingAction lets only one
 * operation run at a time.
 */
package WelveVex;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class LdapConnection extends TcpClient {
    /**
     * OIDs of the paged-results control, the sort control and the StartTLS extended operation,
     * held as Latin-1 bytes. They are written straight into BER octet strings and compared byte by
     * byte with OIDs read back in readResponseControls and onData.
     */
    private final static byte[] pagedResultsOid = StringUtil.stringToLatin1Bytes("1.2.840.113556.1.4.319");  //NON-NLS
    private final static byte[] sortControlOid = StringUtil.stringToLatin1Bytes("1.2.840.113556.1.4.473");  //NON-NLS
    private final static byte[] startTlsOid = StringUtil.stringToLatin1Bytes("1.3.6.1.4.1.1466.20037");  //NON-NLS
    private final static int tlsNone = 0;
    private final static int tlsPending = 1;
    private final static int tlsStarted = 2;
    /**
     * tlsState goes from tlsNone to tlsPending when connect sends the StartTLS request, and to
     * tlsStarted when onData sees a successful extended response for it. connect keeps pumping
     * events while it stays tlsPending.
     */
    private int tlsState = tlsNone;
    /**
     * Latest SASL token. prepareSaslToken replaces it with the client's next token before each
     * bind request. onData replaces it with the server's credentials when a bind returns result
     * 14. Null means no exchange has started yet.
     */
    private byte[] saslToken = null;
    /**
     * Digest state created on the first DIGEST-MD5 step and reused by the later steps of the same
     * bind.
     */
    private SaslDigest authContext = null;
    /**
     * Also selects the string encoding: 3 or more means UTF-8 in encodeString, decodeString and
     * getCharset; lower versions use the platform or configured charset.
     */
    private int ldapVersion = 3;
    /**
     * Action number of the running operation, 0 when idle. performAction sets and clears it.
     * encodeAttributes, encodeAndSend and onData read it to choose behaviour, for example the AD
     * listing callbacks for 11 to 13 or the hidden hex dump for 14.
     */
    private int pendingAction = 0;
    private int abandonId = 0;   // Message id
    /**
     * Id for the next request. encodeAndSend writes it and then increments it, so the trace and
     * the awaited PositionFlag both use the value from before the increment.
     */
    private int messageId = 1;
    /**
     * Cap on the AttributeValue items parseSearchEntries keeps per entry; -1 means no cap. Items
     * past the cap, extra values included, are dropped without notice.
     */
    private int maxAttributes = -1;
    /**
     * Attribute list shared by requests and replies: add, modify and compare encode it, and each
     * search entry replaces it. An item whose name is empty holds a further value of the nearest
     * named item before it.
     */
    private Vector attributes = new Vector();
    /**
     * Attribute names saved from the first page of a paged search, so later pages ask for the same
     * names even though attributes by then holds result values.
     */
    private Vector requestedAttributes = new Vector();
    /**
     * LdapReferral objects built from the referral URLs of the latest result or search reference.
     * The vector is replaced after each finished result.
     */
    private Vector entries = new Vector();
    /**
     * When true, each search reference URL is also reported through onSearchResult as well as
     * onSearchResultReference.
     */
    private boolean pendingMessage = false;
    private boolean pagingInProgress = false;  // set while a paged search is resent for the next page
    private String baseDn = "";
    private String newRdn = "";
    private boolean deleteOldRdn = true;
    /**
     * newSuperior is written into a modify-DN request only when it is non-empty. moveTo sets it
     * for one call and clears it afterwards.
     */
    private String newSuperior = "";
    // LDAP auth parameters
    private String bindPassword = "";
    // Final result received
    private int resultCode = 0;
    /**
     * errorMessage holds the server's diagnostic text, or describeResult's text when the server
     * sent none. matchedDn holds a result's matched DN, or the DN of the latest search entry.
     */
    private String errorMessage = "";
    private String matchedDn = "";
    // Search parameters
    private int derefAliases = 0;
    private String filter = "";
    private boolean returnValues = true;  // search return values or just names
    /**
     * Search scope written as an enumeration. 2 searches the whole subtree. findDefaultDns sets 0
     * to read only the base entry.
     */
    private int scope = 2;
    /**
     * A size or time limit of 0 asks the server for no limit.
     */
    private int sizeLimit = 0;
    private int timeLimit = 0;
    /**
     * Collects bytes from onData until a whole BER message is present; compact drops what has been
     * consumed.
     */
    private AsnOutput receiveBuffer = new AsnOutput(emptyBytes);
    private String sortKeys = "";
    /**
     * Encoded sort control built by setSortKeys. A fresh AsnOutput with tag 0 means no sort
     * control is sent.
     */
    private AsnOutput sortControl = new AsnOutput();
    // paging
    private int pageSize = 0;
    private byte[] pageCookie = emptyBytes;
    /**
     * buildPagingControl builds pagingControl from pageSize and pageCookie. Tag 0 on it means
     * paging is off.
     */
    private AsnOutput pagingControl = new AsnOutput();
    // Extended operations
    private byte[] extendedName = emptyBytes;
    /**
     * Name and value of the extended request to send. onData overwrites both with the name and
     * value of each extended response.
     */
    private byte[] extendedPayload = emptyBytes;
    
    /////////////////////////////
    // Extended properties
    private boolean ignoreUnidentifiedPackets = false;
    /**
     * OIDs and values of the controls on the last reply, matched by index. They are cleared before
     * every request is sent.
     */
    private Vector responseControls = new Vector();
    private Vector responseControlValues = new Vector();
    // Note: these are byte[]
    private Vector requestControls = new Vector();
    /**
     * Controls sent with every request, matched by index as OID bytes and value bytes.
     * parseControls fills them from the RequestControls property, and each is sent as
     * non-critical.
     */
    private Vector requestControlValues = new Vector();
    private boolean friendlyGuid = false;
    /**
     * These two flags are only stored here and read or written through properties.
     */
    private boolean friendlySid = false;
    
    /////////////////////////////
    // Active Directory
    private boolean inGroupLookup = false;
    /**
     * Default filters for the AD listings. A filter without outer parentheses is wrapped before it
     * is used.
     */
    private String groupsFilter = "objectclass=group";
    private String groupMembersFilter = "objectclass=user";
    private String computersFilter = "objectclass=computer";
    private String usersDn = "";
    /**
     * Containers searched by the AD listings. While one is empty, ensureDns looks it up from the
     * server's root entry.
     */
    private String computersDn = "";

    // Diagnostic logger
    private DiagnosticLogger logger = null;

    /**
     * A system object that is a DiagnosticLogger becomes the event sink. initState then sets the
     * protocol state to its defaults and the port to 389.
     */
    public LdapConnection(Object system, Object onEvent) {
        super(system, onEvent);
        if (system instanceof DiagnosticLogger) {
            logger = (DiagnosticLogger) system;
        }
        initState();
    }

    @Override
    public void reset() {
        // Resets protocol state only. The logger, AD filters and DNs, inGroupLookup, firewall and
        // certificates are not touched by initState and keep their values.
        initState();
    }

    /**
     * Vectors and buffers are replaced, not cleared. A vector handed out earlier by getAttributes
     * or getEntries keeps its old contents.
     */
    private void initState() {
        tlsState = tlsNone;
        saslToken = null;
        authContext = null;
        ldapVersion = 3;
        pendingAction = 0;
        abandonId = 0;
        messageId = 1;
        maxAttributes = -1;
        attributes = new Vector();
        requestedAttributes = new Vector();
        entries = new Vector();
        pendingMessage = false;
        pagingInProgress = false;
        baseDn = "";
        newRdn = "";
        deleteOldRdn = true;
        newSuperior = "";
        // LDAP auth parameters
        bindPassword = "";
        // Final result received
        resultCode = 0;
        errorMessage = "";
        matchedDn = "";
        // Search parameters
        derefAliases = 0;
        filter = "";
        returnValues = true;
        scope = 2;
        sizeLimit = 0;
        timeLimit = 0;
        receiveBuffer = new AsnOutput(emptyBytes);
        sortKeys = "";
        sortControl = new AsnOutput();
        // paging
        pageSize = 0;
        pageCookie = emptyBytes;
        pagingControl = new AsnOutput();
        // Extended operations
        extendedName = emptyBytes;
        extendedPayload = emptyBytes;
        
        ///////////////////////////////
        // Extended properties
        ignoreUnidentifiedPackets = false;
        responseControls = new Vector();
        responseControlValues = new Vector();
        requestControls = new Vector();
        requestControlValues = new Vector();
        friendlyGuid = false;
        friendlySid = false;
        
        // Set default port
        try {
            // A failure to set the default port is ignored. sentinel keeps 389 as the port
            // connectThroughFirewall uses when the remote port is not positive.
            setRemotePort(389);
        } catch (ApiException ignored) {
        }
        setTimeout(60);
        sentinel = 389;
    }

    /**
     * Sets the owner; an owner that is a DiagnosticLogger receives the events.
     *
     * @param logOutputStream
     */
    @Override
    public void setLogSink(Object logOutputStream) {
        // Only a DiagnosticLogger replaces logger. Any other sink goes to the base class only, and
        // the current logger stays in place.
        if (logOutputStream instanceof DiagnosticLogger) {
            logger = (DiagnosticLogger) logOutputStream;
        }
        super.setLogSink(logOutputStream);
    }
    
    /**
     * Looks for the first item whose name equals attributeName exactly and returns its decoded
     * value, or an empty string when none matches. Only that first value is returned; for
     * memberOf=A followed by an empty-named B, the result is A.
     */
    public String getAttributeValue(String attributeName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (((AttributeValue) attributes.elementAt(i)).getName().equals(attributeName)) {
                return decodeString(getValueBytes((AttributeValue) attributes.elementAt(i), false));
            }
        }
        return "";
    }

    /**
     * Abandon gets no reply, so encodeAndSend does not wait, and this returns once the request is
     * written.
     */
    public void abandon(int msgID) throws ApiException {
        abandonId = msgID;
        execute(9);
    }

    public void add() throws ApiException {
        execute(6);
    }

    /**
     * Binds with baseDn as the name, using either bindPassword or a SASL exchange as set by the
     * auth mechanism. performAction opens the connection first when needed.
     */
    public void bind() throws ApiException {
        execute(1);
    }

    /**
     * Only the first attribute and its first value are compared with the entry at baseDn. The
     * outcome is left in resultCode.
     */
    public void compare() throws ApiException {
        execute(8);
    }

    /**
     * Removes the entry named by baseDn; the outcome is left in resultCode.
     */
    public void delete() throws ApiException {
        execute(7);
    }

    public void modify() throws ApiException {
        execute(4);
    }

    /**
     * Renames the entry at baseDn in place. newSuperior is cleared so no parent is encoded, and
     * the old RDN value is always removed.
     */
    public void modifyRdn(String newRDN) throws ApiException {
        newRdn = newRDN;
        newSuperior = "";
        deleteOldRdn = true;
        execute(5);
    }

    /**
     * Keeps the entry's current RDN, taken from baseDn by getRdn, and sends it with the new
     * parent. For example, baseDn CN=Ann,OU=A,DC=x gives newRdn CN=Ann. newSuperior is cleared in
     * finally so a later modifyRdn does not move the entry.
     */
    public void moveTo(String newParentDN) throws ApiException {
        newSuperior = newParentDN;
        newRdn = getRdn(baseDn);
        deleteOldRdn = true;
        try {
            execute(5);
        } finally {
            newSuperior = "";
        }
    }

    /**
     * Sets the search filter and runs the search.
     *
     * @param searchFilter
     * @throws ApiException
     */
    public void search(String searchFilter) throws ApiException {
        // A null filter becomes an empty string. A filter missing either outer parenthesis is
        // wrapped, so objectClass=* becomes (objectClass=*). A filter like (a)(b) already starts
        // and ends with a parenthesis and is used as it is.
        if (searchFilter == null) {
            filter = "";
        } else if (!searchFilter.startsWith("(") || !searchFilter.endsWith(")")) {
            filter = "(" + searchFilter + ")";
        } else {
            filter = searchFilter;
        }
        execute(3);
    }

    /**
     * performAction sends the unbind only when connected, then marks the connection closed without
     * waiting for a reply.
     */
    public void unbind() throws ApiException {
        execute(2);
    }

    /**
     * The name is converted by StringUtil.stringToBytes and the value is sent as given. A null or
     * empty value leaves the optional value out of the request.
     */
    public void extendedRequest(String extendedReqName, byte[] extendedValue) throws ApiException {
        extendedName = StringUtil.stringToBytes(extendedReqName);
        extendedPayload = extendedValue;
        execute(10);
    }

    /**
     * Action 11 goes on the wire as a search, but onData reports each entry through onGroupList
     * instead of onSearchResult.
     */
    private void searchGroups() {
        if (!groupsFilter.startsWith("(") || !groupsFilter.endsWith(")")) {
            filter = "(" + groupsFilter + ")";
        } else {
            filter = groupsFilter;
        }
        execute(11/*listGroups*/);
    }

    /**
     * Lists active directory groups.
     */
    public void listGroups() {
        // Binds and unbinds only when no connection was open on entry, so a caller that bound
        // first keeps its session. ensureDns may first run a separate lookup connection to find
        // usersDn. After the call, baseDn is left set to usersDn.
        boolean bindHere = !isConnected();
        ensureDns(false, true);
        if (bindHere) {
            bind();
        }
        try {
            setBaseDn(usersDn);
            searchGroups();
        } finally {
            if (bindHere) {
                unbind();
            }
        }
    }

    /**
     * ANDs the members filter with a membership test. Domain Users is matched by
     * primaryGroupID=513; any other group by memberOf=CN=<escaped name>,<baseDn>. For example,
     * Sales with baseDn CN=Users,DC=x and the default filter gives
     * (&(objectclass=user)(memberOf=CN=Sales,CN=Users,DC=x)).
     */
    private void searchMemberOf(String nativeGroupId) {
        if (groupMembersFilter.startsWith("(") && groupMembersFilter.endsWith(")")) {
            if (nativeGroupId.equals("Domain Users")) {
                filter = "(&" + groupMembersFilter + "(primaryGroupID=513))";
            } else {
                filter = "(&" + groupMembersFilter + "(memberOf=CN=" + escapeFilterValue(nativeGroupId) + "," + baseDn + "))";
            }
        } else {
            if (nativeGroupId.equals("Domain Users")) {
                filter = "(&(" + groupMembersFilter + ")(primaryGroupID=513))";
            } else {
                filter = "(&(" + groupMembersFilter + ")(memberOf=CN=" + escapeFilterValue(nativeGroupId) + "," + baseDn + "))";
            }
        }
        execute(12/*listGroupMembers*/);
    }

    /**
     * Lists users in an active directory group.
     *
     * @param nativeGroupID
     */
    public void listGroupMembers(String nativeGroupID) {
        // Same bind-if-needed pattern as listGroups. The matching entries arrive through
        // onUserList, chosen in onData by pendingAction 12.
        boolean bindHere = !isConnected();
        ensureDns(false, true);
        if (bindHere) {
            bind();
        }
        try {
            setBaseDn(usersDn);
            searchMemberOf(nativeGroupID);
        } finally {
            if (bindHere) {
                unbind();
            }
        }
    }

    private void searchUserGroups(String userId) {
        // While set, onData does not report the entries of the lookup searches below through
        // onSearchResult.
        inGroupLookup = true;
        String savedBaseDn = baseDn;
        try {
            // The user id is escaped first as a DN value and then as a filter value. The user
            // entry is looked up under baseDn, and afterwards attributes holds that entry's
            // values.
            search("(&(objectClass=user)(distinguishedName=CN=" + escapeFilterValue(javax.naming.ldap.Rdn.escapeValue(userId)) + "," + baseDn + "))");
            execute(3);
            
            // Find the user's group membership.
            
            // Search again for each group.
            // Cannot return all groups using a filter, that turns into an OR.
            Vector groups = new Vector();
            // primaryGroupID is read before the group searches below replace attributes.
            String primaryGroupID = getAttributeValue("primaryGroupID");
            // Takes the memberOf item and every empty-named item right after it, each a further
            // value, then stops at the first memberOf.
            for (int i = 0; i < attributes.size(); i++) {
                if (((AttributeValue) attributes.elementAt(i)).getName().equals("memberOf")) {  //NON-NLS
                    groups.add(decodeString(getValueBytes((AttributeValue) attributes.elementAt(i), false)));
                    // Further values of the same attribute have an empty name.
                    for (i++; i < attributes.size() && ((AttributeValue) attributes.elementAt(i)).getName().equals(""); i++) {
                        groups.add(decodeString(getValueBytes((AttributeValue) attributes.elementAt(i), false)));
                    }
                    break;
                }
            }
            for (int i = 0; i < groups.size(); i++) {
                // Clearing first means a group search that finds no entry yields empty strings
                // from getAttributeValue, not the previous group's values.
                attributes.clear();
                // Each group is searched with its parent as base. For CN=Sales,OU=G,DC=x the base
                // becomes OU=G,DC=x, and the filter matches that exact distinguishedName.
                baseDn = StringUtil.substringFrom((String) groups.get(i), ((String) groups.get(i)).indexOf(",") + 1);  //NON-NLS
                filter = "(&(objectclass=group)(distinguishedName=" + escapeFilterValue((String) groups.get(i)) + "))";  //NON-NLS
                execute(3);
                onGroupList(getAttributeValue("name"), getAttributeValue("description"), getAttributeValue("distinguishedName"));  //NON-NLS
            }
            
            // Lookup the primary group.
            if (primaryGroupID.equals("513")) {  //NON-NLS
                // The group with primaryGroupID 513 is looked up as CN=Domain Users under the
                // saved base DN. Its id comes from primaryGroupID, so the memberOf values above do
                // not reach it.
                attributes.clear();
                baseDn = savedBaseDn;
                filter = "(&(objectclass=group)(distinguishedName=CN=Domain Users," + baseDn + "))";  //NON-NLS
                execute(3);
                onGroupList(getAttributeValue("name"), getAttributeValue("description"), getAttributeValue("distinguishedName"));  //NON-NLS
            }
        } finally {
            // The flag and base DN are restored even when one of the searches throws.
            inGroupLookup = false;
            baseDn = savedBaseDn;
        }
    }

    // Escapes the characters that have a meaning in an LDAP filter value.
    private static String escapeFilterValue(String value) {
        // Replaces backslash, asterisk, both parentheses and NUL with a backslash and two hex
        // digits, so a*b becomes a\2ab. Null stays null, and all other characters pass through
        // unchanged.
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': escaped.append("\\5c"); break;
                case '*':  escaped.append("\\2a"); break;
                case '(':  escaped.append("\\28"); break;
                case ')':  escaped.append("\\29"); break;
                case '\0': escaped.append("\\00"); break;
                default:   escaped.append(ch); break;
            }
        }
        return escaped.toString();
    }

    /**
     * Lists the groups of an active directory user.
     *
     * @param userId
     */
    public void listUserGroups(String userId) {
        // Each group found is reported through onGroupList from inside searchUserGroups, not from
        // onData, since the pending action there is a plain search.
        boolean bindHere = !isConnected();
        ensureDns(false, true);
        if (bindHere) {
            bind();
        }
        try {
            setBaseDn(usersDn);
            searchUserGroups(userId);
        } finally {
            if (bindHere) {
                unbind();
            }
        }
    }

    /**
     * Wraps computersFilter in parentheses when needed and sends action 13, whose entries onData
     * reports through onComputerList.
     */
    private void searchComputers() {
        if (!computersFilter.startsWith("(") || !computersFilter.endsWith(")")) {
            filter = "(" + computersFilter + ")";
        } else {
            filter = computersFilter;
        }
        execute(13/*listComputers*/);
    }

    /**
     * Lists active directory computers.
     */
    public void listComputers() {
        boolean bindHere = !isConnected();
        // useUsers false makes ensureDns resolve computersDn instead of usersDn.
        ensureDns(false, false);
        if (bindHere) {
            bind();
        }
        try {
            setBaseDn(computersDn);
            searchComputers();
        } finally {
            if (bindHere) {
                unbind();
            }
        }
    }

    /**
     * Builds a modify of unicodePwd on CN=<escaped userID>,<baseDn>. With a current password it
     * sends a delete of the old value (op 1) and then an add of the new one (op 0). Without one it
     * sends a single replace (op 2). Each value is the password in double quotes, encoded as
     * UTF-16LE. Action 14 is sent as a modify, and encodeAndSend leaves its hex dump out of the
     * log.
     */
    private void setPassword(String userID, String oldPassword, String newPassword) {
        String savedBaseDn = baseDn;
        try {
            // userID is escaped as a DN value. It is set only for this call and restored in
            // finally.
            baseDn = "CN=" + javax.naming.ldap.Rdn.escapeValue(userID) + "," + savedBaseDn;  //NON-NLS

            // attributes is cleared and refilled, so attributes the caller set before are gone
            // after this call.
            attributes.clear();
            if (!StringUtil.isNullOrEmpty(oldPassword)) {
                // Delete the current password.
                AttributeValue modItem = new AttributeValue("unicodePwd");  //NON-NLS
                String currPassword = "\"" + oldPassword + "\"";
                // An encoding failure is swallowed, which leaves the item without a value.
                try { modItem.setEncodedValue(currPassword.getBytes("UTF-16LE")); } catch (Exception t) { }
                modItem.setModOp(1);
                attributes.add(modItem);
            }

            // Add the new password, or replace it when no current password is given.
            AttributeValue modItem = new AttributeValue("unicodePwd");  //NON-NLS
            String currPassword = "\"" + newPassword + "\"";
            try { modItem.setEncodedValue(currPassword.getBytes("UTF-16LE")); } catch (Exception t) { }
            // LDAP modify operations: 0 add, 1 delete, 2 replace.
            modItem.setModOp(StringUtil.isNullOrEmpty(oldPassword) ? 2 : 0);
            attributes.add(modItem);
            
            execute(14/*setPassword*/);
        } finally {
            baseDn = savedBaseDn;
        }
    }

    /**
     * Sets a user's password.
     *
     * @param userId
     * @param currPassword can be null or empty to use a privileged operation. Has the same effect as resetPassword.
     * @param newPassword
     */
    public void changePassword(String userId, String currPassword, String newPassword) {
        // ensureDns(true, true) makes the lookup connection use SSL on this connection's port.
        boolean bindHere = !isConnected();
        ensureDns(true, true);
        if (bindHere) {
            bind();
        }
        try {
            setBaseDn(usersDn);
            setPassword(userId, currPassword, newPassword);
        } finally {
            if (bindHere) {
                unbind();
            }
        }
    }

    public int getLdapVersion() {
        return ldapVersion;
    }

    /**
     * Changing the version also changes the string encoding used by encodeString, decodeString and
     * getCharset.
     */
    public void setLdapVersion(int newVersion) {
        ldapVersion = newVersion;
    }
    
    /////////////////////////////
    // Extended properties

    @Override
    protected String handleProperty(PropertyRequest pt) throws ApiException {
        
        ///////////////////////////
        // Property values
        if (pt.is("IgnoreUnidentifiedPackets")) {
            // Each branch handles one named property. A get returns the value as text; a set
            // parses pt and returns an empty string. An unknown name goes to the base class.
            if (pt.isGet()) {
                return "" + ignoreUnidentifiedPackets;
            }
            ignoreUnidentifiedPackets = pt.getBoolean();
            return "";
        } else if (pt.is("RequestControls"))  {
            if (pt.isGet()) {
                // The controls text is whitespace-separated pairs of OID and encoded value, as
                // parseControls reads and formatControls writes it.
                return formatControls(requestControls, requestControlValues);
            }
            parseControls(pt.getString(), requestControls, requestControlValues);
            return "";
        } else if (pt.is("ResponseControls"))  { 
            if (pt.isGet()) {
                return formatControls(responseControls, responseControlValues);
            }
            // Setting ResponseControls replaces the stored reply controls; they are cleared again
            // before the next request is sent.
            parseControls(pt.getString(), responseControls, responseControlValues);
            return "";
            
        } else if (pt.is("MaxAttributes"))  { 
            if (pt.isGet()) {
                return "" + maxAttributes;
            }
            // The MaxAttributes and auth branches fall through to the empty return at the end
            // instead of returning in place.
            maxAttributes = pt.getInt();
        } else if (pt.is("AuthMechanism") || pt.is("AuthScheme"))  { 
            if (pt.isGet()) {
                return "" + getAuthMechanism();
            }
            // setAuthMechanism maps any value other than 0 to 3 or 6 to 0.
            setAuthMechanism(pt.getInt());
        } else if (pt.is("FriendlyGUID"))  { 
            if (pt.isGet()) {
                return "" + isFriendlyGuid();
            }
            setFriendlyGuid(pt.getBoolean());
            return "";
        } else if (pt.is("FriendlySID"))  { 
            if (pt.isGet()) {
                return "" + isFriendlySid();
            }
            setFriendlySid(pt.getBoolean());
            return "";
        } else if (pt.is("ListGroupsFilter"))  { 
            if (pt.isGet()) {
                return groupsFilter;
            }
            // Filters and DNs are stored as given; the listing methods add missing parentheses
            // when they use them.
            groupsFilter = pt.getText();
            return "";
        } else if (pt.is("ListGroupMembersFilter"))  { 
            if (pt.isGet()) {
                return groupMembersFilter;
            }
            groupMembersFilter = pt.getText();
            return "";
        } else if (pt.is("ListComputersFilter"))  { 
            if (pt.isGet()) {
                return computersFilter;
            }
            computersFilter = pt.getText();
            return "";
        } else if (pt.is("UsersDN"))  { 
            if (pt.isGet()) {
                return usersDn;
            }
            usersDn = pt.getString();
            return "";
        } else if (pt.is("ComputersDN"))  { 
            if (pt.isGet()) {
                return computersDn;
            }
            computersDn = pt.getString();
            return "";
        } else {
            return super.handleProperty(pt);
        }
        return "";
    }
    
    @Override
    public void setReceiving(boolean enable) {
        super.setReceiving(enable);
        // Turning receiving on replays onData with no new bytes. Messages that arrived while
        // receiving was off, and that onData left in the buffer, are processed now.
        if (isReceiving()) {
            // Process data that is already buffered.
            onData(emptyBytes, false);
        }
    }

    /**
     * Returns true when no operation is in progress.
     */
    public boolean isIdle() {
        // pendingAction stays set for the whole of performAction, including the waits for replies.
        return pendingAction == 0;
    }
    
    // **********************************************************************
    // Socket I/O
    // **********************************************************************

    @Override
    void connect() throws ApiException {
        // Opens the socket, with implicit TLS when that mode is set, before any StartTLS step.
        connectThroughFirewall();
        
        // Explicit TLS: send a StartTLS request.
        if (sslStartMode == 2) {
            // sslStartMode 2 runs StartTLS. tlsState is set to pending before sending, so onData's
            // extended-response branch switches the socket to TLS. Events are then pumped until
            // tlsState leaves pending; a connection closed during the wait throws 336.
            extendedName = startTlsOid;
            extendedPayload = emptyBytes;
            tlsState = tlsPending;
            setReceiving(true);
            try {
                // A send failure with code 336 is re-thrown with the explicit-TLS message; other
                // errors pass through unchanged.
                sendRequest(10);
            } catch (ApiException tlse) {
                if (tlse.getErrorCode() == 336) {
                    throw new ApiException(336, "Explicit SSL Failed. Protocol Error.");
                } else {
                    throw tlse;
                }
            }
            // Wait for the StartTLS response.
            while (tlsState == tlsPending) {
                if (!isConnected()) {
                    throw new ApiException(336, "Explicit SSL Failed. Protocol Error.");
                }
                doEvents();
            }
        }
    }

    @Override
    void prepare() {
        super.prepare();
        // readState is reset after the base class prepares for a new operation.
        readState = 0;
    }
    
    // **********************************************************************
    // Execute
    // **********************************************************************

    public void execute(int action) throws ApiException {
        // Public entry to performAction. Callers such as bind and search set their fields before
        // calling it.
        performAction(action);
    }
    
    /**
     * Builds usersDn and computersDn as CN=Users and CN=Computers under the root entry's
     * defaultNamingContext. For example, DC=corp,DC=x gives CN=Users,DC=corp,DC=x. A separate
     * connection with the same host, timeout, bind name and password binds and reads the root
     * entry with scope 0 and filter (objectClass=*).
     */
    private void findDefaultDns(boolean useSsl) {
        // The lookup connection gets no system object, so it has no logger; owner is passed as its
        // event target.
        LdapConnection rootConnection = new LdapConnection(null, owner);
        rootConnection.setTimeout(getTimeout());
        rootConnection.setHost(getHost());
        rootConnection.setBaseDn(getBaseDn());
        rootConnection.setBindPassword(getBindPassword());
        if (useSsl) {
            rootConnection.setUseSsl(true);
            rootConnection.setPort(getPort());
            rootConnection.setSslNegotiate(true);
        }
        rootConnection.bind();
        try {
            // Get the Users and Computers DN
            rootConnection.setBaseDn("");
            rootConnection.setScope(0);
            rootConnection.search("objectClass=*");
            usersDn = "CN=Users," + rootConnection.getAttributeValue("defaultNamingContext");
            computersDn = "CN=Computers," + rootConnection.getAttributeValue("defaultNamingContext");
        } finally {
            // Unbind runs in finally so the lookup connection is closed even when the search
            // throws.
            rootConnection.unbind();
        }
    }

    /**
     * Runs the lookup only for the DN the caller needs, and only while that DN is empty, so a
     * configured UsersDN or ComputersDN skips it. If the lookup leaves it empty, an ApiException
     * with code -1 is thrown.
     */
    private void ensureDns(boolean useSsl, boolean useUsers) {
        if (usersDn.length() == 0 && useUsers) {
            findDefaultDns(useSsl);
            if (usersDn.length() == 0) {
                throw new ApiException(-1, "Failed to find Users DN, please set the 'UsersDN' configuration setting.");
            }
        }
        if (computersDn.length() == 0 && !useUsers) {
            findDefaultDns(useSsl);
            if (computersDn.length() == 0) {
                throw new ApiException(-1, "Failed to find Computers DN, please set the 'ComputersDN' configuration setting.");
            }
        }
    }

    private void performAction(int action) throws ApiException {
        // Action 0 skips the busy check, so it can close the socket while another operation is
        // waiting inside performAction.
        if (action == 0) {
            // Special operation to release the connection during an asynchronous operation.
            closeSocket();  // Immediately closes the socket connection.
            return;
        }

        // Holding the owner lock makes the busy check and the claim of pendingAction one step for
        // threads that share this owner.
        synchronized (owner) {
            // Only one operation may run at a time.
            if (pendingAction != 0) {
                throw new ApiException(334, "Busy performing current action.");
            }

            prepare();

            // The timer is started only if not running. While timerHandle is non-zero, sendRequest
            // creates a PositionFlag and encodeAndSend waits for the reply. The finally block
            // stops the timer again.
            if (timerHandle == 0L) {
                toggleTimer();
            }
            
            // Any action other than bind and unbind binds first when disconnected. That nested
            // call runs fully, its finally included, before pendingAction is set for this action.
            if (!isConnected() && action != 1 && action != 2) {
                performAction(1);
            }
            pendingAction = action;
        }
        
        // Result fields and the page cookie are cleared so this operation's results are not mixed
        // with the previous one's.
        matchedDn = "";
        errorMessage = "";
        resultCode = 0;
        pageCookie = emptyBytes;

        try {
            switch (action) {
                // These actions send one request each. All except abandon wait inside
                // encodeAndSend for the reply.
                case 9:
                case 6:
                case 7:
                case 4:
                case 5:
                case 8:
                case 10:
                    sendRequest(action);
                    break;
                case 3:
                    sendRequest(3);
                    break;
                // Bind connects when needed and turns receiving on so replies are processed while
                // it waits. The earlier receiving state is restored afterwards.
                case 1: {
                    boolean wasReceiving = isReceiving();
                    try {
                        if (!isConnected()) {
                            connect();
                        }

                        setReceiving(true);
                        saslToken = null;
                        // Each pass builds the next SASL token from the server's last one and
                        // sends a bind. Result 14 asks for another pass. Any other result, or a
                        // lost connection, ends the loop.
                        do {
                            prepareSaslToken();
                            sendRequest(action);
                        } while (isConnected() && resultCode == 14);
                    } finally {
                        setReceiving(wasReceiving);
                    }
                } break;
                // Unbind is skipped when already disconnected, and no reply is awaited.
                case 2:
                    if (isConnected()) {
                        sendRequest(action);
                        setConnected(false);
                    }
                    break;
                // The AD listing actions and setPassword keep their own numbers in pendingAction,
                // which onData and encodeAttributes check. On the wire they go out as a search or
                // a modify.
                case 11/*listGroups*/:
                case 12/*listGroupMembers*/:
                case 13/*listComputers*/:
                    sendRequest(3);
                    break;
                case 14/*setPassword*/:
                    sendRequest(4);
                    break;
                default: 
                    break;
            }
        } finally {
            synchronized (owner) {
                // Report an error raised during the operation.
                try {
                    // An error stored in lastError during the operation is thrown here; for code
                    // 201 the connection is aborted first. pendingAction is cleared and the timer
                    // stopped whether or not that throws.
                    if (lastError != null) {
                        if (lastError.getErrorCode() == 201) {
                            try { abort(false, true); } catch (ApiException ignored) { }
                        }
                        throwLastError();
                    }
                } finally {
                    pendingAction = 0;  // Finished
                    if (timerHandle != 0L) {
                        toggleTimer();
                    }
                }
            }
        }
    }

    /**
     * Encodes the previous server token, or an empty one on the first pass, as text and asks the
     * chosen mechanism for the next client token, stored back as bytes. DIGEST-MD5 creates a
     * SaslDigest on the first pass and feeds later challenges to it. Mechanisms 2, 3 and 6 call
     * buildAuthToken with NTLM for 2 and Kerberos otherwise. They use the configured service
     * principal name or LDAP/<host>. Simple bind (0) leaves saslToken null.
     */
    private void prepareSaslToken() throws ApiException {
        // Build the next token.
        String prevToken = StringUtil.encodeBase64String(saslToken != null ? saslToken : emptyBytes);
        String basicInfo = "u:" + getBaseDn();  //NON-NLS
        String sToken = null;
        switch (getAuthMechanism()) {
            case 1: { // DIGEST-MD5
                if (saslToken == null) {
                    authContext = new SaslDigest();
                    authContext.setMechanism(1);
                    authContext.setChallenge(prevToken);
                    sToken = authContext.createResponse(getBaseDn(), getBindPassword(), basicInfo);
                } else {
                    authContext.setChallenge(prevToken);
                    sToken = authContext.nextResponse();
                }
            } break;
            case 2:   // NTLM
            case 3:   // Kerberos 
            case 6: {
                String ldapSPN = getServicePrincipalName();
                if (ldapSPN == null || ldapSPN.length() == 0) {
                    ldapSPN = "LDAP/" + getRemoteHost();
                }
                sToken = buildAuthToken(getAuthMechanism() == 2 ? "NTLM" : "Kerberos", getBaseDn(), getBindPassword(), ldapSPN, prevToken);  //NON-NLS
            } break;
        }
        if (sToken != null) {
            saslToken = StringUtil.decodeBase64Bytes(StringUtil.stringToLatin1Bytes(sToken));
        } else {
            saslToken = null;
        }
    }

    /**
     * currentRequest carries the id about to be used; onData matches replies against it and sets
     * its flag. With no timer running it is null, and encodeAndSend does not wait.
     */
    private void sendRequest(int action) throws ApiException {
        currentRequest = timerHandle != 0L ? new PositionFlag(messageId) : null;
        encodeAndSend(action, currentRequest);
    }

    /**
     * Builds the message as a sequence of message id, the protocol op for the action and an
     * optional controls element, then sends it and logs a text trace and a hex dump. When ct is
     * given it waits for ct's flag. Reply controls are cleared first so they describe only this
     * request's reply. onData also calls it for the next page, with ct null, which sends without
     * waiting.
     */
    private void encodeAndSend(int action, PositionFlag ct) throws ApiException {
        TextBuffer log = new TextBuffer();
        // Clear the response controls of the previous request.
        responseControls.setSize(0);
        responseControlValues.setSize(0);

        AsnOutput msg = new AsnOutput();
        AsnOutput request = new AsnOutput();
        AsnOutput Seq = new AsnOutput();
        
        // The id is written and then incremented; the trace uses messageId - 1 for the same value.
        msg.writeInteger(messageId++);
        switch (action) {
            case 6: {
                appendOp("addRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // An add request is the DN followed by the attribute list, with no modification
                // ops, wrapped in the add request tag.
                request.writeOctetString(encodeString(baseDn));
                request.append(encodeAttributes(false));
                request.wrap(104);
                break;
            }
            case 1: {
                appendOp("bindRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // Bind: version, name, then either the password as the simple choice under context
                // tag 128, or a SASL block with the mechanism name and, if present, the token.
                request.writeInteger(ldapVersion);
                request.writeOctetString(encodeString(baseDn));
                if (getAuthMechanism() == 0) {
                    appendAttr("simple", null, log);
                    request.writePrimitive(encodeString(bindPassword), 128);
                } else {
                    AsnOutput saslAuth = new AsnOutput();
                    String saslMechanism = null;
                    // Mechanisms 2, 3 and 6 all name GSS-SPNEGO; only the token built in
                    // prepareSaslToken differs.
                    switch (getAuthMechanism()) {
                        case 1: 
                            saslMechanism = "DIGEST-MD5";
                            appendAttr("sasl DIGEST-MD5", null, log);
                            break;
                        case 2:
                        case 3:
                        case 6: 
                            saslMechanism = "GSS-SPNEGO";
                            appendAttr("sasl GSS-SPNEGO", null, log);
                            break;
                    }
                    saslAuth.writeOctetString(encodeString(saslMechanism));
                    if (saslToken != null) {
                        saslAuth.writeOctetString(saslToken);
                        appendAttr("saslToken", encodeToken(saslToken), log);
                    }
                    request.writeConstructed(saslAuth.toByteArray(), 163);
                }
                request.wrap(96);
                break;
            }
            case 2:
                appendOp("unbindRequest", messageId - 1, log);  //NON-NLS
                // Unbind carries an element with only its own tag and no content.
                request.writeNull(66);
                break;
            case 3: {
                appendOp("searchRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // Search: base, scope, deref, size and time limits, typesOnly as the inverse of
                // returnValues, the filter encoded by FilterEncoder, then the list of attribute
                // names.
                request.writeOctetString(encodeString(baseDn));
                request.writeEnumerated(scope);
                request.writeEnumerated(derefAliases);
                request.writeInteger(sizeLimit);
                request.writeInteger(timeLimit);
                request.writeBoolean(!returnValues);
                byte[] encodedFilter = encodeString(filter);
                // Below LDAP version 3, a non-ASCII filter is sent as Latin-1 bytes instead of the
                // platform encoding.
                if (ldapVersion < 3 && !StringUtil.isAscii(filter)) {
                    encodedFilter = StringUtil.stringToLatin1Bytes(filter);
                }
                request.append(new FilterEncoder(encodedFilter, 0).encode());
                appendAttr("filter", filter, log);  //NON-NLS
                if (pagingInProgress) {
                    // Next page: request the attributes saved with the first page.
                    appendAttr("size", pageSize + "", log);
                    // On follow-up pages, attributes holds the last entry's values, so the names
                    // saved from the first page are requested instead.
                    appendAttr("pageCookie", encodeToken(pageCookie), log);
                    for (int i = 0; i < requestedAttributes.size(); i++) {
                        Seq.writeOctetString(encodeString((String) requestedAttributes.get(i)));
                    }
                } else {
                    for (int i = 0; i < getAttributeCount(); i++) {
                        Seq.writeOctetString(encodeString(getAttributeAt(i).getName()));
                    }
                    // Only a first page with paging on saves the names; an unpaged search leaves
                    // requestedAttributes as it was.
                    if (pageSize > 0) {
                        // Save the requested attributes for the following pages.
                        appendAttr("size", pageSize + "", log);
                        requestedAttributes.clear();
                        for (int i = 0; i < getAttributeCount(); i++) {
                            requestedAttributes.add(getAttributeAt(i).getName());
                        }
                    }
                }
                Seq.endSequence();
                request.append(Seq);
                request.wrap(99);
                break;
            }
            case 4: {
                appendOp("modifyRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // Modify: the DN followed by the attribute list, each attribute carrying its
                // modification op.
                request.writeOctetString(encodeString(baseDn));
                request.append(encodeAttributes(true));
                request.wrap(102);
                break;
            }
            case 5: {
                appendOp("modifyRDNRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                appendAttr("newRDN", newRdn, log);  //NON-NLS
                
                request.writeOctetString(encodeString(baseDn));
                request.writeOctetString(encodeString(newRdn));
                request.writeBoolean(deleteOldRdn);
                // newSuperior is written only when non-empty, so modifyRdn renames in place and
                // moveTo also moves the entry.
                if (newSuperior.length() != 0) {
                    request.writePrimitive(encodeString(newSuperior), 128);
                }
                request.wrap(108);
                break;
            }
            case 8: {
                appendOp("compareDNRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // A compare request uses the first attribute only.
                Seq.writeOctetString(encodeString(getAttributeAt(0).getName()));
                // getAttributeAt throws ApiException 202 when attributes is empty, so compare
                // needs at least one attribute set first.
                Seq.writeOctetString(getValueBytes(getAttributeAt(0), true));
                Seq.endSequence();

                request.writeOctetString(encodeString(baseDn));
                request.append(Seq);
                request.wrap(110);
                break;
            }
            case 7: {
                appendOp("delRequest", messageId - 1, log);  //NON-NLS
                appendAttr(null, baseDn, log);
                
                // A delete request is only the DN, written as a primitive under the delete tag.
                request.writePrimitive(encodeString(baseDn), 74);
                break;
            }
            case 9: {
                appendOp("abandonRequest", messageId - 1, log);  //NON-NLS
                appendAttr("abandonMessageId", abandonId + "", log);  //NON-NLS
                
                // Abandon carries the target message id as a tagged integer and gets no reply.
                request.writeTaggedInteger(abandonId, 80);
                break;
            }
            case 10: {
                appendOp("extendedReq", messageId - 1, log);  //NON-NLS
                
                request.wrap(119);
                request.writePrimitive(extendedName, 128);
                // The name is always written; the value only when non-empty.
                if (extendedPayload != null && extendedPayload.length > 0) {
                    request.writePrimitive(extendedPayload, 128);
                }
            } break;
        }
        
        msg.append(request);

        // Add any controls
        AsnOutput controls = null;
        // Paging and sort controls are attached only to search requests, and only when at least
        // one of them was built.
        if (action == 3 && (pagingControl.getTag() != 0 || sortControl.getTag() != 0)) {
            controls = new AsnOutput();
            controls.append(pagingControl);
            controls.append(sortControl);
        }
        
        // Request controls go on every request type. Each is the OID, criticality false and, when
        // non-empty, the value.
        if (requestControls.size() > 0) {
            if (controls == null) {
                controls = new AsnOutput();
            }
            for (int i = 0; i < requestControls.size(); i++) {
                AsnOutput control = new AsnOutput();
                control.writeOctetString((byte[]) requestControls.elementAt(i));
                control.writeBoolean(false); // Not Critical
                byte[] controlValue = (byte[]) requestControlValues.elementAt(i);
                if (controlValue.length > 0) {
                    control.writeOctetString(controlValue);
                }
                control.endSequence();
                controls.append(control);
            }
        }
        
        if (controls != null) {
            // The control list goes under context-specific constructed tag 0, which gives 0xA0.
            controls.wrap(0x80 | 32/*context specific constructed*/);
            msg.append(controls);
        }
        
        // End the message
        msg.endSequence();

        byte[] buff = msg.toByteArray();

        send(buff);
        // Requests that carry a password are not dumped.
        boolean hasSecret = action == 1 && getAuthMechanism() == 0 || pendingAction == 14;
        onDataLog(0, log.text(), hasSecret ? "" : hexDump(buff));

        // Unbind and abandon get no reply, so they are never waited on.
        if (action != 2 && action != 9) {
            // The wait ends when onData sets ct's flag. If the connection closes first,
            // ApiException 336 is thrown.
            if (ct != null) {
                // Wait for completion
                while (!ct.isFlag()) {
                    if (!isConnected()) {
                        throw new ApiException(336, "Protocol error.");
                    }
                    doEvents();
                }
            }
        }
    }

    /**
     * Formats 16 bytes per line: a four-digit offset, the bytes in hex, then printable ASCII with
     * dots for the rest. numLines counts bytes, rounded up to a multiple of 16. For 20 bytes it is
     * 32, which gives two lines, the second padded with blanks after 4 bytes.
     */
    private String hexDump(byte[] bytes) {
        StringBuffer txt = new StringBuffer();
        StringBuffer hex = new StringBuffer();
        int length = bytes.length;
        int numLines = (length % 16 == 0) ? length : length + (16 - (length % 16));
        for (int i = 0; i < numLines; ) {
            if (i > 0) {
                txt.append("\r\n");  //NON-NLS
            }
            txt.append(StringUtil.longToHexStringFlag(i, 4, true));
            txt.append("  ");  //NON-NLS
            hex.setLength(0);
            for (int lAddress = 0; lAddress < 16; lAddress++, i++) {
                char ch;
                if (i < length) {
                    txt.append(StringUtil.longToHexStringFlag(bytes[i], 1, true));
                    // Java bytes are signed, so bytes of 0x80 and above are negative and also
                    // shown as dots.
                    ch = (bytes[i] < 0x20 || bytes[i] > 0x7e) ? '.' : (char) bytes[i];
                } else {
                    txt.append("  ");  //NON-NLS
                    ch = ' ';
                }
                txt.append(' ');
                hex.append(ch);
            }
            txt.append("  ").append(hex.toString());  //NON-NLS
        }
        return txt.toString();
    }

    /**
     * Names a result code for the trace, so 49 gives invalidCredentials(49); codes not listed give
     * unknown(n).
     */
    private String resultName(int resultCode) {
        switch (resultCode) {
            case 0:  return "success(" + resultCode + ")";
            case 1:  return "operationsError(" + resultCode + ")";
            case 2:  return "protocolError(" + resultCode + ")";
            case 3:  return "timeLimitExceeded(" + resultCode + ")";
            case 4:  return "sizeLimitExceeded(" + resultCode + ")";
            case 5:  return "compareFalse(" + resultCode + ")";
            case 6:  return "compareTrue(" + resultCode + ")";
            case 7:  return "authMethodNotSupported(" + resultCode + ")";
            case 8:  return "strongerAuthRequired(" + resultCode + ")";
            case 10: return "referral(" + resultCode + ")";
            case 11: return "adminLimitExceeded(" + resultCode + ")";
            case 12: return "unavailableCriticalExtension(" + resultCode + ")";
            case 13: return "confidentialityRequired(" + resultCode + ")";
            case 14: return "saslBindInProgress(" + resultCode + ")";
            case 16: return "noSuchAttribute(" + resultCode + ")";
            case 17: return "undefinedAttributeType(" + resultCode + ")";
            case 18: return "inappropriateMatching(" + resultCode + ")";
            case 19: return "constraintViolation(" + resultCode + ")";
            case 20: return "attributeOrValueExists(" + resultCode + ")";
            case 21: return "invalidAttributeSyntax(" + resultCode + ")";
            case 32: return "noSuchObject(" + resultCode + ")";
            case 33: return "aliasProblem(" + resultCode + ")";
            case 34: return "invalidDNSyntax(" + resultCode + ")";
            case 36: return "aliasDereferencingProblem(" + resultCode + ")";
            case 48: return "inappropriateAuthentication(" + resultCode + ")";
            case 49: return "invalidCredentials(" + resultCode + ")";
            case 50: return "insufficientAccessRights(" + resultCode + ")";
            case 51: return "busy(" + resultCode + ")";
            case 52: return "unavailable(" + resultCode + ")";
            case 53: return "unwillingToPerform(" + resultCode + ")";
            case 54: return "loopDetect(" + resultCode + ")";
            case 64: return "namingViolation(" + resultCode + ")";
            case 65: return "objectClassViolation(" + resultCode + ")";
            case 66: return "notAllowedOnNonLeaf(" + resultCode + ")";
            case 67: return "notAllowedOnRDN(" + resultCode + ")";
            case 68: return "entryAlreadyExists(" + resultCode + ")";
            case 69: return "objectClassModsProhibited(" + resultCode + ")";
            case 71: return "affectsMultipleDSAs(" + resultCode + ")";
            case 80: return "other(" + resultCode + ")";
        }
        return "unknown(" + resultCode + ")";
    }

    /**
     * Encodes a binary token or cookie as Latin-1 text through DataCoder, for the trace only.
     */
    private String encodeToken(byte[] bytes) {
        DataCoder bc = new DataCoder(null, new Object());
        bc.setDecoded(bytes);
        bc.setFormat(8);
        bc.encode();
        return StringUtil.bytesToLatin1String(bc.getEncoded());
    }

    /**
     * Trace text starts with the operation name and message id, such as searchRequest(5).
     */
    private void appendOp(String label, int id, TextBuffer log) {
        log.append(label + "(" + id + ")");
    }

    /**
     * Appends nothing when both are empty; otherwise the quoted value alone, the label alone, or
     * label="value". For example, ("filter", "(cn=a)") adds filter="(cn=a)".
     */
    private void appendAttr(String label, String val, TextBuffer log) {
        if (StringUtil.isNullOrEmpty(label) && StringUtil.isNullOrEmpty(val)) {
            return;
        } else if (StringUtil.isNullOrEmpty(label) && !StringUtil.isNullOrEmpty(val)) {
            log.append(" \"" + val + "\"");
        } else if (!StringUtil.isNullOrEmpty(label) && StringUtil.isNullOrEmpty(val)) {
            log.append(" " + label);
        } else {
            log.append(" " + label + "=\"" + val + "\"");
        }
    }

    // **********************************************************************
    // Subrequest encoding
    // **********************************************************************

    private AsnOutput encodeAttributes(boolean withModOps) throws ApiException {
        // Groups attributes into one entry per named item: a named item opens a new group and the
        // empty-named items after it add values to it. Looping up to getAttributeCount inclusive
        // lets the last pass close the final group. For example, cn=a, ""=b, sn=c gives cn with
        // values a and b, and sn with c. With modOps each group is wrapped with its op.
        AsnOutput attrSeq = new AsnOutput();
        AsnOutput bset = null;
        AsnOutput attr = null;
        int modOp = -1;
        for (int i = 0; i <= getAttributeCount(); i++) {
            if (i == getAttributeCount() || getAttributeAt(i).getName().length() > 0) {
                if (attr != null) {
                    attr.endSet();
                    bset.append(attr);
                    bset.endSequence();
                    if (modOp != -1) {
                        // Modification op
                        AsnOutput Seq = new AsnOutput();
                        // The op is written with tag 10, ahead of the attribute's name and values.
                        Seq.writeTaggedInteger(modOp, 10);
                        Seq.append(bset);
                        Seq.endSequence();
                        attrSeq.append(Seq);
                    } else {
                        attrSeq.append(bset);
                    }
                }
                bset = new AsnOutput();
                attr = new AsnOutput();
                if (i < getAttributeCount()) {
                    bset.writeOctetString(encodeString(getAttributeAt(i).getName()));
                    modOp = withModOps ? getAttributeAt(i).getModOp() : -1;  // Modification operation
                }
            }
            if (i < getAttributeCount()) {
                byte[] val = getValueBytes(getAttributeAt(i), true);
                // An empty value of a delete in a modify request is left out.
                if (pendingAction != 4 || modOp != 1 || val != null && val.length > 0) {
                    attr.writeOctetString(val);
                }
            }
        }
        attrSeq.endSequence();
        return attrSeq;
    }

    /**
     * Copies dn up to the first comma that is outside the attribute name and outside double
     * quotes. A comma inside a quoted value is kept: for CN="Doe, Ann",OU=x the result is CN="Doe,
     * Ann".
     */
    private String getRdn(String dn) throws ApiException {
        String rdn = "";
        boolean inAttr = true;
        boolean inQuote = false;
        for (int i = 0; i < dn.length(); i++) {
            char ch = dn.charAt(i);
            if (inAttr) {
                if (ch == '=') {
                    inAttr = false;
                }
                rdn += ch;
            } else {
                if (inQuote) {
                    if (ch == '"') {
                        inQuote = false;
                    }
                    rdn += ch;
                } else {
                    if (ch == '"') {
                        inQuote = true;
                        rdn += ch;
                    } else {
                        if (ch == ',') {
                            inAttr = true;
                            break;
                        }
                        rdn += ch;
                    }
                }
            }
        }
        return rdn;
    }

    // **********************************************************************
    // Protocol Reply Processing
    // **********************************************************************

    private void parseSearchEntries(AsnOutput Seq) throws ApiException {
        // Rebuilds attributes from an entry's attribute list. Each attribute adds one item with
        // its name and first value, then one empty-named item per further value. An attribute with
        // no value gets an empty first value. Elements are read until getElement returns null.
        attributes = new Vector();
        int cnt = 0;
        for (;;) {
            AsnOutput entry = Seq.getElement(cnt, 447);
            if (entry == null) {
                break;
            }
            AsnOutput attrEntry = entry.getElement(1);
            byte[] attrValue;
            // The first value belongs to the named attribute.
            // An attribute may come without a value.
            attrValue = emptyBytes;
            try {
                attrValue = attrEntry.getBytes(0);
            } catch (ApiException ignored) {
            }
            if (maxAttributes == -1 || attributes.size() < maxAttributes) {
                attributes.add(new AttributeValue(this, decodeString(entry.getBytes(0)), attrValue, 0));
            }
            // Any additional values belong to this attribute
            for (int i = 1;; i++) {
                byte[] val = attrEntry.getBytes(i, 447);
                if (val == null) {
                    break;
                }
                if (maxAttributes == -1 || attributes.size() < maxAttributes) {
                    attributes.add(new AttributeValue(this, "", val, 0));
                }
            }
            cnt += 1;
        }
    }

    public AttributeValue getAttributeAt(int index) throws ApiException {
        checkIndex(index);
        return (AttributeValue) attributes.elementAt(index);
    }

    /**
     * Throws ApiException 202 for any index outside attributes.
     */
    void checkIndex(int index) throws ApiException {
        if (index < 0 || index >= attributes.size()) {
            throw new ApiException(202, "Invalid LDAPAttributeIndex.");
        }
    }

    /**
     * Returns the live vector. parseSearchEntries and initState replace it, so a reference held by
     * the caller keeps the older contents.
     */
    public Vector getAttributes() {
        return attributes;
    }

    public int getAttributeCount() {
        return attributes.size();
    }

    public Vector getEntries() {
        return entries;
    }

    public String getBaseDn() {
        return baseDn;
    }

    /**
     * Null becomes an empty DN.
     */
    public void setBaseDn(String baseDN) {
        baseDn = baseDN != null ? baseDN : "";
    }

    public boolean isDeleteOldRdn() {
        return deleteOldRdn;
    }

    public void setDeleteOldRdn(boolean deleteOldRDN) {
        deleteOldRdn = deleteOldRDN;
    }

    public int getMessageId() {
        return messageId;
    }

    /**
     * Sets the id the next request will use.
     */
    public void setMessageId(int msgID) {
        messageId = msgID;
    }

    public String getBindPassword() {
        return bindPassword;
    }

    public void setBindPassword(String password) {
        bindPassword = password != null ? password : "";
    }

    @Override
    public void setAuthMechanism(int authMode) {
        // Valid mechanisms are 0 to 3 and 6; anything else becomes 0, the simple bind.
        if (authMode != 6 && (authMode < 0 || authMode >= 4)) {
            authMode = 0;
        }
        super.setAuthMechanism(authMode);
    }

    // Returns the string encoding to use when sending an LDAP string to the server.
    @Override
    public String getCharset() {
        // UTF-8 was formalized in the LDAPv3 spec.
        return ldapVersion >= 3 ? "UTF8" : encoder.getEncoding();
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getMatchedDn() {
        return matchedDn;
    }

    public int getDerefAliases() {
        return derefAliases;
    }

    public void setDerefAliases(int derefType) {
        derefAliases = derefType;
    }

    public boolean isReturnValues() {
        return returnValues;
    }

    public void setReturnValues(boolean returnAttrValues) {
        returnValues = returnAttrValues;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int searchScope) {
        scope = searchScope;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public void setSizeLimit(int szLimit) {
        sizeLimit = szLimit;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int tLimit) {
        timeLimit = tLimit;
    }

    /**
     * Host and port are the base class's remote host and port under LDAP names.
     */
    public String getHost() {
        return getRemoteHost();
    }

    public void setHost(String hostName) throws ApiException {
        setRemoteHost(hostName);
    }

    public int getPort() {
        return getRemotePort();
    }

    public void setPort(int socketPort) throws ApiException {
        setRemotePort(socketPort);
    }

    // **********************************************************************
    // Controls
    // **********************************************************************
    // The format of the string is <oid> <value>
    public void parseControls(String controls, Vector oids, Vector values) throws ApiException {
        // Tokens are read in pairs: an OID, then its value, decoded by DataCoder. A trailing OID
        // without a value gets an empty value. Both vectors are emptied first, so a set replaces
        // all controls.
        StringTokenizer st = new StringTokenizer(controls);
        DataCoder bc = new DataCoder(null, owner);
        bc.setFormat(8);
        oids.setSize(0);
        values.setSize(0);
        while (st.hasMoreTokens()) {
            String oid = st.nextToken();
            byte[] value = emptyBytes;
            if (st.hasMoreTokens()) {
                // Decode the value. There is a value.
                bc.setEncoded(StringUtil.stringToLatin1Bytes(st.nextToken()));
                bc.convert(1);
                value = bc.getDecoded();
            }
            oids.addElement(StringUtil.stringToLatin1Bytes(oid));
            values.addElement(value);
        }
    }

    /**
     * Writes OID and value pairs separated by spaces. An empty value is written as a dash so the
     * text still reads as pairs.
     */
    public String formatControls(Vector oids, Vector values) throws ApiException {
        StringBuffer rslt = new StringBuffer();
        DataCoder bc = new DataCoder(null, owner);
        bc.setFormat(8);
        for (int i = 0; i < oids.size(); i++) {
            if (i > 0) {
                rslt.append(' ');
            }
            // Compose the value string.
            bc.setDecoded((byte[]) values.elementAt(i));
            bc.convert(2);
            rslt.append(StringUtil.bytesToLatin1String((byte[]) oids.elementAt(i)));
            rslt.append(' ');
            byte[] v = bc.getEncoded();
            // Empty values must contain a dash.
            rslt.append(v.length > 0 ? StringUtil.bytesToLatin1String(v) : "-");
        }
        return rslt.toString();
    }

    // **********************************************************************
    // Sort
    // **********************************************************************

    public String getSortKeys() {
        return sortKeys;
    }

    /**
     * Keys are whitespace-separated; a leading dash reverses the order and /rule names an ordering
     * rule. So -sn/caseIgnoreOrderingMatch sorts sn descending with that rule. Each key becomes a
     * sequence of name, optional rule under tag 0x80 and reverse flag under tag 0x81. The list
     * becomes the value of a non-critical sort control. An empty string leaves sortControl at tag
     * 0, so no sort control is sent.
     */
    public void setSortKeys(String keys) throws ApiException {
        sortControl = new AsnOutput();
        sortKeys = StringUtil.nullToEmpty(keys);

        if (sortKeys.length() == 0) {
            return;
        }
        StringTokenizer st = new StringTokenizer(StringUtil.nullToEmpty(sortKeys));
        AsnOutput keyList = new AsnOutput();
        while (st.hasMoreTokens()) {
            String orderingRule = null;
            String key = st.nextToken();
            boolean isReversed = key.startsWith("-");  //NON-NLS
            if (isReversed) {
                key = key.substring(1);
            }
            // Check to see if an ordering rule is attached to the key.
            int cutIdx = key.indexOf("/");  //NON-NLS
            if (cutIdx != -1) {
                orderingRule = key.substring(cutIdx + 1);
                key = key.substring(0, cutIdx);
            }
            // Compose the key.
            AsnOutput attrSeq = new AsnOutput();
            attrSeq.writeOctetString(encoder.encode(key));
            if (orderingRule != null) {
                attrSeq.writePrimitive(encoder.encode(orderingRule), 0x80);
            }
            attrSeq.writeBoolean(isReversed, 0x80 | 1);
            attrSeq.endSequence();
            keyList.append(attrSeq);
        }
  
        // Compose the sort control to send to the server
        keyList.endSequence();

        // Wrap the keys as a control
        sortControl.writeOctetString(sortControlOid);
        sortControl.writeBoolean(false);  // Criticality
        sortControl.writeOctetString(keyList.toByteArray());
        sortControl.endSequence();
    }

    /**
     * Encodes pageSize and the current pageCookie as the value of a non-critical paged-results
     * control. pageSize 0 leaves the control at tag 0, and encodeAndSend then sends no paging
     * control. onData rebuilds it after each page so the next request carries the new cookie.
     */
    void buildPagingControl() throws ApiException {
        pagingControl = new AsnOutput();
        if (pageSize == 0) {
            return;
        }

        AsnOutput pageRequest = new AsnOutput();
        pageRequest.writeInteger(pageSize);
        pageRequest.writeOctetString(pageCookie);
        pageRequest.endSequence();
        pagingControl.writeOctetString(pagedResultsOid);
        pagingControl.writeBoolean(false);  // Criticality
        pagingControl.writeOctetString(pageRequest.toByteArray());
        pagingControl.endSequence();
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Sets the maximum number of entries to return in each page of search results.
     *
     * @param prefMaximum New maximum entries per page. If zero, paging is disabled.
     */
    public void setPageSize(int prefMaximum) throws ApiException {
        pageSize = prefMaximum;
        // reset cookie on every page change
        pageCookie = emptyBytes;
        // Rebuilding with an empty cookie means the next search starts from the first page.
        buildPagingControl();
    }

    /**
     * Fallback text used when a reply carries no diagnostic message; codes not listed give an
     * empty string.
     */
    static String describeResult(int rslt) {
        switch (rslt) {
            case 0:  return "[ok]";
            case 1:  return "[operations error]";
            case 2:  return "[protocol error]";
            case 3:  return "[time limit exceeded]";
            case 4:  return "[size limit exceeded]";
            case 5:  return "[false]";
            case 6:  return "[true]";
            case 7:  return "[auth method not supported]";
            case 8:  return "[strong auth required]";
            case 16: return "[no such attribute]";
            case 17: return "[undefined attribute type]";
            case 18: return "[inappropriate matching]";
            case 19: return "[constraint violation]";
            case 20: return "[attribute or value exists]";
            case 21: return "[invalid attribute syntax]";
            case 32: return "[no such object]";
            case 33: return "[alias problem]";
            case 34: return "[invalid dn syntax]";
            case 35: return "[is leaf]";
            case 36: return "[alias dereferencing problem]";
            case 48: return "[inappropriate authentication]";
            case 49: return "[invalid credentials]";
            case 50: return "[insufficient access rights]";
            case 51: return "[busy]";
            case 52: return "[unavailable]";
            case 53: return "[unwilling to perform]";
            case 54: return "[loop detect]";
            case 64: return "[naming violation]";
            case 65: return "[object class violation]";
            case 66: return "[not allowed on non leaf]";
            case 67: return "[not allowed on rdn]";
            case 68: return "[entry already exists]";
            case 69: return "[object class mods prohibited]";
            case 80: return "[other]";
        }
        return "";
    }

    // Read a list of controls. Stop on the first error encountered.
    void readResponseControls(AsnOutput controlResponses) {
        // Walks the controls until getElement throws. Each yields an OID, then the value bytes,
        // skipping a BOOLEAN (tag 1) criticality, or empty bytes when no value follows. A
        // paged-results control updates pageCookie from its inner sequence and is reported only
        // when this connection did not request paging. Any other control is always reported. A
        // failure inside one control skips just that control.
        byte[] oid;
        byte[] encodedResponse;
        AsnOutput control = null;
        int i = 0;
        for (;;) {
            try {
                AsnOutput entry = controlResponses.getElement(i);
                oid = entry.getBytes(0); // Get the control oid - required
                // Check for the optional critical BOOL
                int seqNum = 1;
                try {
                    control = entry.getElement(seqNum);
                } catch (ApiException ignored) {
                }
                if (control != null && control.getTag() == 1) {
                    // Critical field was encoded; the value follows it.
                    seqNum += 1;
                    try {
                        control = entry.getElement(seqNum);
                    } catch (ApiException ignored) {
                    }
                }
                if (control != null) {
                    encodedResponse = entry.getBytes(seqNum);
                } else {
                    encodedResponse = emptyBytes;
                }
                try {
                    if (ByteBuilder.equalsBytes(oid, pagedResultsOid)) {
                        // Keep the cookie for the next page.
                        control.unwrap();
                        pageCookie = control.getBytes(1);
                        if (pagingControl.getTag() == 0) {
                            // Paging was not requested by this connection: report the control.
                            responseControls.addElement(oid);
                            responseControlValues.addElement(encodedResponse);
                        }
                    } else {
                        responseControls.addElement(oid);
                        responseControlValues.addElement(encodedResponse);
                    }
                } catch (ApiException ignored) {
                    // Skip this control on error.
                }
                i += 1;
            } catch (ApiException tlse) {
                break;
            }
        }
    }

    // **********************************************************************
    // RECEIVE EVENT
    // **********************************************************************

    private void handleSearchReferences(int action, AsnOutput response, int messageID) {
        // Reads strings at index 0, 1, 2 and on until getBytes throws, which ends the loop.
        // entries is cleared first and gets one LdapReferral per URL. The URLs go to
        // onSearchResultReference only for a search reference reply (115).
        String entry;
        try {
            entries.clear();
            int j = 0;
            while (true) {
                entry = decodeString(response.getBytes(j));
                entries.add(new LdapReferral(entry));

                if (action == 115) {
                    onSearchResultReference(messageID, entry);
                    if (pendingMessage) {
                        onSearchResult(messageID, entry);
                    }
                }
                j++;
            }
        } catch (ApiException e) {
        }
    }

    /**
     * An item that holds a string value is first encoded with this connection's encoding and
     * stored as bytes. modifyEncoding true returns the bytes as sent on the wire; false returns
     * the decoded value.
     */
    public byte[] getValueBytes(AttributeValue arg, boolean modifyEncoding) {
        if (arg.getStringValue() != null) {
            arg.setValue(encodeString(arg.getStringValue()));
            arg.setContext(this);
        }
        return modifyEncoding ? arg.getValue() : arg.getDecodedValue();
    }

    /**
     * Version 3 decodes through bytesToStringTrimNul. Below that, valid UTF-8 is read as UTF-8 and
     * anything else as Latin-1, so a lone byte 0xE9 becomes é.
     */
    public String decodeString(byte[] rawValue) {
        if (ldapVersion >= 3) {
            return StringUtil.bytesToStringTrimNul(rawValue);
        }
        // Convert the value to a usable string.
        // Strings received from versions prior to 3 are decoded as UTF-8
        // when they are valid UTF-8, else as Latin-1.
        String value;
        if (StringUtil.isValidUtf8(rawValue)) {
            value = StringUtil.bytesToString(rawValue);
        } else {
            value = StringUtil.bytesToLatin1String(rawValue);
        }
        return value;
    }

    /**
     * Converts a given string to bytes in this LDAP's encoding.
     */
    public byte[] encodeString(String strVal) {
        // Version 3 sends UTF-8; older versions use the platform byte conversion.
        if (ldapVersion >= 3) {
            return StringUtil.stringToUtf8Bytes(strVal);
        } else {
            return StringUtil.stringToPlatformBytes(strVal);
        }
    }
    
    public boolean isFriendlyGuid() {
        return friendlyGuid;
    }

    public void setFriendlyGuid(boolean friendlyNamesOnly) {
        friendlyGuid = friendlyNamesOnly;
    }

    public boolean isFriendlySid() {
        return friendlySid;
    }

    public void setFriendlySid(boolean friendlyNamesOnly) {
        friendlySid = friendlyNamesOnly;
    }
    
    @Override
    public void onData(byte[] buff, boolean background) {
        // New bytes are appended, then each complete message is handled in order. Handling stops
        // early, leaving the rest buffered, once receiving is turned off.
        receiveBuffer.append(buff);
        try {
            while (receiveBuffer.hasMessage()) {
                if (!isReceiving()) {
                    return;  // Exit receive and wait to be called again
                }
                AsnOutput message = receiveBuffer.nextMessage();

                // Element 0 of a message is its id, element 1 the protocol op and the optional
                // element 2 the controls.
                int messageID = message.getInt(0);
                // When IgnoreUnidentifiedPackets is on, a reply whose message id differs from the
                // outstanding request, or that arrives after that request is done, is skipped.
                // The next message in receiveBuffer is read in the same pass.
                if (ignoreUnidentifiedPackets && currentRequest != null && (currentRequest.getPosition() != messageID || currentRequest.isFlag())) {
                    continue;
                }

                AsnOutput response = message.getElement(1);
                int replyType = response.getTag();
                TextBuffer log = new TextBuffer();
                // Name the response in the trace text.
                switch (replyType) {
                    case 97: {
                        appendOp("bindResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 105: {
                        appendOp("addResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 107: {
                        appendOp("delResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 103: {
                        appendOp("modifyResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 109: {
                        appendOp("modifyRDNResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 111: {
                        appendOp("compareDNResponse", messageID, log);  //NON-NLS
                        break;
                    }
                    case 100: {
                        appendOp("searchResEntry", messageID, log);  //NON-NLS
                        break;
                    }
                    case 101: {
                        appendOp("searchResDone", messageID, log);  //NON-NLS
                        break;
                    }
                    case 115: {
                        appendOp("searchResRef", messageID, log);  //NON-NLS
                        break;
                    }
                    case 120: {
                        appendOp("extendedResp", messageID, log);  //NON-NLS
                        break;
                    }
                    default: {
                        break;
                    }
                }
                
                // Results for bind, add, delete, modify, modify DN, compare and search done share
                // the same fields: code, matched DN and message.
                switch (replyType) {
                    case 97:
                    case 105:
                    case 107:
                    case 103:
                    case 109:
                    case 111:
                    case 101: {
                        resultCode = response.getInt(0);
                        appendAttr(resultName(resultCode), null, log);

                        matchedDn = decodeString(response.getBytes(1));
                        appendAttr(null, matchedDn, log);
                        errorMessage = decodeString(response.getBytes(2));
                        // An empty diagnostic is replaced by describeResult's text; 32 gives [no
                        // such object].
                        if (errorMessage.length() == 0) {
                            errorMessage = describeResult(resultCode);
                        } else {
                            appendAttr("desc", errorMessage, log);  //NON-NLS
                        }

                        // A SASL in-progress result only stores the server token and releases the
                        // waiting bind, so performAction can send the next step. No result event
                        // is raised.
                        if (resultCode == 14) {
                            // Server SASL credentials for the next bind step.
                            saslToken = response.getBytes(3);
                            appendAttr("saslToken", encodeToken(saslToken), log);  //NON-NLS
                            if (currentRequest != null) {
                                currentRequest.setFlag(true);
                            }
                        } else {
                            // Collect referral URLs, if any.
                            try {
                                // Result element 3 holds the optional referral list; when it is
                                // missing the exception is ignored.
                                handleSearchReferences(101, response.getElement(3), messageID);
                            } catch (Exception e) {
                            }
                            // Search done is not finished here. The controls switch below
                            // completes it, or sends the next page instead.
                            if (replyType != 101) {
                                onResult(messageID, matchedDn, resultCode, errorMessage);
                                // entries is replaced after the event, so a listener can read the
                                // referrals only during onResult.
                                entries = new Vector();
                                if (currentRequest != null) {
                                    currentRequest.setFlag(true);
                                }
                            }
                        }
                        break;
                    }
                    case 100: {
                        // Parse the entry details from the seq payload.
                        matchedDn = decodeString(response.getBytes(0));
                        // For a search entry, matchedDn holds the entry's own DN, and attributes
                        // is replaced by its values before the callbacks read them.
                        appendAttr(null, matchedDn, log);
                        parseSearchEntries(response.getElement(1));

                        // The pending action picks the callback. The AD list actions never raise
                        // onSearchResult, and neither does a search run by searchUserGroups.
                        if (pendingAction == 11/*listGroups*/) {
                            onGroupList(getAttributeValue("name"), getAttributeValue("description"), getAttributeValue("distinguishedName"));  //NON-NLS
                        } else if (pendingAction == 12/*listGroupMembers*/) {
                            onUserList(getAttributeValue("name"), getAttributeValue("description"), getAttributeValue("lastLogon"), getAttributeValue("memberOf"), getAttributeValue("distinguishedName"));  //NON-NLS
                        } else if (pendingAction == 13/*listComputers*/) {
                            String logonCount = getAttributeValue("logonCount");  //NON-NLS
                            // An empty logonCount counts as 0.
                            int count = logonCount.length() == 0 ? 0 : Integer.parseInt(logonCount);
                            onComputerList(getAttributeValue("name"), getAttributeValue("operatingSystem"), getAttributeValue("lastLogon"), count, getAttributeValue("distinguishedName"));  //NON-NLS
                        } else if (!inGroupLookup) {
                            onSearchResult(messageID, matchedDn);
                        }
                        break;
                    }
                    case 115: {
                        handleSearchReferences(115, response, messageID);
                        break;
                    }
                    case 120: {
                        // An extended response has the same result fields as the others, followed
                        // by an optional name and value.
                        resultCode = response.getInt(0);
                        appendAttr(resultName(resultCode), null, log);

                        matchedDn = decodeString(response.getBytes(1));
                        appendAttr(null, matchedDn, log);
                        errorMessage = decodeString(response.getBytes(2));
                        if (errorMessage.length() == 0) {
                            errorMessage = describeResult(resultCode);
                        } else {
                            appendAttr("desc", errorMessage, log);  //NON-NLS
                        }

                        // The response name and value are optional.
                        try { extendedName = response.getBytes(3); } catch (ApiException ignored) { extendedName = emptyBytes; }
                        // Name and value are optional elements, so a missing one becomes empty
                        // bytes instead of an error.
                        try { extendedPayload = response.getBytes(4); } catch (ApiException ignored) { extendedPayload = emptyBytes; }

                        // During StartTLS, a response with no name or with the StartTLS OID and
                        // result 0 switches the socket to TLS. Any other result or name raises
                        // error 336 and leaves tlsState pending for connect's loop.
                        if (tlsState == tlsPending) {
                            if (extendedName.length == 0 || ByteBuilder.equalsBytes(extendedName, startTlsOid)) {
                                if (resultCode == 0) {
                                    // Establish the TLS connection
                                    startTls();
                                    tlsState = tlsStarted;
                                } else {
                                    String msg = "Cannot establish secure connection. Server error code [" + resultCode + "]";  //NON-NLS
                                    raiseError(new ApiException(336, msg));
                                }
                            } else {
                                raiseError(new ApiException(336, "Protocol error."));
                            }
                            // The StartTLS name and value are cleared and are not reported through
                            // onExtendedResponse.
                            extendedName = emptyBytes;
                            extendedPayload = emptyBytes;
                        } else {
                            onExtendedResponse(messageID, matchedDn, resultCode, errorMessage, encoder.decode(extendedName), extendedPayload);
                        }
                        if (currentRequest != null) {
                            currentRequest.setFlag(true);
                        }
                        break;
                    }
                    // Unrecognized response code
                    default: {
                        // An unknown op tag sets resultCode 336 and raises an error; the waiting
                        // request's flag is not set here.
                        resultCode = 336;
                        errorMessage = "unknown response type: " + response.getTag() + ".";
                        appendAttr(errorMessage, null, log);
                        raiseError(new ApiException(336, "LDAP protocol error. " + errorMessage));
                        raiseError(lastError);
                        break;
                    }
                }

                // Controls are read in a second pass, so pageCookie and responseControls are set
                // after the result fields above.
                switch (replyType) {
                    case 97:
                    case 105:
                    case 107:
                    case 103:
                    case 109:
                    case 111: {
                        try {
                            readResponseControls(message.getElement(2));
                        } catch (ApiException ignored) {
                            // No controls
                        }
                        break;
                    }
                    case 101: {
                        // Check for search controls
                        pageCookie = emptyBytes;
                        // pageCookie was cleared just before, so a reply without a paging control
                        // ends paging.
                        try {
                            readResponseControls(message.getElement(2));
                        } catch (ApiException ignored) {
                            // No controls
                        }
                        // A non-empty cookie means more pages follow.
                        if (pageCookie.length > 0) {
                            // With a cookie, onSearchPage lets the listener set sortApplied[0] to
                            // stop. Otherwise, if this connection requested paging, the next page
                            // is sent from here with the new cookie and no wait. currentRequest
                            // then stays unflagged until the last page. Without requested paging
                            // the wait simply ends.
                            appendAttr("pageCookie", encodeToken(pageCookie), log);  //NON-NLS
                            boolean sortApplied[] = { false };
                            onSearchPage(messageID, matchedDn, resultCode, errorMessage, sortApplied);
                            if (pagingControl.getTag() != 0 && !sortApplied[0]) {
                                // Request the next page.
                                buildPagingControl();
                                try {
                                    pagingInProgress = true;
                                    // pagingInProgress makes encodeAndSend reuse the saved
                                    // attribute names; it is reset even when sending fails.
                                    encodeAndSend(3, null);
                                } finally {
                                    pagingInProgress = false;
                                }
                            } else {
                                if (currentRequest != null) {
                                    currentRequest.setFlag(true);
                                }
                            }
                        } else {
                            // Without a cookie the search is complete. The listener is told, the
                            // paging control is rebuilt with an empty cookie for the next search,
                            // and referrals are dropped.
                            onSearchComplete(messageID, matchedDn, resultCode, errorMessage);
                            buildPagingControl();  // Reset the paging control for new searches
                            entries = new Vector();
                            if (currentRequest != null) {
                                currentRequest.setFlag(true);
                            }
                        }
                        break;
                    }
                    case 100: {
                        break;
                    }
                }

                // Each received message is logged with its trace text and a hex dump of its bytes.
                onDataLog(1, log.text(), hexDump(message.data));
            }
        } catch (ApiException jy) {
            // A parse or handling error stops the loop and is raised. Unhandled bytes stay in
            // receiveBuffer.
            raiseError(jy);
        }
        // compact runs when the loop ends or after a caught error. The early return while
        // receiving is off skips it.
        receiveBuffer.compact();
    }
    
    ///////////////////////////////////////////////////////////////
    // The connection: firewall and TLS certificates

    /** Set while a facade applies its defaults. */
    public boolean initializing = false;
    private FirewallSettings firewall = new FirewallSettings();
    // the server certificate accepted besides the ones the system trusts, the client certificate,
    // and the certificate the server presented in the last handshake
    private CertificateInfo acceptedCertificate = new CertificateInfo();
    private CertificateInfo clientCertificate = new CertificateInfo();
    private CertificateInfo serverCertificate = new CertificateInfo();

    /** The firewall (proxy) the connection goes through; none when null or without a host. */
    public FirewallSettings getFirewall() {
        return firewall;
    }

    public void setFirewall(FirewallSettings value) {
        firewall = value;
    }

    /** The server certificate that is accepted even when the system does not trust it. */
    public CertificateInfo getKeyStore() {
        return acceptedCertificate;
    }

    public void setCertificate(CertificateInfo value) {
        acceptedCertificate = value;
    }

    /** The client certificate, presented when the server asks for one. */
    public CertificateInfo getTrustStore() {
        return clientCertificate;
    }

    public void setClientCertificate(CertificateInfo value) {
        clientCertificate = value;
    }

    /** The certificate the server presented in the last TLS handshake. */
    public CertificateInfo getSignStore() {
        return serverCertificate;
    }

    /** The encoding of the strings sent to an LDAPv2 server; LDAPv3 always takes UTF-8. */
    public void setCharset(String value) {
        // Null or empty falls back to UTF-8. getCharset ignores this setting from version 3 on.
        setEncoding(value == null || value.length() == 0 ? "UTF-8" : value);
    }

    /**
     * Opens the connection as the base does, through the firewall when one is set.
     */
    private void connectThroughFirewall() throws ApiException {
        // Does nothing when already connected, and fails with code 103 when no host is set.
        if (isConnected()) {
            return;
        }
        if (getRemoteHost().length() == 0) {
            throw new ApiException(103, "RemoteHost must be set before connecting.");
        }
        beforeConnect();
        // A port that is not positive falls back to sentinel, which is 389 after initState.
        int port = getRemotePort() > 0 ? getRemotePort() : sentinel;
        // Implicit mode, or automatic mode with UseSsl, wraps the socket in TLS right after
        // connecting. Explicit StartTLS is handled by connect afterwards.
        boolean tls = getSslStartMode() == sslImplicit || (getSslStartMode() == sslAutomatic && isUseSsl());
        onConnectionInfo(tls ? "SSL" : "TCP", port, getRemoteHost(), "");  //NON-NLS
        try {
            // The timeout is kept in seconds and passed to the socket in milliseconds.
            attachSocket(AbstractTransfer2.openSocket(getRemoteHost(), port, "", 0, firewall, getTimeout() * 1000));
        } catch (IOException ex) {
            // A connection failure is reported to onConnected with code 104 and thrown with the
            // same code.
            onConnected(104, ex.getMessage() == null ? ex.toString() : ex.getMessage());
            throw new ApiException(ex, 104, "Cannot connect to " + getRemoteHost() + ":" + port + ": " + ex.getMessage());
        }
        if (tls) {
            startTls();
        }
        onConnected(0, "OK");  //NON-NLS
    }

    /**
     * Starts TLS over the open connection with the client certificate and the accepted server
     * certificate; the server's certificate is kept and reported to the logger.
     */
    @Override
    public void startTls() throws ApiException {
        Socket s = getSocket();
        // Returns without change when disconnected or when the socket is already TLS, so a second
        // call does not wrap twice.
        if (!isConnected() || s == null || s instanceof SSLSocket) {
            return;
        }
        try {
            // The SSL socket is layered over the open socket with autoClose true, so closing it
            // also closes the underlying socket.
            SSLSocket ssl = (SSLSocket) AbstractTransfer2.createSslContext(null, clientCertificate, acceptedCertificate, false)
                    .getSocketFactory().createSocket(s, getRemoteHost(), s.getPort(), true);
            ssl.setUseClientMode(true);
            // An accepted certificate is taken as it is; one the system trusts must be issued for
            // the host.
            if (AbstractTransfer2.certificateOf(acceptedCertificate) == null) {
                // Host-name checking is turned on only when no accepted certificate is set. With
                // one set, the trust material from createSslContext decides alone.
                SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("LDAPS");  //NON-NLS
                ssl.setSSLParameters(params);
            }
            // The handshake is bounded by the same timeout in milliseconds.
            ssl.setSoTimeout(getTimeout() * 1000);
            ssl.startHandshake();
            attachSocket(ssl);
            SSLSession session = ssl.getSession();
            Certificate[] chain = session.getPeerCertificates();
            // Only the first certificate of the peer chain, the server's own, is kept and logged.
            serverCertificate = new CertificateInfo(chain[0].getEncoded());
            if (logger != null) {
                X509Certificate x509 = (X509Certificate) chain[0];
                logger.writeEntry(chain[0].getEncoded(), x509.getSubjectX500Principal().getName(),
                        x509.getIssuerX500Principal().getName(), "OK", new boolean[] { true });  //NON-NLS
                logger.writeHeader("TLS started: " + session.getProtocol() + " " + session.getCipherSuite());  //NON-NLS
            }
        } catch (IOException | GeneralSecurityException ex) {
            // On failure the connection is aborted and the error re-thrown with code 336.
            abort(false, true);
            throw new ApiException(ex, 336, "Cannot establish secure connection: " + ex.getMessage());
        }
    }

    ///////////////////////////////////////////////////////////////
    // Diagnostic logging methods

    @Override
    public void onConnected(int id, String txt) {
        // Each of the on* events below forwards to a DiagnosticLogger method and does nothing when
        // no logger is set.
        if (logger != null) {
            logger.logMessage(id, txt);
        }
    }

    @Override
    public void onConnectionInfo(String connectionType, int port, String host, String user) {
        if (logger != null) {
            logger.logTagged(connectionType, port, host);
        }
    }

    @Override
    public void onDisconnected(int id, String txt) {
        if (logger != null) {
            logger.logWarning(id, txt);
        }
    }

    @Override
    public void onStatus(int id, String url) {
        if (logger != null) {
            logger.logError(id, url);
        }
    }

    public void onResult(int id, String url, int port, String txt) {
        if (logger != null) {
            logger.logWithCode(id, url, port, txt);
        }
    }

    public void onSearchResult(int id, String dn) {
        if (logger != null) {
            logger.logDebug(id, dn);
        }
    }

    public void onSearchResultReference(int id, String dn) {
        if (logger != null) {
            logger.logTrace(id, dn);
        }
    }

    public void onSearchComplete(int id, String dn, int result, String txt) {
        if (logger != null) {
            logger.logWithCodeWarning(id, dn, result, txt);
        }
    }

    public void onSearchPage(int id, String dn, int result, String txt, boolean[] sortApplied) {
        if (logger != null) {
            // The logger may set sortApplied[0] to true, which stops onData from requesting
            // further pages.
            logger.logWithFlags(id, dn, result, txt, sortApplied);
        }
    }

    public void onExtendedResponse(int messageID, String dn, int result, String description, String name, byte[] value) {
        if (logger != null) {
            logger.logBinary(messageID, dn, result, description, name, value);
        }
    }

    public void onDataLog(int state, String payload, String hexDump) {
        // state is 0 for data sent by encodeAndSend and 1 for data received in onData.
        if (logger != null) {
            logger.logWithDetail(state, payload, hexDump);
        }
    }

    public void onGroupList(String name, String description, String dn) {
        if (logger != null) {
            logger.logStrings(name, description, dn);
        }
    }

    public void onUserList(String name, String description, String lastLogon, String memberOf, String dn) {
        if (logger != null) {
            logger.logFiveStrings(name, description, lastLogon, memberOf, dn);
        }
    }

    public void onComputerList(String name, String operatingSystem, String lastLogon, int logonCount, String dn) {
        if (logger != null) {
            logger.logMixed(name, operatingSystem, lastLogon, logonCount, dn);
        }
    }
}
