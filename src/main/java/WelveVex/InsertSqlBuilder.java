/*
 * Turns executed statements into literal SQL text with parameter values inlined, and packs
 * consecutive INSERT rows into one multi-row INSERT. process runs once per parameter set and does
 * one of three things: it starts a new statement in sqlBuffer, appends a ", (...)" row to the open
 * INSERT, or first moves the open text into batchStatements. A size check against the connection's
 * maximum packet decides when an INSERT is split. Completed statements are read in order through
 * getBatch, and the open one through getSql.
 */
package WelveVex;

import java.io.InputStream;
import java.sql.Types;
import java.util.ArrayList;

final class InsertSqlBuilder
    extends ProcessingContext
{
  /**
   * Statement still being built; it is moved into batchStatements whenever another statement must
   * start.
   */
  private final StringBuilder sqlBuffer = new StringBuilder();
  /**
   * Column metadata of the INSERT target, fetched on the first INSERT and reused for every later
   * one.
   */
  private ColumnInfo2[] columns = null;
  /**
   * Per value position, whether the value is escaped as a quoted literal; rebuilt by writeInsert
   * and reused by rows appended after it.
   */
  private boolean[] quoteFlags = null;
  private DialectBase sqlGenerator = null;
  private StringBuilder valueBuffer = new StringBuilder();

  private StringBuilder rowBuffer = new StringBuilder();
  private ArrayList<String> batchStatements = new ArrayList<String>();

  public InsertSqlBuilder(
    StatementImpl statement, ParsedStatement request )
  {
    super( statement, request );
  }

  @Override
  public void process( ParamList parameters )
    throws Exception
  {
    count++;

    // Without parameters any pending statement is moved to the batch first, and the statement SQL
    // is then used as is.
    if( parameters == null
        || parameters.size() == 0 )
    {
      if( sqlBuffer.length() > 0 )
      {
        batchStatements.add( sqlBuffer.toString() );
        sqlBuffer.setLength( 0 );
      }
      sqlBuffer.append( context.getSql() );
      return;
    }

    if( QueryType.INSERT
        != request.getType() )
    {
      writeOther( parameters );
      return;
    }

    InsertStatement2 insert
      = request.asInsert();

    // The finished flag decides whether the catalog name is passed as the first or the second
    // argument of fetchColumns.
    if( columns == null )
    {
      if( finished )
      {
        columns
          = context.getOptions().fetchColumns(
              null,
              insert.getFirstTable().getCatalogName(),
              insert.getFirstTable().getTableName() );
      }
      else
      {
        columns
          = context.getOptions().fetchColumns(
              insert.getFirstTable().getCatalogName(),
              null,
              insert.getFirstTable().getTableName() );
      }
    }

    // An empty buffer needs a fresh INSERT header; otherwise this parameter set becomes one more
    // row of the open statement.
    if( sqlBuffer.length() == 0 )
    {
      writeInsert( insert, parameters );
    }
    else
    {
      rowBuffer.setLength( 0 );
      rowBuffer.append( "," ).append( "(" );
      appendValues( rowBuffer, valueBuffer,
          quoteFlags, parameters, insert );
      rowBuffer.append( ")" );

      CharsetSpec charsets
        = context.getConnection().getSession().getCharsetSpec();
      // Worst-case byte size if the row were appended, plus packet header and command byte.
      // Example: 1000 buffered chars and a 50-char row at 3 bytes per char give 1050 * 3 + 5 =
      // 3155, so with a limit of 3000 the open statement goes to the batch and a new INSERT starts
      // with this row.
      int estimatedBytes
        = ( sqlBuffer.length() + rowBuffer.length() )
          * charsets.getMaxBytesPerChar() + 4 /* packet header */
          + 1; /* command byte */
      if( estimatedBytes > context.getConnection().getMaxAllowedPacket() )
      {
        batchStatements.add( sqlBuffer.toString() );
        sqlBuffer.setLength( 0 );
        writeInsert( insert, parameters );
      }
      else
      {
        sqlBuffer.append( rowBuffer.toString() );
      }
    }
  }

  /**
   * Writes the INSERT header, the optional column list and the first VALUES row, and sets
   * quoteFlags to match the value positions.
   */
  private void writeInsert(
    InsertStatement2 insert, ParamList parameters )
    throws Exception
  {
    ColumnInfoList columnInfo = new ColumnInfoList( columns );

    sqlBuffer.append( "INSERT INTO " );
    if( insert.getFirstTable().getCatalogName() != null )
    {
      sqlBuffer
          .append( "`" ).append( insert.getFirstTable().getCatalogName() )
            .append( "`" ).append( "." );
    }

    sqlBuffer
      .append( "`" ).append( insert.getFirstTable().getTableName() )
        .append( "`" )
        .append( " " );

    CloneableArrayList names
        = insert.getColumnNames();

    // With a column list, flags follow the listed order and each type is looked up by column name;
    // without one, flags follow the table's column order.
    if( names != null
        && names.size() > 0 )
    {
      sqlBuffer.append( "(" );

      quoteFlags = new boolean[ names.size() ];
      for( int i = 0; i < names.size(); i++ )
      {
        NamedNode column = ( NamedNode ) names.get( i );
        int type = columnInfo.getColumn( column.getName() ).getType();
        quoteFlags[ i ] = needsQuotes( type );

      sqlBuffer.append( "`" ).append(
        NameEscaper.escapeName(
          column.getName() ) ).append( "`" );
        if( i < names.size() - 1 )
        {
          sqlBuffer.append( "," );
        }
      }

      sqlBuffer.append( ")" );
    }
    else
    {
      quoteFlags = new boolean[ columns.length ];
      for( int i = 0; i < columns.length; i++ )
      {
        int type = columns[ i ].getType();
        quoteFlags[ i ] = needsQuotes( type );
      }
    }

    sqlBuffer.append( " VALUES " );
    sqlBuffer.append( "(" );
    appendValues( sqlBuffer, valueBuffer,
      quoteFlags, parameters, insert );
    sqlBuffer.append( ")" );
  }

  private void writeOther(
    ParamList parameters )
    throws Exception
  {
    if( sqlGenerator == null )
    {
      sqlGenerator = DialectBase.create( "MySQL" );
      IdentifierQuoter parser
          = sqlGenerator.getOptions().createGenerator();
      parser.setFlag( true );
      sqlGenerator.setGenerator( parser );
    }

    Converters.bindParameters( request, parameters,
        ( ( Connection2 ) context.getOptions() ).getCodec() );

    if( sqlBuffer.length() > 0 )
    {
      batchStatements.add( sqlBuffer.toString() );
      sqlBuffer.setLength( 0 );
    }

    sqlBuffer.append( sqlGenerator.generate( request.getNode() ) );
  }

  /**
   * Writes the comma-separated values of the first VALUES row only. Literals come from the
   * statement itself, and every other position consumes the next parameter, so paramIndex advances
   * only on non-literal values. Example: VALUES (1, ?, 'x', ?) reads parameters 0 and 1 at
   * positions 1 and 3.
   */
  private void appendValues(
      StringBuilder appendTo, StringBuilder tempBuffer, boolean[] quoteFlags,
      ParamList p, InsertStatement2 i )
  {
    AbstractTaggedValue[] values
      = ( AbstractTaggedValue[] ) i.getValues().get( 0 );

    int paramIndex = 0;

    StringBuilder sb = new StringBuilder();

    for( int j = 0; j < values.length; j++ )
    {
      ValueExpression node = ( ValueExpression ) values[ j ];
      if( node.isConstructed() )
      {
        // For quoted types the literal text is escaped, and a null text becomes NULL; other
        // literals are copied as written.
        if( quoteFlags[ j ] )
        {
          String val = node.getStringValue();
          if( val != null )
          {
            tempBuffer.setLength( 0 );

            QuerySqlWriter.appendEscaped(
              tempBuffer, val );
            appendTo.append( tempBuffer.toString() );
          }
          else
          {
            appendTo.append( "NULL" );
          }
        }
        else
        {
          appendTo.append( node.getStringValue() );
        }
      }
      else
      {
        Object value = p.get( paramIndex ).getValue();
        if( value != null )
        {
          String strValue;
          if( value instanceof DateTimeValue )
          {
            strValue = TimestampFormatter.formatValue(
              ( DateTimeValue ) value, context.getConnection() );
          }
          else if( value instanceof InputStream )
          {
            // Streams are wrapped as an X'...' literal around the parameter's string form and are
            // never escaped.
            sb.setLength( 0 );
            strValue = sb.append( "X'" ).append(
              p.get( paramIndex ).getStringValue() ).append( "'" ).toString();
          }
          else
          {
            strValue = p.get( paramIndex ).getStringValue();
          }

          // String values are escaped even where the column type needs no quotes.
          if( ( quoteFlags[ j ] && !( value instanceof InputStream ) )
              || value instanceof String )
          {
            tempBuffer.setLength( 0 );

            QuerySqlWriter.appendEscaped(
              tempBuffer, strValue );
            appendTo.append( tempBuffer.toString() );
          }
          else
          {
            appendTo.append( strValue );
          }
        }
        else
        {
          appendTo.append( "NULL" );
        }

        paramIndex++;
      }
      if( j < values.length - 1 )
      {
        appendTo.append( "," );
      }
    }
  }

  /**
   * Only VARCHAR, DATE, TIME and TIMESTAMP are quoted; every other type code is written as bare
   * text.
   */
  private static boolean needsQuotes( int type )
  {
    boolean quoted = false;
    switch( type )
    {
    case Types.VARCHAR:
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
      quoted = true;
      break;
    }
    return quoted;
  }

  public String getSql()
  {
    return sqlBuffer.toString();
  }

  public int getBatchCount()
  {
    return batchStatements.size();
  }

  public String getBatch( int index )
  {
    return batchStatements.get( index );
  }
}
