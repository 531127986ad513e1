/*
 * Implements a script call statement that resolves an operation, runs it, and handles each result
 * item through the statement's body and its first, last, else, finally and catch blocks. The first
 * constructor reads element attributes into unevaluated parsers and checks their combinations.
 * initialize evaluates those parsers for one run, applies request options, and pushes this object
 * as handler plus its input, output and meta items onto the context. runOperation executes the
 * operation and unwinds every push it recorded, while handle receives each item and applies
 * paging, feed buffering or emitItem. writeItem instead emits equivalent code for one of three
 * builder types.
 */
package WelveVex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Per-run state (counters, the started/hasItems/stored flags and the opened-scope flags) lives in
 * instance fields that initialize resets, so one instance serves one run at a time.
 */
public class CallStatement2 implements ContentWriter, PacketHandler, ElementVisitor {
    /**
     * Ten items per page, the same value initialize uses when page is given without a usable
     * pagesize.
     */
    protected static final int DEFAULT_PAGE_SIZE = 10;
    /**
     * Name of the magic attribute that emitItem fills with the separator placed before each item.
     */
    private static final String SEPARATOR_ATTR = "_separator";
    /**
     * The four element spellings accepted for this statement; the element constructor derives
     * operationName through it.
     */
    static final SchemeResolver CALL_ALIASES = new SchemeResolver("call", "rsb:call", "api:call", "arc:call");
    /**
     * Returned by getContent and used as the label in every error this class raises.
     */
    private String operationName = null;
    /**
     * Fresh variable names taken by initialize for the meta and output items; runOperation removes
     * both names from the context items when the run ends.
     */
    protected String metaVariable = null;
    protected String outputVariable = null;
    /**
     * Parser for the authtype attribute; a literal value is checked at construction and any
     * evaluated value is checked again in initialize.
     */
    protected FormatStringParser authType;
    /**
     * CatchBlock objects that visit moved out of the body, kept in document order; handleError
     * tries them in that order.
     */
    protected Vector handlers;
    protected FinallyBlock finallyBlock;
    /**
     * When true, runChildren publishes the current item after the body has run for it; the flag is
     * also passed to generated code.
     */
    private boolean enabled;
    /**
     * When set, handle only buffers items until runOperation publishes the feed; initialize
     * defaults feedAttribute to 'feed' for this case.
     */
    public String feedName;
    /**
     * Becomes true once the buffered feed has been handed on; after that saveFeedState does
     * nothing and handle emits items instead of buffering them.
     */
    protected boolean stored;
    protected FormatStringParser returnParam;
    /**
     * Runs after the operation only when no item reached handle during the run.
     */
    protected ContentWriter elseAction;
    protected FormatStringParser pageParam;
    protected FormatStringParser pageSizeParam;
    /**
     * True once handle has received any item, including one that paging then skips; it decides
     * whether last or else runs.
     */
    protected boolean started;
    /**
     * True after the first emitted item; it keeps runFirst to one call and switches the separator
     * from empty to the configured one.
     */
    protected boolean hasItems;
    /**
     * Full item name from the cache/save attribute; the constructor rejects wildcard and indexed
     * names.
     */
    protected String feedAttribute;
    protected FirstElement firstAction;
    protected StringSource formatter;
    protected FormatStringParser formatParam;
    /**
     * When true, runOperation skips executing the operation and paged runs are neither buffered
     * nor stored.
     */
    protected boolean bypassed;
    /**
     * Merged copy of every input item's columns, pushed as the current item for the whole run.
     */
    protected Metadata inputReference;
    protected FormatStringParser inputParam;
    /**
     * One-based count of items that handle received in this run, counting those that paging skips.
     */
    protected int itemIndex;
    protected LastElement lastAction;
    /**
     * Copied from the element kind and passed to ctx.setMode at the start of every write5.
     */
    protected int mode;
    /**
     * Carries _op, _index, _separator and the feed key; initialize links it into the output item.
     */
    protected Appender magicAttrs;
    public String metaKey;
    protected Appender metaItem;
    protected FormatStringParser metaParam;
    protected FormatStringParser httpMethodParam;
    /**
     * Parsed node for the statement; after visit removes the special blocks, its remaining
     * children form the body run for each item. The string constructor leaves it null.
     */
    protected TreeNode element;
    /**
     * Item that was stored under the meta name before the run; runOperation puts it back
     * afterwards.
     */
    protected Appender metaRef;
    /**
     * Item that was stored under the output name before the run; runOperation puts it back
     * afterwards.
     */
    protected Appender outputItemRef;
    protected Appender outputItem;
    protected FormatStringParser outputParam;
    public OperationDefinition operation;
    protected String label;
    public FormatStringParser opParam;
    protected FormatStringParser headersParam;
    public String outputKey;
    /**
     * Page requested for the run; handle passes items with index from (pageNumber-1)*pageSize+1 to
     * pageNumber*pageSize.
     */
    protected int pageNumber;
    /**
     * Stays -1 until a page or pagesize attribute is evaluated in initialize.
     */
    protected int pageSize;
    protected boolean paged;
    protected FormatStringParser passwordParam;
    /**
     * The four flags record which context pushes initialize made, so runOperation pops exactly
     * those: handler, input item, output and meta.
     */
    protected boolean scopeOpened;
    protected boolean contextOpened;
    protected boolean itemOpened;
    protected boolean rootOpened;
    /**
     * Context output stream; the formatter writes its operation, item and feed text here.
     */
    protected OutputStream output;
    /**
     * Feed buffer: index 0 holds a snapshot of the context data, and later entries hold copies of
     * the buffered items.
     */
    protected Vector feedItems;
    /**
     * Key under which storeFeed files the buffer, built in initialize from the feed name, the
     * operation and the current query.
     */
    protected String cacheKey;
    protected FormatStringParser userParam;
    protected FormatStringParser authTokenParam;
    /**
     * Value of ctx.options.locale before initialize may replace it with the auth token;
     * runOperation writes it back.
     */
    private String savedState;
    /**
     * Options applied to the context in initialize; a non-null url tells runOperation to restore
     * them.
     */
    private HttpRequestOptions requestOptions;
    /**
     * Comma-separated prefixes handed to the output item in initialize.
     */
    private String ignorePrefix;
    private FormatStringParser separatorParam;
    /**
     * Location against which initialize resolves the operation reference.
     */
    private String opSource;
    /**
     * Location that emitReturnList resolves to build its cache of returned items.
     */
    private String callSource;
    private FormatStringParser proxyHostParam;
    private FormatStringParser proxyPortParam;
    private FormatStringParser proxyUserParam;
    private FormatStringParser proxyPasswordParam;
    private FormatStringParser proxyAuthTypeParam;
    private FormatStringParser proxySSLTypeParam;
    private FormatStringParser sslProtocolsParam;
    
    /**
     * Reads each non-empty attribute of the element into the matching parser field, then rejects
     * missing or inconsistent combinations with a CodeLocationException that points at the
     * element. Only the parsers are built here; their values are evaluated per run in initialize.
     */
    public CallStatement2(final TreeNode element) throws CodeLocationException {
        // All fields get explicit defaults first; the element reads and the attribute loop below
        // then override the ones they need.
        this.authType = null;
        this.finallyBlock = null;
        this.enabled = false;
        this.feedName = null;
        this.stored = false;
        this.elseAction = null;
        this.pageParam = null;
        this.pageSizeParam = null;
        this.started = false;
        this.hasItems = false;
        this.feedAttribute = null;
        this.firstAction = null;
        this.formatter = null;
        this.formatParam = null;
        this.bypassed = false;
        this.itemIndex = 0;
        this.lastAction = null;
        this.mode = 1;
        this.magicAttrs = new Appender("rsb:call magicattrs", false, false);
        this.metaKey = "_meta";
        this.outputKey = "_out";
        this.pageNumber = 1;
        this.pageSize = -1;
        this.paged = false;
        this.rootOpened = false;
        this.output = null;
        this.feedItems = null;
        this.cacheKey = null;
        this.savedState = null;
        this.requestOptions = new HttpRequestOptions();
        this.separatorParam = null;
        this.opSource = null;
        this.callSource = null;
        this.proxyHostParam = null;
        this.proxyPortParam = null;
        this.proxyUserParam = null;
        this.proxyPasswordParam = null;
        this.proxyAuthTypeParam = null;
        this.proxySSLTypeParam = null;
        this.sslProtocolsParam = null;
        this.started = false;
        this.element = element;
        this.operationName = CallStatement2.CALL_ALIASES.buildName(element);
        // The mode default of 1 above is replaced here by the element's own kind.
        this.mode = this.element.kind;
        this.opSource = this.element.descriptor.directory;
        this.callSource = this.element.descriptor.info;
        this.handlers = new Vector();
        // The meta parser defaults to the name _meta, so a meta item is set up even when no meta
        // attribute is given.
        this.metaParam = new FormatStringParser("_meta", this.element);
        int j = 0;
        final Enumeration e = element.filters.elements();
        while (e.hasMoreElements()) {
            final XmlAttribute2 attribute = (XmlAttribute2)e.nextElement();
            final String name = attribute.getName();
            final String value = attribute.getValue();
            // An attribute with an empty value is skipped entirely, including the unknown-keyword
            // check at the end of the chain.
            if (!Utils.isNullOrEmpty(value)) {
                final String normName = Utils.normalizeToken(name);
                // This prefix test comes first, so op, operation and any other name whose
                // normalized form begins with op all set the operation parser.
                if (normName.startsWith("op")) {
                    this.opParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("in") || name.equalsIgnoreCase("input")) {
                    this.inputParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("out") || name.equalsIgnoreCase("output")) {
                    this.outputParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("meta")) {
                    this.metaParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("return") || name.equalsIgnoreCase("diff")) {
                    this.returnParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("format")) {
                    this.formatParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("cache") || name.equalsIgnoreCase("save")) {
                    // The value must parse as a single plain item name; a wildcard or an indexed
                    // name is refused.
                    final QueryParams qp = Utils.parseItemName(value);
                    if (qp == null || qp.isWildcard || qp.hasIndex) {
                        throw new CodeLocationException(this.getContent(), "Invalid attribute name in feed parameter of " + this.getContent() + " Name used :" + this.feedAttribute, this.element);
                    }
                    this.feedAttribute = qp.fullName;
                }
                else if (name.equalsIgnoreCase("page")) {
                    this.pageParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("ignoreprefix")) {
                    this.ignorePrefix = value;
                }
                else if (name.equalsIgnoreCase("user")) {
                    this.userParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("authtoken")) {
                    this.authTokenParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("httpMethod")) {
                    this.httpMethodParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("password")) {
                    this.passwordParam = new FormatStringParser(value, this.element);
                }
                else if (name.startsWith("sep")) {
                    this.separatorParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("http_headers")) {
                    this.headersParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("authtype")) {
                    this.authType = new FormatStringParser(value, this.element);
                    // A literal value must be basic or digest in any case; a value containing
                    // formatters cannot be checked until initialize evaluates it.
                    if (!this.authType.hasFormatters() && !value.equalsIgnoreCase("basic") && !value.equalsIgnoreCase("digest")) {
                        throw new CodeLocationException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
                    }
                }
                else if (name.equalsIgnoreCase("pagesize")) {
                    this.pageSizeParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("item")) {
                    // item fills both in and out with the same parser. Only an in or out that
                    // appears earlier raises this error; one that appears later replaces the
                    // parser set here.
                    if (this.inputParam != null || this.outputParam != null) {
                        throw new CodeLocationException(this.getContent(), "Either parameters in & out or parameter item can be specified, not both.", this.element);
                    }
                    this.inputParam = new FormatStringParser(value, this.element);
                    this.outputParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("proxyHost")) {
                    this.proxyHostParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("proxyPort")) {
                    this.proxyPortParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("proxyuser")) {
                    this.proxyUserParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("proxyPassword")) {
                    this.proxyPasswordParam = new FormatStringParser(value, this.element);
                }
                else if (name.equalsIgnoreCase("proxyAuthType")) {
                    this.proxyAuthTypeParam = new FormatStringParser(value, this.element);
                    if (!this.proxyAuthTypeParam.hasFormatters() && !value.equalsIgnoreCase("basic") && !value.equalsIgnoreCase("digest")) {
                        throw new CodeLocationException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
                    }
                }
                else if (name.equalsIgnoreCase("proxySSLType")) {
                    this.proxySSLTypeParam = new FormatStringParser(value, this.element);
                    final String vs = Utils.normalizeToken(value);
                    // The prefix tests accept full words such as automatic as well as auto; values
                    // containing formatters are checked in initialize.
                    if (!this.proxySSLTypeParam.hasFormatters() && !vs.startsWith("auto") && !vs.startsWith("always") && !vs.startsWith("never") && !vs.startsWith("tunnel")) {
                        throw new CodeLocationException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", this.element);
                    }
                }
                else {
                    // sslEnabledProtocols is the last accepted keyword; any other non-empty
                    // attribute fails here.
                    if (!name.equalsIgnoreCase("sslEnabledProtocols")) {
                        throw new CodeLocationException(this.getContent(), "Unknown keyword parameter " + name + ".", this.element);
                    }
                    this.sslProtocolsParam = new FormatStringParser(value, this.element);
                }
            }
            ++j;
        }
        // operation has not been resolved yet at this point, so in practice this check requires an
        // op attribute.
        if (this.operation == null && this.opParam == null) {
            throw new CodeLocationException(this.getContent(), "The parameter op must be specified.", this.element);
        }
        // A custom HTTP method needs an input item to supply its request data.
        if (this.httpMethodParam != null && this.inputParam == null) {
            throw new CodeLocationException("http:method", "Input item (parameter in) must be specified when HttpMethod parameter is used. ", this.element);
        }
        // The three auth settings come as a set: for example, user and password without authtype
        // fails here.
        if ((this.userParam != null || this.passwordParam != null || this.authType != null) && (this.userParam == null || this.passwordParam == null || this.authType == null)) {
            throw new CodeLocationException("http:auth", "All the parameters 'user', 'password' and 'auth' are required for http authentication.", this.element);
        }
        // Proxy credentials follow the same rule as the auth settings: proxyuser, proxyPassword
        // and proxyAuthType come all together or not at all.
        if ((this.proxyUserParam != null || this.proxyPasswordParam != null || this.proxyAuthTypeParam != null) && (this.proxyUserParam == null || this.proxyPasswordParam == null || this.proxyAuthTypeParam == null)) {
            throw new CodeLocationException("proxy:auth", "All the parameters 'proxyuser', 'password' and 'proxyauth' are required for proxy authentication.", this.element);
        }
    }
    
    /**
     * Adds the current item to the feed buffer while feed caching or active paging is on and the
     * feed has not been stored. The guard implies the condition under which initialize allocated
     * feedItems, so the buffer exists whenever this runs after initialize.
     */
    protected void saveFeedState(final ScriptExecutionContext ctx) throws DatabaseException {
        if ((this.feedAttribute != null || (this.paged && !this.bypassed)) && !this.stored) {
            // The first call puts a snapshot of the context data at index 0; later calls append
            // item copies after it.
            if (this.feedItems.size() == 0) {
                final Appender meta = new Appender(this.getContent() + " saved feed - meta");
                meta.copyFrom(ctx.currentData(), false);
                this.feedItems.add(0, meta);
            }
            try {
                final Appender item = new Appender(this.getContent() + " saved_feed");
                item.copyFrom(ctx.currentItem(), false);
                this.feedItems.add(item);
            }
            catch (Exception ex) {}
        }
    }
    
    public void setEnabled(final boolean value) {
        this.enabled = value;
    }
    
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * The appended node joins the body that runs for each item unless visit later moves it into a
     * block field.
     */
    public void attachElement(final TreeNode element) {
        this.element.appendChild(element);
    }
    
    /**
     * Called once per run, before the operation executes. It exposes the resolved operation name
     * as the attribute operation on the current data for formatWithArgs, then clears that
     * attribute again in the finally block whatever the outcome.
     */
    protected void writeOperationOutput(final ScriptExecutionContext ctx) throws DatabaseException {
        if (this.formatter != null && this.output != null) {
            final Appender item = ctx.currentData();
            item.setValue("operation", this.magicAttrs.getValue("_op", true));
            try {
                final String formattedOutput = this.formatter.formatWithArgs(new Row(ctx.currentData()), null);
                if (!Utils.isNullOrEmpty(formattedOutput)) {
                    this.output.write(ByteStrings.getBytes(formattedOutput));
                }
            }
            catch (IOException ex) {
                throw new DatabaseException(this.getContent(), "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + SqlException2.messageOf(ex));
            }
            finally {
                item.setValues("operation", (Vector)null);
            }
        }
    }
    
    /**
     * Writes the formatter's full text once, from runOperation's finally block, so it runs even
     * when the operation failed.
     */
    protected void writeFeedOutput() throws DatabaseException {
        if (this.formatter != null && this.output != null) {
            try {
                final String text = this.formatter.toText();
                if (!Utils.isNullOrEmpty(text)) {
                    this.output.write(ByteStrings.getBytes(text));
                }
            }
            catch (IOException ex) {
                throw new DatabaseException(this.getContent(), "Unable to write feed formatter output to template stream.");
            }
        }
    }
    
    @Override
    public void write5(final ScriptExecutionContext ctx) throws DatabaseException {
        ctx.setMode(this.mode);
        ctx.enterWriter((ContentWriter)this);
        try {
            runOperation(this, ctx);
        }
        catch (DatabaseException ex) {
            ctx.reportError((ContentWriter)this, ex);
            throw ex;
        }
        finally {
            ctx.exitWriter((ContentWriter)this);
        }
    }
    
    /**
     * Drives one run: initialize, operation output, then either the return-list replay or the
     * operation itself; after that feed output, last or else, feed storage, and finally the
     * unwinding of every context change that initialize recorded. Errors go first to handleError,
     * and only those it does not handle propagate.
     */
    public static void runOperation(final CallStatement2 call, final ScriptExecutionContext ctx) throws DatabaseException {
        // Holds the negation of handleError's result, so true means an error is on its way out; in
        // that case last, else and feed storage are skipped.
        boolean tranHandled = false;
        try {
            // initialize has to come first: it resolves the operation, registers this object as
            // handler and pushes the items that the later steps read.
            call.initialize(ctx);
            call.writeOperationOutput(ctx);
            try {
                try {
                    if (call.returnParam != null) {
                        call.emitReturnList(ctx);
                    }
                    else {
                        // The beforeRun hook is called only for paged runs, just before execution.
                        if (call.paged) {
                            call.beforeRun(ctx);
                        }
                        if (!call.bypassed) {
                            call.operation.execute(ctx, false);
                        }
                    }
                }
                catch (BreakException ex) {}
                catch (DatabaseException dataEx) {
                    // A one-slot array carries any replacement exception out of handleError, such
                    // as one thrown by a catch block.
                    final DatabaseException[] newdataExRef = { null };
                    tranHandled = !call.handleError(dataEx, ctx, newdataExRef);
                    if (tranHandled) {
                        throw (newdataExRef[0] == null) ? dataEx : newdataExRef[0];
                    }
                }
                catch (Exception e) {
                    final String opName = call.magicAttrs.getValue("_op", true);
                    final String label = (opName == null) ? "" : (opName + " ");
                    throw new CodeLocationException(call.getContent(), "Operation " + label + "failed with the error: " + SqlException2.messageOf(e), call.element);
                }
            }
            finally {
                call.writeFeedOutput();
                try {
                    if (!tranHandled) {
                        // Last runs when at least one item arrived, and else runs when none did.
                        if (call.started) {
                            call.runLast(ctx);
                        }
                        if (!call.started) {
                            call.runElse(ctx);
                        }
                    }
                }
                catch (DatabaseException dataEx) {
                    // Errors raised by the last or else block go through the same catch handlers
                    // as operation errors.
                    final DatabaseException[] newdataExRef2 = { null };
                    tranHandled = !call.handleError(dataEx, ctx, newdataExRef2);
                    if (tranHandled) {
                        throw (newdataExRef2[0] == null) ? dataEx : newdataExRef2[0];
                    }
                }
                finally {
                    // The feed is stored only when no error is propagating, and only under the
                    // same condition that made initialize allocate the buffer.
                    if (!tranHandled && (call.feedAttribute != null || (call.paged && !call.bypassed))) {
                        call.storeFeed(ctx);
                    }
                    // With a feed name, the cache key is added to the magic attributes and stored
                    // is set before handle is called, so handle sends outputItem down the emitItem
                    // path instead of buffering it.
                    if (call.feedName != null) {
                        call.magicAttrs.addValue(call.feedName, call.cacheKey);
                        call.stored = true;
                        call.handle(ctx, call.outputItem);
                    }
                }
            }
        }
        finally {
            // Each pop is guarded by the flag that initialize set after the matching push, so a
            // run that failed part way leaves other entries on the context stacks alone.
            if (call.scopeOpened) {
                ctx.popHandler();
            }
            if (call.contextOpened) {
                ctx.popItem();
            }
            if (call.rootOpened) {
                ctx.popOutput();
            }
            if (call.outputVariable != null) {
                ctx.getItems().remove(call.outputVariable);
            }
            if (call.metaVariable != null) {
                ctx.getItems().remove(call.metaVariable);
            }
            if (call.itemOpened) {
                ctx.popMeta();
            }
            // Puts back the locale value that initialize may have replaced with the auth token.
            ctx.options.locale = call.savedState;
            // url is set only after initialize got past operation resolution, so request options
            // are restored only when they were applied.
            if (call.requestOptions.url != null) {
                ctx.restoreRequestOptions(call.requestOptions);
            }
            // Puts the items that existed before the run back under the out and meta names;
            // initialize had replaced them with this call's own items. The names are evaluated
            // again here.
            if (call.outputParam != null && call.outputItemRef != null) {
                final String normalizedOutputParam = Utils.normalizeItemName(call.outputParam.evaluateToString(ctx));
                ctx.getItems().put(normalizedOutputParam, call.outputItemRef);
            }
            if (call.metaParam != null && call.metaRef != null) {
                final String normalizedMetaParam = Utils.normalizeItemName(call.metaParam.evaluateToString(ctx));
                ctx.getItems().put(normalizedMetaParam, call.metaRef);
            }
        }
    }
    
    /**
     * Runs the first block once, before the body of the first emitted item.
     */
    protected void runFirst(final ScriptExecutionContext ctx) throws DatabaseException {
        if (this.firstAction != null) {
            this.firstAction.write5(ctx);
        }
    }
    
    protected void runLast(final ScriptExecutionContext ctx) throws DatabaseException {
        if (this.lastAction != null) {
            this.lastAction.write5(ctx);
        }
    }
    
    protected void runElse(final ScriptExecutionContext ctx) throws DatabaseException {
        if (this.elseAction != null) {
            this.elseAction.write5(ctx);
        }
    }
    
    /**
     * Runs each remaining child's ContentWriter against the current item and skips nodes without
     * data; when enabled, it then publishes the current item.
     */
    protected void runChildren(final ScriptExecutionContext ctx) throws DatabaseException {
        if (this.element != null) {
            final Vector children = this.element.getChildren();
            for (int i = 0; i < children.size(); ++i) {
                final ContentWriter child = (ContentWriter)((TreeNode)children.get(i)).data;
                if (child != null) {
                    child.write5(ctx);
                }
            }
        }
        if (this.enabled) {
            ctx.publish(ctx.currentItem());
        }
    }
    
    @Override
    public void handle(final ScriptExecutionContext ctx, final Appender item) throws DatabaseException {
        // The index is incremented and started is set before the paging test, so skipped items
        // still count and still mark the run as started.
        ++this.itemIndex;
        this.started = true;
        // Skip items outside the requested page
        if (this.paged && (this.itemIndex <= (this.pageNumber - 1) * this.pageSize || this.itemIndex > this.pageNumber * this.pageSize)) {
            return;
        }
        if (item == null) {
            return;
        }
        // Until the feed is stored, items are only copied into the buffer under a temporary item
        // and output push; the body does not run for them.
        if (this.feedName != null && !this.stored) {
            ctx.pushItem((Metadata) item);
            ctx.pushOutput(item);
            try {
                this.saveFeedState(ctx);
            }
            finally {
                ctx.popItem();
                ctx.popOutput();
            }
            return;
        }
        this.emitItem(ctx, item);
    }
    
    /**
     * Runs the body for one item with that item pushed as both current item and output. It handles
     * first-item setup and the separator, writes the formatter output, and buffers the item into
     * the feed; finally, catch handlers and cleanup always pop what was pushed.
     */
    protected void emitItem(final ScriptExecutionContext ctx, final Appender item) throws DatabaseException {
        if (ConnectionOptions.isFlag(10)) {
            this.magicAttrs.addValue("_index", "" + this.itemIndex);
        }
        try {
            ctx.pushItem((Metadata) item);
            ctx.pushOutput(item);
            // runFirst runs only before the first emitted item of the run.
            if (!this.hasItems) {
                this.runFirst(ctx);
            }
            if (!ctx.hasFlag(8)) {
                // For three items the separator takes the values '', ',' and ',', or the evaluated
                // sep attribute in place of the comma; context flag 8 leaves it unset.
                String sep = "";
                if (this.hasItems) {
                    sep = ((this.separatorParam == null) ? "," : this.separatorParam.evaluateToString(ctx));
                }
                this.magicAttrs.setValue("_separator", sep);
            }
            // hasItems is set before the body runs, so the first block is not repeated even when
            // the body throws for this item.
            this.hasItems = true;
            this.runChildren(ctx);
            if (this.formatter != null && this.output != null) {
                this.writeItemFormat(item);
            }
            // Buffering happens after the body, so the saved copy includes whatever the body wrote
            // into the item.
            this.saveFeedState(ctx);
        }
        catch (ContinueSignal ex2) {}
        catch (DatabaseException dataEx) {
            final DatabaseException[] newdataExRef = { null };
            final boolean tranHandled = !this.handleError(dataEx, ctx, newdataExRef);
            if (tranHandled) {
                throw (newdataExRef[0] == null) ? dataEx : newdataExRef[0];
            }
        }
        finally {
            try {
                if (this.finallyBlock != null) {
                    this.finallyBlock.write5(ctx);
                }
            }
            finally {
                // The item is emptied after use unless options exist, verifyServer is on and flag
                // 40 is off.
                if (ctx.options == null || !ctx.options.verifyServer || ConnectionOptions.isFlag(40)) {
                    item.removeAll("*");
                }
                ctx.popItem();
                ctx.popOutput();
            }
        }
    }
    
    /**
     * Formats a copy of the item after the body has run, so the output reflects values the body
     * set; an empty result writes nothing.
     */
    protected void writeItemFormat(final Appender item) throws DatabaseException {
        if (this.formatter != null && this.output != null) {
            try {
                String formattedOutput = this.formatter.format(new Row(Metadata.copyPlain((Metadata) item, false)));
                if (!Utils.isNullOrEmpty(formattedOutput)) {
                    this.output.write(ByteStrings.getBytes(formattedOutput));
                }
            }
            catch (IOException ex) {
                throw new DatabaseException(this.getContent(), "Could not write the formatted output as RSBTemplate response. The write failed becasue of the following error. " + SqlException2.messageOf(ex));
            }
        }
    }
    
    /**
     * Returns true when the error was handled. onError is tried first; if it returns false, catch
     * blocks are tried in order, each given the error, until one reports a match. If onError or a
     * catch block throws, that exception goes into the ref slot and false is returned, so the
     * caller throws the replacement instead of the original.
     */
    private boolean handleError(final DatabaseException dataEx, final ScriptExecutionContext ctx, final DatabaseException[] newdataExRef) throws DatabaseException {
        try {
            if (this.onError(dataEx, ctx)) {
                return true;
            }
        }
        catch (DatabaseException ex) {
            newdataExRef[0] = ex;
            return false;
        }
        boolean tranHandled = false;
        try {
            for (int i = 0; i < this.handlers.size(); ++i) {
                final CatchBlock ecatch = (CatchBlock)this.handlers.elementAt(i);
                ecatch.setError(dataEx);
                ecatch.write5(ctx);
                tranHandled = (ecatch.isMatched() || tranHandled);
                if (tranHandled) {
                    break;
                }
            }
        }
        catch (DatabaseException ex2) {
            newdataExRef[0] = ex2;
            return false;
        }
        return tranHandled;
    }
    
    /**
     * Hook that returns false by default, which hands every error to the catch blocks.
     */
    protected boolean onError(final DatabaseException devEx, final ScriptExecutionContext ctx) throws DatabaseException {
        return false;
    }
    
    /**
     * Prepares one run. It resets the per-run state, resolves the operation and builds and applies
     * the request options. It works out paging and the formatter, then registers this object as
     * handler and pushes the input, output and meta items, setting each opened flag right after
     * the matching push.
     */
    protected void initialize(final ScriptExecutionContext ctx) throws DatabaseException {
        this.hasItems = false;
        this.started = false;
        this.stored = false;
        this.itemIndex = 0;
        // The opened flags are cleared first, so a failure before any push makes runOperation's
        // cleanup pop nothing.
        this.scopeOpened = (this.contextOpened = (this.itemOpened = (this.rootOpened = false)));
        final String ops = this.opParam.evaluateToString(ctx);
        try {
            this.magicAttrs.setValue("_op", ops);
            // The operation reference is resolved relative to opSource; a load failure is
            // rewrapped with the evaluated name.
            this.operation = Utils.resolveUrlResource(ctx, this.opSource, ops);
        }
        catch (DatabaseException me) {
            throw new CodeLocationException(this.getContent(), "Unable to load the operation " + ops + "." + me.getMessage(), this.element);
        }
        if (this.feedName != null && this.feedAttribute == null) {
            this.feedAttribute = "feed";
        }
        // The request url is the evaluated op value, evaluated a second time here.
        this.requestOptions.url = this.opParam.evaluateToString(ctx);
        this.savedState = ctx.options.locale;
        if (this.userParam != null) {
            this.requestOptions.user = this.userParam.evaluateToString(ctx);
        }
        if (this.passwordParam != null) {
            this.requestOptions.password = this.passwordParam.evaluateToString(ctx);
        }
        if (this.authTokenParam != null) {
            this.requestOptions.authToken = this.authTokenParam.evaluateToString(ctx);
            // The auth token is also written into ctx.options.locale; savedState above keeps the
            // earlier value for runOperation to restore.
            ctx.options.locale = this.requestOptions.authToken;
        }
        if (this.httpMethodParam != null) {
            this.requestOptions.httpMethod = this.httpMethodParam.evaluateToString(ctx);
        }
        if (this.authType != null) {
            final String vs = this.authType.evaluateToString(ctx);
            // basic maps to scheme 0 and digest to 1; any other evaluated value, including one
            // produced by formatters, fails here.
            if (vs.equalsIgnoreCase("basic")) {
                this.requestOptions.authScheme = 0;
            }
            else {
                if (!vs.equalsIgnoreCase("digest")) {
                    throw new CodeLocationException("http:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
                }
                this.requestOptions.authScheme = 1;
            }
        }
        if (this.headersParam != null) {
            this.requestOptions.headers = this.headersParam.evaluateToString(ctx);
        }
        if (this.proxyHostParam != null) {
            this.requestOptions.proxyHost = this.proxyHostParam.evaluateToString(ctx);
        }
        if (this.proxyPortParam != null) {
            this.requestOptions.proxyPort = Utils.parseIntOrZero(this.proxyPortParam.evaluateToString(ctx));
        }
        if (this.proxyUserParam != null) {
            this.requestOptions.proxyUser = this.proxyUserParam.evaluateToString(ctx);
        }
        if (this.proxyPasswordParam != null) {
            this.requestOptions.proxyPassword = this.proxyPasswordParam.evaluateToString(ctx);
        }
        if (this.proxyAuthTypeParam != null) {
            final String vs = this.proxyAuthTypeParam.evaluateToString(ctx);
            if (vs.equalsIgnoreCase("basic")) {
                this.requestOptions.proxyAuthScheme = 0;
            }
            else {
                if (!vs.equalsIgnoreCase("digest")) {
                    throw new CodeLocationException("proxy:auth", "Only 'basic' and 'digest' authentication schemes are supported in this version.", this.element);
                }
                this.requestOptions.proxyAuthScheme = 1;
            }
        }
        if (this.proxySSLTypeParam != null) {
            final String vs = Utils.normalizeToken(this.proxySSLTypeParam.evaluateToString(ctx));
            // Prefix matches on the normalized value map auto to 0, always to 1, never to 2 and
            // tunnel to 3, so automatic maps to 0.
            if (vs.startsWith("auto")) {
                this.requestOptions.proxySslType = 0;
            }
            else if (vs.startsWith("always")) {
                this.requestOptions.proxySslType = 1;
            }
            else if (vs.startsWith("never")) {
                this.requestOptions.proxySslType = 2;
            }
            else {
                if (!vs.startsWith("tunnel")) {
                    throw new CodeLocationException("proxy:ssl", "Only 'automatic', 'always', 'never' and 'tunnel' proxy types are supported in this version.", this.element);
                }
                this.requestOptions.proxySslType = 3;
            }
        }
        // sslProtocols starts from ctx.options.port, and an sslEnabledProtocols attribute
        // overrides it.
        if (ctx.options != null) {
            this.requestOptions.sslProtocols = ctx.options.port;
        }
        if (this.sslProtocolsParam != null) {
            this.requestOptions.sslProtocols = Utils.parseSslProtocols(this.sslProtocolsParam.evaluateToString(ctx));
        }
        // These options stay applied for the whole run and are restored in runOperation's finally
        // block.
        ctx.applyRequestOptions(this.requestOptions);
        if (this.pageParam != null) {
            final String pn = this.pageParam.evaluateToString(ctx);
            // An integer page turns paging on. A positive page gets size 10, or pagesize when that
            // is positive; page 3 with pagesize 25 passes items 51 to 75.
            if (Utils.isInteger(pn)) {
                this.pageNumber = Utils.parseIntOrZero(pn);
                if (this.pageNumber > 0) {
                    this.pageSize = 10;
                    if (this.pageSizeParam != null) {
                        final int ps = Utils.parseIntOrZero(this.pageSizeParam.evaluateToString(ctx));
                        if (ps > 0) {
                            this.pageSize = ps;
                        }
                    }
                }
                this.paged = true;
            }
        }
        // pagesize alone also turns paging on: page defaults to 1, a non-integer page becomes 1,
        // and a non-positive size becomes 10, so pagesize 0 without page passes items 1 to 10.
        if (this.pageSizeParam != null) {
            String pn;
            if (this.pageParam != null) {
                pn = this.pageParam.evaluateToString(ctx);
            }
            else {
                pn = "1";
            }
            if (Utils.isInteger(pn)) {
                this.pageNumber = Utils.parseIntOrZero(pn);
            }
            else {
                this.pageNumber = 1;
            }
            final int ps2 = Utils.parseIntOrZero(this.pageSizeParam.evaluateToString(ctx));
            if (ps2 > 0) {
                this.pageSize = ps2;
            }
            else {
                this.pageSize = 10;
            }
            this.paged = true;
        }
        if (this.formatParam != null) {
            this.formatter = ctx.getFormatter(this.formatParam.evaluateToString(ctx));
        }
        // Registers this object as the receiver of the items the operation produces; scopeOpened
        // lets runOperation pop it.
        ctx.pushHandler((PacketHandler)this);
        this.scopeOpened = true;
        this.output = ctx.getOutputStream();
        // Each run takes a fresh variable for its output item, clears it, and links the magic
        // attributes into it.
        this.outputVariable = ctx.newVariableName(this.outputKey);
        this.outputItem = ctx.getItem(this.outputVariable);
        if (this.ignorePrefix != null) {
            final Vector prefixes = Utils.splitTokens(this.ignorePrefix, ",");
            if (prefixes.size() > 0) {
                this.outputItem.setIgnorePrefixes(prefixes);
            }
        }
        this.outputItem.reset();
        this.outputItem.link(this.magicAttrs);
        this.metaVariable = ctx.newVariableName(this.metaKey);
        this.metaItem = ctx.getItem(this.metaVariable);
        if (this.inputParam != null) {
            // Input items are walked from the last listed to the first, so when a column occurs in
            // several items, the first listed item's values are the last ones set.
            final Vector items = Utils.splitTokens(this.inputParam.evaluateToString(ctx), null);
            this.inputReference = new Metadata(this.getContent() + " input_reference");
            for (int i = items.size() - 1; i >= 0; --i) {
                final Appender inp = ctx.findItem((String)items.elementAt(i));
                if (inp == null) {
                    throw new CodeLocationException(this.getContent(), "Item " + this.inputParam.evaluateToString(ctx) + " used as an input item does not exist.", this.element);
                }
                final Vector colsForInp = inp.getAttributeNames("*", true);
                for (int k = 0; k < colsForInp.size(); ++k) {
                    final String col = (String)colsForInp.elementAt(k);
                    final Vector values = inp.getValues(col, true);
                    this.inputReference.setValues(col, values);
                }
            }
        }
        if (this.outputParam != null) {
            // The item currently under the out name is saved and linked into this call's output
            // item, and the output item takes that name for the run.
            final String normalizedOutputParam = Utils.normalizeItemName(this.outputParam.evaluateToString(ctx));
            this.outputItemRef = ctx.getItem(normalizedOutputParam);
            this.outputItem.link(this.outputItemRef);
            ctx.getItems().put(normalizedOutputParam, this.outputItem);
        }
        if (this.metaParam != null) {
            // The meta name gets the same treatment: its previous item is saved and linked, and
            // this call's meta item takes the name.
            final String normalizedMetaParam = Utils.normalizeItemName(this.metaParam.evaluateToString(ctx));
            this.metaRef = ctx.getItem(normalizedMetaParam);
            this.metaItem.link(this.metaRef);
            ctx.getItems().put(normalizedMetaParam, this.metaItem);
        }
        if (this.feedAttribute != null || this.paged) {
            this.feedItems = new Vector();
            // Example: feed name feed, op list.rsb?x=1 and current query y=2 give
            // feed/list.rsb?x=1&y=2, since 63 is '?' and an existing one calls for '&'. The result
            // is then encoded and prefixed.
            this.cacheKey = this.feedAttribute + "/" + this.opParam.evaluateToString(ctx);
            final String params = Utils.buildQueryString(ctx.currentContext());
            if (!params.equals("")) {
                final int qindex = this.cacheKey.indexOf(63);
                this.cacheKey = this.cacheKey + ((qindex == -1) ? "?" : "&") + params;
            }
            this.cacheKey = "rsbcache://local/mem/" + Utils.encodeText(this.cacheKey);
        }
        if (this.inputReference != null) {
            ctx.pushItem(this.inputReference);
            this.contextOpened = true;
        }
        if (this.outputItem != null) {
            ctx.pushOutput(this.outputItem);
            this.rootOpened = true;
        }
        if (this.metaItem != null) {
            ctx.pushMeta(this.metaItem);
            this.itemOpened = true;
        }
        // The current context is linked into the output item last, after the pushes above.
        this.outputItem.link(ctx.currentContext());
    }
    
    /**
     * Hook called by runOperation just before execution on paged runs; it does nothing here.
     */
    protected void beforeRun(final ScriptExecutionContext ctx) {
    }
    
    /**
     * Replays cached items instead of running the operation. It loads a merge-unique cache over
     * callSource and the op value from the file named by the return parameter. From index 1 on,
     * each item is copied into outputItem, emitted and cleared, so index 0 is never emitted.
     */
    protected void emitReturnList(final ScriptExecutionContext ctx) throws DatabaseException {
        final FeedCache2 returning = new FeedCache2(Utils.resolveResourcePath(this.callSource), this.opParam.evaluateToString(ctx));
        returning.mode = FeedCache2.MODE_MERGE_UNIQUE;
        returning.cacheMode = FeedCache2.MODE_CACHE_FROM_FILE;
        returning.cacheFile = Utils.resolveWorkingPath(ctx, this.returnParam.evaluateToString(ctx));
        returning.appendParams = true;
        returning.load(ctx);
        for (int i = 1; i < returning.getItemCount(); ++i) {
            this.outputItem.copyFrom(returning.getItem(i), false);
            ctx.emit(this.outputItem);
            this.outputItem.removeAll("*");
        }
    }
    
    @Override
    public void visit(final TreeNode node) throws CodeLocationException {
        if (node.data instanceof CatchBlock) {
            this.element.removeChild(node);
            this.handlers.addElement(node.data);
        }
        else if (node.data instanceof ElseElement) {
            this.element.removeChild(node);
            this.elseAction = (ElseElement)node.data;
        }
        else if (node.data instanceof FirstElement) {
            this.element.removeChild(node);
            this.firstAction = (FirstElement)node.data;
        }
        else if (node.data instanceof LastElement) {
            this.element.removeChild(node);
            this.lastAction = (LastElement)node.data;
        }
        else if (node.data instanceof FinallyBlock) {
            if (this.finallyBlock != null) {
                throw new CodeLocationException(SchemeResolver.prefix(this.getContent(), "script"), SchemeResolver.prefix(this.getContent(), "finally") + " can not be repeated within a " + SchemeResolver.prefix(this.getContent(), "script") + " section.", this.element);
            }
            this.finallyBlock = (FinallyBlock)node.data;
            this.element.removeChild(node);
        }
    }
    
    /**
     * Records the cache key in the _feeds item under the plain name from the feed attribute, and
     * files the buffered items in ctx.attachments under that key.
     */
    protected void storeFeed(final ScriptExecutionContext ctx) {
        if (this.feedAttribute != null) {
            final QueryParams qp = Utils.parseItemName(this.feedAttribute);
            final Appender feeds = ctx.getItem("_feeds");
            feeds.putValue(qp.name, this.cacheKey);
            ctx.attachments.put(this.cacheKey, this.feedItems);
        }
        if (this.paged && !this.bypassed) {}
    }
    
    @Override
    public String getContent() {
        return this.operationName;
    }
    
    /**
     * Builds the statement from plain strings without an element; the parameter order matches the
     * argument list that generateRsbJava writes. None of the element constructor's checks run
     * here, so the auth all-or-none rule is not enforced. Bad auth scheme values are still caught
     * when initialize evaluates them.
     */
    public CallStatement2(final String operationName, final String opParamValue, final String inputParamValue, final String outputParamValue, final String metaParamValue, final String returnParamValue, final String formatParamValue, final String feedAttribute, final String pageParamValue, final String ignorePrefix, final String userParamValue, final String authTokenParamValue, final String httpMethodParamValue, final String passwordParamValue, final String separatorParamValue, final String headersParamValue, final String authTypeParamValue, final String pageSizeParamValue, final String opSource, final String callSource, final String proxyHostParamValue, final String proxyPortParamValue, final String proxyUserParamValue, final String proxyPasswordParamValue, final String proxyAuthTypeParamValue, final String proxySslTypeParamValue, final boolean isEnabled, final String sslProtocolsParamValue) throws CodeLocationException {
        this.authType = null;
        this.finallyBlock = null;
        this.enabled = false;
        this.feedName = null;
        this.stored = false;
        this.elseAction = null;
        this.pageParam = null;
        this.pageSizeParam = null;
        this.started = false;
        this.hasItems = false;
        this.feedAttribute = null;
        this.firstAction = null;
        this.formatter = null;
        this.formatParam = null;
        this.bypassed = false;
        this.itemIndex = 0;
        this.lastAction = null;
        this.mode = 1;
        this.magicAttrs = new Appender("rsb:call magicattrs", false, false);
        this.metaKey = "_meta";
        this.outputKey = "_out";
        this.pageNumber = 1;
        this.pageSize = -1;
        this.paged = false;
        this.rootOpened = false;
        this.output = null;
        this.feedItems = null;
        this.cacheKey = null;
        this.savedState = null;
        this.requestOptions = new HttpRequestOptions();
        this.separatorParam = null;
        this.opSource = null;
        this.callSource = null;
        this.proxyHostParam = null;
        this.proxyPortParam = null;
        this.proxyUserParam = null;
        this.proxyPasswordParam = null;
        this.proxyAuthTypeParam = null;
        this.proxySSLTypeParam = null;
        this.sslProtocolsParam = null;
        this.operationName = operationName;
        this.started = false;
        this.handlers = new Vector();
        // this.element is still null here, as it is for every parser this constructor creates.
        this.metaParam = new FormatStringParser("_meta", this.element);
        this.opSource = opSource;
        this.callSource = callSource;
        this.feedAttribute = feedAttribute;
        // Without an element, mode stays 1 and runChildren has no body to run.
        this.enabled = isEnabled;
        if (opParamValue != null) {
            this.opParam = new FormatStringParser(opParamValue, null);
        }
        if (inputParamValue != null) {
            this.inputParam = new FormatStringParser(inputParamValue, null);
        }
        if (outputParamValue != null) {
            this.outputParam = new FormatStringParser(outputParamValue, null);
        }
        if (metaParamValue != null) {
            this.metaParam = new FormatStringParser(metaParamValue, null);
        }
        if (returnParamValue != null) {
            this.returnParam = new FormatStringParser(returnParamValue, null);
        }
        if (formatParamValue != null) {
            this.formatParam = new FormatStringParser(formatParamValue, null);
        }
        if (pageParamValue != null) {
            this.pageParam = new FormatStringParser(pageParamValue, null);
        }
        if (ignorePrefix != null) {
            this.ignorePrefix = ignorePrefix;
        }
        if (userParamValue != null) {
            this.userParam = new FormatStringParser(userParamValue, null);
        }
        if (authTokenParamValue != null) {
            this.authTokenParam = new FormatStringParser(authTokenParamValue, null);
        }
        if (httpMethodParamValue != null) {
            this.httpMethodParam = new FormatStringParser(httpMethodParamValue, null);
        }
        if (passwordParamValue != null) {
            this.passwordParam = new FormatStringParser(passwordParamValue, null);
        }
        if (separatorParamValue != null) {
            this.separatorParam = new FormatStringParser(separatorParamValue, null);
        }
        if (headersParamValue != null) {
            this.headersParam = new FormatStringParser(headersParamValue, null);
        }
        if (pageSizeParamValue != null) {
            this.pageSizeParam = new FormatStringParser(pageSizeParamValue, null);
        }
        if (authTypeParamValue != null) {
            this.authType = new FormatStringParser(authTypeParamValue, null);
        }
        if (proxyHostParamValue != null) {
            this.proxyHostParam = new FormatStringParser(proxyHostParamValue, null);
        }
        if (proxyPortParamValue != null) {
            this.proxyPortParam = new FormatStringParser(proxyPortParamValue, null);
        }
        if (proxyUserParamValue != null) {
            this.proxyUserParam = new FormatStringParser(proxyUserParamValue, null);
        }
        if (proxyPasswordParamValue != null) {
            this.proxyPasswordParam = new FormatStringParser(proxyPasswordParamValue, null);
        }
        if (proxyAuthTypeParamValue != null) {
            this.proxyAuthTypeParam = new FormatStringParser(proxyAuthTypeParamValue, null);
        }
        if (proxySslTypeParamValue != null) {
            this.proxySSLTypeParam = new FormatStringParser(proxySslTypeParamValue, null);
        }
        if (sslProtocolsParamValue != null) {
            this.sslProtocolsParam = new FormatStringParser(sslProtocolsParamValue, null);
        }
    }
    
    @Override
    public void writeItem(final CodeWriter writer) throws DatabaseException {
        if (writer instanceof CodeBuilder) {
            this.generateRsbJava((CodeBuilder)writer);
        }
        else if (writer instanceof AspxCodeBuilder) {
            this.generateDotNetCall((AspxCodeBuilder)writer);
        }
        else if (writer instanceof JspCodeBuilder) {
            this.generateScriptCall((JspCodeBuilder)writer);
        }
        else {
            writer.unsupported(this.getContent());
        }
    }
    
    /**
     * Emits an Exec call on a new RSBCallKeyWord with the same arguments as the string
     * constructor. When any body part exists, truncate(1) reopens the argument list to append an
     * anonymous block. That block writes five slots in a fixed order (first, children, last, else,
     * exception processing), and each absent part writes a placeholder marker in its slot. With no
     * parts at all, five null placeholders are written instead. The context argument always comes
     * last.
     */
    private void generateRsbJava(final CodeBuilder code) throws DatabaseException {
        if (this.element != null) {
            code.appendLiteral(this.element).newLine();
        }
        code.append2("RSBCallKeyWord.Exec(");
        code.newInstance("RSBCallKeyWord", this.getContent(), this.opParam, this.inputParam, this.outputParam, this.metaParam, this.returnParam, this.formatParam, this.feedAttribute, this.pageParam, this.ignorePrefix, this.userParam, this.authTokenParam, this.httpMethodParam, this.passwordParam, this.separatorParam, this.headersParam, this.authType, this.pageSizeParam, "getWorkingDirectory()", "getFileBeingParsed()", this.proxyHostParam, this.proxyPortParam, this.proxyUserParam, this.proxyPasswordParam, this.proxyAuthTypeParam, this.proxySSLTypeParam, this.enabled, this.sslProtocolsParam);
        final Vector children = this.element.getChildren();
        if (this.firstAction != null || children.size() > 0 || this.lastAction != null || this.elseAction != null || this.handlers.size() > 0) {
            code.truncate(1).append2("/*@*/) {/*@*/").newLine().indent();
            if (this.firstAction != null) {
                // Each generated method declares its own context name around its body and releases
                // it afterwards.
                code.append2("/*@*/protected void execFirst/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
                this.firstAction.writeItem(code);
                code.outdent().append2("}").newLine();
                code.releaseContext();
            }
            else {
                code.append2("/*#, null#*/");
            }
            if (children.size() > 0) {
                code.append2("/*@*/protected void execChildren/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
                final Enumeration e = children.elements();
                while (e.hasMoreElements()) {
                    final TreeNode node = (TreeNode)e.nextElement();
                    final ContentWriter writer = (ContentWriter)node.data;
                    if (writer != null) {
                        writer.writeItem(code);
                    }
                }
                code.outdent().append2("}").newLine();
                code.releaseContext();
            }
            else {
                code.append2("/*#, null#*/");
            }
            if (this.lastAction != null) {
                code.append2("/*@*/protected void execLast/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
                this.lastAction.writeItem(code);
                code.outdent().append2("}").newLine();
                code.releaseContext();
            }
            else {
                code.append2("/*#, null#*/");
            }
            if (this.elseAction != null) {
                code.append2("/*@*/protected void execElse/*@*//*#, delegate#*/(RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
                this.elseAction.writeItem(code);
                code.outdent().append2("}").newLine();
                code.releaseContext();
            }
            else {
                code.append2("/*#, null#*/");
            }
            if (this.handlers.size() > 0) {
                // The generated exception method starts caughtEx as false, appends each catch
                // block's code inside the conditional markers, and returns caughtEx.
                code.append2("/*@*/protected boolean processException/*@*//*#, delegate#*/(RSBException " + code.declareVariable("exr") + ", RSBIntContext ").append2(code.declareContext()).append2(") throws RSBException {").newLine().indent();
                code.append2("boolean ").append2(code.declareVariable("caughtEx")).append2(" = false").endStatement();
                code.append2("/*##if !OFFICE365#*/").newLine();
                for (int i = 0; i < this.handlers.size(); ++i) {
                    final CatchBlock ecatch = (CatchBlock)this.handlers.elementAt(i);
                    ecatch.writeItem(code);
                }
                code.append2("/*##endif#*/").newLine();
                code.append2("return caughtEx").endStatement();
                code.outdent().append2("}").newLine().newLine();
                code.releaseVariable("caughtEx");
                code.releaseVariable("exr");
                code.releaseContext();
            }
            else {
                code.append2("/*#, null#*/");
            }
            code.outdent().append2("/*@*/}/*@*//*#)#*/");
        }
        else {
            code.truncate(1).append2("/*#, null, null, null, null, null#*/)");
        }
        code.append2(", ").append2(code.getContext()).append2(")").endStatement();
    }
    
    /**
     * A literal op becomes a quoted string, as in Call('list.rsb', true) on the context; an op
     * with formatters is passed through Eval of the parser text. The enabled flag is written in
     * lower case.
     */
    private void generateDotNetCall(final AspxCodeBuilder code) throws DatabaseException {
        if (!this.opParam.hasFormatters()) {
            code.append2(code.getContext()).append2(".Call(\"").append2(this.opParam.evaluateToString(null)).append2(("\", " + this.enabled).toLowerCase()).append2(")").endStatement();
        }
        else {
            code.append2(code.getContext()).append2(".Call(").append2(code.getContext()).append2("Eval(").append2(this.opParam.toString()).append2(("), " + this.enabled).toLowerCase()).append2(")").endStatement();
        }
    }
    
    /**
     * Same shape as the ASPX output, using lower-case call and eval names.
     */
    private void generateScriptCall(final JspCodeBuilder code) throws DatabaseException {
        if (!this.opParam.hasFormatters()) {
            code.append2(code.getContext()).append2(".call(\"").append2(this.opParam.evaluateToString(null)).append2(("\", " + this.enabled).toLowerCase()).append2(")").endStatement();
        }
        else {
            code.append2(code.getContext()).append2(".call(").append2(code.getContext()).append2("eval(").append2(this.opParam.toString()).append2(("), " + this.enabled).toLowerCase()).append2(")").endStatement();
        }
    }
    
}
