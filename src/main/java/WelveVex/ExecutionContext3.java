package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * The context a script runs in: the script engine's execution context (Connection4) as the
 * operations, tags and writers of a script see it, with the stacks of the elements, writers,
 * output items and scripts being run, the streams attached to the call, and the errors reported
 * while it runs.
 */
public class ExecutionContext3 extends Connection4 {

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
    private final Hashtable<String, String> inlineScripts = new Hashtable<String, String>();

    public ExecutionContext3(ProviderSession config, PacketHandler callback, OutputStream output, OutputStream errors) {
        super(config, callback, output, errors);
    }

    public ExecutionContext3(ProviderSession config, PacketHandler callback, OutputStream output, OutputStream errors,
            ClassResolver2 resolver, int mode) {
        super(config, callback, output, errors, resolver, mode);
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

    public void pushScript(ScriptOperation script) {
        scripts.push(script);
    }

    public void popScript(ScriptOperation script) {
        if (!scripts.isEmpty()) {
            scripts.pop();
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
        return new Appender();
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
        InputStream in = ExecutionContext3.class.getClassLoader() == null ? null
                : ExecutionContext3.class.getClassLoader().getResourceAsStream(name);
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
