/*
 * Implements a render tag that runs another script or template inside a child execution context
 * and routes its output. The tag-node constructor parses the tag's attributes into format
 * expressions, and visit detaches catch and finally children for later use. At run time, write5
 * registers the instance and calls renderTemplate. That method loads the template, opens a child
 * context on a chosen stream, sets up input and output items, runs the template, and then applies
 * catches, the finally block and any pending error. writeItem instead emits Java source that
 * rebuilds the same call.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RenderTag implements ContentWriter, PacketHandler, ElementVisitor  {

	final static SchemeResolver NAMES = new SchemeResolver("render", "rsb:render", "api:render", "arc:render");

	private String name = null;
	private TreeNode tag;
	private FormatStringParser template = null;
	private FormatStringParser templateData = null;
	private FormatStringParser input;
	private FormatStringParser output;
	private FormatStringParser to;
	private FormatStringParser saveAs = null;
	/**
	 * Set by visit; a second finally child raises an error.
	 */
	FinallyBlock finallyBlock = null;
	/**
	 * CatchBlocks in the order visit met them; runCatches tries them in this order.
	 */
	private Vector catches = new Vector();
	/**
	 * Set by visit when a child is neither a catch nor a finally; checked at the end of the tag
	 * constructor.
	 */
	private String error = null;
	/**
	 * Holds the error to rethrow after the finally block; it is cleared before being thrown, so
	 * the next run starts without one.
	 */
	private DatabaseException pendingError = null;
	/**
	 * Query parameters taken from the template path by loadTemplate and merged into the child's
	 * _input item.
	 */
	private Appender inputItem = new Appender("rsb:render input item");
	private String onError = null;
	private String basePath = null;
	private boolean runLocal = true;

	public RenderTag(TreeNode tag) throws CodeLocationException {
		this.tag = tag;
		name = NAMES.buildName(tag);
		
		this.basePath = tag.descriptor.directory;
		
		catches = new Vector();
		for (Enumeration e1 = tag.filters.elements(); e1.hasMoreElements(); )
		{
			XmlAttribute2 xa = (XmlAttribute2)e1.nextElement();
			
			String aname = xa.getName();			
			String val = xa.getValue();
			
			// templatedata must be tested before the startsWith("template") branch below, which
			// would otherwise take it; template itself and any other name beginning with template
			// set the template.
			if (aname.equalsIgnoreCase("templatedata")) {
				templateData = new FormatStringParser(val, tag);
			}	
			else if (aname.equalsIgnoreCase("in") || aname.equalsIgnoreCase("input")) {				
				input = new FormatStringParser(val, tag);
			} else if (aname.equalsIgnoreCase("out") || aname.equalsIgnoreCase("output")) {				
				output = new FormatStringParser(val, tag);
			}else if (aname.equalsIgnoreCase("to")) {				
				to = new FormatStringParser(val, tag);
			}else if (aname.equalsIgnoreCase("saveas")) {				
				saveAs = new FormatStringParser(val, tag);
			} else if (aname.toLowerCase().startsWith("runlocal") ) {
				// Only "true" or "1", in any letter case, turn it on; any other value turns it
				// off.
				runLocal = val.toLowerCase().equals("true") || val.toLowerCase().equals("1"); 
			} 			
			else if (aname.equalsIgnoreCase("onerror")) {				
				onError = val; 
			} 
			else if (aname.toLowerCase().startsWith("template")) {
				template = new FormatStringParser(val, tag);
			}
			else {
				throw new CodeLocationException(getContent(), "Unknown keyword parameter " + aname + ".", tag);
			}
		}
		
		if (template == null && templateData == null)
			throw new CodeLocationException(getContent(), "The parameter template must be specified.", tag);
				
		
		// if there was an error, report it now, rather than when the tag is executed
		if (error != null)
			throw new CodeLocationException(getContent(), error, tag);

	}
	

	public void write5(ScriptExecutionContext context) throws DatabaseException {
		
		// Enters the tag's line, and registers this instance so catch and finally children report to
		// it while it runs.
		context.getStringValue(tag.kind);
		context.addListener(this);

		try 
		{
			renderTemplate(this, context);
		} catch (DatabaseException err) {
			// The context reports the error against this tag before it propagates, and the finally
			// step removes the listener in every case.
			context.reportError(this, err);
			throw err;
		}
		finally 
		{
			context.removeListener(this);
		}				
	}

	public static void renderTemplate(RenderTag callTag, ScriptExecutionContext context) throws DatabaseException {
		ScriptExecutionContext executionContext = context;				
		OutputStream stack = null;
		
		try {
			ResponseSource src = callTag.loadTemplate(context);
			
			// Counts template responses pushed by enclosing renders; more than 200 nested levels
			// is treated as a circular reference.
			if (context.options.savedStates.size() > 200)
				throw new CodeLocationException(callTag.getContent(), "Unable to render template because scripts circular references.", callTag.tag);
			
			ScriptExecutionContext ctx = null;

			// The output goes to a saveAs file, or to an in-memory buffer when it is sent to an
			// item (to) or onError contains the word clear, or else to the caller's own stream.
			// stack is set only for streams this method opens, so the outer finally never closes
			// the caller's stream.
			if (callTag.saveAs !=  null) {
				String dfile1 = Utils.resolveRelativePath(context, callTag.basePath, callTag.saveAs.evaluateToString(context));
			
				try{
					stack = new FileOutputStream(dfile1);
				}
				catch (FileNotFoundException fnfe) {
					throw new CodeLocationException(callTag.getContent(), "Unable to render template because: " + fnfe.getMessage() + ".", callTag.tag);
				}
				
				ctx = context.openChild(callTag, null, stack);
				
			} else if (callTag.to != null || (callTag.onError != null && StringUtils2.containsWord(callTag.onError, "clear"))) {
				stack = new ByteArrayOutputStream();
				ctx = context.openChild(callTag, null, stack);
			}
			else {
				ctx = context.openChild(callTag, null, executionContext.getStream());
			}
				
			// copy options, allow modification
			ctx.options = executionContext.options;				
			ctx.attachments = executionContext.attachments;
			
			// copy external input items
			for (int i2 = 0; i2 < ctx.options.interceptors.size(); i2++){
				String name = (String)executionContext.options.interceptors.get(i2);
				if (executionContext.items.get(name) != null)
					ctx.items.put(name, executionContext.items.get(name));
			}
						
			// _input receives the template's query parameters first, then the items listed in the
			// input attribute; a listed item that does not exist fails the render.
			Appender inputItem = ctx.getOrCreateItem("_input");

			inputItem.merge(callTag.inputItem);

			// copy external input items			
			if (callTag.input != null) {
				Vector accessors = Utils.splitTokens(
					StringUtils2.trimToEmpty(callTag.input.evaluateToString(context)), null);				
				
				for (int i2 = 0; i2 < accessors.size(); i2++){
					Appender item = context.findItem(((String)accessors.elementAt(i2)));				
					if (item == null) {																																	
						throw new CodeLocationException(callTag.getContent(), "Item " + (String)accessors.elementAt(i2) + " used as an input item does not exist.", callTag.tag);
					}			
					inputItem.merge(item);							
				}				
			}

			// create new output items
			if (callTag.output!= null) {
				Vector accessors = Utils.splitTokens(
					StringUtils2.trimToEmpty(callTag.output.evaluateToString(context)), null);				
				
				for (int i2 = 0; i2 < accessors.size(); i2++){
					Appender item = executionContext.createItem(((String)accessors.elementAt(i2)));
					ctx.items.put(item.name, item);				
				}				
			}
			
			// Pushed only once the child is ready; the matching pop is in the finally below.
			context.options.savedStates.push(src.getResponse());		
			
			try{
				src.respond(ctx);							
				// data accumulated in output stream
				if (stack instanceof ByteArrayOutputStream) {
					byte[] data = ((ByteArrayOutputStream)stack).toByteArray();
					try
					{
						if (data != null && data.length > 0)
						{
							// send to an item redirect
							if (callTag.to == null)
								executionContext.getStream().write(data);
							else {
								// For to="res.body", the item res is created and its entry body is
								// set; a path without a dot, or starting with one, is set whole on
								// the current item.
								String path = callTag.to.evaluateToString(context);
								int idx = path.indexOf('.');
								Appender item = null;
								if (idx > 0) {
									String name = path.substring(0, idx);
									item = context.createItem(name);									
									path = path.substring(idx + 1);
								}
								else
									item = context.currentItem();
								
								item.setEntry(path, ByteStrings.stringFromNullTerminated(data));	

							}
						}
					}
					catch (Exception esql)
					{
						throw new CodeLocationException(callTag.getContent(), SqlException2.messageOf(esql), callTag.tag);
					}
				}			
			}
			catch (BreakException be) {
			}
			catch (DatabaseException err1) {
				// A break ends the render quietly. If a catch block throws, handled stays false,
				// so the original error still becomes the pending one and replaces the catch's
				// error.
				boolean handled = false;
				
				try 
				{
					handled = callTag.runCatches(err1, context);				
				}
				catch (DatabaseException err2)
				{
					callTag.pendingError = err2;
				}
				
				if (!handled)
				{
					callTag.pendingError = err1;
				}				
			}
			
			finally {
				
				// Popping first keeps the depth count right on failure; because the pending error
				// is thrown from the inner finally, it replaces any exception from the finally
				// block.
				context.options.savedStates.pop();
				try
				{			
					callTag.runFinally(context);
				}
				finally 
				{
					if (callTag.pendingError != null)
					{
						DatabaseException err = callTag.pendingError;
						callTag.pendingError = null;
						throw err;
					}
				}
			}
		} 
		finally {
			// Closes the file or buffer opened above, also when the render fails; close errors are
			// ignored.
			if (stack != null)
			{
				try {
					stack.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	protected void runFinally(ScriptExecutionContext context) throws DatabaseException {
		if (finallyBlock != null)
			finallyBlock.write5(context);
	}
	
	protected boolean runCatches(DatabaseException err, ScriptExecutionContext context) throws DatabaseException {
		
		// Each catch is given the error and run in turn; the first that reports a match stops the
		// search and marks the error handled.
		for (int i = 0; i < catches.size(); i++)
		{
			CatchBlock c = (CatchBlock)catches.elementAt(i);
			c.setError(err);
			c.write5(context);
			if (c.isMatched())
				return true;
		}
		
		return false;
	}
	
	private ResponseSource loadTemplate(ScriptExecutionContext context) throws DatabaseException {
		ResponseSource script = null;

		// Inline template text is parsed directly, relative to the tag's base path, and the
		// query-parameter item is left as it was.
		if (templateData != null)
		{
			String data = templateData.evaluateToString(context);
			
			script = new ScriptParser(null);
			((ScriptParser)script).parseText(basePath, null, data, null, null);
		}
		else
		{
			String baseDirectory = basePath;
			String scriptPath = template.evaluateToString(context);

			boolean xls = false;
			
			// rich template
			if (scriptPath.startsWith("template://")){
				xls=true;
				scriptPath = scriptPath.substring("template://".length());
			}

			// compiled
			if (scriptPath.startsWith("compiled://")){
				scriptPath = scriptPath.substring("compiled://".length());
			}

			inputItem = new Appender("rsb:render input item");
			String path = Utils.extractQueryParams(scriptPath, inputItem);

			if (!xls)
			{
				xls  = (path != null && (path.endsWith(".xlsx") || path.endsWith(".xltx")));
			}
			
			String p2 = path;			

			// Paths containing ~ resolve against the working path; other paths resolve relative to
			// the base directory when there is one.
			if (path.indexOf('~') != -1)
				path = Utils.resolveWorkingPath(context, path);
			// resolve relative to page's working directory
			else if (baseDirectory != null)
				path = Utils.resolveRelativePath(context, baseDirectory, path);
			
			// if not running locally, the script's own directory becomes the working directory
			if (!runLocal) {
				baseDirectory = Utils.getParentDirectory(path);		
			}
			
			if (xls)
			{
				// When the rich template can be opened, its own directory becomes the base;
				// otherwise the template is created with the current base directory and closed.
				InputStream is = (context == null) ? null : context.getStreamValue(path);

				if (is != null)
				{
					script = new UnsupportedRichTemplate(path, new File(path).getParent());
					((UnsupportedRichTemplate)script).load(is);
				}			
				else
				{
					script = new UnsupportedRichTemplate(path, baseDirectory);
					((UnsupportedRichTemplate)script).close();
				}
			}
			else
			{			
				boolean loaded = false;
				
				// Lookup order: a file item first when option flag 1 is set, then executeRsbItem,
				// then openFileItem, and finally the file parsed from disk. A missing file raises
				// rsb:parse and names the unresolved path p2.
				if (ConnectionOptions.isFlag(1)) {
					script = Utils.openFileItem(context, path, baseDirectory);
					loaded = script != null;
				}
				
				if (!loaded) {
					script = Utils.executeRsbItem(context, path, baseDirectory, path);
					loaded = script != null;
				}
				
				if (!loaded) {
					script = Utils.openFileItem(context, path, baseDirectory);
					loaded = script != null;
				}

				// fallback to parsing the script file
				if (!loaded) {
					ScriptParser p = new ScriptParser(path, baseDirectory);
					if (!p.fileExists())
						throw new DatabaseException("rsb:parse", "The file '" + p2 + "' does not exist.");

					p.parse();

					script = p;
				}
			}
		}
		
		return script;
	}

	public void visit(TreeNode sub) throws CodeLocationException {
		// Catch and finally children are detached from the tag so that they run only through
		// runCatches and runFinally; any other child only records an error message.
		if (sub.data instanceof CatchBlock) {
			tag.removeChild(sub);
			catches.addElement(sub.data);
		}
		else if (sub.data instanceof FinallyBlock) {
			if (finallyBlock != null) {
				throw new CodeLocationException(SchemeResolver.prefix(getContent(), "script"),	
					SchemeResolver.prefix(getContent(), "finally") + " can not be repeated within a " + SchemeResolver.prefix(getContent(), "script") + " section.", tag);
			}
			finallyBlock = (FinallyBlock)sub.data;
			tag.removeChild(sub);
		}
		else {		
			error = "Only " + SchemeResolver.prefix(getContent(), "catch") + " or " + SchemeResolver.prefix(getContent(), "finally") + " may be used within " + getContent() + ".";
		}
	}
		

	public void handle(ScriptExecutionContext context, Appender dataItem)
			throws DatabaseException {
		
	}

	public String getContent() {
		return name;
	}

	/**
	 * Builds the tag from plain strings with no tree node, so expressions get no node, tag stays
	 * null, and no check is made that a template is present.
	 */
	public RenderTag(String name, String template, String templateData, String input, String output, String to, String saveAs, String onError, boolean runLocal, String basePath) throws CodeLocationException {
		this.name = name;
		if (template != null)
			this.template = new FormatStringParser(template, null);
		
		if (templateData != null)
			this.templateData = new FormatStringParser(templateData, null);

		if (input != null)
			this.input = new FormatStringParser(input, null);
		
		if (output != null)
			this.output = new FormatStringParser(output, null);
		
		if (to != null)
			this.to = new FormatStringParser(to, null);
		
		if (saveAs != null)
			this.saveAs = new FormatStringParser(saveAs, null);
		
		this.onError = onError;
		this.runLocal = runLocal;
		this.basePath = basePath;
	}


	public void writeItem(CodeWriter builder) throws DatabaseException {
		if (builder instanceof CodeBuilder)
			writeJavaCode((CodeBuilder)builder);
		else 
			builder.unsupported(getContent());
	}


	private void writeJavaCode(CodeBuilder builder) throws DatabaseException {
		
		if (tag != null)
			builder.appendLiteral(tag).newLine();
		
		builder.append2("RSBRenderKeyWord.Exec(");
		// The emitted constructor call carries the same ten values, in the same order, as the
		// string constructor, ending with the working-directory expression.
		builder.newInstance("RSBRenderKeyWord", getContent(), template, templateData, input, output, to, saveAs, onError, runLocal, "getWorkingDirectory()");
		
		if (finallyBlock != null || catches.size() > 0)  {
			// truncate(1) drops the last emitted character so that the body holding execCatches
			// and execFinally, or the two null arguments, can follow.
			builder.truncate(1).append2("/*@*/) {/*@*/").newLine().indent();

			if (catches.size() > 0) {
				// The catch method declares exr, a context and caughtEx, lets each catch block
				// write its code, returns caughtEx, and then releases those names.
				builder.append2("/*@*/protected boolean execCatches/*@*//*#, delegate#*/(RSBException " + builder.declareVariable("exr") + ", RSBIntContext ").append2(builder.declareContext()).append2(") throws RSBException {").newLine().indent();
				builder.append2("boolean ").append2(builder.declareVariable("caughtEx")).append2(" = false").endStatement();
			
				for (int i = 0; i < catches.size(); i++) 
					((CatchBlock)catches.elementAt(i)).writeItem(builder);

				builder.append2("return ").append2(builder.resolveVariable("caughtEx")).endStatement();
				builder.outdent().append2("}").newLine();
				builder.releaseVariable("caughtEx");
				builder.releaseVariable("exr");
				builder.releaseContext();
			} else {
				builder.append2("/*#, null#*/");
			}

			if (finallyBlock != null) { 
				builder.append2("/*@*/protected void execFinally/*@*//*#, delegate#*/(RSBIntContext ").append2(builder.declareContext()).append2(") throws RSBException {").newLine().indent();
				finallyBlock.writeItem(builder);
				builder.outdent().append2("}").newLine();
				builder.releaseContext();
			}
			else
				builder.append2("/*#, null#*/");


			builder.outdent().append2("/*@*/}/*@*//*#)#*/");
		}
		else {
			builder.truncate(1).append2("/*#, null, null#*/)");
		}
		
		builder.append2(", ");
		
		// The call ends with the current context as its last argument.
		builder.appendContext().append2(")").endStatement();
	}
}
