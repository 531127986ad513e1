package WelveVex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a script (a file, or text handed in) into a tree of nodes and runs it. The script is
 * markup: each keyword element gets its handler from KeywordElementFactory and runs through it, and the
 * text of the script is written to the output while echo is on. A script can also be written out
 * in another language through a CodeWriter.
 */
public class ScriptParser extends XmlParser3 implements ResponseSource {
    /** The script's document: its tree and the operation it describes. */
    public Document rootDoc = null;
    /** The same document as rootDoc. */
    public Document document = null;
    /** Whether the text of the script is written to the output when it runs. */
    public boolean echoEnabled = true;

    private String path;
    private String baseDirectory;
    private String name = "";
    private String scriptLanguage = "rsbscript";
    private boolean strictMode = false;
    private Metadata rowItem = null;
    private Metadata rootItem = null;

    /**
     * A parser for the script file at the given path, or, given an execution context or null, for
     * a script that is handed in as text.
     */
    public ScriptParser(Object source) {
        super(null, source instanceof String ? null : source);
        this.path = source instanceof String ? (String) source : null;
        this.baseDirectory = null;
        setBuildDom(true);
    }

    /**
     * A parser for the script file at the given path, relative to the base directory.
     */
    public ScriptParser(String path, String baseDirectory) {
        this((Object) path);
        this.baseDirectory = baseDirectory;
    }

    public void setScriptLanguage(String language) {
        this.scriptLanguage = language == null ? "rsbscript" : language;
    }

    /**
     * In strict mode, markup that does not balance is an error.
     */
    public void setStrictMode(boolean strict) {
        this.strictMode = strict;
        setNamespaceAware(strict);
    }

    private File scriptFile() {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isAbsolute() && baseDirectory != null && baseDirectory.length() > 0) {
            f = new File(baseDirectory, path);
        }
        return f;
    }

    public boolean fileExists() {
        File f = scriptFile();
        return f != null && f.isFile();
    }

    /**
     * Reads and parses the script file.
     */
    public void parse() throws DatabaseException {
        File f = scriptFile();
        if (f == null) {
            throw new DatabaseException("rsb:parse", "No script file was given.");
        }
        String text;
        try {
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new DatabaseException("rsb:parse", "Could not read the file '" + f.getPath() + "'.", ex);
        }
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        parseScript(dot > 0 ? n.substring(0, dot) : n, f.getPath(), text, null, null);
    }

    /**
     * Parses script text: the script's name, the path it stands for, the text, and the row and
     * root items it runs with (either may be null).
     */
    public void parse(String scriptName, String scriptPath, String text, Metadata row, Metadata root)
            throws DatabaseException {
        parseScript(scriptName, scriptPath, text, row, root);
    }

    public void initialize(String scriptName, String scriptPath, String text, Metadata row, Metadata root)
            throws DatabaseException {
        parseScript(scriptName, scriptPath, text, row, root);
    }

    public void load(String scriptName, String scriptPath, String text, Metadata row, Metadata root)
            throws DatabaseException {
        parseScript(scriptName, scriptPath, text, row, root);
    }

    /**
     * Parses script text that came from a URL; the format names the script language.
     */
    public void parseSource(String text, String url, String format, Metadata row, Metadata root)
            throws DatabaseException {
        if (format != null && format.length() > 0) {
            setScriptLanguage(format);
        }
        parseScript(url, url, text, row, root);
    }

    /**
     * Parses script text whose includes resolve against the base path.
     */
    public void parseText(String basePath, String scriptName, String text, Metadata row, Metadata root)
            throws DatabaseException {
        this.baseDirectory = basePath;
        parseScript(scriptName, basePath, text, row, root);
    }

    /**
     * Loads the schema script of a table: the file named after the table in the catalog's folder
     * under the root directory, or in the root directory itself.
     */
    public void generate(String rootDir, String catalog, String table, Metadata row, Metadata root)
            throws DatabaseException {
        File f = new File(new File(rootDir, catalog == null ? "" : catalog), table + ".rsd");
        if (!f.isFile()) {
            f = new File(rootDir, table + ".rsd");
        }
        this.path = f.getPath();
        this.baseDirectory = null;
        parse();
        this.rowItem = row;
        this.rootItem = root;
    }

    private void parseScript(String scriptName, String scriptPath, String text, Metadata row, Metadata root)
            throws DatabaseException {
        this.name = scriptName == null ? "" : scriptName;
        if (scriptPath != null) {
            this.path = scriptPath;
        }
        this.info = this.path;
        this.directory = this.baseDirectory != null ? this.baseDirectory
                : (this.path == null ? null : new File(this.path).getParent());
        this.rowItem = row;
        this.rootItem = root;
        try {
            reset();
            setBuildDom(true);
            parse(text == null ? "" : text);
            finishDocument();
        } catch (SqlException2 ex) {
            throw new DatabaseException("rsb:parse", "Could not parse the script " + this.name + ": "
                    + SqlException2.messageOf(ex), ex);
        }
        this.rootDoc = new Document(rootNode, this.name);
        this.document = this.rootDoc;
    }

    /**
     * Runs the script in the given context.
     */
    public void execute(ScriptRunContext context) throws DatabaseException {
        if (rowItem != null) {
            context.pushItem(rowItem);
        }
        if (rootItem != null) {
            context.pushData(rootItem);
        }
        try {
            if (rootNode != null) {
                run(rootNode, context);
            }
        } finally {
            if (rootItem != null) {
                context.popData();
            }
            if (rowItem != null) {
                context.popItem();
            }
        }
    }

    public void run(ScriptRunContext context) throws DatabaseException {
        execute(context);
    }

    /**
     * Runs the script in the given context, as execute does.
     */
    public void respond(ScriptExecutionContext context) throws DatabaseException {
        execute(context);
    }

    /**
     * The operation the script defines: the first top-level element that is an operation, or null
     * when the script has none.
     */
    public ScriptOperation getResponse() throws DatabaseException {
        if (rootNode == null) {
            return null;
        }
        for (int i = 0; i < rootNode.getNodeCount(); i++) {
            TreeNode child = rootNode.getChildAt(i);
            if (child.data == null) {
                KeywordElementFactory.createElement(child);
            }
            if (child.data instanceof ScriptOperation) {
                return (ScriptOperation) child.data;
            }
        }
        return null;
    }

    private void run(TreeNode node, ScriptRunContext context) throws DatabaseException {
        if (echoEnabled && node.value.length() > 0) {
            write(context, node.value.toString());
        }
        for (int i = 0; i < node.getNodeCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (child.data == null) {
                KeywordElementFactory.createElement(child);
            }
            if (child.data instanceof ContentWriter) {
                ((ContentWriter) child.data).write5(context);
            } else {
                run(child, context);
            }
        }
    }

    private static void write(ScriptRunContext context, String text) throws DatabaseException {
        OutputStream out = context.getOutputStream();
        if (out == null) {
            return;
        }
        try {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new DatabaseException("rsb:write", "Could not write the output: " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes the script out in the writer's language.
     */
    public void writeScript(CodeWriter writer, String url) throws DatabaseException {
        writer.appendComment(url == null ? name : url);
        writer.newLine();
        if (rootNode != null) {
            writeNode(rootNode, writer);
        }
    }

    private void writeNode(TreeNode node, CodeWriter writer) throws DatabaseException {
        for (int i = 0; i < node.getNodeCount(); i++) {
            TreeNode child = node.getChildAt(i);
            if (child.data == null) {
                KeywordElementFactory.createElement(child);
            }
            if (child.data instanceof ContentWriter) {
                ((ContentWriter) child.data).writeItem(writer);
            } else {
                writeNode(child, writer);
            }
        }
    }

    /**
     * A parsed script: its tree and the operation it describes.
     */
    public static class Document {
        private final OperationInfo info;

        Document(TreeNode root, String operation) {
            this.info = new OperationInfo(null, operation);
        }

        public OperationInfo getInfo() {
            return info;
        }

        public OperationInfo getOperationInfo() {
            return info;
        }

        public OperationInfo getOperation() {
            return info;
        }
    }
}
