/*
 * Runs a RequestDispatcher.Request as a named task, with retries. setContext should run before
 * apply. It loads the retry delay and retry limit from the connection; without it the limit stays
 * 1, the delay 0 and the logger null. The target is either a Visitable2 message sent through the
 * invoker, or a String naming an operation that is run by call or by a parsed script. ErrorInfo
 * failures are retried after a delay. A DriverException cause instead triggers the recovery path.
 */
package WelveVex;

public class RetryingRequest  
	implements NamedTask
{
	private int retryCount;
	private int retryDelay;
	private int maxRetries;
	/**
	 * Never reset by apply, so the recovery path runs at most twice over this object's lifetime.
	 */
	private int recoveryCount;
	private String name;
	private MetadataTable options;
	private Exception lastError;
	
	/**
	 * Connection
	 */
	protected DriverConnection logger;

	public RetryingRequest(String name, MetadataTable options)
	{
		this.options = options;
		this.name = name;
		retryCount = 0;
		recoveryCount = 0;
		maxRetries = 1;
	}
	
	@Override
	public void apply(ValueHolder current) throws Exception
	{
		boolean succeedRequest = false;
		retryCount = 0;
		lastError = null;
		RequestDispatcher.Request context = (RequestDispatcher.Request)current.getValue();
		// A retry limit of 0 or less skips the loop entirely, and apply returns without doing
		// anything.
		while (retryCount < maxRetries)
		{
			ErrorInfo retryError = null;
			try 
			{
				processRequest(context);
				retryCount = 0;
				retryDelay = RetryingExecutor.getRetryWaitTime(logger);
				succeedRequest = true;
				break;
			}
			catch (ErrorInfo ex)
			{
				retryError = ex;
			}
			catch (DatabaseException ex)
			{
				Throwable ode = StringUtil2.findCause(ex, DriverException.class);
				// Recovery re-runs the request outside the try, so a second failure here
				// propagates directly instead of being retried.
				if (ode != null && (recoveryCount < 2))
				{
					if (ode instanceof ODataException)
					{
						RetryingConnection helper = new RetryingConnection(logger, null);
						helper.handle(CallType.CALL_TABLE_DATA);
					}
					// force recovery
					processRequest(context);
					recoveryCount++; // do it after we are able to recover
					retryCount = 0;
					succeedRequest = true;
					break;
				}
				else
				{
					// Without a driver cause, or once recovery is used up, the request is retried
					// only if an ErrorInfo appears in the cause chain; otherwise the original
					// exception is rethrown.
					retryError = findRetryCause(ex);
					if (retryError == null)
						throw ex;
				}
			}
			// A positive getColumn value replaces the delay, in milliseconds, before sleeping.
			if (retryError != null)
			{
				// wait before the next attempt
				if (retryError.getColumn() > 0)
					retryDelay = retryError.getColumn();
				try
				{
					Thread.sleep(retryDelay);
				}
				catch (InterruptedException e) { }

				onRetry(retryError);
			}
		}
		// After the limit is reached, the last ErrorInfo recorded by onRetry is thrown.
		if (succeedRequest == false && lastError != null)
			throw lastError;
	}

	@Override
	public String getName() 
	{
		return name;
	}
	
	void setContext(DriverConnection logger)
	{
		this.logger = logger;
        
        // pick up retry parameters
        retryDelay = RetryingExecutor.getRetryWaitTime(logger);
		maxRetries = RetryingExecutor.getMaxRetries(logger);
	}
	
    private void processRequest(RequestDispatcher.Request current)
    	throws DatabaseException
	{
		if (current.target instanceof Visitable2)
			processMessage((Visitable2)current.target, current);
		else if (current.target instanceof String)
			processOperation((String)current.target, current);
		else
			throw Messages3.create("CoreException", 
					"Unsupported operation.", new Object[0]); //$NON-NLS-1$
	}
	
	private void processMessage(Visitable2 message, RequestDispatcher.Request current)
		throws DatabaseException
	{
		current.invoker.send(message, options);
	}
	
	private void processOperation(String name, RequestDispatcher.Request current)
		throws DatabaseException
	{
		DnsSettings node = current.operations.findObject(name);
		if (node == null)
		{
			throw Messages3.create("CoreException",
					"Unsupported operation.", new Object[0]); //$NON-NLS-1$
		}
		// The options are copied into the new parameter table while it is temporarily writable.
		MetadataTable parameters = current.invoker.createParameters();
		// create output parameters
		((RssItemWrapper)parameters).setWritable(true); 
		StringUtil2.copyValues(options, parameters, false);
		((RssItemWrapper)parameters).setWritable(false);
		// With no script text, the operation is called by name; otherwise the script is parsed and
		// executed against the invoker's connection.
		if (StringUtil2.isNullOrEmpty(node.fourthText))
			current.invoker.call(node.thirdText);
		else
		{
			ScriptParser aParser = new ScriptParser(null);
			ScriptExecutionContext context = current.invoker.getConnection();  
			aParser.parse(node.secondText, node.firstText, node.fourthText, null, null);
			aParser.execute(context);
		}
	}

	private void onRetry(ErrorInfo retryError)
    {
    	// A negative getColumn value doubles the next delay, for example 1000 to 2000 to 4000. A
    	// zero value leaves the delay unchanged.
    	retryCount++;
        // adjust delay which will be used next
        if (retryError.getColumn() < 0)
    	    retryDelay *= 2; // next time we are going to just double the delay
        // remember the reason of failure    
        lastError = retryError;
        // The instanceof test is also false when logger is null, so nothing is logged before
        // setContext.
        if (logger instanceof DriverConnection)
        {
			logger.log(
				LogMessages.format("Retrying the request attempt number [{0}] after finding error: {1}", //$NON-NLS-1$
					Integer.valueOf(retryCount), StringUtil2.describe(retryError)),
				2,
				"INFO", //$NON-NLS-1$
				"Connec"); //$NON-NLS-1$
        }
    }	

	private ErrorInfo findRetryCause(DatabaseException ode)
	{
		// Only causes are examined, nearest first; the exception passed in is never returned
		// itself.
		Throwable root = ode.getCause();
		while (root != null)
		{
			if (root instanceof ErrorInfo)
				return (ErrorInfo)root;
			root = root.getCause();
		}
		return null;
	}


}
