/*
 * A storage protocol client built on StorageProtocolBase. It adds an overwrite-on-rename option, a
 * copy request that sends Destination and Overwrite headers, and factories for the statement, file
 * attribute and result objects the base class requests. Progress and entry events are forwarded to
 * the context when the context implements GisbEventListener. Options return to their defaults on
 * construction and on every clear().
 */
package WelveVex;

import java.util.Vector;

public class WasabiProvider extends StorageProtocolBase
{
    private Vector primaryVector=new Vector();
    private Vector secondaryVector=new Vector();
    private Vector tertiaryVector=new Vector();
    
    private IndexState indexState =  new IndexState();
    private SessionState sessionState =  new SessionState();
    
    private boolean overwriteOnRename;
    private GisbEventListener listener = null;

    /***
     * The Constructor.
     */
    public WasabiProvider(Object context, Object gisbListener)
    {
        super(context, gisbListener, 3);   
        
        // When the context does not implement the interface, the listener stays null and events
        // are dropped.
        if(context instanceof GisbEventListener)
            this.listener = (GisbEventListener)context;
        
        resetOptions();
    }

    
    private void resetOptions()
    {
        // Defaults to true, so copies send an Overwrite header unless configured otherwise.
        overwriteOnRename = true;
        indexState.reset();
        sessionState.reset();
    }

    protected DefaultStatement newStatement()
    {
        return new DefaultStatement();
    }
    
    protected StoreFileAttributes newFileAttributes()
    {
        return new StoreFileAttributes();
    }
    
    protected StoreResultMeta newResultMeta()
    {
        return new StoreResultMeta();
    }
    
    @Override
    protected Vector getPrimaryVector()
    {
        // A null field is replaced with a fresh Vector, so these getters never return null.
        if(primaryVector == null)
            primaryVector = new Vector();
        
        return primaryVector;
    }
    
    @Override
    protected Vector getSecondaryVector()
    {
        if(secondaryVector == null)
            secondaryVector = new Vector();
        
        return secondaryVector;
    }
    
    @Override
    protected Vector getTertiaryVector()
    {
        if(tertiaryVector == null)
            tertiaryVector = new Vector();
        
        return tertiaryVector;
    }
    
    @Override
    public void clear()
        throws SqlException
    {
        // The base state is cleared first, then this class's options go back to their defaults.
        super.clear();
        resetOptions();
    }

    public void copyObject(String src, String dest)
        throws SqlException
    {
        // Plain copies never send the prefix header.
        copyObjectWithOptions(src, dest, false);
    }

    /***
     * Copies an object to the destination, optionally sending the
     * prefix copy header.
     */
    private void copyObjectWithOptions(String src, String dest, boolean copyPrefix)
    {
        beginRequest();

        TextBuffer ret = new TextBuffer();
        // The source goes into the request URL, built from the endpoint path, while the
        // destination is passed unchanged in a header.
        buildUrl(endpoint.getPath(), src, ret);
        setHeader("Destination", dest);

        // When the option is false, the header is omitted entirely rather than sent as false.
        if(overwriteOnRename)
            setHeader("Overwrite",
                "true");

        if(copyPrefix)
            setHeader("X-Wasabi-Prefix",
                "true");

        sendRequest(ret.getValue(), 8, "");
    }

    @Override
    protected String config(AttributeParser p)
        throws SqlException
    {
        if(p.matchesName("OverwriteOnRename"))
        {
            // A query without a value returns the current setting as "true" or "false". An
            // assignment stores the parsed boolean and returns an empty string.
            if(p.isValueless())
                return "" + overwriteOnRename;
            else
            {
                overwriteOnRename = p.getBooleanValue();
                return "";
            }
        }
        else if(p.matchesName("EnableTransferAcceleration")||
            p.matchesName("UseTransferAcceleration")||
            p.matchesName("StorageClass")||
            p.matchesName("ProductToken")||
            p.matchesName("UserToken")||
            p.matchesName("UseServerSideEncryption"))
        {
            // These names are refused with error 202 here instead of reaching the base class;
            // every other name is handled by super.config.
            throw new SqlException(202,"Unknown config property name \"" +
                p.getName() +
                "\".");
        }
        else
            return super.config(p);
    }

    // Forwards the event to the listener, if any.
    @Override
    public void onProgress(int eventId, int value, boolean[] flags)
    {
        if(listener!=null)
            listener.onProgress(eventId,value,flags);
    }
    
    // Forwards the event to the listener, if any.
    @Override
    public void onEntry(int eventId, String name, String location, long size, String type, String label,
        String revision)
    {
        // Passes the arguments, in the same order, to the listener's onRecord.
        if(listener!=null)
            listener.onRecord(eventId,name,location,size,type,label,revision);
    }


    @Override
    protected ResultMeta createResultMeta()
    {
        // Each create call returns a new default object from the matching new* helper.
        return newResultMeta();
    }

    @Override
    protected FileAttributes createFileAttributes()
    {
        return newFileAttributes();
    }

    @Override
    protected Statement2 createStatement()
    {
        return newStatement();
    }

}
