package WelveVex;

/**
 * Runs a script as an operation: a script file (.rsb, .rsd, ...), an inline script of the
 * context, a script embedded as a resource (resource://, jar://), one kept in a database
 * (database://) or a compiled script (compiled://). The query string of the location becomes
 * input of the script.
 */
public class ResourceSource2 implements OperationDefinition
{
	private String url;
	private String baseDirectory;
	private String path = "";
	private String loadedLocation = null;
	private ResponseSource source = null;

	public ResourceSource2(ScriptExecutionContext context, String url)
	{
		this(context, url, null);
	}

	/**
	 * A relative script path is taken from baseDirectory.
	 */
	public ResourceSource2(ScriptExecutionContext context, String url, String baseDirectory)
	{
		this.url = url;
		this.baseDirectory = baseDirectory;
	}

	@Override
	public void setPath(String path)
	{
		this.path = path == null ? "" : path;
	}

	@Override
	public void execute(ScriptExecutionContext context, boolean readOp) throws DatabaseException
	{
		Metadata params = new Metadata();
		String location = TextUtil.extractQueryParams(url + path, params);
		ResponseSource script = load(context, location);

		// The parameters are added to a copy of the caller's input, so the caller's input stays as
		// it was.
		boolean withParams = params.getNames().length > 0;
		if (withParams)
		{
			Metadata input = new Metadata();
			if (context.currentContext() != null)
			{
				input.copyFrom(context.currentContext(), false);
			}
			input.copyFrom(params, true);
			context.pushInput(input);
		}
		try
		{
			script.respond(context);
		}
		finally
		{
			if (withParams)
			{
				context.popContext();
			}
		}
	}

	@Override
	public OperationInfo getInfo(ScriptExecutionContext context) throws DatabaseException
	{
		String location = TextUtil.extractQueryParams(url + path, new Metadata());
		ScriptOperation operation = load(context, location).getResponse();
		if (operation == null || operation.getInfo() == null)
		{
			throw new DatabaseException("rsb:getinfo", "The script " + location + " does not define info.");
		}
		return operation.getInfo();
	}

	/**
	 * The script at the location; it is read once and kept while the location stays the same.
	 */
	private ResponseSource load(ScriptExecutionContext context, String location) throws DatabaseException
	{
		if (source != null && location.equals(loadedLocation))
		{
			return source;
		}

		String lower = location.toLowerCase();
		ResponseSource script;
		if (lower.startsWith("compiled://"))
		{
			String name = location.substring("compiled://".length());
			script = context.getSourceScript(CodeWriter.toPath(name) + "." + CodeWriter.classNameFromFile(name));
		}
		else if (lower.startsWith("template://") || lower.endsWith(".xlsx") || lower.endsWith(".xltx"))
		{
			script = new UnsupportedRichTemplate(location, baseDirectory);
		}
		else if (lower.startsWith("resource://") || lower.startsWith("jar://"))
		{
			String name = location.substring(location.indexOf("://") + 3);
			String text = SystemTableScripts.getInstance() == null ? null : SystemTableScripts.getInstance().getScript(name);
			if (text == null)
			{
				throw new DatabaseException("rsb:call", "The resource '" + location + "' could not be found.");
			}
			script = parseText(name, location, text);
		}
		else if (lower.startsWith("database://"))
		{
			String text = Utils.fetchDatabaseScriptData(context, location);
			if (text == null)
			{
				throw new DatabaseException("rsb:call", "The script '" + location + "' could not be read from the database.");
			}
			script = parseText(location.substring("database://".length()), location, text);
		}
		else
		{
			String fileName = lower.startsWith("file://") ? location.substring("file://".length()) : location;
			script = Utils.openFileItem(context, fileName, baseDirectory);
			if (script == null)
			{
				ScriptParser parser = new ScriptParser(fileName, baseDirectory);
				parser.parse();
				script = parser;
			}
		}

		source = script;
		loadedLocation = location;
		return script;
	}

	private static ScriptParser parseText(String name, String location, String text) throws DatabaseException
	{
		ScriptParser parser = new ScriptParser((ScriptExecutionContext) null);
		parser.load(name, location, text, null, null);
		return parser;
	}
}
