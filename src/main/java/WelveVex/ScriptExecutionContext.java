package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * The context a script runs in: the script engine's execution context (ScriptRunContext) as the
 * operations, tags and writers of a script see it, with the stacks of the elements, writers,
 * output items and scripts being run, the streams attached to the call, and the errors reported
 * while it runs.
 */
public class ScriptExecutionContext extends ScriptRunContext {

    /**
     * The errors reported while the script runs, by name.
     */
    public static final class Errors {
        private final List<String> names = new ArrayList<String>();
        private final List<Exception> errors = new ArrayList<Exception>();

        public void add(String name, Exception error) {
            names.add(name);
            errors.add(error);
        }

        public int size() {
            return errors.size();
        }

        public String getName(int index) {
            return names.get(index);
        }

        public Exception get(int index) {
            return errors.get(index);
        }
    }

    public final Errors errors = new Errors();
    /** The paths of the scripts being run, innermost on top. */
    public final Stack pathStack = new Stack();
    /** The variables of the call. */
    public Hashtable variables = new Hashtable();
    /** What started the call, or null. */
    public Object owner;

    private final Stack elements = new Stack();
    private final Stack writers = new Stack();
    private final Stack outputs = new Stack();
    private final Stack metas = new Stack();
    private final Stack scripts = new Stack();

    /** The scripts being run. */
    public final Scripts script = new Scripts();

    /** The scripts being run: the operations on the stack pushScript fills, innermost on top. */
    public final class Scripts {
        public final Stack operationStack = scripts;
    }
    private final Hashtable<String, String> inlineScripts = new Hashtable<String, String>();
    private final ProviderSession engine;
    private final ClassResolver2 resolver;
    private final int contextMode;

    public ScriptExecutionContext(ProviderSession config, PacketHandler callback, OutputStream output, OutputStream errors) {
        this(config, callback, output, errors, null, 8);
    }

    public ScriptExecutionContext(ProviderSession config, PacketHandler callback, OutputStream output, OutputStream errors,
            ClassResolver2 resolver, int mode) {
        super(config, callback, output, errors, resolver, mode);
        this.engine = config;
        this.resolver = resolver;
        this.contextMode = mode;
    }

    /** The session of the script engine the context runs on. */
    public ProviderSession getEngine() {
        return engine;
    }

    /**
     * A new context on the given engine with the given variables and owner; it sends its items to
     * this context's callback and writes to the same streams.
     */
    public ScriptExecutionContext createChild(ProviderSession engine, Hashtable variables, Object owner) {
        ScriptExecutionContext child = new ScriptExecutionContext(engine, currentCallback(), responseStream, getOutputStream(),
                resolver, contextMode);
        child.variables = variables;
        child.owner = owner;
        return child;
    }

    /**
     * A new context for a nested script, made as createCleanContext makes one: it sends its items
     * to the handler, its response to result and its output to output, and shares the listeners
     * (outside mode 8), the objects and the error handler of this context.
     */
    public ScriptExecutionContext openChild(PacketHandler handler, OutputStream result, OutputStream output)
            throws DatabaseException {
        if (handler == null) {
            throw new DatabaseException("newCleanContext", "Callback can't be null.");
        }
        ScriptExecutionContext child = new ScriptExecutionContext(engine, handler, result, output, resolver, contextMode);
        if (!isMode(8)) {
            child.listeners = this.listeners;
        }
        for (Object name : getObjectNames()) {
            child.setObject((String) name, getObject((String) name));
        }
        child.errorHandler = this.errorHandler;
        return child;
    }

    /** Enters the script element at the given line (TreeNode.kind); same as getStringValue(int). */
    public void setMode(int kind) {
        getStringValue(kind);
    }

    /** Whether the context runs in the given mode. */
    public boolean hasFlag(int mode) {
        return isMode(mode);
    }

    /** A service of the context by name, such as "file.service" or "log.service". */
    public Object getService(String name) {
        return createService(name);
    }

    /** The formatter of the given name; same as getFunctionScope. */
    public StringSource getFormatter(String name) throws DatabaseException {
        return getFunctionScope(name);
    }

    /** A variable name that is not in use yet, starting with the prefix. */
    public String newVariableName(String prefix) {
        return uniqueName(prefix);
    }

    /** Keeps an object for the call under a name; a null value removes it. */
    public void putItem(String name, Object value) {
        try {
            setObject(name, value);
        } catch (DatabaseException e) {
            logMessage(e.getMessage());
        }
    }

    public void attachInputStream(String name, InputStream stream) {
        putItem(name, stream);
    }

    public void attachOutputStream(String name, OutputStream stream) {
        putItem(name, stream);
    }

    /** Sends output to the stream from now on. */
    public void setStream(OutputStream stream) {
        assignOutputStream(stream);
    }

    public void pushHandler(PacketHandler handler) {
        pushCallback(handler);
    }

    public PacketHandler popHandler() {
        return popCallback();
    }

    /** Enters a script element; exit leaves it. */
    public void enter(Object element) {
        elements.push(element);
    }

    /** Enters an element of the given kind. */
    public void enter(int kind) {
        elements.push(Integer.valueOf(kind));
    }

    public void exit(Object element) {
        if (!elements.isEmpty()) {
            elements.pop();
        }
    }

    public void enterWriter(ContentWriter writer) {
        writers.push(writer);
    }

    public void exitWriter(ContentWriter writer) {
        if (!writers.isEmpty()) {
            writers.pop();
        }
    }

    /** Same as enterWriter. */
    public void addListener(ContentWriter writer) {
        enterWriter(writer);
    }

    /** Same as exitWriter. */
    public void removeListener(ContentWriter writer) {
        exitWriter(writer);
    }

    public void pushScript(ScriptOperation script) {
        scripts.push(script);
    }

    public void popScript(ScriptOperation script) {
        if (!scripts.isEmpty()) {
            scripts.pop();
        }
    }

    /** The HTTP settings of the calls being run, the innermost last. */
    private final Stack requestOptions = new Stack();

    /** The HTTP settings of a call, in force until restoreRequestOptions is given them back. */
    public void applyRequestOptions(HttpRequestOptions options) {
        requestOptions.push(options);
    }

    /** Ends the HTTP settings of a call: they and any applied after them are dropped. */
    public void restoreRequestOptions(HttpRequestOptions options) {
        int index = requestOptions.lastIndexOf(options);
        if (index >= 0) {
            requestOptions.setSize(index);
        }
    }

    public void pushOutput(Appender item) {
        outputs.push(item);
    }

    public Appender popOutput() {
        return outputs.isEmpty() ? null : (Appender) outputs.pop();
    }

    /** The output item on top, or null. */
    public Appender getOutputItem() {
        return outputs.isEmpty() ? null : (Appender) outputs.peek();
    }

    public void pushMeta(Appender meta) {
        metas.push(meta);
    }

    public Appender popMeta() {
        return metas.isEmpty() ? null : (Appender) metas.pop();
    }

    /** A new, empty item. */
    public Appender createAppender() {
        return new Metadata();
    }

    /**
     * The item as the stacks of the context hold it: the item itself when it is a Metadata, else
     * a Metadata that reads through to it.
     */
    private static Metadata asMetadata(Appender item) {
        if (item == null || item instanceof Metadata) {
            return (Metadata) item;
        }
        Metadata view = new Metadata();
        view.link(item);
        return view;
    }

    /** Makes the item the input of what runs next; popContext removes it. */
    public void pushInput(Appender item) {
        pushContext(asMetadata(item));
    }

    /** Makes the item the output item; popItem removes it. */
    public void pushOutputItem(Appender item) {
        pushItem(asMetadata(item));
    }

    /** Makes the item the data item; popData removes it. */
    public void pushDataItem(Appender item) {
        pushData(asMetadata(item));
    }

    /**
     * Runs a script, as executeItem does, with the input, the handler that gets its items, the
     * output item and the data item given; a null one is left as it is.
     */
    public void invoke(String script, Appender input, PacketHandler handler, Appender row, Appender data)
            throws DatabaseException {
        executeItem(script, asMetadata(input), handler, asMetadata(row), asMetadata(data));
    }

    /** The settings of the context; same as getOptions. */
    public ConnectionOptions getSettings() {
        return getOptions();
    }

    /** Makes the handler the root callback, which gets the items the script writes. */
    public void setCallback(PacketHandler handler) {
        setRootCallback(handler);
    }

    /** Same as setCallback. */
    public void setResponseHandler(PacketHandler handler) {
        setCallback(handler);
    }

    /**
     * Makes the feed cache the callback that receives the items read next; popCallback removes
     * it again.
     */
    public void addFeed(FeedCache2 feed) {
        pushCallback(feed);
    }

    /**
     * The script embedded in the driver under a path (a resource of its class path, the path taken
     * without a leading "~/" or "/"), or null when there is none. Scripts read once are kept.
     */
    public String getInlineScript(String path) {
        if (path == null) {
            return null;
        }
        String name = path.replace('\\', '/');
        if (name.startsWith("~")) {
            name = name.substring(1);
        }
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        String script = inlineScripts.get(name);
        if (script != null) {
            return script;
        }
        InputStream in = ScriptExecutionContext.class.getClassLoader() == null ? null
                : ScriptExecutionContext.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            script = new String(bytes.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
            inlineScripts.put(name, script);
            return script;
        } catch (java.io.IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // nothing more to read
            }
        }
    }

    /** The item of the given name, or null. */
    public Metadata getTable(String name) {
        return getItemOrNull(name);
    }

    /** Hands an item to the callback of the call. */
    public void emitItem(Metadata item) throws DatabaseException {
        notifyCallback(item);
    }

    /** Same as emitItem. */
    public void publish(Metadata item) throws DatabaseException {
        emitItem(item);
    }

    /** Hands an item to the current callback, which gets the items the script writes. */
    public void emit(Appender item) throws DatabaseException {
        currentCallback().handle(this, item);
    }

    /** Same as emit. */
    public void append(Appender item) throws DatabaseException {
        emit(item);
    }

    /** Same as emit. */
    public void handleItem(Appender item) throws DatabaseException {
        emit(item);
    }

    private void record(Object source, Exception error) {
        errors.add(source == null ? "" : source.getClass().getSimpleName(), error);
        logMessage(error.getMessage());
    }

    /** Records an error an element met; the element then rethrows it. */
    public void reportError(Object element, Exception error) {
        record(element, error);
    }

    /** Same as reportError. */
    public void handleError(Object element, Exception error) {
        record(element, error);
    }

    /** Same as reportError. */
    public void onError(Object element, Exception error) {
        record(element, error);
    }

    /** Same as reportError. */
    public void notifyError(Object element, Exception error) {
        record(element, error);
    }
}
