/*
 * Builds a table's script file from a request and writes it to disk. generateSchema stores the
 * request and its connection in fields. It checks that the location folder exists and that
 * TableName plus .rsd stays directly inside it. Then it either stops at an existing file or
 * assembles the XML from the hooks getApiInfoAttributes, getInfoElements, getScriptBody and
 * getMethodBody. getColumnValues and getColumnCount read column metadata from the stored request,
 * so they rely on generateSchema having run. The result goes back in AffectedTables as "1" after a
 * write, or "0" when an existing file is kept.
 */
package WelveVex;

import java.io.File;
import java.io.IOException;

public abstract class SchemaScriptGenerator implements Visitable2
{
	// Parameter names of the schema request
	public static final String LOCATION          = "location";
	public static final String TABLE_NAME        = "TableName";
	public static final String SCHEMA_NAME       = "SchemaName";
	public static final String CATALOG_NAME      = "CatalogName";
	public static final String CREATE_NOT_EXIST  = "CreateNotExist";

	/**
	 * Output parameter set by generateSchema. The COLUMN_ lists below are parallel, one item per
	 * column, and must all match the count of ColumnNames.
	 */
	public static final String AFFECTED_TABLES       = "AffectedTables";
	public static final String COLUMN_NAMES          = "ColumnNames";
	public static final String COLUMN_DATA_TYPES     = "ColumnDataTypes";
	public static final String COLUMN_SIZES          = "ColumnSizes";
	public static final String COLUMN_SCALES         = "ColumnScales";	
  public static final String COLUMN_IS_KEYS        = "ColumnIsKeys";
	public static final String COLUMN_IS_NULLS       = "ColumnIsNulls";
	public static final String COLUMN_DEFAULTS       = "ColumnDefaults";
	public static final String COLUMN_AUTO_INCREMENTS = "ColumnAutoIncrements";

	public static final String HTTP_GET              = "GET";
	public static final String HTTP_POST             = "POST";
	public static final String HTTP_MERGE            = "MERGE";
	public static final String HTTP_DELETE           = "DELETE";

  public static final int    OPTION_0 = 0;

  public static final int    OPTION_1 = 1;

  public static final int    OPTION_2 = 2;

  public static final int    OPTION_3 = 3;

  public static final int    OPTION_4 = 4;

  public static final int    OPTION_5 = 5;

  public static final int    OPTION_6 = 6;

  public static final int    OPTION_7 = 7;

	// this is the order of how methods are output
	public static final String[] HTTP_METHODS = { HTTP_GET, HTTP_POST, HTTP_MERGE, HTTP_DELETE };

	/**
	 * Null until generateSchema runs; the hooks and the column helpers read these fields.
	 */
	protected RecordStore request;
	protected DriverConnection connection;

	@Override
	public String describe() { return null; }

	@Override
	public void accept( RecordStore request ) throws DatabaseException
	{
		generateSchema( request );
	}

	public void generateSchema( RecordStore request )
		throws DatabaseException
	{
    // Initializing
    this.request = request;
    // The connection comes from the request's "connection" object; a value of another type fails
    // this cast with a ClassCastException.
    connection = (DriverConnection) request.getObjectValue("connection");

		String fileName = "";
		String path = request.readString( LOCATION );
		String affectedTables = "";
		String tableName = request.readString( TABLE_NAME );
		// CreateNotExist defaults to false, so an existing file is an error unless the request
		// says otherwise.
		boolean createNotExist = StringUtil2.parseBoolean( request.readString( CREATE_NOT_EXIST ), false );
		String description = "";
		String apiScriptFile = "";
    // TableName "Orders" gives the file name Orders.rsd, which is joined onto the location.
    fileName = tableName + "." + "rsd";
		apiScriptFile = StringUtil2.joinPath( path, fileName );

    if (!StringUtil2.directoryExists( path )){
      throw Messages3.createError( "CreateSchemaBase", "The {0} folder does not exist.", new Object[]{ path });
    }

    try{
      // Canonical paths resolve "..", "." and symbolic links, so the file must land directly in
      // the folder. TableName "../x" resolves outside the folder and "sub/x" below it, and both
      // are rejected.
      File baseDir = new File( path ).getCanonicalFile();
      File target = new File( baseDir, fileName ).getCanonicalFile();
      if (!baseDir.equals( target.getParentFile() )){
        throw Messages3.createError( "CreateSchemaBase", "The {0} file is not in the {1} folder.", new Object[]{ apiScriptFile, path });
      }
    }
    catch (IOException ex){
      throw Messages3.createError( "CreateSchemaBase", "Writing CreateSchema script is failed. Error:{0}", new Object[]{StringUtil2.describe(ex)});
    }

		if (StringUtil2.fileExists( apiScriptFile ))
		{
			// With CreateNotExist set, an existing file is left untouched and the request reports
			// 0 affected tables.
			if (createNotExist)
			{
				affectedTables = "0";
				request.writeString( AFFECTED_TABLES, affectedTables );
				request.flush();
				return;
			}
			else{
        throw Messages3.createError( "CreateSchemaBase", "The {0} file exists.", new Object[]{ apiScriptFile });
      }
		}

    // At this point we know we're going to create a file
    StringBuilder script = new StringBuilder();

  	script.append("<api:script xmlns:api=\"http://script-ns.example/ns?v1\" "
  				 	+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" "
  				 	+ "xmlns:other=\"http://script-ns.example/ns?v1\">\n\n");

		// Both values go through escapeXmlAttribute because they sit inside double-quoted
		// attributes; description is always empty here.
		script.append( "  <api:info title=\"" + escapeXmlAttribute( tableName ) + "\" "
					+ "desc=\"" + escapeXmlAttribute( description ) + "\" other:version=\"20\" " );
    // extra attributes supplied by subclasses
    script.append( getApiInfoAttributes() );

		script.append(">\n");

		script.append("    <!-- You can modify the name, type, and column size here.  "
					+ "The name must match the values in the api:script block below -->\n");

		// Every column list must hold as many items as ColumnNames before the column hooks run, so
		// getColumnValues finds the same positions in each list.
		int columns = request.countItems( COLUMN_NAMES );

    // total number of columns should match for every column attribute
    if( columns != request.countItems( COLUMN_AUTO_INCREMENTS )
        ||
      columns != request.countItems( COLUMN_DATA_TYPES )
        ||
      columns != request.countItems( COLUMN_SIZES )
        ||
      columns != request.countItems( COLUMN_SCALES )
        ||
      columns != request.countItems( COLUMN_IS_KEYS )
        ||
      columns != request.countItems( COLUMN_IS_NULLS )
        ||
      columns != request.countItems( COLUMN_DEFAULTS ) )
		{
			throw Messages3.createError( "Create SchemaBase", "The count of attribute for columns does not match.", new Object[]{} );
    }

    // the subclass builds the info element
    script.append( getInfoElements() );

		script.append("  </api:info>\n\n");

    // SCRIPT Body
    script.append( getScriptBody() );

  	// Methods which are requested in order
    for (int i = 0; i < HTTP_METHODS.length; i++)
		{
      // each subclass generates its own body
      String body = getMethodBody( HTTP_METHODS[ i ] );

      // skip methods without a body
      if (StringUtil2.isBlank( body )){
        // A blank body leaves the whole method element out, which is how a subclass skips a
        // method.
        continue;
      }

      // Elements appear in HTTP_METHODS order (GET, POST, MERGE, DELETE), regardless of the
      // subclass.
      script.append( "  <api:script method=\"" ).append( HTTP_METHODS[ i ] ).append( "\">\n" );

      script.append(body);

      script.append(
        "  </api:script>\n");

    }

		// Closes the root element opened at the start of the script.
		script.append( "</api:script>" );

    try{
      // AffectedTables becomes 1 only after the write succeeds. Any exception from the write,
      // writeString or flush is rethrown as a CreateSchemaBase error that carries its description.
      ProtectedFiles.writeTextFileAppend( request, script.toString(), apiScriptFile, 2, false );

		affectedTables = "1";
		request.writeString( AFFECTED_TABLES, affectedTables );

		request.flush();
    }
		catch (Exception ex){
      throw Messages3.createError( "CreateSchemaBase", "Writing CreateSchema script is failed. Error:{0}", new Object[]{StringUtil2.describe(ex)});
    }
	}

  /**
   * Replaces the five XML special characters with entities, e.g. a"b&c becomes a&quot;b&amp;c.
   * String.valueOf turns a null value into the text null.
   */
  private static String escapeXmlAttribute( String value )
  {
    String text = String.valueOf( value );
    StringBuilder sb = new StringBuilder( text.length() );
    for (int i = 0; i < text.length(); i++){
      char ch = text.charAt( i );
      switch (ch){
        case '&': sb.append( "&amp;" ); break;
        case '<': sb.append( "&lt;" ); break;
        case '>': sb.append( "&gt;" ); break;
        case '"': sb.append( "&quot;" ); break;
        case '\'': sb.append( "&apos;" ); break;
        default: sb.append( ch );
      }
    }
    return sb.toString();
  }

  /**
   *  Returns extra attributes for the <api:info> element
   */
  protected String getApiInfoAttributes() throws DatabaseException
  {
    // The returned text is appended raw after other:version inside the opening info tag, so an
    // override must start with a space and escape its own values.
    return "";
  }

  /**
   * Should return the content of the <api:info> element
   * to the generateSchema() method to put in the output
   */
	protected abstract String getInfoElements() throws DatabaseException;

  /**
   * Should return the script body placed after the <api:info> element
   * by generateSchema()
   */
  protected abstract String getScriptBody() throws DatabaseException;

  /**
   * Should return the contents of the <api:script method="httpName">
   *                                </api:script>
   * to the generateSchema()
   */
  protected abstract String getMethodBody( String httpName ) throws DatabaseException;

  /**
   * Returns an array of strings of length 8
   * with the meta data for the column found at the index in the request
   */
  protected String[] getColumnValues( int index ) throws DatabaseException
  {
    // Slots follow the request lists: name, data type, size, scale, is-key, is-null, default and
    // auto-increment.
    String[] columns = new String[8];
    columns[0] = request.readSubstring( COLUMN_NAMES,index );
    columns[1] = request.readSubstring( COLUMN_DATA_TYPES,index );
    columns[2] = request.readSubstring( COLUMN_SIZES,index );
    columns[3] = request.readSubstring( COLUMN_SCALES,index );
    columns[4] = request.readSubstring( COLUMN_IS_KEYS,index );
    columns[5] = request.readSubstring( COLUMN_IS_NULLS,index );
    columns[6] = request.readSubstring( COLUMN_DEFAULTS,index );
    columns[7] = request.readSubstring( COLUMN_AUTO_INCREMENTS,index );
    return columns;
  }

  /**
   * Returns the total number of columns in the request
   */
  protected int getColumnCount() throws DatabaseException
  {
    // This is the same count that generateSchema checked against the other column lists.
    return request.countItems( COLUMN_NAMES );
  }
}
