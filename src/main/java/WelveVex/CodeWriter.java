/*
 * Base for writers that build generated source text in a StringBuffer, with subclasses naming the
 * target language and forLanguage choosing one by name. Append methods return this so calls chain,
 * and indent, outdent and newLine track the level that each new line starts with. Variable names
 * come from a per-name counter so nested scopes get distinct names; the constructor declares ctx.
 * Static helpers turn file paths into dotted scope names and class names.
 */
package WelveVex;

import java.util.HashMap;
import java.util.Vector;

public abstract class CodeWriter {
    private static final String INDENT = "  ";
    private static final String CONTEXT = "ctx";
    protected StringBuffer buffer = new StringBuffer();
    private int indentLevel = 0;
    /**
     * Maps each base name to its current nesting count. declareVariable raises it, releaseVariable
     * lowers it, and a negative count means no live variable of that name.
     */
    private HashMap<String, Integer> nameCounts = new HashMap<String, Integer>();
    private Column3 resolver = null;

    /**
     * Declares ctx at count 0, so getContext gives plain ctx until declareContext nests ctx1.
     */
    public CodeWriter() {
        try {
            declareVariable(CONTEXT);
        } catch(DatabaseException ex) {
        }

    }

    public abstract String getLanguage();

    @Override
    public String toString() {
        return buffer.toString();
    }

    /**
     * Also indents the current line at once, because newLine only indents the lines it starts.
     */
    public CodeWriter indent() {
        indentLevel++;
        buffer.append(INDENT);

        return this;
    }

    public CodeWriter outdent() {
        indentLevel--;
        if ((indentLevel < 0)) indentLevel = 0;
        // Removes one indent only if the buffer ends with it, which undoes an indent written by
        // newLine or indent().
        if ((buffer.length() >= INDENT.length()) && INDENT.equals(buffer.substring(buffer.length() - INDENT.length()))) buffer.setLength(buffer.length() - INDENT.length());

        return this;
    }

    public CodeWriter newLine() {
        buffer.append(StringUtil2.LINE_SEPARATOR);
        for(int i = indentLevel; i > 0; --i) buffer.append(INDENT);

        return this;
    }

    public CodeWriter endStatement() {
        return append2(";").newLine();
    }

    public CodeWriter append2(String v) {
        if ((v != null)) buffer.append(v);

        return this;
    }

    public CodeWriter appendComment(String v) {
        appendEscaped(v, "//", "//", "");

        return this;
    }

    public CodeWriter appendLiteral(TreeNode node) {
        appendComment(node.descriptor.getRawSubstring(node.type, node.depth));

        return this;
    }

    public CodeWriter appendFormatted(String format, String... params) {
        buffer.append(StringUtil2.format(format, params));

        return this;
    }

    public CodeWriter appendQuoted(String v) {
        return appendEscaped(v, "\"", "  + \"", "\"");
    }

    public CodeWriter truncate(int n) {
        buffer.setLength(buffer.length() - n);

        return this;
    }

    /**
     * A count of 0 gives the bare base name and a count of n gives the name followed by n.
     * Example: after two declarations of item this yields item1.
     */
    public String resolveVariable(String baseName) throws DatabaseException {
        int index = 0;
        if ((StringUtil2.isNullOrEmpty(baseName) || !nameCounts.containsKey(baseName) || (nameCounts.get(baseName).intValue() < 0))) throw new DatabaseException("rsb:compile", "Cannot find variable named: " + baseName + ".");
        index = (nameCounts.get(baseName).intValue());
        String result = baseName;
        if ((index > 0)) result += index;

        return result;
    }

    /**
     * Starts the count at 0 for a new name, otherwise raises it by one. Example: declaring item
     * twice returns item, then item1.
     */
    public String declareVariable(String baseName) throws DatabaseException {
        if ((StringUtil2.isNullOrEmpty(baseName))) throw new DatabaseException("rsb:compile", "The basename should not be empty.");
        int newIndex = -1;
        if ((nameCounts.containsKey(baseName))) newIndex = (nameCounts.get(baseName).intValue());
        nameCounts.put(baseName, newIndex + 1);

        return resolveVariable(baseName);
    }

    /**
     * Returns the name in effect before lowering the count, so each release pairs with the latest
     * declare. Example: after item and item1, release returns item1 and item resolves again.
     */
    public String releaseVariable(String baseName) throws DatabaseException {
        if ((StringUtil2.isNullOrEmpty(baseName))) throw new DatabaseException("rsb:compile", "The basename should not be empty.");
        String name = resolveVariable(baseName);
        nameCounts.put(baseName, nameCounts.get(baseName) - 1);

        return name;
    }

    public String declareContext() throws DatabaseException {
        return declareVariable(CONTEXT);
    }

    public String getContext() throws DatabaseException {
        return resolveVariable(CONTEXT);
    }

    public String releaseContext() throws DatabaseException {
        return releaseVariable(CONTEXT);
    }

    public CodeWriter appendContext() throws DatabaseException {
        return append2(getContext());
    }

    public Column3 getResolver() {
        return resolver;
    }

    public void setResolver(Column3 v) {
        resolver = v;
    }

    /**
     * Only the text true, in any case, yields true, and any other non-empty value yields false. A
     * missing resolver, key or value yields the default.
     */
    public boolean resolveBoolean(String key, boolean defaultValue) throws DatabaseException {
        if (!((resolver == null) || StringUtil2.isNullOrEmpty(key) || StringUtil2.isNullOrEmpty(resolver.getProperty(key))))
            return StringUtil2.equalsIgnoreCase(resolver.getProperty(key), "true");

        return defaultValue;
    }

    public String resolveString(String key, String defaultValue) throws DatabaseException {
        if (!((resolver == null) || StringUtil2.isNullOrEmpty(key) || StringUtil2.isNullOrEmpty(resolver.getProperty(key))))
            return resolver.getProperty(key);

        return defaultValue;
    }

    /**
     * A null string is written as null, without prefix or postfix. A line feed is escaped, then
     * the piece is closed with postfix, an indented line is started and newLinePrefix reopens it.
     * Example: appendQuoted of a, line feed, b writes "a\n", then a new line with   + "b". For
     * comments this gives each line its own //.
     */
    protected CodeWriter appendEscaped(String str, String prefix, String newLinePrefix, String postfix) {
        if ((str == null)) return append2("null");
        buffer.append(prefix);
        for(int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
                case '\\':
                case '"':
                    buffer.append('\\').append(c);
                    break;
                case '\b':
                    buffer.append("\\b");
                    break;
                case '\f':
                    buffer.append("\\f");
                    break;
                case '\t':
                    buffer.append("\\t");
                    break;
                case '\r':
                    buffer.append("\\r");
                    break;
                case '\n':
                    buffer.append("\\n").append(postfix);
                    newLine();
                    buffer.append(newLinePrefix);
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }
        buffer.append(postfix);

        return this;
    }

    /**
     * Replaces dots, colons and hyphens with underscores, so x.rsb becomes x_rsb.
     */
    protected static String toIdentifier(String name) {
        String binFile = StringUtil2.replace(name, ".", "_");
        binFile = StringUtil2.replace(binFile, ":", "_");
        binFile = StringUtil2.replace(binFile, "-", "_");

        return binFile;
    }

    public void unsupported(String feature) throws DatabaseException {
        throw new DatabaseException("rsb:compile", feature + " is not supported in " + getLanguage() + ".");
    }

    /**
     * Names are matched case-insensitively. A null or empty name gives CodeBuilder and any
     * unlisted name throws.
     */
    public static CodeWriter forLanguage(String language) throws DatabaseException {
        if ((StringUtil2.isNullOrEmpty(language))) return new CodeBuilder();
        else if ((StringUtil2.equalsIgnoreCase(language, "aspx") || StringUtil2.equalsIgnoreCase(language, "asp.net"))) return new AspxCodeBuilder();
        else if ((StringUtil2.equalsIgnoreCase(language, "jsp")))
            return new JspCodeBuilder();

        throw new DatabaseException("rsb:compile", "Unsupported compile language: " + language + ".");
    }

    public static String toPath(String path) {
        return toScopedPath(path, false);
    }

    /**
     * Turns slashes into backslashes and drops the last segment as the file name. It skips ~, lets
     * .. remove the previous entry (even the rssbus root) and joins the rest as identifiers.
     * Example: ~/a/b-c/x.rsb gives rssbus.a.b_c.
     */
    public static String toScopedPath(String path, boolean disablePathTranslation) {
        String binFile = path;
        String[] args = StringUtil2.split(StringUtil2.replace(binFile, "/", "\\"), true, "\\");
        Vector<String> list = new Vector<String>();
        if (disablePathTranslation) list.add("rssbus");
        else list.add("rssbus");
        for(int i = 0; i < args.length - 1; i++) {
            if (args[i].equals("..")) {
                if (list.size() > 0) list.setSize(list.size() - 1);
                continue;
            } else if (args[i].equals("~")) {
                continue;
            }
            list.add(toIdentifier(args[i]));
        }

        return StringUtil2.join(".", list.toArray(new String[list.size()]));
    }

    /**
     * Uses only the last path segment, so pages/x.rsb gives x_rsb.
     */
    public static String classNameFromFile(String path) throws DatabaseException {
        String binFile = StringUtil2.replace(path, "/", "\\");
        String[] parts = StringUtil2.split(binFile, true, "\\");
        if ((parts.length > 0)) {
            return toIdentifier(parts[parts.length - 1]);
        }

        throw new DatabaseException("", "Cannot get class name from filename: " + binFile);
    }

}
