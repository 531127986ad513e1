/*
 * Finds script definitions by name and runs them through a lazily built script engine. Lookup goes
 * through a name catalog, then a metadata source or the file system, then the dialect's embedded
 * scripts. listObjects gathers every schema file from those same places. execute prepares a
 * session with the connection, the query and the HTTP method, and runObject runs a found object in
 * that session. The engine, the dialect and a one-entry cache of parsed definitions are shared
 * between callers and guarded by lock.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

public class SchemaResolver
{
   /**
    * Guards the lazy creation of engine and dialect and the cachedSource/cachedDefinition pair.
    */
   private Object lock;
   private CloudMetadata engine;
   private SystemTableScripts dialect;
   private SessionContext connection;
   private CDataConnection config;
   private ConnectionFacade dataAccess;
   private String rootPath;
   private Logger3 logger;
   /**
    * Script text of the definition held in cachedDefinition; the two are always set and cleared
    * together.
    */
   private String cachedSource;
   private ScriptParser cachedDefinition;

   /**
    * Bit flags that choose lookup sources; findObjectWithFlags always tries them in the order
    * META, ENGINE, EMBEDDED, whatever order the bits are combined in.
    */
   public static final int FLAG_ENGINE = 1;
   public static final int FLAG_EMBEDDED = 2;
   public static final int FLAG_META = 4;

   public static final int FLAG_DEFAULT = FLAG_ENGINE;

   public SchemaResolver(
      SessionContext _connection,
      ConnectionFacade _dataAccess)
   {
      lock = new Object();
      connection = _connection;
      config = connection.getDialect();

      dataAccess = _dataAccess;

      // The logger is taken once here; the lookup methods skip logging when it is null.
      logger = (config == null) ? null : config.getLog();
   }

   /**
    * Returns a new session from the engine with its context filled in: connection, data access,
    * logger, state store, and query items when a query is given. A null query leaves out the
    * statement, parameters and HTTP method.
    */
   public RecordStore execute(
      CommandRequest query,
      ScriptOutputCollector output)
         throws DatabaseException
   {
      ScriptExecutionContext context;
      RecordStore result = null;

      ResourceLookup[] lookups;

      Hashtable options;

      ParsedStatement sqlRequest;

      DataMetadata qState;

      Logger3 sessionLog;

      // Double-checked creation: only the first caller builds the engine, inside the lock.
      if (engine == null)
      {
         synchronized (lock)
         {
            if (engine == null)
            {
               engine = createEngine(config);
               result = engine.getEngine();

               // The engine's first session goes to this caller and is detached, so later calls
               // fall through to createEngine for a fresh session each.
               engine.engine = null;
            }
         }
      }

      if (result == null)
         result = engine.createEngine();

      context = ((ProcedureInvoker)result).getConnection();

      context.options.allowNulls = true;
      context.options.verifyServer = true;

      // The option decides whether scripts see the session context or the dialect configuration
      // under the "connection" key.
      if (config.getBooleanOption(
            ConnectorProperty.UseICoreConnectionInProvider, false))
         context.putItem("connection", connection);
      else
         context.putItem("connection", config);

      context.putItem("dataaccess", dataAccess);

      sessionLog = (config == null) ? null : config.getLog();

      context.putItem("logger", sessionLog);
      context.putItem("statestore", new ConnectionStateStore(sessionLog));

      if (query != null)
      {
         context.putItem("statement", query.getStatement());

         qState = query.getMetadata();
         // The parsed statement is cloned, so scripts that change it leave the query's metadata
         // untouched.
         sqlRequest = (qState == null) ? null :
            (ParsedStatement)qState.getPayload().clone();

         context.putItem("query", sqlRequest);
         context.putItem("parameters", query.getParameters());
         context.putItem("behavior", Integer.valueOf(query.getBehavior()));
         context.putItem("queryid", (qState == null) ? "" : qState.getId());

         // Connection metadata is registered first, then the query's own items, as parameter
         // lookups for the script context.
         lookups = new ResourceLookup[2];
         lookups[0] = new ConnectionMetaProvider(getConfig());
         lookups[1] = new QueryItemResolver(
            sqlRequest, query.getParameters(),
            query.getBehavior());

         RsbConnectionBase.addParameters(context, lookups);
      }

      if (output != null)
         context.setResponseHandler(new ResponseHandler(output));

      // A null query, or a query without HTTP options, gets an empty table, so bindInputMap always
      // receives a map.
      options = (query == null) ? null : query.getHttpOptions();

      if (options == null)
         options = new Hashtable();

      if (query != null)
      {
         // Codes 0 to 4 map to GET, POST, MERGE, DELETE and GETDELETED; any other code leaves
         // "@x-http-method" unset.
         switch (query.getHttpMethod())
         {
            case 0:
               options.put("@x-http-method", "GET");
               break;
            case 1:
               options.put("@x-http-method", "POST");
               break;
            case 2:
               options.put("@x-http-method", "MERGE");
               break;
            case 3:
               options.put("@x-http-method", "DELETE");
               break;
            case 4:
               options.put("@x-http-method", "GETDELETED");
               break;
         }
      }

      ProviderSession.bindInputMap(context, options);

      return result;
   }

   public ConnectionFacade getDataAccess()
   {
      return dataAccess;
   }

   public CDataConnection getConfig()
   {
      return config;
   }

   /**
    * Resolves the dialect scripts once and caches them, using the same double-checked lock as the
    * engine.
    */
   public SystemTableScripts getDialect()
         throws DatabaseException
   {
      String dialect;

      if (this.dialect != null)
         return this.dialect;

      synchronized (lock)
      {
         if (this.dialect == null)
         {
            // With multiple schemas supported, "MySQL" is used and the configured schema is
            // ignored.
            if (config.isOptionEnabled(
                  ConnectorProperty.SupportsMultipleSchemas))
               dialect = "MySQL";
            else
            {
               dialect = getConfig().getSchema();

               // An empty schema, or one equal to the configuration's own dialect name, also falls
               // back to "MySQL".
               if (StringUtils2.isNullOrEmpty(dialect)
                     || StringUtils2.equalsIgnoreCaseText(
                           dialect, Converters.toDialectName(config)))
                  dialect = "MySQL";
            }

            this.dialect = SystemTableScripts.forDialect(dialect);
         }

         return this.dialect;
      }
   }

   public DnsSettings findObject(String name)
         throws DatabaseException
   {
      // Searches every source.
      return findObjectWithFlags(name, FLAG_DEFAULT | FLAG_EMBEDDED |
         FLAG_META);
   }

   /**
    * Returns a DnsSettings whose number names the source that matched, or null when nothing
    * matches. firstText holds the file name and secondText the directory; thirdText holds a file
    * path, fourthText holds script text.
    */
   public DnsSettings findObjectWithFlags(String name, int flags)
         throws DatabaseException
   {
      DnsSettings sr;
      String value;
      File fInfo;
      String fullName;
      String source;

      if (StringUtils2.isNullOrEmpty(name))
         return null;

      sr = new DnsSettings();

      try
      {
         // Splits the name into file name and directory. For example, "sub/Orders.rsd" gives
         // firstText "Orders.rsd" and secondText the root path joined with "sub".
         fInfo = new File(name);
         sr.firstText = fInfo.getName();

         source = fInfo.getParent();

         if (StringUtils2.isNullOrEmpty(source))
            sr.secondText = getRootPath();
         else if (fInfo.isAbsolute())
            sr.secondText = source;
         else
            sr.secondText = StringUtils2.joinPath(getRootPath(), source, false);
      }
      catch (Exception e)
      {
         if (logger != null)
         {
         }

         return null;
      }

      // The catalog is asked for the bare file name only, without a directory.
      if ((flags & FLAG_META) > 0)
      {
         NameCatalog catalog = config.getNameCatalog();

         if (catalog != null)
            try
            {
               value = catalog.resolveName(sr.firstText);

               if (!StringUtils2.isNullOrEmpty(value))
               {
                  // A catalog hit carries its text in fourthText and no directory.
                  sr.secondText = null;
                  sr.number = FLAG_META;
                  sr.fourthText = value;

                  return sr;
               }
            }
            catch (Exception e)
            {
               if (logger != null)
                  logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ",
                     LogMessages.format("Warning: {0}",
                        new Object[] { StringUtils2.getStackTraceText(e) }),
                     "META", "Schema");

               // A catalog failure ends the whole search, so the other sources are not tried.
               return null;
            }
      }

      // With a metadata source configured, only that source is asked, and the directory is never
      // searched.
      if ((flags & FLAG_ENGINE) > 0)
      {
         MetadataSource3 mSource =
            config.getMetadataSource();

         try
         {
            if (mSource != null)
            {
               value = mSource.getDetail(sr.firstText, false);

               if (!StringUtils2.isNullOrEmpty(value))
               {
                  sr.thirdText = null;
                  sr.fourthText = value;
                  sr.number = FLAG_ENGINE;

                  return sr;
               }
            }
            else
            {
               // Without a metadata source, the file is looked for in the resolved directory; a
               // hit records the path, not the text.
               source = StringUtils2.resolvePath(sr.secondText, sr.firstText);

               if (StringUtils2.fileExists(source))
               {
                  sr.thirdText = source;
                  sr.fourthText = null;
                  sr.number = FLAG_ENGINE;

                  return sr;
               }
            }
         }
         catch (Exception e)
         {
            if (logger != null)
               logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ",
                  LogMessages.format("Warning: {0}",
                     new Object[] { StringUtils2.getStackTraceText(e) }),
                  "META", "Schema");
         }
      }

      if ((flags & FLAG_EMBEDDED) > 0)
      {
         // The dialect's built-in scripts are the last source tried.
         source = getDialect().getScript(sr.firstText);

         if (!StringUtils2.isNullOrEmpty(source))
         {
            sr.thirdText = null;
            sr.fourthText = source;
            sr.number = FLAG_EMBEDDED;

            return sr;
         }
      }

      // Every requested source missed, so the name is logged as invalid; a logger failure while
      // normalizing the name falls back to the raw file name.
      if (logger != null)
      {
         try
         {
            fullName = StringUtils2.normalizeName(sr.firstText);
         }
         catch (Exception e)
         {
            fullName = sr.firstText;
         }

         logger.log(5, "[ |Q-Id]\t[META|Schema] Engine ",
            LogMessages.format(
            "Invalid object name '{0}'", new Object[] { fullName }),
            "META", "Schema");
      }

      return null;
   }

   /**
    * Collects schema file rows from the catalog, then the metadata source or the script directory
    * (or jar), then the embedded scripts, each keyed by file name through addIfAbsent.
    */
   public List<MetadataTable> listObjects()
         throws Exception
   {
      String value;
      MetadataTable row;
      MetadataSource3 mSource;
      NameCatalog catalog;
      CaseInsensitiveKeyedList result = new CaseInsensitiveKeyedList();

      catalog = config.getNameCatalog();

      if (catalog != null)
      {
         for (String name :
              catalog.listNames())
         {
            if (isSchemaFile(name))
            {
               row = RowFactory.create();
               // Catalog entries have no file path, only a name.
               row.setRaw("rsb:fullpath", null);
               row.setRaw("rsb:filename", name);

               result.addIfAbsent(name, row);
            }
         }
      }

      File[] files;

      value = null;

      mSource =
         config.getMetadataSource();

      // A configured metadata source replaces the directory scan; otherwise the alternate base
      // path is used, or the default path when that is empty.
      if (mSource != null)
         for (String name :
                 mSource.getNames())
         {
            if (isSchemaFile(name))
            {
               row = RowFactory.create();
               row.setRaw("rsb:fullpath", null);
               row.setRaw("rsb:filename", name);

               result.addIfAbsent(name, row);
            }
         }
      else if (!StringUtils2.isNullOrEmpty(config.getAltBasePath()))
         value = StringUtils2.normalizePath(config.getAltBasePath());
      else
         value = StringUtils2.normalizePath(config.getDefaultPath());

      // value stays null when a metadata source was used, so neither jar nor directory is scanned.
      if (!StringUtils2.isNullOrEmpty(value))
         if (StringUtils2.isJarPath(value))
            for (String entry :
                    StringUtils2.listJarEntries(value))
            {
               String name = new File(entry).getName();

               if (isSchemaFile(name))
               {
                  row = RowFactory.create();
                  row.setRaw("rsb:fullpath", "jar://" + entry);
                  row.setRaw("rsb:filename", name);

                  result.addIfAbsent(name, row);
               }
            }
         else
         {
            // listFiles gives null when the path is not a readable directory, which is treated as
            // no files.
            files = new File(value).listFiles();

            if (files != null)
               for (File childFile : files)
                  if (isSchemaFile(value = childFile.getName()))
                  {
                     row = RowFactory.create();
                     row.setRaw("rsb:fullpath", childFile.getAbsolutePath());
                     row.setRaw("rsb:filename", value);

                     result.addIfAbsent(value, row);
                  }
         }

      // Embedded scripts are listed unless the ExcludeEmbeddedSchemas property is set.
      if (!config.getBooleanProperty("ExcludeEmbeddedSchemas", false))
         for (String name :
                 getDialect().getScriptNames())
            if (isSchemaFile(name))
            {
               row = RowFactory.create();
               row.setRaw("rsb:fullpath", null);
               row.setRaw("rsb:filename", name);

               result.addIfAbsent(name, row);
            }

      return result.getValues();
   }

   /**
    * Reads the "set" declarations from a found script into a row: each attr/value pair becomes a
    * "set:<attr>" entry. An unknown name, or flags without FLAG_DEFAULT, gives an empty row.
    */
   public MetadataTable describeObject(String name, int flags)
         throws DatabaseException
   {
      MetadataTable result;
      ScriptParser definition;
      XmlAttribute2 attr;
      DnsSettings sr;

      String set;
      String val;

      sr = findObject(name);

      result = RowFactory.create();

      // The object is always searched in all sources; flags only decide whether its definition is
      // parsed.
      if (sr != null && (flags & FLAG_DEFAULT) > 0)
      {
         definition = buildObjectDefinition(sr);

         if (definition != null && definition.rootNode != null)
            for (int i = 0; i < definition.rootNode.getNodeCount(); i++)
            {
               TreeNode root = definition.rootNode.getChildAt(i);

               // Only top-level operations are scanned, and only their direct SetTagHandler
               // children.
               if (root == null || !(root.data instanceof ScriptOperation))
                  continue;

               for (int j = 0; j < root.getNodeCount(); j++)
               {
                  TreeNode treeNode = root.getChildAt(j);

                  if (treeNode == null)
                     continue;

                  if (!(treeNode.data instanceof SetTagHandler))
                     continue;

                  set = null;
                  val = null;

                  // Attribute names are compared ignoring case. For example, attr="description"
                  // value="Orders" yields the entry "set:description" = "Orders".
                  for (Object filter : treeNode.filters)
                     if (filter instanceof XmlAttribute2)
                     {
                        attr = (XmlAttribute2)filter;

                        if (StringUtils2.equalsIgnoreCaseText(
                              "attr", attr.getName()))
                           set = attr.getValue();
                        else if (StringUtils2.equalsIgnoreCaseText(
                              "value", attr.getName()))
                           val = attr.getValue();
                     }

                  // An empty value is kept, but a pair with no attr name is dropped.
                  if (!StringUtils2.isNullOrEmpty(set) && val != null)
                     result.setRaw("set:" + set, val);
               }
            }
      }

      return result;
   }

   public List<MetadataTable> getObjectInfo(
      DnsSettings sr)
         throws Exception
   {
      Hashtable options;

      options = new Hashtable();
      options.put("@info", "1");

      ScriptOutputCollector collector = new ScriptOutputCollector();

      runObject(execute(CommandRequest.create(null,
         options), collector), sr);

      return collector.drainStatements();
   }

   /**
    * Runs the object's script in the session of the given store, parsing its text or reusing the
    * cached parse of identical text.
    */
   public void runObject(
      RecordStore store, DnsSettings sr)
         throws DatabaseException
   {
      ScriptParser definition;

      // An object without script text is not run; its path in thirdText is passed to the store's
      // deleteKey instead.
      if (StringUtils2.isNullOrEmpty(sr.fourthText))
         store.deleteKey(sr.thirdText);
      else
      {
         ScriptExecutionContext context = ((ProcedureInvoker)store).getConnection();

         definition = null;

         try
         {
            synchronized (lock)
            {
               // A cache hit empties the cache, so two callers never run the same parser object at
               // once; a concurrent caller with the same text parses its own copy.
               if (cachedSource != null && cachedSource.equals(sr.fourthText))
               {
                  definition = cachedDefinition;
                  cachedDefinition = null;
                  cachedSource = null;
               }
            }

            if (definition == null)
            {
               ScriptParser parsed = new ScriptParser(null);

               parsed.initialize(sr.secondText, sr.firstText,
                  sr.fourthText, null, null);

               definition = parsed;
            }

            definition.run(context);
         }
         finally
         {
            // Runs even when the script fails: the definition used goes back into the cache only
            // if the slot is still empty, so the first caller to finish wins.
            synchronized (lock)
            {
               if (cachedDefinition == null)
               {
                  if (definition != null)
                  {
                     cachedDefinition = definition;
                     cachedSource = sr.fourthText;
                  }
                  else
                  {
                     cachedDefinition = null;
                     cachedSource = null;
                  }
               }
            }
         }
      }
   }

   public void dispatch(RecordStore store,
      Visitable2 root)
         throws DatabaseException
   {
      store.insertNode(root);
   }

   public void runObjectWithOptions(
      RecordStore store, DnsSettings sr,
      Hashtable options)
         throws DatabaseException
   {
      // Options are bound to the store's context before the script runs, so the script can read
      // them.
      if (options != null)
         ProviderSession.bindInputMap(
            ((ProcedureInvoker)store).getConnection(),
            options);

      runObject(store, sr);
   }

   public void dispatchWithOptions(
      RecordStore store, Visitable2 root,
      Hashtable options)
         throws DatabaseException
   {
      if (options != null)
         ProviderSession.bindInputMap(
            ((ProcedureInvoker)store).getConnection(),
            options);

      dispatch(store, root);
   }

   /* ======================================================================== */
   /*                              Private Zone                                */
   /* ======================================================================== */

   OperationIterator buildObjectRequest(
      RecordStore store, DnsSettings sr,
      Hashtable options, PacketHandler handler)
            throws DatabaseException
   {
      // The store must be the ProcedureInvoker returned by execute, as with every cast of a store
      // here.
      ProcedureInvoker session = (ProcedureInvoker)store;

      ScriptParser definition;

      // An object without text is parsed from its file path; otherwise the text is parsed under
      // its directory and file name.
      if (StringUtils2.isNullOrEmpty(sr.fourthText))
      {
         definition = new ScriptParser(sr.thirdText);
         definition.parse();

         return OperationIterator.open(session,
            definition, null, options, handler, true);
      }
      else
      {
         definition = new ScriptParser(null);

         definition.initialize(sr.secondText, sr.firstText,
            sr.fourthText, null, null);

         return OperationIterator.open(session,
            definition, null, options, handler, true);
      }
   }

   OperationIterator buildRequest(
      RecordStore store, Visitable2 root,
      Hashtable options, PacketHandler handler)
            throws DatabaseException
   {
      return OperationIterator.open((ProcedureInvoker)store,
         root, null, options, handler, true);
   }

   /**
    * Gives a parser for the found object, or null when it has neither text nor path. Text wins
    * over a path; a jar path is read as a resource, and a plain path is parsed from the file.
    */
   ScriptParser buildObjectDefinition(DnsSettings sr)
         throws DatabaseException
   {
      ScriptParser definition;

      definition = null;

      if (sr != null)
      {
         if (sr.fourthText != null)
         {
            definition = new ScriptParser(null);

            definition.initialize(sr.secondText, sr.firstText,
               sr.fourthText, null, null);
         }
         else if (sr.thirdText != null)
            if (StringUtils2.isJarPath(sr.thirdText))
            {
               String resName = StringUtils2.jarEntryName(sr.thirdText);

               definition = new ScriptParser(null);
               definition.echoEnabled = false;

               String resText;
               try
               {
                  resText = StringUtils2.readResource(resName);
               }
               catch (IOException e)
               {
                  // A resource read failure is turned into a DatabaseException with state "HY000"
                  // and the resource name.
                  throw new DatabaseException("HY000", "Cannot read the resource '" + resName + "': " + e.getMessage(), e);
               }
               definition.initialize(null, resName, resText, null, null);
            }
            else
            {
               definition = new ScriptParser(sr.thirdText);
               definition.parse();
            }
      }

      return definition;
   }

   /**
    * Computed once from the configured base path and reused; it is not guarded by lock.
    */
   private String getRootPath()
   {
      if (rootPath == null)
         rootPath = StringUtils2.normalizeRoot(config.getBasePath(), false);

      return rootPath;
   }

   /**
    * Only names ending in ".rsd" or ".rsb" count, and names that JavaTypeMapper marks as special
    * are left out.
    */
   private static boolean isSchemaFile(String name)
      throws DatabaseException
   {
      if (!StringUtils2.endsWithText(name, ".rsd", true) &&
            !StringUtils2.endsWithText(name, ".rsb", true))
         return false;

      if (JavaTypeMapper.isSpecialName(name))
         return false;

      return true;
   }

   /**
    * A new engine session for the connection, as the provider builds its own.
    */
   static CloudMetadata createSession(CDataConnection config)
      throws DatabaseException
   {
      return createEngine(config);
   }

   /**
    * Builds the script engine from the configuration: optimization switches, a directory of native
    * libraries and the operation resolver.
    */
   private static CloudMetadata createEngine(
      CDataConnection config)
         throws DatabaseException
   {
      String baseDir;
      String binDir;
      String homeDir;

      String[] values;

      values = config.getStringArrayOption(
         ConnectorProperty.DisableEngineOptimization);

      // The two recognized names clear process-wide ConnectionOptions flags, so they affect every
      // connection; other names are ignored.
      if (values != null)
         for (String value : values)
            if (value.equals("ITERATOR_SHALLOW_CLONE_RESULTS"))
               ConnectionOptions.setFlag(40, false);
            else if (value.equals("COMPLEX_RSBSCRIPT"))
               ConnectionOptions.setFlag(41, false);

      baseDir = null;

      try
      {
         // The base directory is the default path if it holds ".dll" files, else its "bin"
         // subdirectory if that does; otherwise it stays null. Any failure here also leaves it
         // null.
         homeDir = StringUtils2.normalizePath(
            config.getDefaultPath());

         if (!StringUtils2.isNullOrEmpty(homeDir))
         {
            binDir = StringUtils2.resolvePath(homeDir, "bin");

            if (StringUtils2.listFilesMatching(homeDir, "*.dll").length != 0)
               baseDir = homeDir;
            else if (StringUtils2.isDirectory(binDir) &&
                  StringUtils2.listFilesMatching(binDir, "*.dll").length != 0)
               baseDir = binDir;
         }
      }
      catch (Exception e)
      {
      }

      ClassResolver2 resolver;

      Class _class =
         (Class)config.getOption(
            ConnectorProperty.RSBKnownOperations);

      // A configured resolver class is created through its no-argument constructor, and a failure
      // is raised as a DatabaseException with the stack trace text.
      if (_class != null)
         try
         {
            resolver = (ClassResolver2)_class.newInstance();
         }
         catch (Exception e)
         {
            throw new DatabaseException("", StringUtils2.getStackTraceText(
               e), e);
         }
      else
         resolver = createDefaultOperations();

      // Resolvers that are also Evaluators get the configuration before the engine uses them.
      if (resolver instanceof Evaluator)
         ((Evaluator)resolver).configure(config);

      return new CloudMetadata(null, baseDir, resolver, 8);
   }

   private static ClassResolver2 createDefaultOperations()
   {
      return ClassLookup.getInstance();
   }
}
