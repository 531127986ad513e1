package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class IncludeCElement implements ContentWriter
{
	/** Tag names of the element. */
	final static SchemeResolver TAG_DEFINITION = new SchemeResolver("includec", "rsb:includec", "api:includec", "arc:includec");

	/** Resolved name of the element. */
	private String location = null;

	/** The element. */
	private TreeNode element = null;

	/** The name of the file we're including into the current buffer. */
	private FormatStringParser fileAttribute = null;

	/** The directory against which relative file names are resolved. */
	private String workingDir = null;

	/**
	 *
	 * @param element The TreeNode.
	 * @exception CodeLocationException
	 */
	public IncludeCElement (TreeNode element)
		throws CodeLocationException
	{		
		this.element = element;

		// Validate the name.
		this.location = TAG_DEFINITION.buildName(element);

		this.workingDir = this.element.descriptor.directory;
		
	    for (Enumeration e = this.element.filters.elements();  e.hasMoreElements();)
		{
		    XmlAttribute2 attribute = (XmlAttribute2) e.nextElement();
		    String name = attribute.getName();
		    String value = attribute.getValue();
            
			// Any attribute whose name starts with "file" or "document" sets the file; a later one
			// replaces an earlier one.
			if (name.toLowerCase().startsWith("file") || name.toLowerCase().startsWith("document"))
            	this.fileAttribute = new FormatStringParser(value, this.element);
            else
            	throw new CodeLocationException(this.getContent(), "Unknown attribute " + name + ".", this.element);
        }
	}

	/**
	 * Implementation executed at runtime.
	 *
	 * @param context The ScriptExecutionContext.
	 * @exception DatabaseException There is a problem running the RSB.
	 */
	@Override
	public void write5(ScriptExecutionContext context)
		throws DatabaseException
	{
		
		context.enter(this.element.kind);

		context.addListener(this);

		try
		{
			writeInclude(this, context);
		}
		catch(DatabaseException ex)
		{
			context.handleError(this, ex);

			throw ex;
		}
		finally
		{
			context.removeListener(this);
		}
	}
	   
    
 	public static void writeInclude(IncludeCElement ce, ScriptExecutionContext context)
 		throws DatabaseException
	{
		String fileName = null;

		OutputStream out  = context.getOutputStream();

		// Without an output stream nothing is included and the file name is not evaluated.
		if(out == null) return;

		fileName = ce.fileAttribute.evaluateToString(context);

		try
		{
		    // An empty or null file name includes nothing.
		    if (fileName == null || fileName.equals(""))
		        return;

		    String workingDir = ce.workingDir;

		    // See if we're using a workspace path.
		    if(fileName.indexOf('~') != -1)
		    {
		        fileName = Utils.resolveWorkingPath(context, fileName);
		    }
		    else
		    {
		        // See if a relative path was supplied.
		        if(workingDir != null)
		            fileName = Utils.resolveRelativePath(context, workingDir, fileName);
		    }

		    fileName = Utils.resolveItemPath(context, fileName).key;
		    InputStream fileStream = null;

		    try
		    {
		        fileStream = new FileRouter(context).openInputStream(fileName, "r", false);

		        byte[] inputBuffer =  new byte[10240];
		        int bytesRead = 0;
		      
		        // Write data until we reach the end.
		        while ((bytesRead = fileStream.read(inputBuffer, 0, 10240)) > 0)
		        {		    	
				    out.write(ByteStrings.copyRange(inputBuffer, 0, bytesRead));
		        }
		    }
		    finally
		    {
		        // Errors on close are ignored so they do not hide the result of the copy.
		        try {if (fileStream != null) fileStream.close();}
		        catch(Exception e) {}
		    }
		}
		catch(Exception e)
		{
			// Any failure, including a missing file, is reported with the resolved file name.
			throw new CodeLocationException(
		        ce.getContent(),
		        "Could not include file " + fileName + ". " + SqlException2.messageOf(e), ce.element);
		}
	}

	@Override
  	public String getContent()
	{
		return this.location;
	}

	/**
	 * Simple constructor; mainly intended for testing
	 */
	public IncludeCElement(String loc, String file, String dir)
		throws CodeLocationException 
	{
		this.location = loc;
		
		if(file != null) this.fileAttribute = new FormatStringParser(file, null);

		this.workingDir = dir;
	}

	/**
	 * Translate to .NET / api.
	 * @param writer The CodeWriter
	 */
	@Override
	public void writeItem(CodeWriter writer)
		throws DatabaseException
	{
		if(writer instanceof CodeBuilder)
		{
			generateCode((CodeBuilder)writer);
		}
		else
			writer.unsupported(this.getContent());
	}

	private void generateCode(CodeBuilder b)
		throws DatabaseException
	{
		if(this.element != null) b.appendLiteral(this.element).newLine();
		
	    b.append2("RSBIncludecKeyWord").append2(".Exec(");
		b.newInstance("RSBIncludecKeyWord", this.getContent(), this.fileAttribute, "getWorkingDirectory()").append2(", ");
		b.appendContext().append2(")").endStatement();
	}
}
