package WelveVex;

import java.io.OutputStream;
import java.util.Enumeration;

/*******************************************************************************
 * Print tag element. Writes its content, evaluated unless in literal mode, to the
 * output stream and optionally to the feed.
 * The content may contain formatters to insert dynamic content inside the static text.
 *****************************************************************************************************************/
public class PrintTag implements ContentWriter
{
  // The limit of the buffer used to print large buffers
  private static final int BUFFER_LIMIT = 32 * 1024;
  /**
   * Any of these four names identifies a print element.
   */
  static final SchemeResolver KEYWORD = new SchemeResolver( "print", "rsb:print", "api:print", "arc:print" );
  /** Name of the tag with the namespace if any. */
  private String tagName = null;
  /** Formatted content of the tag. */
  private StringBuffer content = new StringBuffer();
  /** Compiled version of the tag content if containing dynamic content. */
  private FormatStringParser compiled;
  /** True if the content is printed as is, without evaluation. */
  boolean literalMode = false;
  /** Xml element. */
  private TreeNode element;
  /** True if the content is also written to the feed. */
  boolean printToFeed = false;

  /**
   * Print tag constructor.
   * @param element The owning xml element of this print statement.
   */
  public PrintTag( TreeNode element ) throws CodeLocationException
  {
    this.element = element;
    this.tagName = KEYWORD.buildName( element );
    content.append( this.element.value );
    int i = 0;
    // Only printtofeed and literal are accepted; any other attribute throws. The value must be
    // "true" in any case to set the flag; any other value leaves it false.
    for( Enumeration enumeration = this.element.filters.elements(); enumeration.hasMoreElements(); i++ )
    {
      XmlAttribute2 attribute = ( XmlAttribute2 ) enumeration.nextElement();
      String localName = attribute.getName();
      String value = attribute.getValue();
      if( localName.equalsIgnoreCase( "printtofeed" ) )
        printToFeed = value.toLowerCase().equals( "true" );
      else if( localName.equalsIgnoreCase( "literal" ) )
        literalMode = value.toLowerCase().equals( "true" );
      else
      {
        throw new CodeLocationException( getContent(), "Unknown attribute \"" + localName + "\".", this.element );
      }
    }

  }

  /**
   * Appends the string to the content of the tag.
   * @param other The string to append.
   */
  void append(String other) throws DatabaseException
  {
    content.append(other);
  }

  /**
   * Executes this tag in the given context.
   * @param context the runtime context
   */
  @Override
  public void write5(ScriptExecutionContext context) throws DatabaseException {
    // The returned value is not used.
    context.getStringValue( element.kind );
    // The listener is always removed in finally, even when writing fails.
    context.addListener( this );
    try
    {
      PrintTag.writeOutput( this, context );
    }
    catch( DatabaseException ex )
    {
      context.handleError( this, ex );
      throw ex;
    }
    finally
    {
      context.removeListener( this );
    }
  }

  /**
   * Writes the content of the tag to the output stream of the context and,
   * if printToFeed is set, to its response stream.
   * @param keyword the print tag
   * @param ctx the runtime context
   * @exception DatabaseException if the content cannot be evaluated or written
   */
  public static void writeOutput(PrintTag keyword, ScriptExecutionContext ctx) throws DatabaseException
  {
    try
    {
      // The encoding depends on the platform setting: platform bytes or UTF-8.
      byte[] bytes = renderBytes( keyword, ctx, CloudMetadata.PLATFORM_BYTES );
      // null text means nothing is written.
      if( bytes == null )
        return;
      OutputStream out = ctx.getOutputStream();
      // the content is encoded first, then written as bytes
      // Print the content on the output stream if it exists
      if( out != null )
      {
        out.write( bytes );
      }
      // print the content to the WriteFeed if the printToFeed=true and the WriteFeed not null
      if( keyword.printToFeed && ctx.responseStream != null )
      {
        // When printToFeed is set, the same bytes go to both streams.
        ctx.responseStream.write( bytes );
      }
    }
    catch( Exception ex )
    {
      throw new CodeLocationException( keyword.getContent(), SqlException2.messageOf( ex ), keyword.element );
    }
  }

  static byte[] renderBytes( PrintTag keyword, ScriptExecutionContext ctx, boolean platformBytes ) throws DatabaseException {
    byte[] bytes = null;
    String text = evaluateContent(keyword, ctx);
    if( text != null )
    {
      if( platformBytes )
        bytes = ByteStrings.getBytes( text );
      else
        bytes = ByteStrings.getUtf8Bytes( text );
    }

    return bytes;
  }

  /**
   * Returns the content format for this tag.
   * @return The content format for this tag.
   */
  public String getContent2() {
    return content.toString();
  }

  /**
 * Evaluate the tag content
 * @param keyword the print tag
 * @param ctx the runtime context
 * @return the output content
 * @throws DatabaseException if the content cannot be evaluated
 */
static String evaluateContent( PrintTag keyword, ScriptExecutionContext ctx ) throws DatabaseException {
    String buffer = "";
    if( keyword.literalMode )
    {
      buffer = keyword.content.toString();
    }
    else
    {
      // Compiled on first use and then reused, so a later append() does not change what is
      // evaluated.
      if( keyword.compiled == null )
        keyword.compiled = new FormatStringParser( keyword.content.toString(), keyword.element, false );
      buffer = keyword.compiled.evaluateToString( ctx );
    }
    return buffer;
  }

  /** Returns the tag name. */
  @Override
  public String getContent() {
    return tagName;
  }

  /**
   * Create a compiled RSBPrintKeyWord object
   * @param name the name of the keyword
   * @param fmt the format string to eval
   * @param writeFeed if we print to the feed
   * @param literal if the format string is printed without evaluation
   * @throws CodeLocationException
   */
  public PrintTag(String name,String fmt,boolean writeFeed,boolean literal) throws CodeLocationException
  {
    tagName = name;
    content.append(fmt);
    printToFeed = writeFeed;
    literalMode = literal;
  }

  /** Writes this element with the given writer. */
  @Override
  public void writeItem(CodeWriter writer) throws DatabaseException {
    if( writer instanceof CodeBuilder )
      generateCode( ( CodeBuilder ) writer );
    else
      writer.unsupported( getContent() );
  }

  /**
   * Generates the Java source code that will reproduce this element.
   * @param writer The writer that will contain the code.
   */
  private void generateCode( CodeBuilder writer ) throws DatabaseException {
    writer.appendComment( content.toString() ).newLine();

    // Now evaluate the result
    StringBuffer sb = content;
    boolean literal = literalMode;
    if( !literal )
    {
      FormatStringParser parser = new FormatStringParser( sb.toString(), element, false );
      // Content with no formatters is evaluated once here and emitted as a literal.
      if( !parser.hasFormatters() )
      {
        writer.appendComment( "No Dynamic content, the compiled code is optimized." ).newLine();
        // Set this value to string literal so that the print function won't evaluate the content
        literal = true;
        sb = new StringBuffer( parser.evaluateToString( null ) );
      }
    }

    // Longer content is emitted as a variable built from chunks of at most 32 KiB. For example,
    // 70000 chars gives chunks of 32768, 32768 and 4464.
    if( sb.length() <= BUFFER_LIMIT )
    {
      writer.append2( "RSBPrintKeyWord.Exec(" );
      writer.newInstance( "RSBPrintKeyWord", getContent(), sb.toString(), Boolean.valueOf( printToFeed ), Boolean.valueOf( literal ) ).append2( ", " );
      writer.appendContext().append2( ")" ).endStatement();
    }
    else
    {
      RawExpression variable = new RawExpression();
      variable.expression = writer.declareVariable( "buffer" );
      writer.append2( "String " ).append2( variable.expression ).append2( " = \"\"" ).endStatement();
      for( int i = 0; i < sb.length(); i += BUFFER_LIMIT )
      {
        writer.append2( variable.expression ).append2( " += " ).appendQuoted( sb.substring( i, Math.min( sb
            .length(), i + BUFFER_LIMIT ) ) ).endStatement();
      }
      writer.append2( "RSBPrintKeyWord.Exec(" );
      writer.newInstance( "RSBPrintKeyWord", getContent(), variable, Boolean.valueOf( printToFeed ), Boolean.valueOf(
          literal ) ).append2( ", " );
      writer.appendContext().append2( ")" ).endStatement();
    }

  }
}
