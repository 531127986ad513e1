/*
 * Holds the description of one scripted operation (title, methods, inputs, outputs, data
 * attributes and namespaces) and serves it in two directions. The description is loaded either
 * from flat Metadata keys or by parsing info markup, in which case onEndElement fills the shared
 * inputs, outputs, attributes and namespace vectors as each element closes. On the request side,
 * buildRequestItem and buildInfoItem turn caller arguments into an execution item: bindInputs
 * checks allowed values, single-value rules, required flags and defaults. On the describing side,
 * writeResponse picks an output form from the context's charset option, or emits one item per
 * entry. Loading must happen before either side runs, because every method reads those same
 * vectors.
 */
package WelveVex;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The class is its own parser listener. Only onEndElement does any work, so the parser's other
 * events change nothing here.
 */
public class OperationInfo implements XmlParserListener {

    /**
     * These values select what the default branch of writeResponse emits. TYPE_SUMMARY emits the
     * summary item and every list. TYPE_INPUT limits emission to inputs, TYPE_NAMESPACE to
     * namespaces and TYPE_OUTPUT to outputs, and data attributes are emitted for every type.
     * TYPE_DATA has the same value 1 as TYPE_INPUT, so setInfoType cannot tell the two apart.
     */
    public static int TYPE_SUMMARY = 0;
    public static int TYPE_INPUT = 1;
    public static int TYPE_DATA = 1;
    public static int TYPE_NAMESPACE = 3;
    public static int TYPE_OUTPUT = 2;
    /**
     * These sentences are joined, each followed by a space, and replace the description in
     * writeResponse's default branch whenever showHelpNotice is true.
     */
    private static String[] HELP_NOTES = new String[]{
            "This service does not define any meta-information (see the keyword rsb:info in RSBScript guide)."
            , "Please encourage the administrator of this service to describe the API of this service."
            , "Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools."
    };

    /**
     * Both constructors pass the caller's key through this resolver. The result, itemKey, is the
     * scope given to every DatabaseException and formatted error, and toFullXml uses it to derive
     * the root element name.
     */
    static final SchemeResolver INFO_CHECK_KEYS = new SchemeResolver("info_check",
            "rsb:info_check", "api:info_check", "arc:info_check");

    private String itemKey = null;

    /**
     * This wildcard is matched case-insensitively against attribute, input and output names in
     * writeResponse. The default "*" lets every entry through, and setNamePattern narrows it.
     */
    String namePattern = "*";
    /**
     * inputs, outputs and attributes hold AttributeInfo objects in document order.
     * namespacePrefixes and namespaceUris are parallel: onEndElement appends to both together, and
     * every reader pairs index i of one with index i of the other.
     */
    Vector inputs = null;
    Vector outputs = null;
    /**
     * Data attributes come from attr elements. When this list is non-empty, buildUsageInfo,
     * toInfoXml, exportTo and writeResponse switch to describing these instead of inputs, outputs
     * and namespaces.
     */
    public Vector attributes = null;
    Vector namespacePrefixes = null;
    Vector namespaceUris = null;

    public String title = "";
    String link = "";
    String operation = "";
    String keywords = "";
    String defaultPrefix = "";
    public String description = "";
    String style = "";
    /**
     * treatAs and url start as null, unlike the other strings. toFullXml skips them when null or
     * empty, and writeResponse passes them through as they are.
     */
    String treatAs = null;
    String url = null;
    String methods = "";
    String properties = "";
    /**
     * infoType is set through setInfoType and read only by writeResponse's default branch.
     */
    int infoType = TYPE_SUMMARY;
    boolean strict = false;
    /**
     * validateMode is three-valued: -1 means unset, 1 means validate and 0 means don't.
     * resolveValidate maps -1 to validateDefault. onEndElement sets it from an info element's
     * validate attribute.
     */
    int validateMode = -1;
    boolean validateDefault = false;
    /**
     * compileOptions stays null until an info element carries compileoptions. Its keys are
     * lowercased by parseCompileOptions, which is why getCompileOption lowercases the lookup key
     * too.
     */
    private HashMap<String, String> compileOptions;
    public String connection = "";
    public String restrictUser = "";
    public String restrictRole = "";

    /**
     * otherProperties holds info attributes whose type is "other", keyed by the lowercased name.
     * writeResponse emits them as other:key values and toFullXml writes them back as other:key
     * attributes.
     */
    public Hashtable otherProperties = new Hashtable();

    public boolean showHelpNotice = false;

    /**
     * Each load call creates a new parser. onEndElement reads parser.rootNode, so the callback
     * depends on a parser having been set by loadFromFiles or loadFromPath.
     */
    private XmlParser3 parser = null;
    /**
     * operationsByName stays null until the first successful registerOperation. allowsMethod and
     * getOperationCount treat null as no registrations.
     */
    private HashMap<String, TreeNode> operationsByName = null;


    /**
     * Creates a description holding only a name, with every list empty, ready to be filled by
     * loadFromFiles or loadFromPath.
     */
    public OperationInfo(String key, String operation) {
        this.itemKey = INFO_CHECK_KEYS.qualify(key);
        this.inputs = new Vector();
        this.outputs = new Vector();
        this.attributes = new Vector();
        this.namespacePrefixes = new Vector();
        this.namespaceUris = new Vector();

        this.operation = operation;
    }

    /**
     * Reads the name, title, description and methods from info:operation keys, then fills the
     * three lists with loadItems. All four lookups run before operation is checked. A missing
     * operation aborts construction, while missing title, description or methods become empty
     * strings so that later length checks and string joins do not meet null.
     */
    public OperationInfo(String key, Metadata item) throws DatabaseException {
        this.itemKey = INFO_CHECK_KEYS.qualify(key);
        this.inputs = new Vector();
        this.outputs = new Vector();
        this.attributes = new Vector();
        this.namespacePrefixes = new Vector();
        this.namespaceUris = new Vector();

        this.operation = item.findValue("info:operation", false);
        this.title = item.findValue("info:operation@title", false);
        this.description = item.findValue("info:operation@description", false);
        this.methods = item.findValue("info:operation@methods", false);
        if (this.operation == null)
            throw new DatabaseException("info", "Info was not found in the item specified.");
        if (this.title == null) this.title = "";
        if (this.description == null) this.description = "";
        if (this.methods == null) this.methods = "";

        // Inputs, outputs and data attributes are loaded in this order. Each call appends to the
        // list that the constructor has just created.
        loadItems(item, "input");
        loadItems(item, "output");
        loadItems(item, "attr");
    }

    public void setValidateDefault(boolean value) {
        this.validateDefault = value;
    }

    /**
     * Turns a three-valued mode into a yes or no. For example, with validateDefault false, -1
     * gives false, 1 gives true and 0 gives false. Any other number also gives false, because only
     * 1 compares equal.
     */
    private boolean resolveValidate(int info) {
        if (info == -1) {
            return this.validateDefault;
        } else {
            return info == 1;
        }
    }


    public String getOperation() {
        return operation;
    }

    /**
     * The title replaces the name only when the name is the generic RSBOperation and the title is
     * non-empty. For example, operation GetOrders with title Orders gives GetOrders, while
     * RSBOperation with title Orders gives Orders. Error messages, the worksheet name, the
     * attachment file name and _opname all use this value.
     */
    private String displayName() {
        if (!Utils.isNullOrEmpty(title) && operation.equals("RSBOperation")) {
            return title;
        } else {
            return operation;
        }
    }

    /**
     * Reads one parallel vector per property, keyed itemName and itemName@property, and joins them
     * by index. The names vector drives the loop. When a property vector is null or shorter than
     * names, later entries keep the AttributeInfo defaults for that property. For example, three
     * names with two descriptions leave the third description at its default.
     */
    private void loadItems(Metadata item, String prefix) throws DatabaseException {
        Object v = null;
        String itemName = "info:input";
        String prefixName = "info:input";
        Vector items = null;
        if (prefix.equals("input")) {
            itemName = "info:input";
            items = this.inputs;
        } else if (prefix.equals("output")) {
            itemName = "info:output";
            items = this.outputs;
        } else if (prefix.equals("attr")) {
            itemName = "info:attr";
            items = this.attributes;
        } else {
            // Only input, output and attr have backing lists. Any other prefix is reported as an
            // internal error before anything is read.
            throw new DatabaseException("internal_error", "Invalid Attr type specified in Info.");
        }

        Vector names = item.getValues(itemName, false);
        Vector descriptions = item.getValues(itemName + "@description", false);
        Vector defaults = item.getValues(itemName + "@default", false);
        Vector isNullDefault = item.getValues(itemName + "@nulldefault", false);
        Vector values = item.getValues(itemName + "@value", false);
        Vector sources = item.getValues(itemName + "@source", false);
        Vector styles = item.getValues(itemName + "@style", false);
        Vector groups = item.getValues(itemName + "@group", false);
        Vector dataTypes = item.getValues(itemName + "@datatype", false);
        Vector others = item.getValues(itemName + "@other", false);
        Vector aliases = item.getValues(itemName + "@alias", false);
        Vector requireds = item.getValues(itemName + "@required", false);

        for (int i = 0; i < names.size(); i++) {
            AttributeInfo info = new AttributeInfo();
            info.name = (String) names.elementAt(i);
            if ((descriptions != null) && (descriptions.size() > i))
                info.description = (String) descriptions.elementAt(i);
            if ((defaults != null) && (defaults.size() > i))
                info.defaultValue = (String) defaults.elementAt(i);
            // nulldefault is applied after default. A "true" entry wipes out the default just
            // read, so default "x" with nulldefault "true" yields null. Any other entry keeps the
            // default. Reversing the two steps would let the default overwrite the null.
            if ((isNullDefault != null) && (isNullDefault.size() > i)) {
                info.defaultValue = ((String) isNullDefault.elementAt(i)).equals("true") ? null : info.defaultValue;
            }
            if ((sources != null) && (sources.size() > i))
                info.source = (String) sources.elementAt(i);
            if ((styles != null) && (styles.size() > i))
                info.style = (String) styles.elementAt(i);
            if ((groups != null) && (groups.size() > i))
                info.group = (String) groups.elementAt(i);
            if ((dataTypes != null) && (dataTypes.size() > i))
                info.dataType = (String) dataTypes.elementAt(i);
            if ((others != null) && (others.size() > i))
                info.other = (String) others.elementAt(i);
            if ((aliases != null) && (aliases.size() > i))
                info.alias = (String) aliases.elementAt(i);
            // The check lowercases the text first, so "True" and "TRUE" both make the entry
            // required. Anything else, including an empty string, leaves it optional.
            if ((requireds != null) && (requireds.size() > i))
                info.required = ((String) requireds.elementAt(i)).toLowerCase().equals("true");
            if ((values != null) && (values.size() > i)) {
                // The allowed-values text is split by Utils.splitTokens on commas, and each piece
                // is trimmed in place. For example, "a, b ,c" becomes a, b and c, so later
                // exact-match checks ignore the spaces around commas.
                info.values = Utils.splitTokens((String) values.elementAt(i), ",");
                for (int j = 0; j < info.values.size(); j++) {
                    String value = (String) info.values.elementAt(j);
                    info.values.setElementAt(value.trim(), j);
                }
            }
            items.add(info);
        }
    }

    /**
     * Builds one worksheet row with two string cells, the parameter name and its value. Both are
     * XML-escaped because they come from request data and declarations.
     */
    private StringBuffer buildExcelRow(String paramName, String value) {
        StringBuffer b = new StringBuffer();

        b.append("\n   <Row ss:AutoFitHeight='0'>");
        b.append("\n    <Cell><Data ss:Type='String'>" + Utils.escapeXml(paramName) + "</Data></Cell>");
        b.append("\n    <Cell><Data ss:Type='String'>" + Utils.escapeXml(value) + "</Data></Cell>");
        b.append("\n   </Row>");

        return b;
    }

    /**
     * Plain-text usage sheet for the infocon form. Without data attributes, inputs are sorted into
     * required and optional blocks, each printed only if it holds something, followed by outputs.
     * With data attributes, only those are listed. Each attribute line comes from formatAttribute.
     */
    private String buildUsageInfo() {
        String val = "";
        boolean optVisible = false;
        boolean hasVisible = false;
        String hasText = "";
        String optText = "";

        val += "\n\n Usage Info \n";
        val = val + "-------------\n\n";
        val = val + " " + label("Name") + displayName() + "\n";
        val = val + " " + label("Description") + description + "\n";
        val = val + " " + label("Methods") + methods + "\n";

        // An empty attributes list means this is an operation described by inputs and outputs, not
        // a data table.
        if (attributes.size() == 0) {
            for (int i = 0; i < this.inputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);
                if (!attr.required) {
                    optText += formatAttribute(attr);
                    optVisible = true;
                } else {
                    hasVisible = true;
                    hasText += formatAttribute(attr);
                }
            }

            if (hasVisible) {
                val = val + "\n Required Input Attributes ";
                val = val + "\n---------------------------\n\n";
                val += hasText;
            }
            if (optVisible) {
                val = val + "\n Optional Input Attributes ";
                val = val + "\n---------------------------\n\n";
                val += optText;
            }

            // The output heading is written inside the loop at i == 0, so it appears only when
            // there is at least one output. The data-attribute branch below uses the same pattern.
            for (int i = 0; i < this.outputs.size(); i++) {
                if (i == 0) {
                    val = val + "\n Output Attributes ";
                    val = val + "\n-------------------\n\n";
                }
                AttributeInfo attr = (AttributeInfo) this.outputs.elementAt(i);
                val += formatAttribute(attr);
            }
        } else {
            for (int i = 0; i < this.attributes.size(); i++) {
                if (i == 0) {
                    val = val + "\n Data Attributes ";
                    val = val + "\n-------------------\n\n";
                }
                AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);
                val += formatAttribute(attr);
            }
        }

        return val;
    }

    /**
     * Builds a spreadsheet XML workbook whose web query posts parameters back to the service. The
     * parameters are first every non-@ name in item, one per value, and then each required or
     * defaulted plain input that is not already present. Parameter i gets worksheet row i+2, and
     * the query's post string refers to it by name plus position.
     */
    private String buildExcelWorkbook(Metadata item, String urlConstraint) {
        Vector params = new Vector();
        Vector vals = new Vector();
        int outColumns = this.outputs.size();
        // The result range is as wide as the declared outputs. With no outputs it falls back to 10
        // columns.
        if (outColumns == 0) outColumns = 10;
        String urlStr = Utils.getBaseUrl() + "?" + urlConstraint;
        String options = "";
        boolean first = true;

        Vector queryParams = item.getNames("*");
        for (int i = 0; i < queryParams.size(); i++) {
            String name = (String) queryParams.elementAt(i);
            // Names starting with @ are skipped, so only ordinary request values become
            // parameters.
            if (name.startsWith("@")) continue;
            Vector qvalues = item.getValues(name, true);
            for (int j = 0; j < qvalues.size(); j++) {
                params.add(name);
                vals.add((String) qvalues.elementAt(j));
                // The separator is the escaped ampersand because the post string sits inside an
                // XML element. Each pair has the form name=["nameN","name"], where N is the
                // parameter count after adding. For example, the first value of city gives
                // city=["city1","city"], and a second value gives city2, matching the Parameter
                // names written later.
                if (!first) options += "&amp;";
                String encodedName = Utils.escapeXml(name);
                options += encodedName + "=[&quot;" + encodedName + params.size() + "&quot;,&quot;" + encodedName + "&quot;]";
                first = false;
            }
        }

        // Wildcard, indexed and unparsable input names are skipped because no single cell can hold
        // them.
        for (int i = 0; i < this.inputs.size(); i++) {
            AttributeInfo input = (AttributeInfo) this.inputs.elementAt(i);
            QueryParams qp = Utils.parseItemName(input.name);
            if (qp == null) continue;
            if (qp.isWildcard || qp.hasIndex) continue;

            if (input.required || (input.defaultValue != null)) {
                // Names already taken from the request are not added again, so a request value
                // takes precedence over a declared default.
                if (!params.contains(input.name)) {
                    params.add(input.name);
                    vals.add((input.defaultValue == null) ? "" : input.defaultValue);
                    if (!first) options += "&amp;";
                    options += input.name + "=[&quot;" + input.name + params.size() + "&quot;,&quot;" + input.name + "&quot;]";
                    first = false;
                }
            }
        }

        // offset is the row where results land. With 3 parameters, the header is row 1, the
        // parameters fill rows 2 to 4, and the named result range starts at row 7.
        int param = params.size();
        int offset = param + 4;

        StringBuffer b = new StringBuffer();
        b.append("\n<?xml version='1.0'?>");
        b.append("\n<?mso-application progid='Excel.Sheet'?>");
        b.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
        b.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
        b.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
        b.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
        b.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");
        b.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
        b.append("\n  <Author>Acme Excel Generator</Author>");
        b.append("\n  <LastAuthor>Acme Excel Generator</LastAuthor>");
        b.append("\n  <Created>" + Utils.currentTimestamp() + "</Created>");
        b.append("\n  <Company>Acme</Company>");
        b.append("\n  <Version>12.00</Version>");
        b.append("\n </DocumentProperties>");

        b.append("\n <Styles>");
        b.append("\n  <Style ss:ID='s82'>");
        b.append("\n   <Borders>");
        b.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
        b.append("\n   </Borders>");
        b.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
        b.append("\n  </Style>");
        b.append("\n  <Style ss:ID='s83'>");
        b.append("\n   <Borders>");
        b.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
        b.append("\n   </Borders>");
        b.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
        b.append("\n  </Style>");
        b.append("\n </Styles>");
        b.append("\n");
        b.append("\n <Worksheet ss:Name='" + displayName() + "'>");
        b.append("\n  <Names>");
        // The named range covers row offset, from column 1 to column outColumns. With 3 parameters
        // and 5 outputs it refers to R7C1:R7C5 on the worksheet named by displayName().
        b.append("\n   <NamedRange ss:Name='RSSBus_Result_Range' ss:RefersTo='=" + displayName() + "!R" + offset + "C1:R" + offset + "C" + outColumns + "'/>");
        b.append("\n  </Names>");
        b.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");

        // The header row is written at i == 0, so a workbook with no parameters has no header and
        // no parameter rows.
        for (int i = 0; i < params.size(); i++) {
            if (i == 0) {
                b.append("\n   <Row ss:AutoFitHeight='0'>");
                b.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
                b.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");

                // pad the header row with styled empty cells
                for (int j = 0; j < 25; j++)
                    b.append("\n    <Cell ss:StyleID='s83'/>");
                b.append("\n   </Row>");
            }

            b.append(buildExcelRow((String) params.elementAt(i), (String) vals.elementAt(i)));
        }

        b.append("\n  </Table>");
        b.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
        b.append("\n   <RefreshOnFileOpen/>");
        b.append("\n   <Name>RSSBus_Result_Range</Name>");
        b.append("\n   <AutoFormatFont/>");
        b.append("\n   <AutoFormatPattern/>");
        b.append("\n   <QuerySource>");
        b.append("\n    <QueryType>Web</QueryType>");
        b.append("\n    <EnableRedirections/>");
        b.append("\n    <RefreshedInXl9/>");
        // urlStr is the base URL plus the constraint that writeResponse chose, either @html or
        // @html-x.
        b.append("\n    <URLString x:HRef='" + urlStr + "'/>");
        b.append("\n    <WebPostString>" + options + "</WebPostString>");
        b.append("\n    <HTMLTables>");
        b.append("\n     <Number>1</Number>");
        b.append("\n    </HTMLTables>");
        b.append("\n    <VersionLastEdit>3</VersionLastEdit>");
        b.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");

        // There is one query Parameter per row, in the same order as params. This keeps the index
        // in each name aligned with the placeholders already in options.
        for (int i = 0; i < params.size(); i++) {
            String name = (String) params.elementAt(i);
            b.append("\n    <Parameter>");
            b.append("\n     <Name>" + Utils.escapeXml(name) + (i + 1) + "</Name>");
            b.append("\n     <SQLType>Character</SQLType>");
            b.append("\n     <ParameterType>Formula</ParameterType>");
            // Parameter i reads its value from column 2 of row i+2, because row 1 is the header.
            // The parameter name carries the suffix i+1, which matches the overall-index
            // placeholders in the post string.
            b.append("\n     <Formula>" + displayName() + "!R" + (i + 2) + "C2</Formula>");
            b.append("\n     <NonDefaultName/>");
            b.append("\n     <RefreshOnChange/>");
            b.append("\n    </Parameter>");
        }
        b.append("\n   </QuerySource>");
        b.append("\n  </QueryTable>");
        b.append("\n </Worksheet>");
        b.append("\n</Workbook>");

        return b.toString();
    }

    private String buildPhoneForm() throws DatabaseException {
        StringBuffer b = new StringBuffer();
        String title = this.title;

        // The title falls back to displayName() only when the field is null. An empty title is
        // used as it is.
        if (title == null)
            title = displayName();

        b.append(PhoneHtmlWriter.pageHeader(title));

        b.append("<div data-role=\"page\">\n  <div data-role=\"header\">\n");
        b.append("    <h1>").append(title).append("</h1>\n");
        b.append("  </div>\n");
        b.append("  <p>").append(description).append("</p>\n");

        StringBuffer requiredBuffer = new StringBuffer();
        StringBuffer optionalBuffer = new StringBuffer();
        for (int i = 0; i < this.inputs.size(); i++) {
            AttributeInfo info = (AttributeInfo) this.inputs.elementAt(i);
            // As in the workbook, wildcard, indexed and unparsable input names get no field.
            QueryParams query = Utils.parseItemName(info.name);
            if (query == null || query.isWildcard || query.hasIndex)
                continue;

            // The field id uses the input's position in inputs, so ids stay unique even when
            // skipped inputs leave gaps. For example, if input 1 is skipped, the ids are id0 and
            // id2.
            String field = PhoneHtmlWriter.formField(info.name, "id" + i, info.style, info.defaultValue, info.description, info.values);

            if (info.required) {
                requiredBuffer.append(field);
            } else {
                optionalBuffer.append(field);
            }
        }

        b.append("  <form action=\"").append(Utils.getBaseUrl() + "?@" + "phone").append("\" method=\"post\">\n");
        if (requiredBuffer.length() > 0) {
            b.append("    <h3>Required Parameters</h3>\n");
            b.append(requiredBuffer);
        }

        if (optionalBuffer.length() > 0) {
            b.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n      <h3>Optional Parameters</h3>\n");
            b.append(optionalBuffer);
            b.append("</div>\n");
        }

        b.append("    <div data-role=\"fieldcontain\">\n      <button type=\"submit\" data-theme=\"a\">Submit</button>\n    </div>\n");
        b.append("  </form>\n");

        b.append(PhoneHtmlWriter.pageFooter());
        return b.toString();
    }

    /**
     * The parser calls back into onEndElement for each info, input, attr, ns and output element.
     * The attribute lists are reset first, but the namespace lists are not, so namespaces from an
     * earlier load remain.
     */
    public void loadFromFiles(String... args) {
        // A null or empty first argument aborts the whole load before anything is reset, leaving
        // the previous lists intact. Later empty arguments are only skipped by the loop.
        if (args != null && args.length > 0) {
            if (Utils.isNullOrEmpty(args[0])) return;
        }

        // The attribute lists are replaced before parsing so that a reload does not append to
        // entries from an earlier load.
        this.inputs = new Vector();
        this.outputs = new Vector();
        this.attributes = new Vector();

        try {
            parser = new XmlParser3(this, this);
            // DOM building is turned on. onEndElement reads each element's attributes through
            // parser.rootNode.
            parser.setBuildDom(true);
            for (int i = 0; i < args.length; i++) {
                if (Utils.isNullOrEmpty(args[i])) continue;
                // Every non-empty argument is written to the same parser, in order.
                parser.writeString(args[i]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If a file exists at path, it is parsed as a file. Otherwise, or if the existence check or
     * the file parse throws, the same string is passed to parser.parse. Failures are not reported,
     * and any elements that closed before a failure stay in the lists. An empty or null path
     * returns before the lists are reset.
     */
    public void loadFromPath(String path) {
        if (Utils.isNullOrEmpty(path)) return;

        this.inputs = new Vector();
        this.outputs = new Vector();
        this.attributes = new Vector();

        try {
            parser = new XmlParser3(this, this);
            parser.setBuildDom(true);
            try {
                if (new File(path).exists()) {
                    parser.parseFile(path);
                    return;
                }
            } catch (Exception ex) {
            }
            parser.parse(path);
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on ctx.options.charset, testing the names in order. Each named form writes its
     * bytes to ctx.options.outputBytes. A null or unmatched charset falls through to the default
     * branch, which emits items into the context instead of returning bytes.
     */
    public void writeResponse(ScriptExecutionContext ctx) throws DatabaseException {
        if (ctx.options.charset != null && ctx.options.charset.equals("infocon")) {
            String result = buildUsageInfo();
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("wsdl")) {
            String result = new WsdlGenerator().generateWsdl(this, ctx.currentContext());
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("googlegadgetinfo")) {
            String result = buildGoogleGadget();
            // The _httpheaders item may be absent, in which case the content type is left to the
            // caller. The other header-setting branches follow the same rule.
            if (ctx.getItemOrNull("_httpheaders") != null) {
                ctx.getItemOrNull("_httpheaders").putValue("Content-Type", "application/xml");
            }
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("iqy")) {
            // The query points at @html, or at @html-x when Utils.containsLogText finds ex_non_rss
            // in the options.
            String urlConstraint = "@html";
            if (Utils.containsLogText("ex_non_rss", ctx.options))
                urlConstraint = "@html-x";
            String result = buildExcelWorkbook(ctx.currentContext(), urlConstraint);
            if (ctx.getItemOrNull("_httpheaders") != null) {
                ctx.getItemOrNull("_httpheaders").putValue("Content-Type", "application/vnd.ms-excel");
                ctx.getItemOrNull("_httpheaders").putValue("Content-Disposition", "attachment; filename=" + displayName() + ".xml");
            }
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("infoxml")) {
            String result = toInfoXml();
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("info-j")) {
            if (ctx.getItemOrNull("_httpheaders") != null) {
                ctx.getItemOrNull("_httpheaders").putValue("Content-Type", "application/json;charset=utf-8");
            }
            String result = toJson();
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else if (ctx.options.charset != null && ctx.options.charset.equals("phoneinfo")) {
            String result = buildPhoneForm();
            ctx.options.outputBytes = ByteStrings.getBytes(result);
        } else {
            // Title and description get fallbacks: an empty title uses displayName(), and an empty
            // description becomes a generated sentence naming the operation. When showHelpNotice
            // is set, the help notes replace the description regardless.
            String title = "";
            String desc = "";

            if (this.title != null && !this.title.equals("")) {
                title = this.title;
            } else {
                title = displayName();
            }

            if (this.description != null && !this.description.equals("")) {
                desc = this.description;
            } else {
                desc = "Usage information for the operation " + displayName() + ".";
            }

            if (showHelpNotice) {
                desc = "";
                for (int i = 0; i < HELP_NOTES.length; i++) {
                    desc += HELP_NOTES[i] + " ";
                }
            }

            // The summary values go onto the current data whatever infoType is. Only TYPE_SUMMARY
            // also emits them as a separate item.
            Metadata currentData = ctx.currentData();
            currentData.putValue("rss:title", title);
            currentData.putValue("rss:description", desc);
            currentData.putValue("info:methods", methods);
            currentData.putValue("info:keywords", keywords);
            currentData.putValue("info:url", url);
            currentData.putValue("info:treatas", treatAs);
            currentData.putValue("info:properties", properties);
            currentData.putValue("info:connection", connection);
            currentData.putValue("info:restrictuser", restrictUser);
            currentData.putValue("info:restrictrole", restrictRole);


            // One item object is reused for every emitted entry. The info namespace is added once
            // here, and clearValues("*") before each later entry stops values leaking from one
            // entry into the next.
            Metadata currentItem = ctx.currentItem();
            currentItem.addNamespace("info", "http://www.acme.example/ns?RsbOps/v2/info");

            if (infoType == TYPE_SUMMARY) {
                currentItem.putValue("info:type", "summary");
                currentItem.putValue("info:name", title);
                currentItem.putValue("info:title", title);
                currentItem.putValue("info:description", desc);
                currentItem.putValue("info:methods", methods);
                currentItem.putValue("info:keywords", keywords);
                currentItem.putValue("info:url", url);
                currentItem.putValue("info:treatas", treatAs);
                currentItem.putValue("info:properties", properties);
                currentItem.putValue("info:connection", connection);
                currentItem.putValue("info:restrictuser", restrictUser);
                currentItem.putValue("info:restrictrole", restrictRole);

                for (Enumeration<?> propertyEnumerator = otherProperties.keys(); propertyEnumerator.hasMoreElements(); ) {
                    String key = (String) propertyEnumerator.nextElement();
                    String otherValue = (String) otherProperties.get(key);
                    currentItem.putValue("other:" + key, otherValue);
                }

                ctx.emitItem(currentItem);
            }

            // dataItemNames collects the emitted data attribute names. The input loop skips any
            // input with the same name, so a name appears once even if it is declared both ways.
            // This block has no infoType check, so data attributes are emitted for every type.
            Vector dataItemNames = new Vector();
            if (this.attributes.size() != 0) {
                for (int i = 0; i < this.attributes.size(); i++) {
                    // The item is cleared even for entries that namePattern then filters out.
                    // Clearing first keeps the emitted item free of the previous entry's values.
                    currentItem.clearValues("*");

                    AttributeInfo attribute = (AttributeInfo) this.attributes.elementAt(i);
                    if (Utils.matchesWildcardIgnoreCase(namePattern, attribute.name)) {
                        currentItem.putValue("info:type", "data");

                        currentItem.putValue("info:name", attribute.name);
                        dataItemNames.add(attribute.name);
                        currentItem.putValue("info:datatype", attribute.dataType);
                        currentItem.putValue("info:description", attribute.description);
                        currentItem.putValue("info:required", "" + (attribute.required ? "true" : "false"));
                        currentItem.putValue("info:iskey", "" + attribute.key);
                        currentItem.putValue("info:isreadonly", "" + attribute.readOnly);
                        currentItem.putValue("info:normalized", "" + attribute.normalized);
                        currentItem.putValue("info:isnullable", "" + attribute.nullable);
                        currentItem.putValue("info:properties", attribute.properties);
                        currentItem.putValue("info:columnsize", attribute.columnSize);
                        currentItem.putValue("info:precision", attribute.precision);
                        currentItem.putValue("info:other", attribute.other);
                        currentItem.putValue("info:alias", attribute.alias);
                        currentItem.putValue("info:scale", attribute.scale);
                        currentItem.putValue("info:references", attribute.references);
                        currentItem.putValue("info:relationships", attribute.relationships);

                        if ((attribute.values != null) && (attribute.values.size() > 0)) {
                            currentItem.putValues("info:value", attribute.values);
                        }
                        // The null default is written explicitly, so every emitted entry carries
                        // info:default, with no value when none is declared.
                        if (attribute.defaultValue != null)
                            currentItem.putValue("info:default", attribute.defaultValue);
                        else {
                            currentItem.putValue("info:default", (String) null);
                        }

                        for (Enumeration<?> otherEnumerator = attribute.otherProperties.keys(); otherEnumerator.hasMoreElements(); ) {
                            String key = (String) otherEnumerator.nextElement();
                            String otherValue = (String) attribute.otherProperties.get(key);
                            currentItem.putValue("other:" + key, otherValue);
                        }

                        ctx.emitItem(currentItem);
                    }
                }
            }

            // Inputs are emitted for TYPE_SUMMARY and TYPE_INPUT, which is also what TYPE_DATA
            // selects because it has the same value.
            if ((infoType == TYPE_SUMMARY) || (infoType == TYPE_INPUT)) {
                for (int i = 0; i < this.inputs.size(); i++) {
                    currentItem.clearValues("*");

                    AttributeInfo attribute = (AttributeInfo) this.inputs.elementAt(i);
                    if (Utils.matchesWildcardIgnoreCase(namePattern, attribute.name) && (!dataItemNames.contains(attribute.name))) {
                        currentItem.putValue("info:type", "input");
                        currentItem.putValue("info:name", attribute.name);
                        currentItem.putValue("info:datatype", attribute.dataType);
                        currentItem.putValue("info:description", attribute.description);
                        currentItem.putValue("info:required", "" + (attribute.required ? "true" : "false"));
                        currentItem.putValue("info:isnullable", (attribute.nullable ? "true" : "false"));
                        currentItem.putValue("info:group", "" + attribute.group);
                        currentItem.putValue("info:source", attribute.source);
                        currentItem.putValue("info:style", attribute.style);
                        currentItem.putValue("info:other", attribute.other);
                        currentItem.putValue("info:alias", attribute.alias);
                        currentItem.putValue("info:streaminput", attribute.streamInput ? "true" : "false");
                        currentItem.putValue("info:streamoutput", attribute.streamOutput ? "true" : "false");
                        if ((attribute.values != null) && (attribute.values.size() > 0)) {
                            currentItem.putValues("info:value", attribute.values);
                        }
                        if (attribute.defaultValue != null)
                            currentItem.putValue("info:default", attribute.defaultValue);
                        else {
                            currentItem.putValue("info:default", (String) null);
                        }

                        for (Enumeration<?> otherEnumerator = attribute.otherProperties.keys(); otherEnumerator.hasMoreElements(); ) {
                            String key = (String) otherEnumerator.nextElement();
                            String otherValue = (String) attribute.otherProperties.get(key);
                            currentItem.putValue("other:" + key, otherValue);
                        }

                        ctx.emitItem(currentItem);
                    }
                }
            }

            // Namespaces and outputs belong only to operations without data attributes. With
            // attributes present, neither list is emitted whatever infoType is.
            if (this.attributes.size() == 0) {
                if ((infoType == TYPE_SUMMARY) || (infoType == TYPE_NAMESPACE)) {
                    for (int i = 0; i < this.namespacePrefixes.size(); i++) {
                        currentItem.clearValues("*");

                        String prefix = (String) this.namespacePrefixes.elementAt(i);
                        String namespace = (String) this.namespaceUris.elementAt(i);
                        currentItem.putValue("info:prefix", prefix);
                        currentItem.putValue("info:namespace", namespace);
                        currentItem.putValue("info:type", "namespace");
                        ctx.emitItem(currentItem);
                    }
                }

                if ((infoType == TYPE_SUMMARY) || (infoType == TYPE_OUTPUT)) {
                    for (int i = 0; i < this.outputs.size(); i++) {
                        currentItem.clearValues("*");

                        AttributeInfo attribute = (AttributeInfo) this.outputs.elementAt(i);
                        if (Utils.matchesWildcardIgnoreCase(namePattern, attribute.name)) {
                            String prefix = "";
                            String attributeName = attribute.name;
                            int pos = 0;
                            // A prefixed output name is split at the first colon, so db:city gives
                            // prefix db and name city. An unprefixed name takes the first declared
                            // namespace prefix, so city becomes ns1:city when ns1 is declared
                            // first. With no namespaces it stays city and gets no info:ns.
                            if ((pos = attributeName.indexOf(':')) != -1) {
                                prefix = attributeName.substring(0, pos);
                                attributeName = attributeName.substring(pos + 1);
                            } else if (this.namespacePrefixes.size() > 0) {
                                prefix = (String) this.namespacePrefixes.elementAt(0);
                            }

                            currentItem.putValue("info:type", "output");
                            currentItem.putValue("info:name", (prefix.length() == 0 ? "" : prefix + ":") + attributeName);
                            currentItem.putValue("info:datatype", attribute.dataType);
                            currentItem.putValue("info:description", attribute.description);
                            currentItem.putValue("info:columnsize", attribute.columnSize);
                            currentItem.putValue("info:precision", attribute.precision);
                            currentItem.putValue("info:other", attribute.other);
                            currentItem.putValue("info:alias", attribute.alias);
                            if (!Utils.isNullOrEmpty(prefix)) {
                                boolean isSet = false;
                                // The prefix is looked up among the declared namespaces and the
                                // first match supplies info:ns. If the loop runs to the end, pos
                                // equals the list size and the anonymous namespace is used
                                // instead.
                                for (pos = 0; pos < this.namespacePrefixes.size(); pos++) {
                                    if (prefix.equals((String) this.namespacePrefixes.elementAt(pos))) {
                                        currentItem.putValue("info:ns", (String) this.namespaceUris.elementAt(pos));
                                        break;
                                    }
                                }
                                if (pos == this.namespacePrefixes.size()) {
                                    currentItem.putValue("info:ns", "http://www.acme.example/ns?RsbOps/v2/anonymous/");
                                }
                            }

                            for (Enumeration<?> otherEnumerator = attribute.otherProperties.keys(); otherEnumerator.hasMoreElements(); ) {
                                String key = (String) otherEnumerator.nextElement();
                                String otherValue = (String) attribute.otherProperties.get(key);
                                currentItem.putValue("other:" + key, otherValue);
                            }

                            ctx.emitItem(currentItem);
                        }
                    }
                }
            }
        }
    }

    private String buildGoogleGadget() {
        String height = "600";
        String width = "800";
        String author = "Acme Gadget Generator";
        String authoremail = "info@acme.example";
        String scrolling = "true";
        String iconurl = "http://acme.example/favicon.ico";
        String title_url = "http://www.acme.example";
        String ret = "";

        String baseUrl = Utils.getBaseUrl();
        String finalUrl = baseUrl + "?@igoogle";

        ret += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";

        ret += "\n\t<Module>";
        ret += "\n\t\t<ModulePrefs title=\"" + this.title + "\"";
        ret += "\n\t\t\t title_url=\"" + title_url + "\"";
        ret += "\n\t\t\t height=\"" + height + "\"";
        ret += "\n\t\t\t width=\"" + width + "\"";
        ret += "\n\t\t\t author=\"" + author + "\"";
        ret += "\n\t\t\t author_email=\"" + authoremail + "\"";
        ret += "\n\t\t\t scrolling=\"" + scrolling + "\">";
        ret += "\n\t\t\t<Icon>" + iconurl + "</Icon>";
        ret += "\n\t\t</ModulePrefs>";

        for (int i = 0; i < this.inputs.size(); i++) {
            AttributeInfo input = (AttributeInfo) this.inputs.elementAt(i);
            Object dvalue = null;
            String datatype = "string";
            String required = "false";
            String evalues = "";

            if (input.required) required = "true";

            // An input with allowed values becomes an enum preference listing each value, and
            // every other input is a string preference.
            if ((input.values != null) && (input.values.size() > 0)) {
                for (int j = 0; j < input.values.size(); j++) {
                    evalues += "\n\t\t\t<EnumValue value=\"" + input.values.elementAt(j) + "\"/>";
                }
                datatype = "enum";
            }

            ret += "\n\t\t<UserPref name=\"" + input.name + "\" display_name=\"" + input.description + "\"";
            ret += " datatype=\"" + datatype + "\"";
            ret += " default_value=\"" + input.defaultValue + "\"";
            // The required attribute is left open so that the ending can depend on the values.
            // With enum values the tag closes with "> and holds EnumValue children; without them
            // it closes itself with "/>.
            ret += " required=\"" + required;

            if (evalues.length() > 0) {
                ret += "\">";
                ret += evalues + "\n\t\t</UserPref>";
            } else {
                ret += "\"/>";
            }
        }

        ret += "\n\t\t<Content preferred_width=\"" + width + "\" preferred_height=\"" + height + "\" type=\"url\" href=\"" + finalUrl + "\"/>";
        ret += "\n\t</Module>";

        return ret;
    }

    /**
     * This callback and every other one here except onEndElement have empty bodies, so only
     * element ends feed the description.
     */
    @Override
    public void onText(String name) {
    }

    @Override
    public void onComment(String name) {
    }

    /**
     * Runs as each element closes. It reads the attributes in parser.rootNode.filters, lowercases
     * each name and routes the value by entity. Most matches use startsWith, so desc, descr and
     * description all set the description. The first matching branch wins, which makes the order
     * of the tests part of the behavior.
     */
    @Override
    public void onEndElement(String scope, String entity, String name, boolean allowNull) {
        TreeNode root = parser.rootNode;
        // In the info branch the other-type test comes last, so an other-typed attribute whose
        // name matches an earlier test, such as title, still sets that field. In the input, attr
        // and output branches the other-type test comes first.
        if (entity.equals("info")) {
            for (int i = 0; i < root.filters.size(); i++) {
                XmlAttribute2 attribute = (XmlAttribute2) root.filters.elementAt(i);

                String attname = attribute.getName().toLowerCase();
                String attvalue = attribute.getValue();

                if (attname.startsWith("desc")) this.description = attvalue;
                else if (attname.startsWith("url")) this.url = attvalue;
                else if (attname.startsWith("title")) this.title = attvalue;
                else if (attname.startsWith("style")) this.style = attvalue;
                else if (attname.equals("link")) this.link = attvalue;
                else if (attname.equalsIgnoreCase("strict")) this.strict = attvalue.toLowerCase().equals("true");
                else if (attname.equalsIgnoreCase("treatas")) this.treatAs = attvalue;
                else if (attname.equalsIgnoreCase("keywords")) this.keywords = attvalue;
                else if (attname.startsWith("prop")) this.properties = attvalue;
                else if (attname.equalsIgnoreCase("validate")) this.validateMode = attvalue.toLowerCase().equals("true") ? 1 : 0;
                else if (attname.equalsIgnoreCase("compileoptions")) this.compileOptions = parseCompileOptions(attvalue);
                else if (attname.equalsIgnoreCase("connection")) this.connection = attvalue;
                else if (attname.equalsIgnoreCase("restrictuser")) this.restrictUser = attvalue;
                else if (attname.equalsIgnoreCase("restrictrole")) this.restrictRole = attvalue;
                else if (attribute.getType().equals("other")) this.otherProperties.put(attname, attvalue);

            }
        } else if (entity.equals("input")) {
            // Each input element becomes a new AttributeInfo appended in document order.
            // Attributes not named by any test are dropped.
            AttributeInfo attr = new AttributeInfo();
            for (int i = 0; i < root.filters.size(); i++) {
                XmlAttribute2 attribute = (XmlAttribute2) root.filters.elementAt(i);

                String attname = attribute.getName().toLowerCase();
                String value = attribute.getValue();

                if (attribute.getType().toLowerCase().equals("other"))
                    attr.otherProperties.put(attname, value);
                else if (attname.startsWith("desc")) attr.description = value;
                else if (attname.startsWith("nam")) attr.name = value;
                else if (attname.startsWith("req")) attr.required = value.toLowerCase().equals("true");
                else if (attname.startsWith("def")) attr.defaultValue = value;
                else if (attname.startsWith("type")) attr.dataType = value;
                else if (attname.startsWith("streaminput")) attr.streamInput = value.equalsIgnoreCase("true");
                else if (attname.startsWith("streamoutput")) attr.streamOutput = value.equalsIgnoreCase("true");
                else if (attname.startsWith("value")) {
                    attr.values = Utils.splitTokens(value, ",");
                    for (int index = 0; index < attr.values.size(); index++) {
                        String fvalue = (String) attr.values.elementAt(index);
                        attr.values.setElementAt(fvalue.trim(), index);
                    }
                } else if (attname.startsWith("style")) attr.style = value;
                else if (attname.equals("source") || attname.equals("src")) {
                    attr.source = value;

                    // source must be exactly source or src. Its value is parsed as an item name: a
                    // plain name is reduced to qp.name, while wildcard, indexed or unparsable
                    // names clear source to null. That way getSources and bindInputs only ever see
                    // plain names.
                    QueryParams qparam = Utils.parseItemName(attr.source);
                    if ((qparam != null) && !qparam.isWildcard && !qparam.hasIndex)
                        attr.source = qparam.name;
                    else
                        attr.source = null;
                } else if (attname.equals("group")) attr.group = value;
                else if (attname.startsWith("key")) attr.key = value.toLowerCase().equals("true");
                else if (attname.startsWith("prop")) attr.properties = value;
                else if (attname.startsWith("other")) attr.other = value;
                else if (attname.startsWith("alias")) attr.alias = value;
                else if (attname.startsWith("validate")) attr.validateMode = value.toLowerCase().equals("true") ? 1 : 0;
                else if (attname.startsWith("isnullable")) attr.nullable = StringUtils2.matchesText("true", value);
            }
            this.inputs.addElement(attr);
        } else if (entity.equals("attr")) {
            AttributeInfo attr = new AttributeInfo();
            // hasNullable records whether isnullable has been seen. An explicit isnullable
            // therefore always wins, whichever order the two attributes come in.
            boolean hasNullable = false;
            for (int i = 0; i < root.filters.size(); i++) {
                XmlAttribute2 attribute = (XmlAttribute2) root.filters.elementAt(i);

                String attname = attribute.getName().toLowerCase();
                String atttype = attribute.getType().toLowerCase();
                String attvalue = attribute.getValue();

                if (atttype.equals("other"))
                    attr.otherProperties.put(attname, attvalue);
                else if (attname.startsWith("desc")) attr.description = attvalue;
                else if (attname.startsWith("nam")) attr.name = attvalue;
                else if (attname.startsWith("style")) attr.style = attvalue;
                else if (attname.startsWith("req")) attr.required = attvalue.toLowerCase().equals("true");
                else if (attname.startsWith("def")) attr.defaultValue = attvalue;
                else if (attname.startsWith("type")) attr.dataType = attvalue;
                else if (attname.startsWith("value")) {
                    attr.values = Utils.splitTokens(attvalue, ",");
                    for (int index = 0; index < attr.values.size(); index++) {
                        String fvalue = (String) attr.values.elementAt(index);
                        attr.values.setElementAt(fvalue.trim(), index);
                    }
                } else if (attname.startsWith("key")) {
                    attr.key = attvalue.toLowerCase().equals("true");
                    // Without an explicit isnullable, nullability follows the key flag. key true
                    // makes the attribute non-nullable and key false makes it nullable. An
                    // isnullable read later still overrides this.
                    if (!hasNullable) {
                        if (attr.key) attr.nullable = false;
                        else attr.nullable = true;
                    }
                } else if (attname.startsWith("readonly")) attr.readOnly = attvalue.toLowerCase().equals("true");
                else if (attname.startsWith("normalized")) attr.normalized = attvalue.toLowerCase().equals("true");
                else if (attname.startsWith("isnullable")) {
                    attr.nullable = attvalue.toLowerCase().equals("true");
                    hasNullable = true;
                } else if (attname.startsWith("prop")) attr.properties = attvalue;
                else if (attname.equalsIgnoreCase("columnsize")) attr.columnSize = attvalue;
                else if (attname.equalsIgnoreCase("precision")) attr.precision = attvalue;
                else if (attname.equalsIgnoreCase("decimaldigits") || attname.equalsIgnoreCase("numericscale") || attname.equalsIgnoreCase("scale")) attr.scale = attvalue;
                else if (attname.startsWith("other")) attr.other = attvalue;
                else if (attname.startsWith("alias")) attr.alias = attvalue;
                else if (attname.startsWith("reference")) attr.references = attvalue;
                else if (attname.startsWith("validate")) attr.validateMode = attvalue.toLowerCase().equals("true") ? 1 : 0;
                else if (attname.startsWith("relationships")) attr.relationships = attvalue;
            }
            this.attributes.addElement(attr);
        } else if (entity.equals("ns")) {
            // The prefix comes from a pref... attribute and the URI from a name... attribute.
            // entry.validate runs on the pair before it is stored.
            NamespaceEntry entry = new NamespaceEntry();

            for (int i = 0; i < root.filters.size(); i++) {
                XmlAttribute2 attribute = (XmlAttribute2) root.filters.elementAt(i);
                String attname = attribute.getName().toLowerCase();
                String attvalue = attribute.getValue();
                if (attname.startsWith("pref")) entry.prefix = attvalue;
                else if (attname.startsWith("name")) entry.uri = attvalue;
            }

            entry.validate(entry.prefix, entry.uri);

            // The entry is stored only when a prefix was found. Both vectors are appended together
            // so their indexes stay paired, though the URI itself may be null.
            if (entry.prefix != null) {
                this.namespacePrefixes.addElement(entry.prefix);
                this.namespaceUris.addElement(entry.uri);
            }
        } else if (entity.equals("output")) {
            // For outputs, the name is matched exactly, not by prefix, and only the listed
            // properties are kept.
            AttributeInfo attr = new AttributeInfo();
            for (int i = 0; i < root.filters.size(); i++) {
                XmlAttribute2 attribute = (XmlAttribute2) root.filters.elementAt(i);
                String attname = attribute.getName().toLowerCase();
                String atttype = attribute.getType().toLowerCase();
                String attvalue = attribute.getValue();

                if (atttype.equals("other"))
                    attr.otherProperties.put(attname, attvalue);
                else if (attname.startsWith("desc")) attr.description = attvalue;
                else if (attname.equals("name")) attr.name = attvalue;
                else if (attname.startsWith("type")) attr.dataType = attvalue;
                else if (attname.equals("group")) attr.group = attvalue;
                else if (attname.equalsIgnoreCase("columnsize")) attr.columnSize = attvalue;
                else if (attname.equalsIgnoreCase("precision")) attr.precision = attvalue;
                else if (attname.startsWith("other")) attr.other = attvalue;
                else if (attname.startsWith("alias")) attr.alias = attvalue;
            }
            this.outputs.addElement(attr);
        }
    }

    @Override
    public void onEndPrefixMapping(String name) {
    }

    @Override
    public void onError(int state, String message) {
    }

    @Override
    public void onEntityReference(String procedure, String[] args) {
    }

    @Override
    public void onIgnorableWhitespace(String name) {
    }

    @Override
    public void onDeclaration(String name) {
    }

    @Override
    public void onProcessingInstruction(String name) {
    }

    @Override
    public void onSpecialSection(String table, String column) {
    }

    @Override
    public void onStartElement(String scope, String entity, String name, boolean allowNull) {
    }

    @Override
    public void onStartPrefixMapping(String parameter, String field) {
    }

    /**
     * Formats one attribute for the usage text. For example, input city with description "City
     * name", values a and b and default a gives " city : City name", then "  :  Allowed Values :
     * a, b", then "  :  Default : a", each on its own line. A null default prints no default line.
     */
    private String formatAttribute(AttributeInfo attr) {
        String attStr = "";

        attStr += " " + label(attr.name) + attr.description + "\n";
        if ((attr.values != null) && (attr.values.size() > 0)) {
            attStr += " " + label("") + " Allowed Values : ";
            for (int i = 0; i < attr.values.size(); i++) {
                if (i != 0) attStr += ", ";
                attStr += (String) attr.values.elementAt(i);
            }
            attStr += "\n";
        }
        if (attr.defaultValue != null) {
            attStr += " " + label("") + " Default : " + attr.defaultValue + "\n";
        }
        return attStr;
    }

    /**
     * The blank label("") lines indent the detail lines under the attribute name.
     */
    private String label(String labelName) {
        return labelName + " : ";
    }

    public String getDefaultPrefix() {
        return this.defaultPrefix;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * These getters hand out the live vectors themselves, so a caller that changes one changes
     * this description.
     */
    public Vector getInputs() {
        return inputs;
    }

    public Vector getNamespaceUris() {
        return namespaceUris;
    }

    public Vector getOutputs() {
        return outputs;
    }

    public Vector getNamespacePrefixes() {
        return namespacePrefixes;
    }

    /**
     * Joins the non-empty input sources with a leading space each. For example, sources a, null
     * and b give " a b".
     */
    public String getSources() {
        String sourceAtts = "";
        for (int i = 0; i < this.inputs.size(); i++) {
            String source = ((AttributeInfo) getInputs().get(i)).source;
            // An input's source may be null. onEndElement sets it to null for source
            // names that do not parse.
            if (source != null && !source.equals("")) {
                sourceAtts += " " + source;
            }
        }

        return sourceAtts;
    }

    /**
     * Builds the execution item for a data-table call. Post data comes from odata:postdata, then
     * atom:postdata, then json:postdata, and only the last marks it as JSON. Path arguments come
     * from odata:path. For each attribute, the post body is searched by alias (or name), then
     * qp.name, then fullName, and then argsItem by name and then fullName. Finally bindInputs adds
     * the inputs, and the title, description and link are copied onto the current data.
     */
    public Metadata buildRequestItem(Metadata argsItem, ScriptExecutionContext ctx) throws DatabaseException {
        Metadata item = ctx.currentData();
        Metadata postItem = ctx.getOrCreateItem("_postdata");
        // The _postdata item is created if missing and enabled before it is filled, so it is
        // available for the rest of the call.
        postItem.setEnabled(true);

        Metadata pathItem = new Metadata("pathinfo_item");
        // The odata:path value is parsed into pathItem. When parsing succeeds, a FormatAsEntry
        // line is added to the options log.
        if (Utils.parseFunctionArgs(item.findValue("odata:path", false), pathItem)) {
            Utils.appendLogLine("FormatAsEntry", ctx.options);
        }

        boolean isJson = false;
        String pd = item.findValue("odata:postdata", false);
        if (pd == null) pd = item.findValue("atom:postdata", false);
        if (pd == null) {
            pd = item.findValue("json:postdata", false);
            isJson = (pd != null);
        }

        if (pd != null) {
            // The post body is parsed into postItem, and Utils.removeServerValues then runs on it
            // before any attribute is looked up there.
            Utils.parsePostData(ctx, postItem, pd, isJson);
            Utils.removeServerValues(postItem);
            Utils.appendLogLine("FormatAsEntry", ctx.options);
        }

        Metadata executionItem = new Metadata("info_item");
        Vector keys = new Vector();
        for (int i = 0; i < this.attributes.size(); i++) {
            AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);
            // Spaces are removed from the name before parsing, so a name written as "first name"
            // is parsed as firstname.
            QueryParams qp = Utils.parseItemName(attr.name.replace(" ", ""));
            if (qp == null) throw new DatabaseException(this.itemKey, "Info could not be processed. An invalid attribute name '" + attr.name + "' was used.");

            // Key names are collected before the wildcard check, so a keyed wildcard attribute
            // also counts toward the single-key rule below.
            if (attr.key) keys.add(qp.name);

            // An indexed name without a wildcard is rejected outright. A wildcard name takes every
            // argument value under fullName, checks each one, and stores the whole group, skipping
            // the single-value path.
            if (qp.isWildcard || qp.hasIndex) {
                if (!qp.isWildcard)
                    throw new DatabaseException(this.itemKey, "Info could not be processed. An invalid attribute name '" + attr.name + "' was used.");

                Vector values = argsItem.getValues(qp.fullName, true);
                if (values != null) {
                    for (int j = 0; j < values.size(); j++) {
                        String value = (String) values.get(j);
                        // vals builds the message text up to the match. For example, value "c"
                        // against allowed values a and b leaves k at 2, equal to the size, so the
                        // error lists "a, b". A match breaks early and no error is raised.
                        if ((attr.values != null) && (attr.values.size() > 0)) {
                            int k = 0;
                            String vals = "";
                            for (k = 0; k < attr.values.size(); k++) {
                                if (k != 0) vals += ", ";
                                vals += (String) attr.values.elementAt(k);
                                if (value.equals((String) attr.values.elementAt(k))) break;
                            }
                            if (k == attr.values.size())
                                throw new DatabaseException(this.itemKey, "The operation " + displayName() + " expects one of the following as a value for the attribute '" + attr.name + "'. The eligible values are: " + vals);
                        }

                        // Validation runs when either the operation-level or the attribute-level
                        // mode resolves to true. An attribute set to false therefore cannot switch
                        // off validation that is on at the operation level.
                        if (resolveValidate(this.validateMode) || resolveValidate(attr.validateMode)) {
                            if (!isSafeText(value))
                                throw JapaneseMessages.formatException(itemKey, "Invalid input for attribute {0} to operation {1}.", new Object[]{attr.name, displayName()});
                        }
                    }
                }
                executionItem.putValues(qp.fullName, values);
                continue;
            }

            String value = postItem.findValue((Utils.isNullOrEmpty(attr.alias) ? attr.name : attr.alias), false);
            if (value == null) value = postItem.findValue(qp.name, false);
            if (value == null) value = postItem.findValue(qp.fullName, false);

            // A path argument with this attribute's name is copied to the current data as
            // odatapath:name, separately from the value chosen below.
            if (pathItem.getValue(qp.name) != null) {
                item.setValue("odatapath:" + qp.name, pathItem.getValue(qp.name));
            }

            // This check runs even when the post body has already supplied the value. Two argument
            // values for a plain attribute fail the call either way.
            if (argsItem.countValues(qp.name, true) > 1)
                throw new DatabaseException(this.itemKey, "The data table " + displayName() + " expects a single value for the attribute '" + attr.name + "'. More than one value was provided.");

            if (value == null) value = argsItem.getValue(qp.name);
            if (value == null) value = argsItem.getValue(qp.fullName);

            if (value != null) {
                if ((attr.values != null) && (attr.values.size() > 0)) {
                    int j = 0;
                    String vals = "";
                    for (j = 0; j < attr.values.size(); j++) {
                        if (j != 0) vals += ", ";
                        vals += (String) attr.values.elementAt(j);
                        if (value.equals((String) attr.values.elementAt(j))) break;
                    }
                    if (j == attr.values.size())
                        throw new DatabaseException(this.itemKey, "The data table " + displayName() + " expects one of the following as a value for the attribute '" + attr.name + "'. The eligible values are: " + vals);
                }

                if (resolveValidate(this.validateMode) || resolveValidate(attr.validateMode)) {
                    if (!isSafeText(value))
                        throw JapaneseMessages.formatException(itemKey, "Invalid input for attribute {0} to operation {1}.", new Object[]{attr.name, displayName()});
                }
            }

            // The value may still be null here. It is set anyway, so every plain attribute name is
            // present in the execution item.
            executionItem.setValue(qp.name, value);
        }

        // With exactly one key attribute that got no value, the path's _defaultVALUE entry fills
        // it. For example, key id with a _defaultVALUE of 5 sets odatapath:id to 5 on the current
        // data. With two or more keys this step is skipped.
        if ((keys.size() == 1) && (executionItem.getValue((String) keys.elementAt(0)) == null) && (pathItem.findValue("_defaultVALUE", false) != null)) {
            item.setValue("odatapath:" + keys.elementAt(0), pathItem.findValue("_defaultVALUE", false));
        }

        // No post data is passed, so the source lookup inside bindInputs does nothing for this
        // path, and inputs take argument values or defaults only.
        bindInputs(ctx, executionItem, argsItem, null);

        // In context mode 8, rows@next and iterator@key pass through from the arguments unless
        // binding has already set them.
        if (ctx.isMode(8)) {
            String nameNext = "rows@next";
            String valueNext = argsItem.findValue(nameNext, true);
            if (valueNext != null) {
                if (executionItem.findValue(nameNext, false) == null) {
                    executionItem.setValue(nameNext, valueNext);
                }
            }
            String nameIteratorKey = "iterator@key";
            String valueIteratorKey = argsItem.findValue(nameIteratorKey, true);
            if (valueIteratorKey != null) {
                if (executionItem.findValue(nameIteratorKey, false) == null) {
                    executionItem.setValue(nameIteratorKey, valueIteratorKey);
                }
            }
        }

        item.setValue("_opname", displayName());
        // title is used directly, so it must not be null. The loading paths set it to "", but
        // onEndElement can assign whatever value the parser gives.
        if (this.title.length() > 0) {
            item.putValue("rss:title", this.title);
        } else {
            item.putValue("rss:title", displayName());
        }
        item.putValue("rss:description", this.description);

        // A link already on the current data is kept. Otherwise the declared link is used, or else
        // the base URL with ?@html, provided that text is non-empty.
        if (item.countOf("rss:link") == 0) {
            if (this.link.length() > 0) {
                item.putValue("rss:link", this.link);
            } else {
                String lnk = Utils.getBaseUrl() + "?@html";
                if (lnk.length() > 0) item.putValue("rss:link", lnk);
            }
        }

        return executionItem;
    }

    /**
     * Works in two passes. First it rejects stream objects bound to inputs that lack the matching
     * stream flag. Then it resolves each input. Wildcard inputs take all values under the pattern,
     * and indexed inputs take every argument name matching it. A plain input takes its single
     * argument value, or else its source value from post data, or else its default, and a required
     * input with none of these fails.
     */
    private void bindInputs(ScriptExecutionContext ctx, Metadata target, Metadata args, String postData) throws DatabaseException {
        // stream objects may only be bound to inputs that accept them
        Vector names = ctx.getObjectNames();
        for (int j = 0; j < names.size(); j++) {
            String name = (String) names.elementAt(j);
            // Only objects named STREAM:name take part. Offset 7 is the length of STREAM:, so the
            // input name is compared with the text after the prefix, for example input file
            // against object STREAM:file.
            if (!name.startsWith("STREAM:")) continue;

            for (int i = 0; i < this.inputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);
                if (StringUtils2.regionMatches(attr.name, 0, name, 7)) {
                    Object value = ctx.getObject(name);
                    if ((value instanceof InputStream) && (!attr.streamInput))
                        throw JapaneseMessages.formatException(this.itemKey, "Invalid input for attribute {0} to operation {1}, inputstream value is not allowed.", new Object[]{attr.name, displayName()});
                    else if ((value instanceof OutputStream) && (!attr.streamOutput))
                        throw JapaneseMessages.formatException(this.itemKey, "Invalid input for attribute {0} to operation {1}, outputstream value is not allowed.", new Object[]{attr.name, displayName()});
                    // The first matching input decides the check for this object, and later inputs
                    // with the same name are not consulted.
                    break;
                }
            }
        }

        for (int i = 0; i < this.inputs.size(); i++) {
            AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);
            QueryParams qp = Utils.parseItemName(attr.name.replace(" ", ""));
            if (qp == null)
                throw JapaneseMessages.formatException(this.itemKey, "The inputs could not be processed. An invalid attribute name '{0}' was used.", new Object[]{attr.name});

            if ((qp.isWildcard) || (qp.hasIndex)) {
                if (qp.isWildcard) {
                    Vector values = args.getValues(qp.fullName, true);

                    // For a wildcard input, required means at least one value must match. A null
                    // or empty result fails before any value is checked.
                    if ((attr.required) && ((values == null) || (values.size() == 0)))
                        throw JapaneseMessages.formatException(this.itemKey, "The attribute {0} is required by {1}.", new Object[]{attr.name, displayName()});

                    if (values != null) {
                        for (int j = 0; j < values.size(); j++) {
                            String value = (String) values.get(j);
                            if ((attr.values != null) && (attr.values.size() > 0)) {
                                int k = 0;
                                String vals = "";
                                for (k = 0; k < attr.values.size(); k++) {
                                    if (k != 0) vals += ", ";
                                    vals += (String) attr.values.elementAt(k);
                                    if (value.equals((String) attr.values.elementAt(k))) break;
                                }
                                if (k == attr.values.size()) {
                                    throw JapaneseMessages.formatException(this.itemKey,
                                            "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[]{displayName(), attr.name, vals});
                                }
                            }

                            if (resolveValidate(this.validateMode) || resolveValidate(attr.validateMode)) {
                                if (!isSafeText(value))
                                    throw JapaneseMessages.formatException(this.itemKey, "Invalid input for attribute {0} to operation {1}.", new Object[]{attr.name, displayName()});
                            }
                        }
                    }

                    target.putValues(qp.fullName, values);
                } else {
                    // For an indexed input, each argument name matching the pattern is copied
                    // separately under its own name. A required indexed input needs at least one
                    // match.
                    Vector matchedNames = args.getNames(attr.name, true);

                    if ((attr.required) && (matchedNames.size() == 0))
                        throw JapaneseMessages.formatException(this.itemKey, "At least one attribute matching {0} is required to call the operation {1}.", new Object[]{attr.name, displayName()});

                    for (int m = 0; m < matchedNames.size(); m++) {
                        String name = (String) matchedNames.elementAt(m);
                        Vector values = args.getValues(name, true);

                        if (values != null) {
                            for (int j = 0; j < values.size(); j++) {
                                String value = (String) values.get(j);
                                if ((attr.values != null) && (attr.values.size() > 0)) {
                                    int k = 0;
                                    String vals = "";
                                    for (k = 0; k < attr.values.size(); k++) {
                                        // In this branch the allowed values in the message are
                                        // separated by newlines, not by commas.
                                        vals = vals + ((String) attr.values.elementAt(k)) + "\n";
                                        if (value.equals((String) attr.values.elementAt(k))) break;
                                    }
                                    if (k == attr.values.size()) {
                                        throw JapaneseMessages.formatException(this.itemKey,
                                                "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[]{displayName(), attr.name, vals});
                                    }
                                }

                                if (resolveValidate(this.validateMode) || resolveValidate(attr.validateMode)) {
                                    if (!isSafeText(value))
                                        throw JapaneseMessages.formatException(this.itemKey, "Invalid input for attribute {0} to operation {1}.", new Object[]{name, displayName()});
                                }
                            }
                        }

                        target.putValues(name, values);
                    }
                }
                continue;
            }

            boolean bExisted = false;
            String value = null;
            if (!bExisted) {
                // One argument value is taken and checked. More than one fails immediately. Zero
                // leaves bExisted false so that the source and default fallbacks below can apply.
                int count = args.countValues(qp.fullName, true);
                if (count == 1) {
                    bExisted = true;
                    value = args.getValue(qp.fullName);
                    if ((attr.values != null) && (attr.values.size() > 0)) {
                        int k = 0;
                        String vals = "";
                        for (k = 0; k < attr.values.size(); k++) {
                            if (k != 0) vals += ", ";
                            vals += (String) attr.values.elementAt(k);
                            if (value.equals((String) attr.values.elementAt(k))) break;
                        }
                        if (k == attr.values.size()) {
                            throw JapaneseMessages.formatException(this.itemKey,
                                    "The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", new Object[]{displayName(), attr.name, vals});
                        }
                    }

                    if (resolveValidate(this.validateMode) || resolveValidate(attr.validateMode)) {
                        if (!isSafeText(value))
                            throw JapaneseMessages.formatException(this.itemKey, "Invalid input for attribute {0} to operation {1}.", new Object[]{attr.name, displayName()});
                    }
                } else if (count > 1) {
                    throw JapaneseMessages.formatException(this.itemKey, "The operation {0} expects a single value for the attribute {1}. More than one value was provided.", new Object[]{displayName(), attr.name});
                }
            }

            // The source fallback reads attr.source from the post data with PostDataParser. It
            // runs only when post data was passed in, which buildInfoItem does and
            // buildRequestItem does not.
            if ((!bExisted) && (!Utils.isNullOrEmpty(attr.source))) {
                String sourceItem = null;
                if (sourceItem == null) {
                    if (postData != null) {
                        sourceItem = new PostDataParser(postData).getValue(attr.source);
                    }
                }
                if (sourceItem != null) {
                    bExisted = true;
                    value = sourceItem;
                }
            }

            // A declared default applies only after both the argument and the source have produced
            // nothing. A null default counts as no default, so an input loaded with nulldefault
            // true never takes this path.
            if ((!bExisted) && (attr.defaultValue != null)) {
                bExisted = true;
                value = attr.defaultValue;
            }

            if (attr.required && (!bExisted))
                throw JapaneseMessages.formatException(this.itemKey, "The attribute {0} is required by {1}.", new Object[]{attr.name, displayName()});

            // An input with no value is left out of the target entirely, not stored as null, so
            // downstream code can tell absent from empty.
            if (bExisted) {
                target.setValue(qp.fullName, value);
            }
        }
    }

    /**
     * Binds inputs from item, using ctx.options.postKey as the post data for source lookups. It
     * then sets the operation name, title, description, link and treatas on the current data,
     * registers every declared namespace on the current item, and returns the execution item.
     */
    public Metadata buildInfoItem(Metadata item, ScriptExecutionContext ctx) throws DatabaseException {

        Metadata current = ctx.currentItem();
        Metadata currentData = ctx.currentData();
        String postData = ctx.options.postKey;

        Metadata executionItem = new Metadata("info_item");

        bindInputs(ctx, executionItem, item, postData);

        currentData.setValue("_opname", displayName());

        if (this.title.length() > 0) currentData.putValue("rss:title", this.title);
        else currentData.putValue("rss:title", displayName());
        currentData.putValue("rss:description", this.description);

        if (currentData.countOf("rss:link") == 0) {
            if (this.link.length() > 0)
                currentData.putValue("rss:link", this.link);
            else {
                String lnk = Utils.getBaseUrl() + "?@html";
                if (lnk.length() > 0) {
                    currentData.putValue("rss:link", lnk);
                }
            }
        }

        // treatas is added only when the current data has none and one was declared.
        if ((currentData.countOf("rss:treatas") == 0) && (this.treatAs != null)) {
            currentData.putValue("rss:treatas", this.treatAs);
        }

        new NamespaceEntry();
        // Every declared namespace is added to the current item, and the first one becomes the
        // default prefix.
        for (int i = 0; i >= 0 && i < this.namespacePrefixes.size(); i++) {
            String prefix = (String) this.namespacePrefixes.elementAt(i);
            String uri = (String) this.namespaceUris.elementAt(i);

            current.addNamespace(prefix, uri);

            if (i == 0) {
                current.setDefaultPrefix(prefix);
                // The first prefix is recorded so that getDefaultPrefix reports it. Until a call
                // here sees at least one namespace, getDefaultPrefix returns the empty initial
                // value.
                this.defaultPrefix = prefix;
            }
        }

        return executionItem;
    }

    /**
     * Writes the description as flat multi-valued keys: the fixed operation keys, then either
     * namespaces, inputs and outputs, or data attributes alone. Each property vector gets exactly
     * one entry per input or attribute, even when that entry is null, so index i lines up across
     * all the keys.
     */
    public void exportTo(Metadata item) {

        item.setValue("info:operation", this.operation);
        item.setValue("info:operation@title", this.title);
        item.setValue("info:operation@description", this.description);
        item.setValue("info:operation@methods", this.methods);

        if (this.attributes.size() == 0) {
            Vector names = new Vector();
            Vector descs = new Vector();
            Vector nsdefaults = new Vector();
            Vector sources = new Vector();
            Vector styles = new Vector();
            Vector groups = new Vector();
            Vector datatypes = new Vector();
            Vector others = new Vector();
            Vector aliases = new Vector();
            Vector keys = new Vector();
            Vector values = new Vector();
            Vector required = new Vector();
            Vector nulldefaults = new Vector();

            for (int i = 0; i < this.namespacePrefixes.size(); i++) {
                String prefix = (String) this.namespacePrefixes.elementAt(i);
                String uri = (String) this.namespaceUris.elementAt(i);

                names.add(prefix);
                descs.add(uri);
            }
            item.putValues("info:prefix", names);
            item.putValues("info:prefix@ns", descs);

            names = new Vector();
            descs = new Vector();
            Vector defaults = new Vector();
            sources = new Vector();
            styles = new Vector();
            groups = new Vector();
            datatypes = new Vector();
            others = new Vector();
            aliases = new Vector();
            keys = new Vector();
            values = new Vector();
            required = new Vector();
            nulldefaults = new Vector();
            for (int i = 0; i < this.inputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);

                names.add(attr.name);
                descs.add(attr.description);
                // A null default is stored as an empty string plus nulldefault true. loadItems
                // reads info:input@default and info:input@nulldefault under the same names and
                // restores the null, so a null default and an empty default stay distinct.
                if (attr.defaultValue == null) {
                    defaults.add("");
                    nulldefaults.add("true");
                } else {
                    defaults.add(attr.defaultValue);
                    nulldefaults.add("false");
                }
                sources.add(attr.source);
                styles.add(attr.style);
                groups.add(attr.group);
                datatypes.add(attr.dataType);
                others.add(attr.other);
                aliases.add(attr.alias);
                keys.add(attr.key ? "true" : "false");

                // Allowed values are joined with bare commas. Splitting on commas and trimming, as
                // the loaders do, gives back the same list.
                String opstr = "";
                if ((attr.values != null) && (attr.values.size() > 0)) {
                    for (int j = 0; j < attr.values.size(); j++) {
                        if (j != 0) opstr += ",";
                        opstr += (String) attr.values.elementAt(j);
                    }
                }
                values.add(opstr);
                required.add("" + attr.required);
            }
            item.putValues("info:input@name", names);
            item.putValues("info:input@description", descs);
            item.putValues("info:input@default", defaults);
            item.putValues("info:input@nulldefault", nulldefaults);
            item.putValues("info:input@source", sources);
            item.putValues("info:input@style", styles);
            item.putValues("info:input@group", groups);
            item.putValues("info:input@ds:type", datatypes);
            item.putValues("info:input@other", others);
            item.putValues("info:input@alias", aliases);
            item.putValues("info:input@key", keys);
            item.putValues("info:input@required", required);

            names = new Vector();
            datatypes = new Vector();
            descs = new Vector();
            others = new Vector();
            aliases = new Vector();
            for (int i = 0; i < this.outputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.outputs.elementAt(i);

                names.add(attr.name);
                descs.add(attr.description);
                datatypes.add(attr.dataType);
                others.add(attr.other);
                aliases.add(attr.alias);
            }
            item.putValues("info:output", names);
            item.putValues("info:output@description", descs);
            item.putValues("info:output@datatype", datatypes);
            item.putValues("info:output@other", others);
            item.putValues("info:output@alias", aliases);
        } else {
            Vector names = new Vector();
            Vector descs = new Vector();
            Vector styles = new Vector();
            Vector datatypes = new Vector();
            Vector others = new Vector();
            Vector aliases = new Vector();
            Vector keys = new Vector();
            Vector values = new Vector();
            Vector readOnlys = new Vector();

            for (int i = 0; i < this.attributes.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);

                names.add(attr.name);
                descs.add(attr.description);
                styles.add(attr.style);
                datatypes.add(attr.dataType);
                others.add(attr.other);
                aliases.add(attr.alias);
                keys.add(attr.key ? "true" : "false");
                readOnlys.add(attr.readOnly ? "true" : "false");

                String opstr = "";
                if ((attr.values != null) && (attr.values.size() > 0)) {
                    for (int j = 0; j < attr.values.size(); j++) {
                        if (j != 0) opstr += ",";
                        opstr += (String) attr.values.elementAt(j);
                    }
                }
                values.add(opstr);
            }
            item.putValues("info:attr@name", names);
            item.putValues("info:attr@description", descs);
            item.putValues("info:attr@style", styles);
            item.putValues("info:attr@xs:type", datatypes);
            item.putValues("info:attr@other", others);
            item.putValues("info:attr@alias", aliases);
            item.putValues("info:attr@key", keys);
            item.putValues("info:attr@readonly", readOnlys);
        }
    }

    /**
     * Compact XML form. The root carries title, methods and description. It then holds either ns,
     * input and output elements, or attr elements alone, mirroring the same split as exportTo.
     */
    public String toInfoXml() {
        StringBuilder builder = new StringBuilder();

        builder.append("<info xmlns:rsb=\"http://www.acme.example/ns?RsbOps/v2/\" ");
        builder.append("xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ");
        builder.append("title=\"").append(this.title).append("\"");
        builder.append(" methods=\"").append(this.methods).append("\"");
        builder.append(" description=\"").append(getDescription()).append("\">\n");

        if (this.attributes.size() == 0) {
            for (int i = 0; i < this.namespacePrefixes.size(); i++) {
                String prefix = (String) this.namespacePrefixes.elementAt(i);
                String uri = (String) this.namespaceUris.elementAt(i);

                builder.append("<ns prefix=\"").append(prefix).append("\" name=\"").append(uri).append("\"/>\n");
            }

            for (int i = 0; i < this.inputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);

                builder.append("<input name=\"").append(attr.name).append("\" ");
                builder.append("description=\"").append(Utils.escapeXml(attr.description)).append("\" ");

                // Here a default is written only when it is non-empty, so an empty default and a
                // null default produce the same element. toFullXml writes any non-null default.
                if (!Utils.isNullOrEmpty(attr.defaultValue))
                    builder.append("default=\"").append(Utils.escapeXml(attr.defaultValue)).append("\" ");

                if (!Utils.isNullOrEmpty(attr.source))
                    builder.append("source=\"").append(attr.source).append("\" ");

                if (!Utils.isNullOrEmpty(attr.style))
                    builder.append("style=\"").append(attr.style).append("\" ");

                if (!Utils.isNullOrEmpty(attr.group))
                    builder.append("group=\"").append(attr.group).append("\" ");

                if (!Utils.isNullOrEmpty(attr.dataType))
                    builder.append("xs:type=\"").append(attr.dataType).append("\" ");

                if (!Utils.isNullOrEmpty(attr.other))
                    builder.append("other=\"").append(attr.other).append("\" ");

                if (!Utils.isNullOrEmpty(attr.alias))
                    builder.append("alias=\"").append(attr.alias).append("\" ");

                if (attr.key)
                    builder.append("key=\"true\" ");

                if ((attr.values != null) && (attr.values.size() > 0)) {
                    builder.append("values=\"");
                    for (int j = 0; j < attr.values.size(); j++) {
                        if (j != 0) builder.append(",");
                        builder.append((String) attr.values.elementAt(j));
                    }
                    builder.append("\" ");
                }

                builder.append("required=\"");
                // required is written as True or False with a capital letter. onEndElement
                // compares the lowercased value, so both cases read back correctly.
                builder.append((attr.required ? "True" : "False"));
                builder.append("\" ");

                builder.append("/>\n");
            }

            for (int i = 0; i < this.outputs.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.outputs.elementAt(i);

                builder.append("<output name=\"").append(attr.name).append("\" ");

                if (!Utils.isNullOrEmpty(attr.dataType))
                    builder.append("xs:type=\"").append(attr.dataType).append("\" ");

                if (!Utils.isNullOrEmpty(attr.other))
                    builder.append("other=\"").append(attr.other).append("\" ");

                if (!Utils.isNullOrEmpty(attr.alias))
                    builder.append("alias=\"").append(attr.alias).append("\" ");

                builder.append("description=\"").append(attr.description).append("\"/>\n");
            }
        } else {
            for (int i = 0; i < this.attributes.size(); i++) {
                AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);

                builder.append("<attr name=\"").append(Utils.escapeXml(attr.name)).append("\" ");
                builder.append("description=\"").append(Utils.escapeXml(attr.description)).append("\" ");

                if (!Utils.isNullOrEmpty(attr.style))
                    builder.append("style=\"").append(attr.style).append("\" ");

                if (!Utils.isNullOrEmpty(attr.dataType))
                    builder.append("xs:type=\"").append(attr.dataType).append("\" ");

                if (!Utils.isNullOrEmpty(attr.columnSize))
                    builder.append("columnsize=\"").append(attr.columnSize).append("\" ");

                if (!Utils.isNullOrEmpty(attr.precision))
                    builder.append("precision=\"").append(attr.precision).append("\" ");

                if (!Utils.isNullOrEmpty(attr.other))
                    builder.append("other=\"").append(attr.other).append("\" ");

                if (!Utils.isNullOrEmpty(attr.alias))
                    builder.append("alias=\"").append(attr.alias).append("\" ");

                if (attr.key)
                    builder.append("key=\"true\" ");

                if ((attr.values != null) && (attr.values.size() > 0)) {
                    builder.append("values=\"");
                    for (int j = 0; j < attr.values.size(); j++) {
                        if (j != 0) builder.append(",");
                        builder.append(Utils.escapeXml((String) attr.values.elementAt(j)));
                    }
                    builder.append("\" ");
                }

                builder.append("/>\n");
            }
        }

        builder.append("</info>");

        return builder.toString();
    }

    /**
     * Builds JSON by hand, passing every string value through JsonEscaper.escape. methods is split
     * on commas into an array. attrs, inputs and outputs are always present, as empty arrays when
     * there is nothing to list.
     */
    public String toJson() {
        StringBuilder builder = new StringBuilder();

        builder.append("{\"name\":\"").append(JsonEscaper.escape(this.title)).append("\",");
        builder.append("\"description\":\"").append(JsonEscaper.escape(getDescription())).append("\",");

        builder.append("\"methods\":[");
        String[] _methods = ByteStrings.split(this.methods, ",", true, false);
        for (int i = 0; i < _methods.length; i++) {
            if (i > 0) builder.append(",");
            builder.append("\"").append(JsonEscaper.escape(_methods[i])).append("\"");
        }
        builder.append("],");

        builder.append("\"attrs\": [");
        for (int i = 0; i < this.attributes.size(); i++) {
            if (i > 0) builder.append(",");
            AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);
            builder.append("{\"name\":\"").append(JsonEscaper.escape(attr.name)).append("\"");
            builder.append(",\"description\":\"").append(JsonEscaper.escape(attr.description)).append("\"");
            builder.append(",\"alias\":\"").append(JsonEscaper.escape(attr.alias)).append("\"");
            builder.append(",\"key\":").append(attr.key ? "true" : "false");
            builder.append(",\"type\":\"").append(JsonEscaper.escape(attr.dataType)).append("\"");

            if ((attr.values != null) && (attr.values.size() > 0)) {
                builder.append(",\"values\": [");
                for (int j = 0; j < attr.values.size(); j++) {
                    if (j != 0) builder.append(",");
                    builder.append("\"").append(JsonEscaper.escape((String) attr.values.elementAt(j))).append("\"");
                }
                builder.append("]");
            }

            builder.append("}");
        }
        builder.append("],");

        builder.append("\"inputs\": [");
        for (int i = 0; i < this.inputs.size(); i++) {
            if (i > 0) builder.append(",");

            AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);

            builder.append("{\"name\":\"").append(JsonEscaper.escape(attr.name)).append("\"");
            builder.append(",\"description\":\"").append(JsonEscaper.escape(attr.description)).append("\"");
            builder.append(",\"default\":\"").append(JsonEscaper.escape(attr.defaultValue)).append("\"");
            builder.append(",\"source\":\"").append(JsonEscaper.escape(attr.source)).append("\"");
            builder.append(",\"alias\":\"").append(JsonEscaper.escape(attr.alias)).append("\"");
            builder.append(",\"key\":").append(attr.key ? "true" : "false");
            // required is written as the quoted string "true" or "false", while key a few fields
            // earlier is a bare JSON boolean.
            builder.append(",\"required\":\"").append((attr.required ? "true" : "false")).append("\"");
            builder.append(",\"type\":\"").append(JsonEscaper.escape(attr.dataType)).append("\"");

            if ((attr.values != null) && (attr.values.size() > 0)) {
                builder.append(",\"values\": [");
                for (int j = 0; j < attr.values.size(); j++) {
                    if (j != 0) builder.append(",");
                    builder.append("\"").append(JsonEscaper.escape((String) attr.values.elementAt(j))).append("\"");
                }
                builder.append("]");
            }
            builder.append("}");
        }
        builder.append("],");

        builder.append("\"outputs\": [");
        for (int i = 0; i < this.outputs.size(); i++) {
            if (i > 0) builder.append(",");

            AttributeInfo attr = (AttributeInfo) this.outputs.elementAt(i);

            builder.append("{\"name\":\"").append(JsonEscaper.escape(attr.name)).append("\"");
            builder.append(",\"description\":\"").append(JsonEscaper.escape(attr.description)).append("\"");
            builder.append(",\"alias\":\"").append(JsonEscaper.escape(attr.alias)).append("\"");
            builder.append(",\"type\":\"").append(JsonEscaper.escape(attr.dataType)).append("\"");
            builder.append("}");
        }
        builder.append("]");

        builder.append("}");
        return builder.toString();
    }

    /**
     * Full markup form that onEndElement can read back. It includes every non-empty top-level
     * field and all other: properties, and writes all four lists whether or not attributes exist.
     * The root element name comes from SchemeResolver.prefix applied to itemKey.
     */
    public String toFullXml() {
        StringBuilder builder = new StringBuilder();

        builder.append("<").append(SchemeResolver.prefix(this.itemKey, "info")).append(" ");
        if (!Utils.isNullOrEmpty(this.title))
            builder.append("title=\"").append(this.title).append("\" ");

        if (!Utils.isNullOrEmpty(this.description))
            builder.append("description=\"").append(this.description).append("\" ");

        if (!Utils.isNullOrEmpty(this.url))
            builder.append("url=\"").append(this.url).append("\" ");

        if (!Utils.isNullOrEmpty(this.style))
            builder.append("style=\"").append(this.style).append("\" ");

        if (!Utils.isNullOrEmpty(this.link))
            builder.append("link=\"").append(this.link).append("\" ");

        if (this.strict)
            builder.append("strict=\"true\" ");

        if (!Utils.isNullOrEmpty(this.treatAs))
            builder.append("treatas=\"").append(this.treatAs).append("\" ");

        if (!Utils.isNullOrEmpty(this.keywords))
            builder.append("keywords=\"").append(this.keywords).append("\" ");

        if (!Utils.isNullOrEmpty(this.properties))
            builder.append("properties=\"").append(this.properties).append("\" ");

        if (!Utils.isNullOrEmpty(this.connection))
            builder.append("connection=\"").append(this.connection).append("\" ");

        if (!Utils.isNullOrEmpty(this.restrictUser))
            builder.append("restrictuser=\"").append(this.restrictUser).append("\" ");

        if (!Utils.isNullOrEmpty(this.restrictRole))
            builder.append("restrictrole=\"").append(this.restrictRole).append("\" ");

        // validate is written only when it was set, so an unset mode stays unset after the markup
        // is parsed again.
        if (this.validateMode != -1)
            builder.append("validate=\"").append(this.validateMode == 1 ? "true" : "false").append("\" ");

        for (Enumeration<?> i = otherProperties.keys(); i.hasMoreElements(); ) {
            String key = (String) i.nextElement();
            String value = (String) otherProperties.get(key);
            builder.append("other:").append(key).append("=\"").append(Utils.escapeXml(value)).append("\" ");
        }

        builder.append(">\n");

        for (int i = 0; i < this.namespacePrefixes.size(); i++) {
            String prefix = (String) this.namespacePrefixes.elementAt(i);
            String uri = (String) this.namespaceUris.elementAt(i);

            // The pref attribute matches onEndElement's test for names starting with pref, so
            // namespaces read back correctly.
            builder.append("<ns pref=\"").append(prefix).append("\" name=\"").append(uri).append("\"/>\n");
        }

        for (int i = 0; i < this.inputs.size(); i++) {
            AttributeInfo attr = (AttributeInfo) this.inputs.elementAt(i);

            builder.append("<input name=\"").append(attr.name).append("\" ");
            builder.append("description=\"").append(Utils.escapeXml(attr.description)).append("\" ");

            // Any non-null default is written, including an empty one, so an empty default
            // survives a round trip through this markup.
            if (attr.defaultValue != null)
                builder.append("default=\"").append(Utils.escapeXml(attr.defaultValue)).append("\" ");

            if (!Utils.isNullOrEmpty(attr.source))
                builder.append("source=\"").append(attr.source).append("\" ");

            if (!Utils.isNullOrEmpty(attr.style))
                builder.append("style=\"").append(attr.style).append("\" ");

            if (!Utils.isNullOrEmpty(attr.group))
                builder.append("group=\"").append(attr.group).append("\" ");

            if (!Utils.isNullOrEmpty(attr.dataType))
                builder.append("xs:type=\"").append(attr.dataType).append("\" ");

            if (!Utils.isNullOrEmpty(attr.other))
                builder.append("other=\"").append(attr.other).append("\" ");

            if (!Utils.isNullOrEmpty(attr.alias))
                builder.append("alias=\"").append(attr.alias).append("\" ");

            if (!Utils.isNullOrEmpty(attr.properties))
                builder.append("properties=\"").append(attr.properties).append("\" ");

            if (attr.key)
                builder.append("key=\"true\" ");

            if (attr.validateMode != -1)
                builder.append("validate=\"").append(attr.validateMode == 1 ? "true" : "false").append("\" ");

            if ((attr.values != null) && (attr.values.size() > 0)) {
                builder.append("values=\"");
                for (int j = 0; j < attr.values.size(); j++) {
                    if (j != 0) builder.append(",");
                    builder.append((String) attr.values.elementAt(j));
                }
                builder.append("\" ");
            }

            builder.append("required=\"").append((attr.required ? "True" : "False")).append("\" ");

            builder.append("/>\n");
        }

        for (int i = 0; i < this.attributes.size(); i++) {
            AttributeInfo attr = (AttributeInfo) this.attributes.elementAt(i);

            builder.append("<attr name=\"").append(Utils.escapeXml(attr.name)).append("\" ");
            builder.append("description=\"").append(Utils.escapeXml(attr.description)).append("\" ");

            if (!Utils.isNullOrEmpty(attr.style))
                builder.append("style=\"").append(attr.style).append("\" ");

            if (!Utils.isNullOrEmpty(attr.dataType))
                builder.append("xs:type=\"").append(attr.dataType).append("\" ");

            if (!Utils.isNullOrEmpty(attr.other))
                builder.append("other=\"").append(attr.other).append("\" ");

            if (!Utils.isNullOrEmpty(attr.alias))
                builder.append("alias=\"").append(attr.alias).append("\" ");

            if (!Utils.isNullOrEmpty(attr.properties))
                builder.append("properties=\"").append(attr.properties).append("\" ");

            if (!Utils.isNullOrEmpty(attr.columnSize))
                builder.append("columnsize=\"").append(attr.columnSize).append("\" ");

            if (!Utils.isNullOrEmpty(attr.scale))
                builder.append("scale=\"").append(attr.scale).append("\" ");

            if (!Utils.isNullOrEmpty(attr.precision))
                builder.append("precision=\"").append(attr.precision).append("\" ");

            if (!Utils.isNullOrEmpty(attr.references))
                builder.append("reference=\"").append(attr.references).append("\" ");

            if (!Utils.isNullOrEmpty(attr.defaultValue))
                builder.append("default=\"").append(Utils.escapeXml(attr.defaultValue)).append("\" ");

            if (attr.key)
                builder.append("key=\"true\" ");

            if (attr.readOnly)
                builder.append("readonly=\"true\" ");

            if ((attr.values != null) && (attr.values.size() > 0)) {
                builder.append("values=\"");
                for (int j = 0; j < attr.values.size(); j++) {
                    if (j != 0) builder.append(",");
                    builder.append(Utils.escapeXml((String) attr.values.elementAt(j)));
                }
                builder.append("\" ");
            }

            builder.append("required=\"").append((attr.required ? "True" : "False")).append("\" ");

            builder.append("/>\n");
        }

        for (int i = 0; i < this.outputs.size(); i++) {
            AttributeInfo attr = (AttributeInfo) this.outputs.elementAt(i);

            builder.append("<output name=\"").append(attr.name).append("\" ");

            if (!Utils.isNullOrEmpty(attr.dataType))
                builder.append("xs:type=\"").append(attr.dataType).append("\" ");

            if (!Utils.isNullOrEmpty(attr.group))
                builder.append("group=\"").append(attr.group).append("\" ");

            if (!Utils.isNullOrEmpty(attr.columnSize))
                builder.append("columnsize=\"").append(attr.columnSize).append("\" ");

            if (!Utils.isNullOrEmpty(attr.precision))
                builder.append("precision=\"").append(attr.precision).append("\" ");

            if (!Utils.isNullOrEmpty(attr.other))
                builder.append("other=\"").append(attr.other).append("\" ");

            if (!Utils.isNullOrEmpty(attr.alias))
                builder.append("alias=\"").append(attr.alias).append("\" ");

            builder.append("description=\"").append(attr.description).append("\"/>\n");
        }

        builder.append("</").append(SchemeResolver.prefix(this.itemKey, "info")).append(">");
        return builder.toString();
    }

    /**
     * Parses a semicolon-separated list of key=value pairs. For example, "a=1; B = 2;c;d=" gives a
     * to 1, b to 2 and d to empty: c is dropped because it has no '=', keys are trimmed and
     * lowercased, and values are trimmed. A repeated key keeps its last value. Null or empty input
     * returns null, not an empty map.
     */
    private HashMap<String, String> parseCompileOptions(String optionValues) {
        if (!Utils.isNullOrEmpty(optionValues)) {
            HashMap<String, String> options = new HashMap<String, String>();
            String[] pieces = optionValues.split(";");
            for (String pair : pieces) {
                if (Utils.isNullOrEmpty(pair))
                    continue;

                String key = "";
                String value = "";
                int i = pair.indexOf('=');
                if (i > -1) {
                    key = pair.substring(0, i).trim();
                    // When '=' is the last character, the value stays empty instead of calling
                    // substring past the end.
                    if ((i + 1) < pair.length())
                        value = pair.substring(i + 1).trim();

                    options.put(key.toLowerCase(), value);
                }
            }
            return options;
        }
        return null;
    }

    /**
     * Looks the key up in lowercase, so lookups ignore case. It returns null when no options were
     * parsed, the key is empty or the key is missing.
     */
    public String getCompileOption(String key) {
        return (this.compileOptions != null && !Utils.isNullOrEmpty(key) && this.compileOptions.containsKey(key.toLowerCase())) ? this.compileOptions.get(key.toLowerCase()) : null;
    }

    public String getCompileOptionOr(String key, String defaultValue) {
        String value = getCompileOption(key);
        return value == null ? defaultValue : value;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setNamePattern(String namePattern) {
        this.namePattern = namePattern;
    }

    /**
     * A null or empty value is ignored, so the current methods are kept.
     */
    public void setMethods(String methods) {
        if (methods != null && !methods.equals("")) {
            this.methods = methods;
        }
    }

    /**
     * Maps each comma-separated method name, normalized by StringUtils2.normalizeKey, to the given
     * operation node. The first registration of a name wins and later ones are ignored. For
     * example, "GET,post" adds two keys, both pointing at the node. Empty methods or a null node
     * register nothing.
     */
    public void registerOperation(String methods, TreeNode operation) {
        if (StringUtils2.isNullOrEmpty(methods) || null == operation)
            return;

        String[] opNames = StringUtils2.split(methods, true, ",");
        if (opNames.length <= 0)
            return;

        if (null == this.operationsByName)
            this.operationsByName = new HashMap<String, TreeNode>();

        for (int i = 0; i < opNames.length; i++) {
            String name = StringUtils2.normalizeKey(opNames[i]);
            if (!this.operationsByName.containsKey(name))
                this.operationsByName.put(name, operation);
        }
    }

    // true when the registered body is a single standard push for the given method
    public boolean allowsMethod(String method) {
        if (StringUtils2.isNullOrEmpty(method) || null == this.operationsByName)
            return false;

        method = StringUtils2.normalizeKey(method);
        if (!this.operationsByName.containsKey(method))
            return false;

        // The operation's first child must be a leaf push statement with exactly one attribute,
        // whose value names the standard action. Anything else fails the check.
        TreeNode statement = this.operationsByName.get(method).getFirstChild();
        if (null == statement || null != statement.getFirstChild())
            return false;

        if (null == statement.filters || statement.filters.size() != 1
                || !StringUtils2.equalsIgnoreCase("push", statement.getUri()))
            return false;

        TreeNode bodyStatement = statement.getNextSibling();
        XmlAttribute2 attr = (XmlAttribute2) statement.filters.get(0);

        // Each method accepts its own action. get needs apiSelect standing alone. post needs
        // apiInsert or apiExecuteSP, optionally followed by one push of apiMessageInsert. put,
        // merge and patch need apiUpdate, optionally followed by apiMessageUpdate. delete needs
        // apiDelete alone. The method is compared with these lowercase names after normalizeKey.
        if (method.equals("get") && attr.value.equals("apiSelect")) {
            return null == bodyStatement;
        } else if (method.equals("post") && (attr.value.equals("apiInsert") || attr.value.equals("apiExecuteSP"))) {
            if (null == bodyStatement)
                return true;

            if (null == bodyStatement.filters || bodyStatement.filters.size() != 1
                    || !StringUtils2.equalsIgnoreCase("push", bodyStatement.getUri()))
                return false;

            return StringUtils2.equalsIgnoreCase(((XmlAttribute2) bodyStatement.filters.get(0)).value, "apiMessageInsert");
        } else if ((method.equals("put") || method.equals("merge") || method.equals("patch")) && attr.value.equals("apiUpdate")) {
            if (null == bodyStatement)
                return true;

            if (null == bodyStatement.filters || bodyStatement.filters.size() != 1
                    || !StringUtils2.equalsIgnoreCase("push", bodyStatement.getUri()))
                return false;

            return StringUtils2.equalsIgnoreCase(((XmlAttribute2) bodyStatement.filters.get(0)).value, "apiMessageUpdate");
        } else if (method.equals("delete") && attr.value.equals("apiDelete")) {
            return null == bodyStatement;
        }

        return false;
    }

    /**
     * This counts distinct method names, not operation nodes. One node registered for "get,post"
     * counts as 2.
     */
    public int getOperationCount() {
        return null == this.operationsByName ? 0 : this.operationsByName.size();
    }

    public String getMethods() {
        return this.methods;
    }

    public String getItemKey() {
        return this.itemKey;
    }

    // rejects values that embed script or iframe tags
    private static boolean isSafeText(String sv) {
        // Text shorter than 7 characters passes at once, because both markers checked below are 7
        // characters long and could not fit.
        if (sv == null || sv.length() < 7)
            return true;

        // The checks run on the Utils.normalizeToken form of the value, not on the raw text.
        String lower = Utils.normalizeToken(sv);
        if (lower.contains("<script")
                || lower.contains("<iframe")) {
            return false;
        }

        return true;
    }

}
