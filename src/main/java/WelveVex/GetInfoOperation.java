package WelveVex;

import java.io.File;

public class GetInfoOperation implements Visitable2
{

	public GetInfoOperation()
	{
	}

	public void accept(RecordStore recordStore) throws DatabaseException
	{
		ScriptExecutionContext rsbContext = ((ProcedureInvoker)recordStore).getConnection();
		// Summary is the default; any type text other than input, output or namespace, such as the
		// described default "all", keeps it.
		int type = OperationInfo.TYPE_SUMMARY;
		String name = recordStore.readString("name");

		// An OperationInfo already in the store wins over every other input.
		if(recordStore.getObjectValue("info:" + name) != null)
		{
			((OperationInfo)recordStore.getObjectValue("info:" + name)).writeResponse(rsbContext);
			return;
		}

		String typeString = recordStore.readString("type");
		String assembly = recordStore.readString("assembly");
		String originalName = name;
		String source = recordStore.readString("info_xml");
		String rsbScriptSource = recordStore.readString("rsbscript");

		if(typeString.toLowerCase().equals("input"))
		{
			type = OperationInfo.TYPE_INPUT;
		}
		else if(typeString.toLowerCase().equals("output"))
		{
			type = OperationInfo.TYPE_OUTPUT;
		}
		else if(typeString.toLowerCase().equals("namespace"))
		{
			type = OperationInfo.TYPE_NAMESPACE;
		}

        // Inline rsbscript source takes priority; only when it is empty is the text fetched from
        // the database using the part after the prefix. If neither source gives text, control
        // falls through to the lookups below with the prefixed name unchanged.
        if(name.startsWith("database://") || !StringUtils2.isNullOrEmpty(rsbScriptSource) )
        {
            String opCode = rsbScriptSource;
            if(StringUtils2.isNullOrEmpty(opCode))
            {
                opCode = Utils.fetchDatabaseScriptData(rsbContext, name.substring("database://".length()));
            }

            if(!StringUtils2.isNullOrEmpty(opCode))
            {
                ScriptParser parser = new ScriptParser(null);
                parser.load(null, name, opCode, null, null);
                OperationInfo info = parser.rootDoc.getInfo();
                info.setNamePattern(recordStore.readString("mask"));
                info.writeResponse(rsbContext);
                return;
            }
        }
        else if(name.startsWith("compiled://"))
        {
            name = name.substring("compiled://".length());
            originalName = name;
        }

		ObjectKind objectKind = null;
		// Inline info markup is loaded as it stands, with no operation lookup.
		if(source != null && source.length() != 0)
		{
			OperationInfo info = new OperationInfo(null, originalName);
			info.setInfoType(type);
			info.setNamePattern(recordStore.readString("mask"));
			info.loadFromPath(source);
			info.writeResponse(rsbContext);
		}
		else
		{
			// Without an assembly, every loaded plugin is searched, first under the "rssbus."
			// prefix and then under the bare lower-cased name; toOpsClassName may first map the
			// name to another one.
			if(assembly == null || assembly.length() == 0)
			{
				PluginRegistry registry = new PluginRegistry();

				registry.loadPlugins(rsbContext);
				String systemName = OperationNames.toOpsClassName(name);

				if(systemName != null)
				{
					name = systemName;
				}

				name = name.toLowerCase();

				objectKind = registry.getOperation("rssbus." + name);

				if(objectKind == null)
				{
					objectKind = registry.getOperation(name);
				}
			}
			else
			{
				// With an assembly, only that jar is scanned, using the lower-cased name.
				PluginRegistry registry = new PluginRegistry();
				String jarPath = PluginRegistry.getLibPath(rsbContext, assembly);
				registry.scanJar(new File(jarPath));
				objectKind = registry.getOperation(name.toLowerCase());
			}

			// No plugin matched, so the name is treated as a script. The data source is checked
			// for a stored record under a key built from the relative path and its class name
			// before the file itself is parsed.
			if(objectKind == null)
			{
				String path = Utils.resolveWorkingPath(rsbContext, originalName);
				String relativePath = Utils.toRelativePath(path);
                if(Utils.isNullOrEmpty(relativePath))
                {
                    relativePath = path;
                }

                String key = CodeWriter.toPath(relativePath) + "." + CodeWriter.classNameFromFile(relativePath);
				if(rsbContext.getDataSource().getRecord(key, 5) != null)
				{
					ResponseSource response = rsbContext.getSourceScript(key);
					if(response != null && response.getResponse() != null)
					{
						OperationInfo info = response.getResponse().getInfo();
						if(info == null)
						{
							throw new DatabaseException("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");
						}
						info.setInfoType(type);
						info.setNamePattern(recordStore.readString("mask"));
						info.writeResponse(rsbContext);
						return;
					}
				}

				// Any failure here is replaced by one not-found error, including the missing-info
				// exception thrown inside this try.
				try
				{
					ScriptParser parser = new ScriptParser(path);
					parser.parse();
					if(parser.rootDoc == null)
					{
						return;
					}
					OperationInfo info = parser.rootDoc.getInfo();
					if(info == null)
					{
						throw new DatabaseException("rsb:getinfo", "Operation " + name + " which is an RSBScript operation does not define info.");
					}
					info.setInfoType(type);
					info.setNamePattern(recordStore.readString("mask"));
					info.writeResponse(rsbContext);
				}
				catch(Throwable _ex)
				{
					throw new DatabaseException("rsb:getinfo", "Operation " + name + " was not found or it does not define Info.");
				}

			}
			else
			{
				OperationInfo info = new OperationInfo(null, originalName);
				info.setInfoType(type);
				info.setNamePattern(recordStore.readString("mask"));
				info.loadFromPath(loadOperationInfo(objectKind));
				info.writeResponse(rsbContext);
			}
		}
	}

	/**
	 * Creates the plugin class and returns its describe() markup for loadFromPath; any failure to
	 * load or create it becomes a DatabaseException that names the class.
	 */
	private String loadOperationInfo(ObjectKind ok) throws DatabaseException
	{
		try
		{
			Visitable2 visitable = (Visitable2)ExtensionLoader.instantiate(Class.forName(ok.getClassName()));
			return new String(visitable.describe().getBytes(), "UTF-8");
		}
		catch(Throwable e)
		{
			throw new DatabaseException("rsb:getinfo", "Could not load operation " + ok.getClassName());
		}
	}

	/**
	 * Returns the info markup for this operation itself, listing its inputs name, info_xml, type,
	 * mask, assembly and rsbscript, and its output columns.
	 */
	public String describe()
	{
		return "<rsb:info desc='Gets the usage information for an operation.' treatas='list'><ns prefix='info' name='http://www.ops.example/ns?RsbOps/v2/'/>" + "<input name=name desc='Name of the operation.' required='true'/>" + "<input name=info_xml desc='If info_xml is specified the operation simply generates a feed out of it.' default='' style='multi-line'/>" + "<input name=type desc='The type of attributes to list.' default=all value='all, input, output, namespace'/>" + "<input name=mask desc='List only the attributes whose name matches to the specified mask.' default='*'/>" + "<input name=assembly desc='The name of the assembly to probe for the specified operation.'/>" + "<input name=rsbscript desc='If rsbscript is specified the operation simply parse info of it.' default='' style='multi-line'/>" + "<output name=name desc='The name of the input or output attribute.'/>" + "<output name=type desc='The type of the attribute - input or output.'/>" + "<output name=description desc='Brief text describing the attribute.'/>" + "<output name=source desc='An optional profile element from which the input value may be read.'/>" + "<output name=req desc='If the attribute is required or not - only for input attributes.'/>" + "<output name=def desc='The default for an input attribute if specified.'/></rsb:info>";
	}
}
