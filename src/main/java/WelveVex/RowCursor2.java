/*
 * Forward-only row set that can yield several rows per row of a source ResultSet2 by walking
 * StreamControl objects on two stacks. restart pulls the next source row and pushes the root
 * streams onto pending. advance moves connected streams from pending to done. When a stream is
 * disconnected, prepareNext unwinds done back to a stream that is still connected. Column values
 * come from ValueAccessor objects, either read directly from the source or taken as a key-name
 * string and converted to the requested JDBC type.
 */
package WelveVex;

import java.sql.Types;
import java.util.Stack;

class RowCursor2 extends ForwardOnlyRowSet
{
    private ResultSet2 source;
    private ValueAccessor[] columns;
    private StreamControl[] roots;
    /**
     * While true, the next call to next must first pull a new source row and reset the stream
     * stacks.
     */
    private boolean pendingStart;
    private Stack<StreamControl> pending;
    private Stack<StreamControl> done;
    private int rowIndex;
    private boolean convertDateToGmt;

    public RowCursor2( ResultSet2 source, Connection2 connection, ValueAccessor[] columns, StreamControl[] roots ) throws Exception
    {
        super( connection, null );
        this.source = source;
        this.columns = columns;
        this.roots = roots;
        pendingStart = true;
        pending = new Stack<StreamControl>();
        done = new Stack<StreamControl>();
        // Starts at -1 so the first successful next call makes the index 0.
        rowIndex = -1;
        // One ColumnInfo2 per accessor, so super.columns and columns share ordinals;
        // initConverters runs only after this array is filled.
        super.columns = loadMetadata();
        initConverters();
        // Read once here; every later string conversion in readValue receives this flag.
        convertDateToGmt = connection.getBooleanProperty( "convertdatetimetogmt", false );
    }

    @Override
    public boolean previous() throws Exception
    {
        // Always false: the cursor cannot move backward.
        return false;
    }

    @Override
    public boolean next() throws Exception
    {
        // On the first call this pulls the first source row and seeds the roots; an empty source
        // makes next return false at once.
        if ( pendingStart )
        {
            if ( !restart() )
            {
                return false;
            }
        }

        // When advance finds nothing, the current source row is used up: pendingStart turns true
        // and restart moves to the next source row. hasRow then reflects source.next, and the
        // result of the follow-up advance is not checked.
        boolean hasRow = advance();
        pendingStart = !hasRow;
        if ( pendingStart )
        {
            hasRow = restart();
            if ( hasRow )
            {
                advance();
            }
        }
        if ( hasRow )
        {
            // Incremented only when a row is produced, so after the first successful call the
            // index is 0.
            rowIndex++;
        }
        return hasRow;
    }

    @Override
    public boolean absolute( int index ) throws Exception { return false; }

    @Override
    public void close() throws Exception
    {
        // The inherited closed flag makes repeated calls a no-op; the source is closed before the
        // base state.
        if ( !closed )
        {
            source.close();
            super.close();
        }
    }

    @Override
    public int getRowIndex()
    {
        return rowIndex;
    }

    @Override
    public int getColumnCount()
    {
        return columns.length;
    }

    @Override
    public void setListener( Options2 options )
    {
        source.setListener( options );
    }

    @Override
    public Object getValue( int ordinal ) throws Exception
    {
        // -99 means no target type was requested
        return getValue( ordinal, -99 );
    }

    @Override
    public Object getValue( int ordinal, int targetJdbcType ) throws Exception
    {
        return readValue( ordinal, targetJdbcType );
    }

    private Object readValue( int ordinal, int targetJdbcType )
        throws Exception
    {
        // An out-of-range ordinal yields null instead of an exception.
        if ( ( ordinal < 0 ) || ( ordinal >= columns.length ) ) { return null; }

        // Without a target type VARCHAR is provisional; the column's own type replaces it when
        // metadata is present.
        int jdbcType = ( targetJdbcType == -99 ) ? Types.VARCHAR : targetJdbcType;
        int sqlLength = 0;
        if ( ( ordinal > -1 ) && ( super.columns != null) )
        {
            ColumnInfo2 column = super.columns[ ordinal ];

            if ( targetJdbcType == -99 ) { jdbcType = column.getType(); }

            // Only the numeric and floating types pass the column scale to the converter; for
            // example DECIMAL with scale 2 gives sqlLength 2, and every other type passes 0.
            switch ( jdbcType )
            {
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    sqlLength = column.getScale();
                    break;

                default:
                    break;
            }
        }

        ValueAccessor column = columns[ ordinal ];
        // Accessors that hold a value read straight from the source with the chosen type; the
        // others supply a key-name string that the ordinal's converter turns into the type.
        if ( column.hasValue() )
        {
            return column.getValue( source, jdbcType );
        }
        else
        {
            String stringValue = column.getKeyName( source );
            if ( jdbcType == -99 )
            {
                jdbcType = super.columns[ ordinal ].getType();
            }
            try
            {
                return converters[ ordinal ].convertValueWithFlag( stringValue, jdbcType, sqlLength, convertDateToGmt );
            }
            catch ( Exception e )
            {
                // A failed conversion for a type whose errors are ignored becomes a warning on the
                // logger and a null value; for any other type the exception propagates.
                if ( ignoresConversionErrors( jdbcType ) )
                {
                    if ( logger != null )
                    {
                        ErrorSink sink = logger;
                        if ( sink != null ) { sink.addWarning( 0, "", ErrorCodeException.messageOf( e ) ); }
                    }
                    return null;
                }
                else
                {
                    throw e;
                }
            }
        }
    }

    private ColumnInfo2[] loadMetadata() throws Exception
    {
        ColumnInfo2[] columns = new ColumnInfo2[ this.columns.length ];
        for ( int i = 0; i < columns.length; i++ )
        {
            columns[ i ] = this.columns[ i ].getMetadata();
        }
        return columns;
    }

    /**
     * Returns true as soon as a connected stream is on top of done, leaving it there. Each
     * disconnected stream popped on the way is deactivated and moved to pending. Returns false
     * once done is empty.
     */
    private boolean prepareNext() throws Exception
    {
        // move streams that are no longer connected back to the pending stack
        while ( !done.empty() )
        {
            StreamControl streamControl = done.pop();
            if ( streamControl.isConnected() )
            {
                done.push( streamControl );
                return true;
            }
            else
            {
                streamControl.setActive( false );
                pending.push( streamControl );
            }
        }
        return false;
    }

    /**
     * Moves every connected pending stream onto done and reports a row once pending drains. A
     * disconnected stream is deactivated, put back on pending, and the outcome is left to
     * prepareNext.
     */
    private boolean advance() throws Exception
    {
        // stop when nothing is pending and no stream can be resumed
        if ( pending.empty() && !prepareNext() )
        {
            return false;
        }

        while ( pending.size() > 0 )
        {
            StreamControl streamControl = pending.pop();
            if ( !streamControl.isConnected() )
            {
                streamControl.setActive( false );
                pending.push( streamControl );
                return prepareNext();
            }
            else
            {
                done.push( streamControl );
            }
        }

        return true;
    }

    private boolean restart() throws Exception
    {
        // The flag is cleared and both stacks are rebuilt with the roots whatever source.next
        // returns; the method's result is that call's result.
        pendingStart = false;
        boolean result = source.next();
        pending.clear();
        done.clear();

        // Roots are pushed in reverse so roots[0] ends on top and is popped first.
        for ( int i = roots.length - 1; i >= 0; i-- )
        {
            roots[ i ].setActive( true );
            pending.push( roots[ i ] );
        }

        return result;
    }
}
