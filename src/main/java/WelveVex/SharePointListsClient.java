/*
 * Wraps a set of remote list, content type, column and site operations: each public call opens a
 * request with beginRequest, names the method through startMethod (which also fills a buffer with
 * the response path used afterwards), adds parameters, sends to either the webs or the lists
 * service URL, and then walks the reply node by node. Column definitions read by getList,
 * getColumns, getContentType and getListContentType go into the shared fields vector, and the
 * update methods serialize that same vector back through appendFields, picking columns by their
 * state number. Each parsed record is pushed to a DataRecordSink listener when the home context
 * implements one, and list and library summaries can also be kept in parallel string lists for
 * indexed reads. property maps named get and set requests onto all of this state and passes
 * unknown names to the base class.
 */
package WelveVex;

import java.util.Vector;

public class SharePointListsClient extends SharePointClientBase {
    /**
     * Raw XML of the entry currently being forwarded; it is set just before a forward call and
     * cleared right after, so the RawEntry property shows it only while the listener is running.
     */
    private TextBuffer rawEntry = new TextBuffer();
    /**
     * Library name derived from DefaultViewUrl in getLibraryCollection; like rawEntry it is
     * cleared once the listener returns, and it can also be set directly through the LibraryName
     * property.
     */
    private TextBuffer libraryName = new TextBuffer();

    /**
     * When false, getListCollection and getLibraryCollection skip every list whose Hidden
     * attribute does not read "false" (case ignored); when true, no list is skipped for being
     * hidden.
     */
    private boolean includeHidden;

    /**
     * This count and the five regional values below are filled only by getList; each getList
     * zeroes them first, so a list without RegionalSettings, or without one of its settings,
     * reports 0 rather than the previous list's value.
     */
    private int listItemCount;
    private int regionalLanguage;
    private int regionalLocale;
    private int regionalCalendarType;
    private int regionalTimeZone;
    private int regionalSortOrder;

    /**
     * ListField entries from the latest column read; each reading method clears it first.
     * appendFields serializes it for the update calls, and the ColumnHidden and ListFields.*
     * properties index into it by zero-based position.
     */
    private Vector fields = new Vector();

    /**
     * When true, getListCollection clears and refills the nine parallel lists below, adding to all
     * of them together, so the entries at one index describe the same list; when false, those
     * lists keep what they held.
     */
    private boolean storeLists;
    private StringList listIds = new StringList();
    private StringList listTypes = new StringList();
    private StringList listBaseTypes = new StringList();
    private StringList listTitles = new StringList();
    private StringList listDescriptions = new StringList();
    private StringList listCreated = new StringList();
    private StringList listModified = new StringList();
    private StringList listItemCounts = new StringList();
    private StringList listViewUrls = new StringList();

    /**
     * Same scheme as storeLists, for the five library lists filled by getLibraryCollection.
     */
    private boolean storeLibraries;
    private StringList libraryTitles = new StringList();
    private StringList libraryDescriptions = new StringList();
    private StringList libraryCreated = new StringList();
    private StringList libraryModified = new StringList();
    private StringList libraryItemCounts = new StringList();

    /**
     * Receives every forwarded record and error; stays null unless the home context implements
     * DataRecordSink, and then all forward methods do nothing.
     */
    private DataRecordSink listener = null;

    /**
     * The listener comes only from homeContext; without it, results are reachable only through
     * fields, getFields and the stored lists via property.
     */
    public SharePointListsClient(Object homeContext, Object logger) {
        super(homeContext, logger);
        if (homeContext instanceof DataRecordSink){
            listener = (DataRecordSink) homeContext;
        }

        try {
			reset();
		} catch (ApiException e) {
		}
    }

    @Override
    public void reset() {
        // Base state is reset first, then every field of this class except libraryName is brought
        // back to its empty or zero value.
        resetBase();
        
        // root-level properties
        
        includeHidden = false;
        
        // List-level properties
        listItemCount = 0;
        regionalLanguage = 0;
        regionalLocale = 0;
        regionalCalendarType = 0;
        regionalTimeZone = 0;
        regionalSortOrder = 0;

        rawEntry.set("");
        
        fields.clear();
        
        storeLists = false;
        listIds.clear();
        listTypes.clear();
        listBaseTypes.clear();
        listTitles.clear();
        listDescriptions.clear();
        listCreated.clear();
        listModified.clear();
        listItemCounts.clear();
        listViewUrls.clear();
        
        storeLibraries = false;
        libraryTitles.clear();
        libraryDescriptions.clear();
        libraryCreated.clear();
        libraryModified.clear();
        libraryItemCounts.clear();

    }

    /**
     * Sends the fields in state 0 as newFields with empty contentTypeProperties, and returns the
     * text of the node found at the response path that startMethod wrote into tmp.
     */
    public String createContentType(String contentTypeName, String parentTypeId) {
        String string = "";
        TextBuffer tmp = new TextBuffer();
        TextBuffer fields = new TextBuffer();

        beginRequest();
        // startMethod fills tmp with the base path of the response; the node selected afterwards
        // is located through it.
        startMethod("CreateContentType", tmp);
        addParam("displayName", contentTypeName);
        addParam("parentType", parentTypeId);
        // appendFields always rewrites the buffer from "<Fields>", so it only needs to be a fresh
        // TextBuffer here.
        appendFields("New", fields);
        addRawParam("newFields", fields.text());
        addParam("contentTypeProperties", "");
        sendRequest(websServiceUrl.text());

        selectNode(tmp.text());
        string = nodeText();

        return string;

    }

    /**
     * Goes to the lists service with the current webUrl; the reply is sent but nothing is read
     * from it.
     */
    public void applyContentTypeToList(String contentTypeId, String listName) {
        TextBuffer tmp = new TextBuffer();

        beginRequest();
        startMethod("ApplyContentTypeToList", tmp);
        addParam("webUrl", webUrl.text());
        addParam("contentTypeId", contentTypeId);
        addParam("listName", listName);
        sendRequest(listsServiceUrl.text());
    }

    public void addList(String listName, int serverTemplate) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer number = new TextBuffer();

        beginRequest();
        // The template number is turned into text before it is added as templateID.
        number.appendInt(serverTemplate);
        startMethod("AddList", tmp);
        addParam("listName", listName);
        addParam("templateID", number.text());
        sendRequest(listsServiceUrl.text());
    }

    /**
     * Same AddList request as addList, with a description parameter added between the name and the
     * template.
     */
    public void addListWithTemplate(String listName, String description, int serverTemplate) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer number = new TextBuffer();

        beginRequest();
        number.appendInt(serverTemplate);
        startMethod("AddList", tmp);
        addParam("listName", listName);
        addParam("description", description);
        addParam("templateID", number.text());
        sendRequest(listsServiceUrl.text());
    }

    public void deleteContentType(String contentTypeId) {
        TextBuffer tmp = new TextBuffer();

        beginRequest();
        startMethod("DeleteContentType", tmp);
        addParam("contentTypeId", contentTypeId);
        sendRequest(websServiceUrl.text());
    }

    /**
     * Uses the same method name as deleteContentType, but is sent to the lists service together
     * with a listName, so the removal targets that one list.
     */
    public void deleteContentTypeFromList(String contentTypeId, String listName) {
        TextBuffer tmp = new TextBuffer();

        beginRequest();
        startMethod("DeleteContentType", tmp);
        addParam("listName", listName);
        addParam("contentTypeId", contentTypeId);
        sendRequest(listsServiceUrl.text());
    }

    public void deleteList(String listName) {
        TextBuffer tmp = new TextBuffer();

        beginRequest();
        startMethod("DeleteList", tmp);
        addParam("listName", listName);
        sendRequest(listsServiceUrl.text());
    }

    /**
     * Forwards the content type's ID, Name, Group, Description and Version as one listener record,
     * then rebuilds fields from its Fields children and forwards one record for each column.
     */
    public void getContentType(String contentTypeId) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetContentType", tmp);
        addParam("contentTypeId", contentTypeId);
        sendRequest(websServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/ContentType");
        selectNode(responseNode.text());
        // attr reads attributes of the node selected most recently, so these reads must come after
        // the selectNode above.
        forwardListItem(attr("ID"), attr("Name"), attr("Group"), attr("Description"), attr("Version"));

        selectNode("Fields");
        fields.clear();
        // childCount counts children of the node just selected, which sets the number of columns
        // read in the loop.
        int fieldCount = childCount();
        for (int field = 0; field < fieldCount; field++) {
            ListField columnInfo = new ListField();

            // Node positions are 1-based, hence field + 1: the first column, field 0, is read from
            // the path ending in /ContentType/Fields/[1].
            responseNode.set(tmp.text());
            responseNode.append("/ContentType/Fields/[");
            responseNode.appendInt(field + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            columnInfo.setColumnName(attr("ColName"));
            columnInfo.setType(attr("Type"));
            columnInfo.setName(attr("Name"));
            columnInfo.setDisplayName(attr("DisplayName"));
            columnInfo.setRequired(boolAttr("Required"));
            columnInfo.setFromBaseType(boolAttr("FromBaseType"));
            columnInfo.setReadOnly(boolAttr("ReadOnly"));
            columnInfo.setHidden(boolAttr("Hidden"));
            columnInfo.setPrimaryKey(boolAttr("PrimaryKey"));
            columnInfo.setMaxLength(intAttr("MaxLength"));
            columnInfo.setFilterable(attr("Filterable"));
            // The raw XML is kept so appendFields can resend it unchanged when the column's
            // properties are not used, and so appendFieldProperty can search its customization
            // entries.
            columnInfo.setRawXml(nodeXml());

            fields.add(columnInfo);

            // The listener gets Type, Name, DisplayName, Required and ColName, in that order.
            forwardLibraryItem(columnInfo.getType(), columnInfo.getName(), columnInfo.getDisplayName(), columnInfo.isRequired(), columnInfo.getColumnName());

        }

        finishResponse();

    }

    /**
     * Same parsing as getContentType, for a content type as attached to one list, read from the
     * lists service.
     */
    public void getListContentType(String listName, String contentTypeId) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetListContentType", tmp);
        addParam("listName", listName);
        addParam("contentTypeId", contentTypeId);
        sendRequest(listsServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/ContentType");
        selectNode(responseNode.text());
        forwardListItem(attr("ID"), attr("Name"), attr("Group"), attr("Description"), attr("Version"));

        selectNode("Fields");
        fields.clear();
        int fieldCount = childCount();
        for (int field = 0; field < fieldCount; field++) {
            ListField columnInfo = new ListField();

            responseNode.set(tmp.text());
            responseNode.append("/ContentType/Fields/[");
            responseNode.appendInt(field + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            columnInfo.setColumnName(attr("ColName"));
            columnInfo.setType(attr("Type"));
            columnInfo.setName(attr("Name"));
            columnInfo.setDisplayName(attr("DisplayName"));
            columnInfo.setRequired(boolAttr("Required"));
            columnInfo.setFromBaseType(boolAttr("FromBaseType"));
            columnInfo.setReadOnly(boolAttr("ReadOnly"));
            columnInfo.setHidden(boolAttr("Hidden"));
            columnInfo.setPrimaryKey(boolAttr("PrimaryKey"));
            columnInfo.setMaxLength(intAttr("MaxLength"));
            columnInfo.setFilterable(attr("Filterable"));
            columnInfo.setRawXml(nodeXml());

            fields.add(columnInfo);

            // attr("ColName") still reads the node selected for this column, so it gives the same
            // value as columnInfo.getColumnName().
            forwardLibraryItem(columnInfo.getType(), columnInfo.getName(), columnInfo.getDisplayName(), columnInfo.isRequired(), attr("ColName"));

        }

        finishResponse();

    }

    public void getList(String listName) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        // Cleared before the request so that any value not present in this reply reads 0 instead
        // of being left over from an earlier getList.
        regionalLanguage = 0;
        regionalLocale = 0;
        regionalCalendarType = 0;
        regionalTimeZone = 0;
        regionalSortOrder = 0;
        listItemCount = 0;

        beginRequest();
        startMethod("GetList", tmp);
        addParam("listName", listName);
        sendRequest(listsServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/List");
        selectNode(responseNode.text());
        // ItemCount is read from the List node itself, before the path is extended to its Fields
        // child.
        listItemCount = intAttr("ItemCount");

        // responseNode still ends in /List here, so this selects the List's Fields node.
        responseNode.append("/Fields");
        selectNode(responseNode.text());
        fields.clear();
        int fieldCount = childCount();
        for (int field = 0; field < fieldCount; field++) {
            ListField columnInfo = new ListField();

            responseNode.set(tmp.text());
            responseNode.append("/List/Fields/[");
            responseNode.appendInt(field + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            columnInfo.setColumnName(attr("ColName"));
            columnInfo.setType(attr("Type"));
            columnInfo.setName(attr("Name"));
            columnInfo.setDisplayName(attr("DisplayName"));
            columnInfo.setRequired(boolAttr("Required"));
            columnInfo.setFromBaseType(boolAttr("FromBaseType"));
            columnInfo.setReadOnly(boolAttr("ReadOnly"));
            columnInfo.setHidden(boolAttr("Hidden"));
            columnInfo.setPrimaryKey(boolAttr("PrimaryKey"));
            columnInfo.setMaxLength(intAttr("MaxLength"));
            columnInfo.setFilterable(attr("Filterable"));
            // State 2 marks the column as existing, so a later appendFields("Update") includes it
            // while the New and Delete batches skip it.
            columnInfo.setState(2);
            columnInfo.setRawXml(nodeXml());

            // Extends the column path, for example to .../List/Fields/[3]/Default; when that node
            // is absent the column's default value is left unset.
            responseNode.append("/Default");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                columnInfo.setDefaultValue(innerText());
            }

            fields.add(columnInfo);

            forwardLibraryItem(columnInfo.getType(), columnInfo.getName(), columnInfo.getDisplayName(), columnInfo.isRequired(), columnInfo.getColumnName());

        }

        // Read RegionalSettings

        tmp.append("/List/RegionalSettings");
        // tmp was just extended to the RegionalSettings path and serves as the base for each
        // setting below; each setting is read only if its node exists, and toInt turns its text
        // into the stored number.
        if (hasNode(tmp.text())) {

            responseNode.set(tmp.text());
            responseNode.append("/Language");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                regionalLanguage = toInt(nodeText());
            }

            responseNode.set(tmp.text());
            responseNode.append("/Locale");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                regionalLocale = toInt(nodeText());
            }

            responseNode.set(tmp.text());
            responseNode.append("/CalendarType");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                regionalCalendarType = toInt(nodeText());
            }

            responseNode.set(tmp.text());
            responseNode.append("/TimeZone");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                regionalTimeZone = toInt(nodeText());
            }

            responseNode.set(tmp.text());
            responseNode.append("/SortOrder");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                regionalSortOrder = toInt(nodeText());
            }

        }

        // Called once after all nodes have been read.
        finishResponse();

    }

    /**
     * Reads site-wide columns from the webs service, with the same per-column parsing as getList
     * but rooted at /Fields and with no item count or regional data.
     */
    public void getColumns() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetColumns", tmp);
        sendRequest(websServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/Fields");
        selectNode(responseNode.text());
        fields.clear();
        int fieldCount = childCount();
        for (int field = 0; field < fieldCount; field++) {
            ListField columnInfo = new ListField();

            responseNode.set(tmp.text());
            responseNode.append("/Fields/[");
            responseNode.appendInt(field + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            columnInfo.setColumnName(attr("ColName"));
            columnInfo.setType(attr("Type"));
            columnInfo.setName(attr("Name"));
            columnInfo.setDisplayName(attr("DisplayName"));
            columnInfo.setRequired(boolAttr("Required"));
            columnInfo.setFromBaseType(boolAttr("FromBaseType"));
            columnInfo.setReadOnly(boolAttr("ReadOnly"));
            columnInfo.setHidden(boolAttr("Hidden"));
            columnInfo.setPrimaryKey(boolAttr("PrimaryKey"));
            columnInfo.setMaxLength(intAttr("MaxLength"));
            columnInfo.setFilterable(attr("Filterable"));
            columnInfo.setState(2);
            columnInfo.setRawXml(nodeXml());

            responseNode.append("/Default");
            if (hasNode(responseNode.text())) {
                selectNode(responseNode.text());
                columnInfo.setDefaultValue(innerText());
            }

            fields.add(columnInfo);

            forwardLibraryItem(columnInfo.getType(), columnInfo.getName(), columnInfo.getDisplayName(), columnInfo.isRequired(), columnInfo.getColumnName());

        }

        finishResponse();

    }

    public void getContentTypes() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetContentTypes", tmp);
        sendRequest(websServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/ContentTypes");
        selectNode(responseNode.text());
        // One listener record per ContentType child; children are addressed by 1-based index as
        // ContentType[n].
        int contentTypeCount = childCount();
        for (int contentType = 0; contentType < contentTypeCount; contentType++) {
            responseNode.set(tmp.text());
            responseNode.append("/ContentTypes/ContentType[");
            responseNode.appendInt(contentType + 1);
            responseNode.append("]");
            selectNode(responseNode.text());
            // rawEntry holds this child's XML only while forwardListItem runs, so the listener can
            // read it through RawEntry.
            rawEntry.set(nodeXml());
            forwardListItem(attr("ID"), attr("Name"), attr("Group"), attr("Description"), attr("Version"));
            rawEntry.clear();
        }

        finishResponse();

    }

    /**
     * Same walk as getContentTypes, but on the lists service for one list, with contentTypeId sent
     * empty.
     */
    public void getListContentTypes(String listName) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetListContentTypes", tmp);
        addParam("listName", listName);
        addParam("contentTypeId", "");
        sendRequest(listsServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/ContentTypes");
        selectNode(responseNode.text());
        int contentTypeCount = childCount();
        for (int contentType = 0; contentType < contentTypeCount; contentType++) {
            responseNode.set(tmp.text());
            responseNode.append("/ContentTypes/ContentType[");
            responseNode.appendInt(contentType + 1);
            responseNode.append("]");
            selectNode(responseNode.text());
            rawEntry.set(nodeXml());
            forwardListItem(attr("ID"), attr("Name"), attr("Group"), attr("Description"), attr("Version"));
            rawEntry.clear();
        }

        finishResponse();

    }

    /**
     * Runs the same GetListCollection call as getListCollection, but forwards only entries whose
     * BaseType is "1" and reports them with a count instead of the full detail.
     */
    public void getLibraryCollection() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();
        TextBuffer baseType = new TextBuffer();
        TextBuffer hidden = new TextBuffer();

        beginRequest();
        startMethod("GetListCollection", tmp);
        sendRequest(listsServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/Lists");
        selectNode(responseNode.text());
        int listCount = childCount();

        // Stored results are cleared only when storing is on; otherwise the library lists keep
        // what an earlier call stored.
        if (storeLibraries) {
            libraryTitles.clear();
            libraryDescriptions.clear();
            libraryCreated.clear();
            libraryModified.clear();
            libraryItemCounts.clear();
        } // end of libraries

        for (int list = 0; list < listCount; list++) {
            responseNode.set(tmp.text());
            responseNode.append("/Lists/[");
            responseNode.appendInt(list + 1);
            responseNode.append("]");
            selectNode(responseNode.text());
            baseType.set(attr("BaseType"));
            hidden.set(attr("Hidden"));
            // BaseType is compared as text. Example: BaseType "1" with Hidden "FALSE" passes;
            // BaseType "1" with Hidden "TRUE" passes only with includeHidden; BaseType "0" is
            // always skipped.
            if (baseType.isEqual("1") && (includeHidden || hidden.isEqualIgnoreCase("false"))) {
                rawEntry.set(nodeXml());
                // the library name is the last path segment before "/Forms/" in the default view URL
                libraryName.set(attr("DefaultViewUrl"));
                // Example: "/sites/a/Shared Docs/Forms/AllItems.aspx" is cut before the last
                // "/Forms/" to "/sites/a/Shared Docs", then everything through its last "/" is
                // dropped, leaving "Shared Docs". A URL without "/Forms/", or one where it starts
                // at position 0, gives an empty name.
                if (libraryName.indexOf("/Forms/") > 0) {
                    libraryName.keepRange(0, libraryName.lastIndexOf("/Forms/"));
                    libraryName.removeLeading(libraryName.lastIndexOf("/") + 1);
                } else {
                    libraryName.clear();
                }
                String title = attr("Title");
                String description = attr("Description");
                String created = attr("Created");
                String modified = attr("Modified");
                int itemCount = intAttr("ItemCount");
                // During this call the listener can read RawEntry and LibraryName for the current
                // library; both are cleared right after it returns.
                forwardListItemCount(title, description, created, modified, itemCount);
                rawEntry.clear();
                libraryName.clear();
                // Library lists get one entry per forwarded library, so the same index matches
                // across all five.
                if (storeLibraries) {
                    libraryTitles.add(title);
                    libraryDescriptions.add(description);
                    libraryCreated.add(created);
                    libraryModified.add(modified);
                    libraryItemCounts.addInt(itemCount);
                } // end of libraries

            } // end of baseType

        } // end of lists

        finishResponse();

    }

    /**
     * Forwards every list that passes the Hidden filter, whatever its base type, with its ID,
     * template, base type, dates, item count and default view URL.
     */
    public void getListCollection() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();
        TextBuffer hidden = new TextBuffer();

        beginRequest();
        startMethod("GetListCollection", tmp);
        sendRequest(listsServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/Lists");
        selectNode(responseNode.text());
        int listCount = childCount();

        if (storeLists) {
            listIds.clear();
            listTypes.clear();
            listBaseTypes.clear();
            listTitles.clear();
            listDescriptions.clear();
            listCreated.clear();
            listModified.clear();
            listItemCounts.clear();
            listViewUrls.clear();
        } // end of lists

        for (int list = 0; list < listCount; list++) {
            responseNode.set(tmp.text());
            responseNode.append("/Lists/[");
            responseNode.appendInt(list + 1);
            responseNode.append("]");
            selectNode(responseNode.text());
            hidden.set(attr("Hidden"));
            if (includeHidden || hidden.isEqualIgnoreCase("false")) {
                String id = attr("ID");
                int serverTemplate = intAttr("ServerTemplate");
                int baseType = intAttr("BaseType");
                String title = attr("Title");
                String description = attr("Description");
                String created = attr("Created");
                String modified = attr("Modified");
                int itemCount = intAttr("ItemCount");
                String defaultView = attr("DefaultViewUrl");

                // rawEntry is set only around the forward call, so RawEntry refers to this list
                // while the listener runs.
                rawEntry.set(nodeXml());
                forwardListDetails(id, serverTemplate, baseType, title, description, created, modified, itemCount,
                        defaultView);
                rawEntry.clear();

                // Values are added in the same order to all nine lists, keeping indexes aligned
                // for the Lists* properties.
                if (storeLists) {
                    listIds.add(id);
                    listTypes.addInt(serverTemplate);
                    listBaseTypes.addInt(baseType);
                    listTitles.add(title);
                    listDescriptions.add(description);
                    listCreated.add(created);
                    listModified.add(modified);
                    listItemCounts.addInt(itemCount);
                    listViewUrls.add(defaultView);
                } // end of lists

            }

        }

        finishResponse();

    }

    public void getWebCollection() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetWebCollection", tmp);
        sendRequest(websServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/Webs");
        selectNode(responseNode.text());
        int webCount = childCount();
        // One listener record per Webs child, carrying its Title and Url.
        for (int web = 0; web < webCount; web++) {
            responseNode.set(tmp.text());
            responseNode.append("/Webs/[");
            responseNode.appendInt(web + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            forwardWeb(attr("Title"), attr("Url"));

        }

        finishResponse();

    }

    public void getListTemplates() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer responseNode = new TextBuffer();

        beginRequest();
        startMethod("GetListTemplates", tmp);
        sendRequest(websServiceUrl.text());
        responseNode.set(tmp.text());
        responseNode.append("/ListTemplates");
        selectNode(responseNode.text());
        int listCount = childCount();
        // One listener record per template, carrying Name, DisplayName, Type and Description.
        for (int list = 0; list < listCount; list++) {
            responseNode.set(tmp.text());
            responseNode.append("/ListTemplates/[");
            responseNode.appendInt(list + 1);
            responseNode.append("]");
            selectNode(responseNode.text());

            forwardWebItem(attr("Name"), attr("DisplayName"), attr("Type"), attr("Description"));

        }

        finishResponse();

    }

    /**
     * Splits the shared fields vector into three batches in one request: state 0 columns go as
     * newFields, state 2 as updateFields and state 1 as deleteFields. A column in any other state
     * is not sent.
     */
    public void updateList(String listName) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer fields = new TextBuffer();

        beginRequest();
        startMethod("UpdateList", tmp);
        addParam("listName", listName);
        addParam("listProperties", "");

        appendFields("New", fields);
        addRawParam("newFields", fields.text());
        // The buffer is reused for the next batch after its text has been added as a parameter.
        fields.clear();

        appendFields("Update", fields);
        addRawParam("updateFields", fields.text());
        fields.clear();

        appendFields("Delete", fields);
        addRawParam("deleteFields", fields.text());
        addParam("listVersion", "");

        sendRequest(listsServiceUrl.text());

        // processResult takes the method name and one result section each time, so all three
        // sections are handled from the single reply.
        processResult("UpdateList", "NewFields");
        processResult("UpdateList", "UpdateFields");
        processResult("UpdateList", "DeleteFields");

        finishResponse();

    }

    /**
     * Same three-batch scheme as updateList, sent to the webs service with no list name,
     * properties or version.
     */
    public void updateColumns() {
        TextBuffer tmp = new TextBuffer();
        TextBuffer fields = new TextBuffer();

        beginRequest();
        startMethod("UpdateColumns", tmp);

        appendFields("New", fields);
        addRawParam("newFields", fields.text());
        fields.clear();

        appendFields("Update", fields);
        addRawParam("updateFields", fields.text());
        fields.clear();

        appendFields("Delete", fields);
        addRawParam("deleteFields", fields.text());

        sendRequest(websServiceUrl.text());

        processResult("UpdateColumns", "NewFields");
        processResult("UpdateColumns", "UpdateFields");
        processResult("UpdateColumns", "DeleteFields");

        finishResponse();

    }

    /**
     * contentTypeProperties is sent as an empty <ContentType/> element; after sending, the reply
     * is not examined before finishResponse.
     */
    public void updateContentType(String contentTypeId) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer fields = new TextBuffer();

        beginRequest();
        startMethod("UpdateContentType", tmp);
        addParam("contentTypeId", contentTypeId);
        addRawParam("contentTypeProperties", "<ContentType/>");

        appendFields("New", fields);
        addRawParam("newFields", fields.text());
        fields.clear();

        appendFields("Update", fields);
        addRawParam("updateFields", fields.text());
        fields.clear();

        appendFields("Delete", fields);
        addRawParam("deleteFields", fields.text());

        sendRequest(websServiceUrl.text());

        finishResponse();

    }

    /**
     * The list form of updateContentType, sent to the lists service; addToView is passed as the
     * text "true" or "false".
     */
    public void updateListContentType(String listName, String contentTypeId, boolean addToView) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer fields = new TextBuffer();

        beginRequest();
        startMethod("UpdateContentType", tmp);
        addParam("listName", listName);
        addParam("contentTypeId", contentTypeId);
        addRawParam("contentTypeProperties", "<ContentType/>");

        appendFields("New", fields);
        addRawParam("newFields", fields.text());
        fields.clear();

        appendFields("Update", fields);
        addRawParam("updateFields", fields.text());
        fields.clear();

        appendFields("Delete", fields);
        addRawParam("deleteFields", fields.text());

        addParam("addToView", addToView ? "true" : "false");

        sendRequest(listsServiceUrl.text());

        finishResponse();

    }

    public void updateListProperties(String listName, String propName, String propValue) {
        TextBuffer tmp = new TextBuffer();
        TextBuffer fieldValue = new TextBuffer();

        beginRequest();
        startMethod("UpdateList", tmp);
        addParam("listName", listName);
        // propName is written unescaped as an attribute name; only the value is escaped. Example:
        // propName "Title" with value a&b gives <List Title="a&amp;b" />.
        fieldValue.append("<List ");
        fieldValue.append(propName);
        fieldValue.append("=\"");
        fieldValue.appendEscaped(propValue);
        fieldValue.append("\" />");

        // Added raw so the built List element goes in as markup, while the four remaining
        // parameters are sent empty.
        addRawParam("listProperties",fieldValue.text());
        addParam("newFields", "");
        addParam("updateFields", "");
        addParam("deleteFields", "");
        addParam("listVersion", "");
        sendRequest(listsServiceUrl.text());
    }

    // Private

    private void appendFields(String fieldCmd, TextBuffer nodePathOut) {
        // Builds one <Fields> batch of <Method> elements for the columns whose state matches
        // fieldCmd. Each Method ID is the column's position in the whole fields vector plus one,
        // not its rank among matches: with states [0, 2, 1] and fieldCmd "Update", only the second
        // column passes and is written as <Method ID="2" Cmd="Update">. No matches, or an empty
        // vector, give just <Fields></Fields>.
        nodePathOut.set("<Fields>");
        for (int i = 0; i < fields.size(); i++) {
            // Each clause restricts only its own command, so a fieldCmd other than new, update or
            // delete (any case) would let every column through.
            ListField info = (ListField) fields.get(i);
            // field state: 0 = new, 1 = delete, 2 = update
            if ((compareIgnoreCase(fieldCmd, "new") != 0 || info.getState() == 0)
                    && (compareIgnoreCase(fieldCmd, "update") != 0 || info.getState() == 2)
                    && (compareIgnoreCase(fieldCmd, "delete") != 0 || info.getState() == 1)) {
                nodePathOut.append("<Method ID=\"");
                nodePathOut.appendInt(i + 1);
                nodePathOut.append("\" Cmd=\"");
                nodePathOut.append(fieldCmd);
                nodePathOut.append("\">");
                // Without properties the stored raw XML is written verbatim inside the Method;
                // otherwise a Field element is assembled from the column's individual settings.
                if (info.useProperties() == false) {
                    nodePathOut.append(info.getRawXml());
                } else {
                    nodePathOut.append("<Field ");
                    nodePathOut.append("Name=\"");
                    // Name is appended as given, while DisplayName further down goes through
                    // appendEscaped.
                    nodePathOut.append(info.getName());
                    nodePathOut.append("\" ");
                    nodePathOut.append(info.isReadOnly() ? "ReadOnly=\"TRUE\" " : "");
                    // An empty type falls back to Text; a Lookup type stops the build with error
                    // 909, since its List and ShowField settings can only come through raw XML.
                    if (strLength(info.getType()) > 0) {
                        nodePathOut.append("Type=\"");
                        nodePathOut.append(info.getType());
                        nodePathOut.append("\" ");
                        if (compareIgnoreCase(info.getType(), "Lookup") == 0) {
                            throw new ApiException(
                                    909,
                                    "Lookup types must contain \"List\" and \"ShowField\" params.  Please use the RawXML property to specify this type.");
                        }
                    } else {
                        // Text is the default type
                        nodePathOut.append("Type=\"Text\" ");
                    }
                    if (info.isPrimaryKey()) {
                        nodePathOut.append("PrimaryKey=\"TRUE\" ");
                    }
                    if (strLength(info.getDisplayName()) > 0) {
                        nodePathOut.append("DisplayName=\"");
                        nodePathOut.appendEscaped(info.getDisplayName());
                        nodePathOut.append("\" ");
                    }
                    if (info.isFromBaseType()) {
                        nodePathOut.append("FromBaseType=\"TRUE\" ");
                    }
                    // A hidden column always gets Hidden="TRUE"; a visible one gets Hidden="FALSE"
                    // only when isHiddenChanged reports a change, so untouched visible columns
                    // carry no Hidden attribute.
                    if (info.isHidden()) {
                        nodePathOut.append("Hidden=\"TRUE\" ");
                    } else {
                        nodePathOut.append(info.isHiddenChanged() ? "Hidden=\"FALSE\" " : "");
                    }
                    nodePathOut.append("/>");
                }
                nodePathOut.append("</Method>");
            }

        }
        nodePathOut.append("</Fields>");

    }

    /**
     * Finds the Property whose Name equals propertyName under Field/Customization/ArrayOfProperty
     * in the column's raw XML and copies its Value into nodePathOut. If ArrayOfProperty is absent
     * the output is cleared; if no name matches, the output is left as the caller passed it, which
     * in property is a new, empty buffer.
     */
    private void appendFieldProperty(ListField columnInfo, String propertyName, TextBuffer nodePathOut) {
        XmlPathReader outputDomGuide = new XmlPathReader(null, this);
        TextBuffer nodePath = new TextBuffer();

        nodePath.set("/Field/Customization/ArrayOfProperty");

        // The raw XML is parsed leniently before the path is checked.
        outputDomGuide.setLenient(true);
        outputDomGuide.loadXml(columnInfo.getRawXml());
        if (outputDomGuide.exists(nodePath.text()) == false) {
            nodePathOut.clear();
            return;
        }

        outputDomGuide.moveTo(nodePath.text());
        int count = outputDomGuide.nodeCount();
        int pos = 1;
        nodePath.append("/Property");

        // node keeps the length of the .../Property path, so each pass cuts the path back to it
        // before adding the next [pos] and /Name.
        int node = nodePath.length();

        // The scan runs while pos <= count, starting at 1, so every Property up to index count is
        // compared. Example: with count 3, Property[1], Property[2] and Property[3] are checked.
        while (pos <= count) {
            nodePath.setLength(node);
            nodePath.append("[");
            nodePath.appendInt(pos);
            nodePath.append("]");

            nodePath.append("/Name");

            outputDomGuide.moveTo(nodePath.text());
            if (compareStrings(outputDomGuide.currentText(), propertyName) == 0) {
                break;
            }

            pos++;

        } // end of while

        // pos greater than count means no Name matched. Example: with count 3 and a match at
        // Property[2], the loop stops at pos 2 and the value is read from .../Property[2]/Value.
        if (pos <= count) {
            nodePath.setLength(node);
            nodePath.append("[");
            nodePath.appendInt(pos);
            nodePath.append("]");
            nodePath.append("/Value");

            outputDomGuide.moveTo(nodePath.text());
            nodePathOut.set(outputDomGuide.currentText());
        }

    }

    /**
     * Returns the vector itself, so a caller that changes it changes what appendFields will send.
     */
    public Vector getFields() {
        return fields;
    }

    /**
     * Each forward method passes its arguments unchanged, in order, to the listener's matching
     * addValue overload and does nothing when there is no listener.
     */
    public void forwardLibraryItem(String columnName, String filterable, String displayName, boolean categ,
            String fieldType) {
        if (listener != null) {
            listener.addValue(columnName, filterable, displayName, categ, fieldType);
        }
    }

    public void forwardListItem(String title, String description, String created, String modified, String url) {
        if (listener != null) {
            listener.addValue(title, description, created, modified, url);
        }

    }

    public void forwardListItemCount(String title, String description, String created, String modified, int count) {
        if (listener != null) {
            listener.addValue(title, description, created, modified, count);
        }

    }

    public void forwardListDetails(String id, int serverTemplate, int baseType, String title, String description,
            String created, String modified, int count, String viewUrl) {
        if (listener != null) {
            listener.addValue(id, serverTemplate, baseType, title, description, created, modified, count, viewUrl);
        }

    }

    public void forwardWebItem(String id, String name, String group, String description) {
        if (listener != null) {
            listener.addValue(id, name, group, description);
        }

    }

    public void forwardWeb(String title, String url) {
        if (listener != null) {
            listener.addValue(title, url);
        }

    }

    /**
     * Errors go to the listener as a code and message pair; without a listener they are not
     * forwarded anywhere.
     */
    @Override
    public void reportError(int code, String message) {
        if (listener != null) {
            listener.addValue(code, message);
        }

    }

    @Override
    protected String property(PropertyRequest request) throws ApiException {
        // Dispatches on the request name. Writable names store the value on set and return "";
        // read-only names ignore sets and return ""; indexed gets outside the stored range return
        // "". Gets either return at once or fall through to the final return of retval, and
        // unknown names go to the base class.
        String retval;

        if (request.isNamed("LibraryName")) {
            if (request.isGet()) {
                retval = libraryName.text();
            } else {
                libraryName.set(request.stringValue());
                return "";
            }

        } else if (request.isNamed("RawEntry")) {
            if (request.isGet()) {
                retval = rawEntry.text();
            } else {
                rawEntry.set(request.stringValue());
                return "";
            }

        } else if (request.isNamed("IncludeHidden")) {
            if (request.isGet()) {
                // Booleans and numbers are returned as their Java string form, such as "true" or
                // "0".
                retval = "" + includeHidden;
            } else {
                includeHidden = request.boolValue();
                return "";
            }

        }
        // end of root-level properties

        else if (request.isNamed("ColumnHidden")) {
            // The index is zero-based into fields. An out-of-range get gives "", but an
            // out-of-range set throws error 912.
            int pos = request.index();
            if (pos >= 0 && pos < fields.size()) {
                ListField info = (ListField) fields.get(pos);
                if (request.isGet()) {
                    retval = "" + info.isHidden();
                } else {
                    // appendFields writes Hidden="FALSE" for a visible column only when
                    // isHiddenChanged reports a change.
                    info.updateHidden(request.boolValue());
                    return "";
                }
            } else {
                if (request.isGet()) {
                    return "";
                } else {
                    throw new ApiException(912, "Index out of bounds.");
                }
            }

        } else if (request.isNamed("ListFields.SspId")) {
            // Read-only; the value is looked up in the column's raw XML customization properties
            // each time, not kept in a stored field.
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < fields.size()) {
                    ListField info = (ListField) fields.get(pos);
                    TextBuffer tmp = new TextBuffer();
                    appendFieldProperty(info, "SspId", tmp);
                    retval = tmp.text();
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListFields.TermSetId")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < fields.size()) {
                    ListField info = (ListField) fields.get(pos);
                    TextBuffer tmp = new TextBuffer();
                    appendFieldProperty(info, "TermSetId", tmp);
                    retval = tmp.text();
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListFields.AnchorId")) {
            int pos = request.index();
            if (pos >= 0 && pos < fields.size()) {
                ListField info = (ListField) fields.get(pos);
                TextBuffer tmp = new TextBuffer();
                appendFieldProperty(info, "AnchorId", tmp);
                retval = tmp.text();
            } else {
                return "";
            }
        }

        else if (request.isNamed("ListItemCount")) {
            // Read-only values set by the latest getList; sets are accepted but change nothing.
            if (request.isGet()) {
                retval = "" + listItemCount;
            } else {
                return "";
            }

        } else if (request.isNamed("ListRegionalLanguage")) {
            if (request.isGet()) {
                retval = "" + regionalLanguage;
            } else {
                return "";
            }

        } else if (request.isNamed("ListRegionalLocale")) {
            if (request.isGet()) {
                retval = "" + regionalLocale;
            } else {
                return "";
            }

        } else if (request.isNamed("ListRegionalCalendarType")) {
            if (request.isGet()) {
                retval = "" + regionalCalendarType;
            } else {
                return "";
            }

        } else if (request.isNamed("ListRegionalTimeZone")) {
            if (request.isGet()) {
                retval = "" + regionalTimeZone;
            } else {
                return "";
            }

        } else if (request.isNamed("ListRegionalSortOrder")) {
            if (request.isGet()) {
                retval = "" + regionalSortOrder;
            } else {
                return "";
            }

        }

        else if (request.isNamed("StoreListsList")) {
            // Turns storing of list summaries on or off for later getListCollection calls; data
            // already stored stays until the next stored collection call.
            if (request.isGet()) {
                retval = "" + storeLists;
            } else {
                storeLists = request.boolValue();
                return "";
            }

        } else if (request.isNamed("ListsCount")) {
            if (request.isGet()) {
                // Counts listIds; all nine list summaries are cleared and filled together, so each
                // of them holds the same number of entries.
                retval = "" + listIds.size();
            } else {
                return "";
            }

        } else if (request.isNamed("ListsId")) {
            // Indexed gets below use the same zero-based positions as ListsCount; sets on these
            // names change nothing.
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listIds.size()) {
                    return listIds.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsListType")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listTypes.size()) {
                    return "" + listTypes.getInt(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsListBaseType")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listBaseTypes.size()) {
                    return "" + listBaseTypes.getInt(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsTitle")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listTitles.size()) {
                    return listTitles.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsDescription")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listDescriptions.size()) {
                    return listDescriptions.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsCreated")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listCreated.size()) {
                    return listCreated.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsModified")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listModified.size()) {
                    return listModified.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsItemCount")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listItemCounts.size()) {
                    return "" + listItemCounts.getInt(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("ListsViewURL")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < listViewUrls.size()) {
                    return listViewUrls.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }
        }
        // end of listsList properties

        else if (request.isNamed("StoreLibraryList")) {
            // Turns storing of library summaries on or off for later getLibraryCollection calls.
            if (request.isGet()) {
                retval = "" + storeLibraries;
            } else {
                storeLibraries = request.boolValue();
                return "";
            }

        } else if (request.isNamed("LibraryCount")) {
            if (request.isGet()) {
                // Counts libraryTitles, which is filled together with the other four library
                // lists, so the count matches each of them.
                retval = "" + libraryTitles.size();
            } else {
                return "";
            }

        } else if (request.isNamed("LibraryTitle")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < libraryTitles.size()) {
                    return libraryTitles.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("LibraryDescription")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < libraryDescriptions.size()) {
                    return libraryDescriptions.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("LibraryCreated")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < libraryCreated.size()) {
                    return libraryCreated.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("LibraryModified")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < libraryModified.size()) {
                    return libraryModified.get(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else if (request.isNamed("LibraryItemCount")) {
            if (request.isGet()) {
                int pos = request.index();
                if (pos >= 0 && pos < libraryItemCounts.size()) {
                    return "" + libraryItemCounts.getInt(pos);
                } else {
                    return "";
                }
            } else {
                return "";
            }

        } else {
            // Names not handled here are resolved by the base class, which may also reject them.
            return super.property(request);
        }

        return retval;

    } // end of property

} // end of class
