/*
 * Caches the output of a script under either a file path or a key built from an expression. The
 * first constructor reads and checks the owner's attributes; the second takes the same settings
 * directly, in the parameter order of the declaration evaluateKeyWord emits. During execution
 * write5 either serves a valid cache file, parsed into nodes or copied as raw bytes, or, in raw
 * mode, swaps the output stream for a CacheTeeOutputStream that also feeds the cache. Afterwards
 * finishCache closes that tee and applyCachedResults writes node contents to the cache file;
 * cached records whether anything was served.
 */
package WelveVex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class FeedCache
implements ContentWriter
{
    // Instance members
    private TreeNode owner;
    private String name = null;    
    /**
     * Set once cached contents have been written out, so applyCachedResults does not rewrite the
     * cache.
     */
    private boolean cached = false;
    /**
     * Tee installed as the output stream while raw output is captured; finishCache closes it.
     */
    private CacheTeeOutputStream cacheWriter = null;    

    private String priority = "default";
    /**
     * Minutes a cache entry stays fresh; -1 means no duration was given.
     */
    long durationMinutes = -1;
    private FormatStringParser fileExpr = null;
    private FormatStringParser dependencyExpr = null;
    private FormatStringParser recurseDependencyExpr = null;
    private FormatStringParser keyExpr = null;
    private FormatStringParser updateExpr = null;
    private int formatType = 0;
    /**
     * Resolved path of the cache file; set only on the file path, null on the key path.
     */
    private String cacheFilePath = null;
    private String tableName = null;
    private String sourceFile = null;
    /**
     * Base URL, an underscore and the evaluated key; set only on the key path.
     */
    private String cacheKey = null;
    
    /**
     * True means cached content is replayed as data nodes; write5 clears it for .rst and .aspx
     * sources that have an output stream, which switches to raw byte copies.
     */
    public boolean storeAsNodes = true;

    //
    // Constructors
    //
    
    public FeedCache(TreeNode tree)
    throws CodeLocationException
    {
      owner = tree;
      name = SCHEME_RESOLVER.buildName(owner);
      sourceFile = owner.descriptor.info;

      KeywordElementFactory.validate(owner.getParent());

      // Only a parent whose URI matches the script scheme may hold a cache element.
      if (!ScriptOperation.SCRIPT_KIND.matchesScheme(owner.getParent().getUri()))
      {
        throw new CodeLocationException(name, 
          "Only results of a script can be cached, " + name + " cannot be a child of " + owner.getParent().getName() + ".",
          owner);
      }
      
      int i = 0;
      // Each attribute sets one option; an unrecognized name ends construction with an error.
      for (Enumeration e = owner.filters.elements(); e.hasMoreElements(); )
      {
        XmlAttribute2 filter = (XmlAttribute2) e.nextElement();
        String name = filter.getName();
        String value = filter.getValue();
        if (name.equals("duration"))
        {
          try
          {
            // Text that parseInt rejects is reported as not being a number of minutes.
            durationMinutes = Integer.parseInt(value);
          }
          catch (Exception e2)
          {
            throw new CodeLocationException(this.name, "Duration is specifed as number of minutes a feed may be cached before it is refreshed, '" + value + "' does not represent minutes.",
              owner);
          }
        }
        else if (name.equals("file"))
        {
          fileExpr = new FormatStringParser(value, owner);
        }
        else if (name.equals("key"))
        {
          keyExpr = new FormatStringParser(value, owner);
        }
        else if (name.equals("update"))
        {
          updateExpr = new FormatStringParser(value, owner);
        }
        else if (name.equals("priority"))
        {
          value = value.toLowerCase();
          // Every priority value ends in an exception: a recognized name is stored and then
          // reported as unsupported, and anything else gets the list of accepted names.
          if (value.equals("low") || value.equals("belownormal") || value.equals("normal") || value.equals("abovenormal") || value.equals("high") || value.equals("notremoveable"))
          {
            priority = value;
            throw new CodeLocationException(this.name, "The Java version of the RSSBus engine does not support cache priority.",
              owner);
          }
          else
          {
            throw new CodeLocationException(this.name, "Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.",
              owner);
          }
        }
        else if (name.equals("dependency"))
        {
          dependencyExpr = new FormatStringParser(value, owner);
        }
        else if (name.startsWith("recursedep"))
        {
          // Any attribute name beginning with recursedep is taken, not only an exact match.
          recurseDependencyExpr = new FormatStringParser(value, owner);
        }
        else if (name.equals("format"))
        {
          if (value.toLowerCase().equals("rss"))
          {
            formatType = 0;
          }
          else
          {
            throw new CodeLocationException(this.name, "Format must be one of the following: Rss.", 
            owner);
          }
        }
        else if (name.equals("table"))
        {
          tableName = value;
        }
        else
        {
          throw new CodeLocationException(this.name, "Unknown attribute " + name + ".",
            owner);
        }
          
        i++;
      }
      
      // A file cache needs an expiry rule, because without dependencies isCacheValid tests age
      // against durationMinutes, which would still be -1.
      if (durationMinutes == -1 && dependencyExpr == null && fileExpr != null)
        throw new CodeLocationException(this.getContent(), "The 'duration' (in minutes) or dependency must be specified to use the file cache.",
        owner);
        
      // At least one target is required; when both are given, write5 uses the key.
      if (fileExpr == null && keyExpr == null)
        throw new CodeLocationException(this.getContent(), "Either a file or a key must be specified to cache contents.",
        owner);

    }

    /**
     * @param cachedContents contents of the cache (if exists)
     */
    public void applyCachedResults(ScriptExecutionContext context, Vector cachedContents)
    {
      // When nothing was read from the cache, write the
      // collected contents to the cache file.

      if (!cached && (cacheFilePath != null || cacheKey != null))
      {
      	try
      	{
          // Only a file path is written here; on the key path this method stores nothing, and
          // write failures are ignored.
          if (cacheFilePath != null)
            FeedCache2.writeCache(context, cachedContents, cacheFilePath); 
        }
        catch (Exception e)
        {
        }
      }
    }


    /**
     * Key-path handling: a found cache object is replayed either as nodes or as raw bytes;
     * otherwise, in raw mode, output is teed into a ServiceFileOutputStream opened with the key,
     * duration, priority and dependencies.
     */
    private void startCaching(ScriptExecutionContext context)
    throws DatabaseException
    {
      // Check the DataCache
      
      Object cacheObi = null;

      if (cacheObi != null)
      {
        if (storeAsNodes)
        {       
  	      try
  	      {
            Vector cachedContents = (Vector)cacheObi;

            if (cachedContents.size() > 0)
            {
              // Write the first node to the current data
              Metadata firstNode = (Metadata)cachedContents.elementAt(0);
              context.currentData().write(firstNode, false);

              // Write the rest of the nodes as children
              for (int i=1; i<cachedContents.size(); i++)
              {
            	// Each further node becomes a new '*' item that is filled and then appended to the
            	// context.
            	context.currentItem().append("*");
                context.currentItem().write((Metadata)cachedContents.elementAt(i), false);
                context.append(context.currentItem());
              }
              cached = true;
            }
  	      }
  	      catch (Exception ecache) { }
        }
      	else
      	{
          try
          {
  	        byte[] streamedCacheBytes = (byte[])cacheObi;
            context.getStream().write(streamedCacheBytes);
            cached = true;
          }
          catch (Exception ecache2) { }
      	} 
      } // End -- Check the DataCache
      else if (!storeAsNodes)
      {
        // Write the output through to the cache
	    try
		{
		  String deps = null;
          if (dependencyExpr != null)
		    deps = dependencyExpr.evaluateToString(context);

          // Recursion applies only when the expression evaluates to a true value; with no
          // expression it is false.
          boolean recurseDeps = recurseDependencyExpr != null 
            && StringUtil2.toBoolean(recurseDependencyExpr.evaluateToString(context), false);
          
		  // durationMinutes is cast to int, so -1 is passed through when no duration was set.
		  ServiceFileOutputStream cache = new ServiceFileOutputStream(cacheKey,
            (int)durationMinutes, priority, deps, recurseDeps);
          CacheTeeOutputStream writer = new CacheTeeOutputStream(
            context.getStream(), cache, context);
          // Kept so that finishCache can close the tee after the script ends.
          cacheWriter = writer;
          context.setStream(writer);          
        }
        catch (Exception e)
        {
          // Could not open the cache file
          context.database.logException("Could not open the cache file " + cacheFilePath + ".", e);
        }
      } // End -- Write the output through to the cache
    }

    
    @Override
    public void write5(ScriptExecutionContext context)
    throws DatabaseException
    {
      // Sources ending in .rst or .aspx that already have an output stream are cached as raw bytes
      // rather than nodes.
      if (sourceFile != null && (sourceFile.endsWith(".rst") || 
        sourceFile.endsWith(".aspx")))
      {
        if (context.getStream() != null)
          storeAsNodes = false;
      }

      // When a key is set, the file attribute is not used at all.
      if (keyExpr != null)
      {
        // Use the DataCache
        cacheKey = Utils.getBaseUrl() + "_" + keyExpr.evaluateToString(context);

        startCaching(context);
      } // End -- Use the DataCache
      else
      {
		// This branch needs fileExpr; the first constructor guarantees it when no key is set.
		String file = fileExpr.evaluateToString(context);
	      
        // Use the file cache
        cacheFilePath = Utils.resolveWorkingPath(context, file);             

        // Check for a cache entry
        RemoteFileSystem fserv = (RemoteFileSystem)context.createService("file.service");
        // A one-element array lets isCacheValid return the last-update time it read alongside its
        // boolean result.
        long[] lastUpdate = new long[1];
        
        // True means the cache file is usable and should be served.
        boolean cacheValid = isCacheValid(context, lastUpdate, fserv);

        if (cacheValid)
        {                 
          // Cache is valid, read from the cache file
		  if (refreshCacheEntry(context, file, lastUpdate[0]))
		  {
            // Nodes mode parses the cached file as RSS into the context; raw mode copies its bytes
            // to the output stream. Both set cached only on success.
            if (storeAsNodes)
              copyFileThroughParser(context, fserv);
            else
              copyFileToOutput(context, fserv);
		  }
		  else
		    cached = true;
        }
        else if (!storeAsNodes)
        {
          // Cache missing or stale in raw mode: the current stream and the cache file are wrapped
          // in a CacheTeeOutputStream, which becomes the context's stream.
          try
          {
            ServiceFileOutputStream cache = new ServiceFileOutputStream(cacheFilePath, context);
            CacheTeeOutputStream writer = new CacheTeeOutputStream(
              context.getStream(), cache, context);
  
            cacheWriter = writer;
            context.setStream(writer);
          }
          catch (Exception e)
          {
            // Could not open the cache file
            context.database.logException("Could not open the cache file " + cacheFilePath + ".", e);
          }
        }
      } // End -- Use the file cache
    }


    /**
     *	Returns true if the cache file can be used, false if it must be refreshed.
     */
    private boolean isCacheValid(ScriptExecutionContext context, long[] lastUpdate, RemoteFileSystem fserv)
    throws DatabaseException
    {
      // An update expression that evaluates to true, in any letter case, forces a refresh.
      if (updateExpr != null && updateExpr.evaluateToString(context).equalsIgnoreCase("true"))
      	return false;
      
      try
      {
        // Get the last update time
        lastUpdate[0] = fserv.getSize(cacheFilePath);
      }
      catch (Exception e)
      {
        // Cache file does not exist or is corrupt,
        // refresh the cache
        return false;
      }
   
      // A source modified in the same millisecond or later also counts as changed;
      // File.lastModified gives 0 for a missing file, which never invalidates.
      File f = new File(sourceFile);
      if (f.lastModified() >= lastUpdate[0])
      {
        // The source file changed after the cache was written.
        return false;
      }

      // Determine whether the cache is still valid or not.
        
      if (dependencyExpr != null)
      {
		String deps = dependencyExpr.evaluateToString(context);
		// An expression that evaluates to empty is an error, not an empty dependency list.
		if (StringUtil2.isEmpty(deps))
		  throw new DatabaseException(this.getContent(), "The dependency list should not be empty.");
			    
        boolean recurseDeps = recurseDependencyExpr != null 
          && StringUtil2.toBoolean(recurseDependencyExpr.evaluateToString(context), false);

        return !hasModifiedDependency(lastUpdate[0], deps, recurseDeps, fserv);
      }
      else 
      {
        // Check the duration
        return lastUpdate[0] <= System.currentTimeMillis() 
          && ((System.currentTimeMillis() - lastUpdate[0]) < durationMinutes * 60L * 1000L);
      }
    }


    /**
     * Returns true on the first dependency newer than time. Any lookup failure, including the
     * recurse-mode rejection, is rethrown as one DatabaseException naming the dependency.
     */
    private boolean hasModifiedDependency(long time, String deps, 
      boolean recurseDeps, RemoteFileSystem fserv)
    throws DatabaseException
    {
      // Dependencies are comma-separated; the first one newer than time ends the scan.
      Vector dependencies = Utils.splitTokens(deps, ",");
      for (int i=0; i<dependencies.size(); i++)
      {
        String dependency = (String)dependencies.elementAt(i);

        try
        {
          // Only a ResourceRegistry can tell directories apart, so only it supports directory and
          // recursive checks.
          if (fserv instanceof ResourceRegistry)
          {
            if (hasModifiedDependencyInDir(time, dependency, recurseDeps, (ResourceRegistry)fserv))
              return true;
          }
          else
          {
            if (recurseDeps)
              throw new DatabaseException(this.getContent(), "File service does not support Recurse Dependency mode. " + fserv.toString());
        
            long size = fserv.getSize(dependency);
            if (size > time)
              return true;
          }
        }
        catch (Exception e)
        {
          throw new DatabaseException(this.getContent(), "Could not check the last modified time for the dependency: " + dependency + ". The error was " + SqlException2.messageOf(e));
        }
      }
      
      return false;
    }
    
    /**
     * Checks the path itself, then, when its entry value is 'dir', every listed entry: files by
     * getSize against time, and subdirectories by recursion only when recurseDeps is set. Example:
     * with time 1000, a file entry reporting 1500 returns true.
     */
    private boolean hasModifiedDependencyInDir(long time, String path, boolean recurseDeps,
      ResourceRegistry datafile) throws IOException, DatabaseException
    {
      long size = datafile.getSize(path);
      if (size > time)
        return true;
      else
      {
        String directoryType = datafile.getEntryValue(path, "");
        if (StringUtil2.equalsText(directoryType, "dir"))
        {
          ResourceEntry[] entries = datafile.listEntries(path, "*", "");
          for (int i=0; entries != null && i<entries.length; i++)
          {
            // path is reused for the current entry, since the directory's own path is not needed
            // after listing.
            path = entries[i].path;
            directoryType = datafile.getEntryValue(path, "");

            if (StringUtil2.equalsText(directoryType, "dir"))
            {
              if (recurseDeps && hasModifiedDependencyInDir(time, path, recurseDeps, datafile))
                return true;
            }
            else
            {
              size = datafile.getSize(path);
              if (size > time)
                return true; 
            }
          }
        }
      }
      
      return false;
    }

    private void copyFileToOutput(ScriptExecutionContext context, RemoteFileSystem fserv)
    {
      InputStream streamToCache = null;

      try
      {
        // Copies in 200 KB chunks straight to the current stream; on any error cached stays false
        // and any partial output remains.
        byte[] bytes = new byte[1024 * 200];
        streamToCache = fserv.openInputStream(cacheFilePath, "r", false);
        int bytesRead = 0;
        while ((bytesRead = streamToCache.read(bytes)) != -1)
        {
		  context.getStream().write(bytes, 0, bytesRead);
        }
        cached = true;
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (streamToCache != null)
        {
          try
          {
            streamToCache.close();
          }
          catch (Exception e) { }
        }
      }
    }

    private void copyFileThroughParser(ScriptExecutionContext context, RemoteFileSystem fserv)
    {
      InputStream streamToCache = null;
      // Handler that turns the parsed cached feed back into items in the context.
      RssFeedHandler writeToContents = new RssFeedHandler(context);

      try
      {
        int bytesRead = 0;
        byte[] bytes = new byte[1024 * 200];
        streamToCache = fserv.openInputStream(cacheFilePath, "r", false);
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        while ((bytesRead = streamToCache.read(bytes)) != -1)
        {
          // Chunks are collected and decoded together, so a multi-byte character split across a
          // 200 KB boundary stays whole.
          contents.write(bytes, 0, bytesRead);
        }
        byte[] allBytes = contents.toByteArray();
        // The whole file is decoded with ByteStrings.newString and parsed in one pass; errors are
        // swallowed, leaving cached false.
        writeToContents.parseText(ByteStrings.newString(allBytes, 0, allBytes.length));
        cached = true;
      }
      catch (Exception e)
      {
      }
      finally
      {
        if (streamToCache != null)
        {
          try
          {
            streamToCache.close();
          }
          catch (Exception e) { }
        }
      }
    }

    /**
     *	Passes the cache file to WebUtils while a job is current.
     *
     *  @return always true.
     */
    private boolean refreshCacheEntry(ScriptExecutionContext context, String file, long previousUpdate)
    {
      boolean success = true;
      
      // Calls Utils.fileCacheKey only while a ScheduledJob is current; the returned value does not
      // depend on it.
      if (ScheduledJob.current() != null)
        Utils.fileCacheKey(context, file);
      
      return success;
    }


    /**
     * Tells whether a cache object was found
     */
   public boolean isCached()
   {
     return cached;
   }

    
   
   /**
    * @param ex if not null, then discard the new cache data and keep original
    */
   public void finishCache(ScriptExecutionContext context, Exception ex)
   {
     try
     {
       // An exception from the script skips closeCache, so it runs only after a clean finish;
       // errors while closing are only logged.
       if (cacheWriter != null && ex == null)
         cacheWriter.closeCache();
     }
     catch (Exception e)
     {
       context.database.logException("Could not write to the cache.", e);
     }
   }

   @Override
   public String getContent()
   {
     return name;
   }

   /**
    * @param durationMinutes -1 if no specified duration; positive duration otherwise
    */
   public FeedCache(int durationMinutes, String fileExpr, 
   	 String keyExpr, String priority, String dependency, 
   	 String recurseDependency, int formatType, 
     String table, String update, String source)
   throws CodeLocationException
   {
     // Builds the same state from compiled settings with no owner, so name and getContent stay
     // null, and null expressions leave their options unset.
     this.durationMinutes = durationMinutes;
     
     if (fileExpr != null)
       this.fileExpr = new FormatStringParser(fileExpr, null);
     if (keyExpr != null)
       this.keyExpr = new FormatStringParser(keyExpr, null);
     this.priority = priority;
     if (dependency != null)
       this.dependencyExpr = new FormatStringParser(dependency, null);
     if (recurseDependency != null)
       this.recurseDependencyExpr = new FormatStringParser(recurseDependency, null);
     this.formatType = formatType;
     this.tableName = table;
     this.sourceFile = source;
     if (update != null)
       this.updateExpr = new FormatStringParser(update, null);
   }

    

   @Override
   public void writeItem(CodeWriter qwb)
   throws DatabaseException
   {
     // Compiling this element directly never succeeds: a CodeBuilder gets an exception and other
     // writers get unsupported.
     if (qwb instanceof CodeBuilder)
       rejectCacheKeyWord((CodeBuilder)qwb);
     else
       qwb.unsupported(getContent());
   }

   private void rejectCacheKeyWord(CodeBuilder obc)
   throws DatabaseException
   {
     throw new DatabaseException(this.getContent(), "RSBCacheKeyWord only should be compiled via RSBRootKeyWord.");
   }


   public String evaluate(CodeWriter qwb)
   throws DatabaseException
   {
     if (qwb instanceof CodeBuilder)
       return evaluateKeyWord((CodeBuilder)qwb);
     else
       qwb.unsupported(getContent());
     return null;
   }
      
   String evaluateKeyWord(CodeBuilder obc)
   throws DatabaseException
   {
     // The owner's node is written first, so the generated declaration follows it.
     if (owner != null)
       obc.appendLiteral(owner).newLine();
     // Arguments follow the parameter order of the ten-argument constructor, with the source file
     // taken from a generated getFileBeingParsed() call.
     String virtualResult = obc.declareVariable("RSBCacheKeyWord", getContent(), 
       durationMinutes, fileExpr, keyExpr, priority, dependencyExpr, 
       recurseDependencyExpr, formatType, tableName, updateExpr, 
       "getFileBeingParsed()");
     obc.endStatement();
     
     return virtualResult;
   }

    
   public String getSourceFile() 
   {
	   return sourceFile;
   }
   
   public void setSourceFile(String _file)
   {
     sourceFile = _file;
   }

   /**
    * Lists the schemes that name this element; the first constructor builds name from it.
    */
   static final SchemeResolver SCHEME_RESOLVER = new SchemeResolver("cache", "rsb:cache", "api:cache", "arc:cache");
   private static final int DEFAULT_INDEX = 0;
}
