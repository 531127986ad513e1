/*
 * Parses an import element and, when it runs, registers a library with the script's data source.
 * The constructor reads the lib, prefix and ns attributes into FormatStringParser instances and
 * rejects any other attribute. write5 evaluates them against the running context, resolves lib to
 * a file path, and passes lib, ns and prefix to setEntry. Writing the element as code is reported
 * as unsupported.
 */
package WelveVex;

import java.util.Enumeration;

class ImportDirective implements ContentWriter {
    /**
     * Element names recognised as imports, used to build this element's name for error messages.
     */
    static final SchemeResolver IMPORT_NAMES = new SchemeResolver("import", "rsb:import", "api:import", "arc:import");
    private String elementName = null;
    private FormatStringParser libAttribute;
    protected TreeNode owner;
    private FormatStringParser nsAttribute;
    private FormatStringParser prefixAttribute;
    /**
     * Directory of the descriptor that holds this element, one of the roots tried when resolving a
     * relative lib.
     */
    private String baseDirectory = null;

    public ImportDirective(TreeNode parenttree) throws CodeLocationException {
        this.owner = parenttree;
        this.elementName = IMPORT_NAMES.buildName(parenttree);
        this.baseDirectory = this.owner.descriptor.directory;
        KeywordElementFactory.validate(this.owner.getParent());
        Enumeration attrs = this.owner.filters.elements();

        String name;
        String value;
        while (attrs.hasMoreElements()) {
            XmlAttribute2 attr = (XmlAttribute2) attrs.nextElement();
            name = attr.getName();
            value = attr.getValue();
            // Attribute names match ignoring case, and a repeated attribute replaces the earlier
            // parser.
            if (name.equalsIgnoreCase("lib")) {
                this.libAttribute = new FormatStringParser(value, this.owner);
            } else if (name.equalsIgnoreCase("prefix")) {
                this.prefixAttribute = new FormatStringParser(value, this.owner);
            } else {
                if (!name.equalsIgnoreCase("ns")) {
                    throw new CodeLocationException(this.getContent(), "Unknown attribute " + name + ".", this.owner);
                }

                this.nsAttribute = new FormatStringParser(value, this.owner);
            }
        }

        // lib is mandatory, and prefix is accepted only together with ns; ns alone is allowed.
        if (this.libAttribute == null) {
            throw new CodeLocationException(this.getContent(), "Attribute 'lib' must be specified for " + this.getContent() + ".", this.owner);
        } else if (this.prefixAttribute != null && this.nsAttribute == null) {
            throw new CodeLocationException(this.getContent(), "Attribute 'ns' must be specified with the 'prefix' attribute in " + this.getContent() + ".", this.owner);
        }
    }

    @Override
    public void write5(ScriptExecutionContext parent) throws DatabaseException {
        String lib = this.libAttribute.evaluateToString(parent);
        // A relative lib is tried against each root in turn, first as given and then with ".jar"
        // appended, and the first path for which fileExists succeeds is taken. The roots, in
        // order, are the context's socketFactory root, the working path when lib contains '~', the
        // descriptor directory, then the item path. If none exists, lib stays as evaluated.
        if (!StringUtils2.isAbsolute(lib)) {
            String path = StringUtils2.combinePath(parent.options.socketFactory, lib);
            if (StringUtils2.fileExists(path)) {
                lib = path;
            } else if (StringUtils2.fileExists(path + ".jar")) {
                lib = path + ".jar";
            } else {
                boolean resolved = false;
                // 126 is '~'
                if (lib.indexOf(126) != -1) {
                    String realpath = Utils.resolveWorkingPath(parent, lib);
                    if (StringUtils2.fileExists(realpath)) {
                        lib = realpath;
                        resolved = true;
                    } else if (StringUtils2.fileExists(realpath + ".jar")) {
                        lib = realpath + ".jar";
                        resolved = true;
                    }
                }
                if (!resolved) {
                    path = StringUtils2.combinePath(this.baseDirectory, lib);
                    if (StringUtils2.fileExists(path)) {
                        lib = path;
                    } else if (StringUtils2.fileExists(path + ".jar")) {
                        lib = path + ".jar";
                    } else {
                        // resolveItemPath returns a pair whose key is the candidate path.
                        path = Utils.resolveItemPath(parent, lib).key;
                        if (StringUtils2.fileExists(path)) {
                            lib = path;
                        } else {
                            path = Utils.resolveItemPath(parent, lib + ".jar").key;
                            if (StringUtils2.fileExists(path)) {
                                lib = path;
                            }
                        }
                    }
                }
            }
        }

        // ns and prefix stay null when their attributes are absent.
        String ns = null;
        if (this.nsAttribute != null) {
            ns = this.nsAttribute.evaluateToString(parent);
        }

        String prefix = null;
        if (this.prefixAttribute != null) {
            prefix = this.prefixAttribute.evaluateToString(parent);
        }

        parent.getDataSource().setEntry(lib, ns, prefix);
    }

    @Override
    public String getContent() {
        return this.elementName;
    }

    @Override
    public void writeItem(CodeWriter writer) throws DatabaseException {
        writer.unsupported(this.getContent());
    }
}
