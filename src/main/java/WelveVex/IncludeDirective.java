/*
 * Handles an include element in a script tree. When resolvelocal is true, no language is set and a
 * file is given, the tree constructor resolves the file at once and stores its response in the
 * parent node's data. At run time, write5 evaluates the file expression, resolves it through
 * resolveFile and runs the result with a saved-state entry pushed for the duration. writeItem
 * instead emits code that rebuilds the include from plain values.
 */
package WelveVex;

import java.util.Enumeration;
import java.util.Hashtable;

public class IncludeDirective implements ContentWriter {
	// Executes an include directive
	static final SchemeResolver schemes = new SchemeResolver("include",
		"rsb:include",
		"api:include",
		"arc:include");

	private String resourceName = null;
	private TreeNode context;		
	private FormatStringParser fileSource;
	/**
	 * Holds resolved ResponseSource objects keyed by the path as given, and read file text keyed
	 * by the resolved path.
	 */
	private Hashtable contentCache = new Hashtable();
	private String language = null;
	private String workingDirectory = null;

	public IncludeDirective(TreeNode context) throws CodeLocationException {
		this.context = context;
		this.resourceName = schemes.buildName(context);
		this.workingDirectory = this.context.descriptor.directory;
        boolean autoInclude = false;

		Enumeration e = this.context.filters.elements();
        while (e.hasMoreElements()) {
            XmlAttribute2 attr = (XmlAttribute2) e.nextElement();
            String name = attr.getName();
            String val = attr.getValue();

            // Only the "file" and "document" prefixes are matched case-insensitively.
            // "resolvelocal" and "language" must be lowercase, and any other name aborts
            // construction.
            if (name.toLowerCase().startsWith("file") ||
                name.toLowerCase().startsWith("document")) {
				this.fileSource = new FormatStringParser(val, context);
            }
            else if (name.startsWith("resolvelocal")) {
                if (val.toLowerCase().equals("true")) autoInclude = true;
            }
            else if (name.startsWith("language")) {
				this.language = val;
            }
            else {
                throw new CodeLocationException(
						getContent(), "Unknown attribute " + name + ".", this.context);
            }
        }
		
        // write5 returns at once when a language is set, so such an include still needs a file
        // path. An empty file expression counts as missing.
        if (this.language != null && (this.fileSource == null || this.fileSource.toString().equals("")))
        {
            throw new CodeLocationException(
					getContent(), "The file to be included must be specified when language is set.", this.context);
        }
        else
        {
            if (autoInclude && 
				this.language == null && this.fileSource != null)
            {
                // Resolves with no execution context and resolveLocal true, so the parent path is
                // taken from the working directory.
                ResponseSource source = resolveFile(null, this.fileSource.toString(), true);

                if (source != null) {
                    try {
                        this.context.getParent().data = source.getResponse();
                    }
                    catch (CodeLocationException ex) {
                        throw ex;
                    }
                    catch (DatabaseException ex) {
                        throw new CodeLocationException(
                            getContent(),
                            "Unable to load the file specified in include." + SqlException2.messageOf(ex),
                            this.context);
                    }
				}
			}
        }
	}

	@Override
	public void write5(ScriptExecutionContext exec) throws DatabaseException {
		if (this.language != null) return;

        exec.getStringValue(context.kind);

		exec.addListener(this);

		// The listener is removed in finally, so it is detached whether the include succeeds or
		// fails. A DatabaseException is reported to the context before it is rethrown.
		try {
			IncludeDirective.executeInclude(this, exec);
		}
		catch (DatabaseException ex) {
			exec.reportError(this, ex);
            throw ex;
		}
		finally {
			exec.removeListener(this);
		}
	}

	public static void executeInclude(IncludeDirective include, ScriptExecutionContext exec) throws DatabaseException
	{
		if (include.language != null) return;

		ResponseSource source = include.resolveFile(exec, include.fileSource.evaluateToString(exec), false);
		if (source != null) {
			// More than 200 saved states is treated as a circular include, which stops nesting
			// once the depth passes 200.
			if (exec.options.savedStates.size() > 200) {
				throw new CodeLocationException(
					include.getContent(), "Unable to include file because scripts circular references.", include.context);
			}
			else {
				// The push and pop bracket respond, so the stack depth returns to its earlier
				// value even when the included source throws.
				exec.options.savedStates.push(source.getResponse());
				try {
					source.respond(exec);
				}
				finally {
					exec.options.savedStates.pop();
				}
			}
		}
	}

	public String getLanguage() {
		return this.language;
	}

	/**
	 * Reads the file's text relative to the working directory once, and serves later calls for the
	 * same path from the cache.
	 */
	public String getContent3() throws CodeLocationException {
		String path = Utils.resolveRelativePath(
			null, this.workingDirectory, fileSource.toString());

		if (contentCache.containsKey(path)) {
			return (String)contentCache.get(path);
		}
		else {
			String data = null;

			try {
				data = Utils.readTextFileDefault(null, path);
			}
			catch (DatabaseException ex) {
				throw new CodeLocationException(
					getContent(), 
					"Unable to read the file specified in include." + SqlException2.messageOf(ex), 
					this.context);
			}

			contentCache.put(path, data);

			return data;
		}
	}

	private ResponseSource resolveFile(ScriptExecutionContext exec, String path, boolean resolveLocal)
		throws CodeLocationException {
		try {
			String pathKey = path;

			if (contentCache.containsKey(pathKey)) {
				return (ResponseSource)contentCache.get(pathKey);
			}

			if (path == null || path.equals("")) return null;

			String working = this.workingDirectory;

			String name = path;

			if (path.startsWith("compiled://")) path = path.substring("compiled://".length());

            // A path containing '~' is resolved as a working path and also replaces the name.
            // Otherwise the path is made relative to the working directory when one is set.
            if (path.indexOf('~') != -1) {
                name = path = Utils.resolveWorkingPath(exec, path);
            }
            else if (working != null) {
                path = Utils.resolveRelativePath(exec, working, path);
            }

            String itemPath = path;
            String parentPath = Utils.getParentDirectory(path);

			// With an execution context, the item and parent paths come from resolveItemPath.
			// resolveLocal then overrides the parent with the working directory.
			if (exec != null) {
                KeyValuePair4 item = Utils.resolveItemPath(exec, path);

                parentPath = item.value;
                itemPath = item.key;
			}
            if (resolveLocal) {
                parentPath = working;
            }

			ResponseSource source = null;

            // Lookup order: the file item first, only when connection flag 1 is set; then
            // executeRsbItem; then the file item; and finally a freshly parsed script.
            if (ConnectionOptions.isFlag(1)) {
                source = Utils.openFileItem(exec, itemPath, parentPath);
            }

			if (source == null) {
				source = Utils.executeRsbItem(exec, path, this.workingDirectory, name);
			}
			if (source == null) {
                source = Utils.openFileItem(exec, itemPath, parentPath);
			}
			if (source == null) {
                ScriptParser parser = new ScriptParser(itemPath, parentPath);
                parser.parse();
                source = parser;
			}

			// A parsed script's root node is attached under this element, so it joins the tree.
			if (source instanceof ScriptParser && this.context != null) {
				TreeNode rootNode = ((ScriptParser)source).rootNode;

				this.context.appendChild(rootNode);
				rootNode.setParent(this.context);
			}

			contentCache.put(pathKey, source);

			return source;
		}
		catch (Exception ex) {
			throw new CodeLocationException(
				getContent(), 
				"Could not include file " + path + ". " + SqlException2.messageOf(ex), 
				this.context);
		}
	}

    @Override
    public String getContent() {
        return this.resourceName;
    }
	
	/**
	 * Builds an include from plain values with no tree node. Context stays null, so resolveFile
	 * attaches no parsed root.
	 */
	public IncludeDirective(String resourceName, String fileSource, String language, String workingDirectory)
		throws CodeLocationException{
		this.resourceName = resourceName;
		if (fileSource != null) this.fileSource = new FormatStringParser(fileSource, null);
		this.language = language;
		this.workingDirectory = workingDirectory;
	}
	
	@Override
	public void writeItem(CodeWriter writer)throws DatabaseException {
		if (writer instanceof CodeBuilder) {
			writeInclude((CodeBuilder)writer);
		}
		else {
			writer.unsupported(this.getContent());
		}
	}
	
	/**
	 * Emits the source element as a literal when there is one. It then emits a statement calling
	 * Exec on a new RSBIncludeKeyWord built from the name, file expression, language and a
	 * getWorkingDirectory() call, followed by the writer's context.
	 */
	private void writeInclude(CodeBuilder builder) throws DatabaseException {
		if (this.context != null) builder.appendLiteral(
			this.context).newLine();

		builder.append2("RSBIncludeKeyWord").append2(".Exec(");
		builder.newInstance("RSBIncludeKeyWord",this.getContent(), 
			this.fileSource, this.language, "getWorkingDirectory()").append2(", ");
		builder.appendContext().append2(")").endStatement();
	}
}
