/*
 * Wraps one X12Writer engine behind integer and name-based properties and one-call operations that
 * forward to the engine. Each engine call that can throw ApiException is rethrown as
 * ConnectionClosedException, while the plain getters call the engine without a try block. The
 * facade passes itself to the engine's constructor and, as a ResultListener4, relays onMessage,
 * onBlob and onRecord to an optional ErrorListener3. The name-based accessors translate between
 * the integer constants and their upper-case names.
 */
package WelveVex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Facade over an X12Writer engine that turns each checked ApiException into an unchecked
 * ConnectionClosedException and forwards engine events to an optional listener.
 */
public class X12WriterFacade
    implements ResultListener4 {

    /**
     * File modes used by getMode and setMode. getModeName and setModeName repeat the numbers 0 to
     * 2 as literals, so these constants and those branches must change together.
     */
    public static final int   CREATE                 =    0;
    public static final int   OVERWRITE              =    1;
    public static final int   APPEND                 =    2;


    /**
     * Schema formats for getFormat and setFormat, numbered 0 to 6 in the same order as the literal
     * cases in getFormatName and setFormatName.
     */
    public static final int   AUTOMATIC              =    0;
    public static final int   BINARY                 =    1;
    public static final int   BIZ_TALK               =    2;
    public static final int   SEF                    =    3;
    public static final int   BOTS                   =    4;
    public static final int   ALTOVA                 =    5;
    public static final int   JSON                   =    6;

    /**
     * Line-ending choices for getNewline and setNewline, matching the literal cases 0 to 3 in
     * getNewlineName and setNewlineName.
     */
    public static final int   NONE                   =    0;
    public static final int   CR                     =    1;
    public static final int   LF                     =    2;
    public static final int   CRLF                   =    3;



    /**
     * Stays null only if the X12Writer constructor itself throws; most methods then fail with
     * a NullPointerException, and only flushPending checks for null.
     */
    private X12Writer engine  =  null;

    /**
     * Target of the relayed engine callbacks; while it is null, those callbacks are dropped.
     * setListener can replace it at any time.
     */
    private ErrorListener3 listener    =    null;


    /**
     * Creates a facade with no listener, with the facade itself as the engine's owner.
     */
    public X12WriterFacade() {
        this( null );
    }


    public X12WriterFacade( ErrorListener3 listener ) {
        this( listener, null );
    }


    /**
     * A null owner is replaced by the facade itself. Under the initializing flag, the engine is
     * set inactive with file mode CREATE, an empty output file and AUTOMATIC format. An
     * ApiException from any of these setters is swallowed, and the remaining defaults are not
     * applied.
     */
    public X12WriterFacade( ErrorListener3 listener, Object owner ) {
        this.listener = listener;

        try {
            this.engine = new X12Writer( this, owner == null ? this : owner );
            this.engine.initializing     =   true;
            this.engine.setActive(false);
            this.engine.setFileMode(0);
            this.engine.setOutputFile( "" );
            this.engine.setSchemaFormat(0);
        } catch( ApiException e ) {
        }
        // Cleared outside the try, so the flag returns to false even when one of the setters above
        // failed.
        this.engine.initializing    = false;

    }
    





    public void setListener( ErrorListener3 ls ) {
        this.
listener   =   ls
;
    }



    

    public int getMode() {
        return engine.getFileMode();
    }

    /**
     * Maps the engine's file mode to its name, so 2 gives APPEND. Any value outside 0 to 2 raises
     * an ApiException, which is rethrown as ConnectionClosedException.
     */
    public String getModeName() {

        try {
            int T = this.getMode();
            switch( T ) {
                


                case  0: return  "CREATE";
                

                case  1: return  "OVERWRITE";
                

                case  2: return  "APPEND";
                default: throw new ApiException( "The Enum value '" + T + "' is invalid." );
            }
        }  catch( ApiException ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    public void setMode( int mode ) {
        try {
            this.engine.setFileMode( mode );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }

    /**
     * Matches names case-insensitively, so "append" selects 2. Null or unknown names raise
     * ApiException, which is wrapped. A failure inside setMode is already a
     * ConnectionClosedException and passes through this catch unchanged.
     */
    public void setModeName( String v ) {

        try {
            if( null == v )
            throw new ApiException( "The Enum string value can't be null." );
            

            else if( v.equalsIgnoreCase( "CREATE" ) ) 
               this.setMode( 0 );
            

            else if( v.equalsIgnoreCase( "OVERWRITE" ) ) 
               this.setMode( 1 );
            

            else if( v.equalsIgnoreCase( "APPEND" ) ) 
                   this.setMode( 2 );  
                
            else
                throw new ApiException( "The Enum string value '" + v + "' is invalid." );
        }  catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Returns the engine's output data bytes.
     */
    public byte[] getData() {
        return engine.getOutputData();
    }


    /**
     * Returns the engine's output file value, which is the same setting setEncoding writes.
     */
    public String getText() {
        return engine.getOutputFile();
    }


    /**
     * Writes the engine's output file setting, which getText reads back; the constructor starts it
     * as an empty string.
     */
    public void setEncoding( String value ) {
        try {
            this.engine.setOutputFile( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    public int getFormat() {
        return engine.getSchemaFormat();
    }

    /**
     * Uses the same scheme as getModeName over formats 0 to 6, so 3 gives SEF.
     */
    public String getFormatName() {

        try {
            int T = this.getFormat();
            switch( T ) {
                


                case  0: return  "AUTOMATIC";
                

                case  1: return  "BINARY";
                

                case  2: return  "BIZ_TALK";
                

                case  3: return  "SEF";
                

                case  4: return  "BOTS";
                

                case  5: return  "ALTOVA";
                

                case  6: return  "JSON";
                default: throw new ApiException( "The Enum value '" + T + "' is invalid." );
            }
        }  catch( ApiException ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    public void setFormat( int mode ) {
        try {
            this.engine.setSchemaFormat( mode );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }

    /**
     * Looks up the seven format names case-insensitively, so "json" selects 6. Null or unmatched
     * names fail as they do in setModeName.
     */
    public void setFormatName( String v ) {

        try {
            if( null == v )
            throw new ApiException( "The Enum string value can't be null." );
            

            else if( v.equalsIgnoreCase( "AUTOMATIC" ) ) 
               this.setFormat( 0 );
            

            else if( v.equalsIgnoreCase( "BINARY" ) ) 
               this.setFormat( 1 );
            

            else if( v.equalsIgnoreCase( "BIZ_TALK" ) ) 
               this.setFormat( 2 );
            

            else if( v.equalsIgnoreCase( "SEF" ) ) 
               this.setFormat( 3 );
            

            else if( v.equalsIgnoreCase( "BOTS" ) ) 
               this.setFormat( 4 );
            

            else if( v.equalsIgnoreCase( "ALTOVA" ) ) 
               this.setFormat( 5 );
            

            else if( v.equalsIgnoreCase( "JSON" ) ) 
                   this.setFormat( 6 );  
                
            else
                throw new ApiException( "The Enum string value '" + v + "' is invalid." );
        }  catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    public int getNewline() {
        return engine.getSuffix();
    }

    /**
     * Maps the engine's suffix value to a line-ending name, so 3 gives CRLF and 4 fails.
     */
    public String getNewlineName() {

        try {
            int T = this.getNewline();
            switch( T ) {
                


                case  0: return  "NONE";
                

                case  1: return  "CR";
                

                case  2: return  "LF";
                

                case  3: return  "CRLF";
                default: throw new ApiException( "The Enum value '" + T + "' is invalid." );
            }
        }  catch( ApiException ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    public void setNewline( int mode ) {
        try {
            this.engine.setSuffix( mode );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }

    /**
     * Looks up the four line-ending names case-insensitively, so "lf" selects 2.
     */
    public void setNewlineName( String v ) {

        try {
            if( null == v )
            throw new ApiException( "The Enum string value can't be null." );
            

            else if( v.equalsIgnoreCase( "NONE" ) ) 
               this.setNewline( 0 );
            

            else if( v.equalsIgnoreCase( "CR" ) ) 
               this.setNewline( 1 );
            

            else if( v.equalsIgnoreCase( "LF" ) ) 
               this.setNewline( 2 );
            

            else if( v.equalsIgnoreCase( "CRLF" ) ) 
                   this.setNewline( 3 );  
                
            else
                throw new ApiException( "The Enum string value '" + v + "' is invalid." );
        }  catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Hands the pair to the engine's compileSchema. getProperty reads through config instead,
     * which is a different engine method.
     */
    public void setProperty( String name, String value ) {
        
        
        
        try {
            this.engine.compileSchema( name,  value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    
    public String getProperty( String name ) {
        
        
        try {
            return this.engine.config( name );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Calls the engine's endLoop. Like every operation below, an ApiException leaves as a wrapping
     * ConnectionClosedException.
     */
    public void reset() {
        try {
            this.engine.endLoop();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Calls flushGroup on the engine.
     */
    public void finish() {
        try {
            this.engine.flushGroup();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Ends the engine's current transaction through endTransaction; nothing is started.
     */
    public void begin() {
        try {
            this.engine.endTransaction();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Returns the engine's schema info text.
     */
    public String getContent() {
        try {
            return this.engine.getSchemaInfo();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    public void rewind() {
        try {
            this.engine.endComposite();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Calls endElement on the engine; nothing is started.
     */
    public void start() {
        try {
            this.engine.endElement();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Calls flushOutput on the engine.
     */
    public void end() {
        try {
            this.engine.flushOutput();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Loads a schema from the given string; load below takes a stream for the same engine method.
     */
    public void setHeader( String value ) {
        try {
            this.engine.loadSchema( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    public void load( InputStream tagCategory ) {
        try {
            this.engine.loadSchema( tagCategory );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Resets the engine's writer through resetWriter.
     */
    public void skip() {
        try {
            this.engine.resetWriter();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Closes the engine's output.
     */
    public void stop() {
        try {
            this.engine.closeOutput();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }




    /**
     * Makes the given stream the engine's output stream; nothing is written by this call itself.
     */
    public void save( OutputStream tagCategory ) {
        try {
            this.engine.setOutputStream( tagCategory );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Skips a component in the engine; resume skips an element.
     */
    public void pause() {
        try {
            this.engine.skipComponent();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    public void resume() {
        try {
            this.engine.skipElement();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }





    /**
     * Starts a composite through startComposite.
     */
    public void commit() {
        try {
            this.engine.startComposite();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Calls the engine's own reset; the facade's reset method calls endLoop instead.
     */
    public void rollback() {
        try {
            this.engine.reset();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Starts an interchange with the given value.
     */
    public void setFooter( String value ) {
        try {
            this.engine.startInterchange( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Starts a segment with the given value.
     */
    public void setTitle( String value ) {
        try {
            this.engine.startSegment( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Sets the current element's text.
     */
    public void setAuthor( String value ) {
        try {
            this.engine.setElementText( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Writes the value as a component.
     */
    public void setSubject( String value ) {
        try {
            this.engine.writeComponent( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Writes the value as an element.
     */
    public void setKeywords( String value ) {
        try {
            this.engine.writeElement( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }



    /**
     * Writes the value as a segment.
     */
    public void setCreator( String value ) {
        try {
            this.engine.writeSegment( value );
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }


    /**
     * Disposes the engine, and skips the call when the constructor never created one.
     */
    public void flushPending() {
        try {
            if( engine != null )
              this.engine.dispose();
        } catch( ApiException  ge ) {
            throw new ConnectionClosedException( ge );
        }
    }




    /**
     * Engine messages go to the listener's onError.
     */
    @Override
    public void onMessage(int number, String value) {
        if( this.listener != null )
        this.listener.onError( number, value );
    }

    /**
     * Relays a blob from the engine to the listener's onData.
     */
    @Override
    public void onBlob(byte[] outStream) {
        if( this.listener != null )
        this.listener.onData( outStream );
    }


    /**
     * Relays detail records to the listener's onErrorDetail, passing every argument unchanged and
     * in order.
     */
    @Override
    public void onRecord( int number, String mediaType, int bytes, String flag, String username, String first, int index) {
        if( this.listener != null )
        this.listener.onErrorDetail( number, mediaType, bytes, flag, username, first, index );
    }


}
