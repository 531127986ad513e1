package WelveVex;

import java.io.IOException;

/**
 * Bridges service callbacks to the connection; every callback reads the connection passed at
 * construction, so it must not be null.
 */
public class ServiceAdapter implements ServiceCallbacks
{
    //---------------------------------------------------------------------------
    // Construction
    //---------------------------------------------------------------------------
    public ServiceAdapter(ScriptRunContext connection)
    {
        this.connection = connection;
    }


    //---------------------------------------------------------------------------
    // Writing output
    //---------------------------------------------------------------------------
    /**
     * Called to write text output during program execution.
     *
     * @param text The text to be written.
     */
    @Override
    public void writeOutput(String text) throws IOException {
        // Output is silently dropped when the connection has no stream; the stream is fetched
        // again for each use rather than cached.
        if ( connection.getStream() != null ) 
        {
            connection.getStream().write( ByteStrings.getUtf8Bytes(text) ) ; 
            // Flushes after every write so text appears as soon as it is produced.
            connection.getStream().flush();
        }
    }

    //---------------------------------------------------------------------------
    // Obtaining a data feed
    //---------------------------------------------------------------------------
    /**
     * Called to obtain a row source.
     *
     * @param name The name of the requested row source.
     * @return The row source, or null if none exists with that name.
     */
    @Override
    public Column3 getFeed(String name)
    {
        // Returns null rather than throwing when no item has the given name.
        Metadata item = connection.getItem(name);
        Row row = null ;
        if ( item != null )
        {
            row = new Row( item ) ;
            // Feeds handed out here are always writable.
            row.setWritable(true);
        }
        return row ;
    }


    //---------------------------------------------------------------------------
    // Executing functions and evaluating expressions
    //---------------------------------------------------------------------------
    /**
     * Called to evaluate a function or a format.
     *
     * @param name The name of the requested function or format.
     * @param arguments The argument values to be passed in
     * @param types The types of the arguments being passed in the arguments param
     * @return The evaluated expression.  Either a function return value or formatted text.
     */
    @Override
    public String format(String name, String[] arguments, String[] types) throws DatabaseException {
          // An unknown function name yields an empty string, not an error.
          String result = "";
          Function2 function = connection.getFunctionOrNull(name);
          if ( function != null )
              result = function.evaluate(arguments, types);
          
          return result;
      }

    @Override
    public String formatEntry(String name, Column3 argument, String[] parameterTypes) throws DatabaseException {
		String result = "";
		// As with format, an unknown name yields an empty string.
		TableFormatterPlugin function = connection.getMethodInfo(name); 
		if( function != null)
			result = function.execute(argument, parameterTypes);
		
		return result ;
	}	

    @Override
    public String formatFeed(String name , String feedname, String[] parameterTypes) throws DatabaseException {
	    // The scope lookup result is discarded; this call always ends in a DatabaseException.
	    connection.getFunctionScope(name) ;
	    throw new DatabaseException("Not_Implemented","The formatting for a feed has not yet been implemented in the language service.");
	}	

    @Override
    public void storeFeed( String feed , Column3 arg ) throws DatabaseException {
    	// Assumes the argument is a Row; any other Column3 throws ClassCastException.
    	Metadata item = ((Row)arg).getItem();
    	// Creates a collection named by the feed and adds the row's item to it.
    	Metadata collection = connection.createItem(feed);
    	collection.write(item, false);
   	}
      
    @Override
	public void deliver( java.lang.String name , java.lang.String title , java.lang.String description ) throws DatabaseException {
		// Publishing goes straight to the connection's data source with no null check.
		RecordWriter2 source = connection.getDataSource();
		source.setEntry(name, title, description);
	}

    
    //---------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------
    private ScriptRunContext connection = null;

    
}
