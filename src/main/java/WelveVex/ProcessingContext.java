/*
 * Base for statement processing that holds the statement, the parsed request, an in-memory byte
 * output and a count, and records errors with their positions. Subclasses implement process with
 * the parameters. Errors are appended in pairs, so getPosition(i) and getError(i) describe the
 * same failure.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public abstract class ProcessingContext
{
    protected StatementImpl context;
    /**
     * Not assigned in this class, so getWriter returns null until the protected field is set.
     */
    protected ResultMetadata writer;
    protected OutputStream2 output;
    protected ParsedStatement request;
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    protected int count;
    protected boolean finished;
    private List<Integer> positions;
    private List<Exception> errors;
    
    public ProcessingContext(final StatementImpl context, final ParsedStatement request)
    {
        super();
        this.context = context;
        this.request = request;
        this.output = new ByteArrayBuffer();
        this.count = 0;
        this.positions = new ArrayList<>();
        this.errors = new ArrayList<>();
    }
    
    public void setFinished(final boolean finished)
    {
        this.finished = finished;
    }
    
    public StatementImpl getContext()
    {
        return this.context;
    }
    
    public abstract void process(final ParamList params) throws Exception;
    
    public OutputStream2 getOutput()
    {
        return this.output;
    }
    
    public ResultMetadata getWriter()
    {
        return this.writer;
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    public ParsedStatement getRequest()
    {
        return this.request;
    }
    
    public void addError(final int position, final Exception e)
    {
        this.positions.add(position);
        this.errors.add(e);
    }
    
    /**
     * An index outside the recorded errors throws IndexOutOfBoundsException, as does the same
     * index in getError.
     */
    public int getPosition(final int index)
    {
        return this.positions.get(index);
    }
    
    public Exception getError(final int index)
    {
        return this.errors.get(index);
    }
}
