/*
 * Wraps another RowFetcher and repeats its execute or query call when the call fails in a
 * retryable way. An ErrorInfo, thrown directly or found in a DatabaseException's cause chain,
 * causes a sleep and a counted retry, and the wait doubles when getColumn() is negative. A failure
 * caused by a DriverException counts toward a limit of two failures in a row, and for OData errors
 * it first renews the token on the RetryingConnection in the transaction chain. A success resets
 * the counters and the wait and clears the collected errors; when retries run out, the newest
 * error is rethrown.
 */
package WelveVex;

import java.util.ArrayList;
import java.util.List;

public class RetryingExecutor implements RowFetcher
{

	public static final int RETRY_FAILURE_THRESHOLD = 2;

	public static final int DEFAULT_RETRY_WAIT_MILLIS = 2000;

	public static final int DEFAULT_MAX_RETRIES = 4; 

	private RowFetcher delegate;

	private ConnectionProperties settings;

	/**
	 * Current pause between retries in milliseconds. It is reset from settings after a success,
	 * replaced by a positive getColumn(), and doubled by recordRetry for a negative one.
	 */
	private int waitMillis;

	/**
	 * Number of retries recorded since the last success; the loop stops once it reaches
	 * maxAttempts.
	 */
	private int attempts;

	private int maxAttempts;

	private List<ErrorInfo> retryErrors;

	/**
	 * Number of driver-caused failures in a row; reaching RETRY_FAILURE_THRESHOLD makes the code
	 * rethrow.
	 */
	private int consecutiveFailures = 0;

	public RetryingExecutor(ConnectionProperties settings, RowFetcher delegate)
	{
		this.settings = settings;
		this.delegate = delegate;
		retryErrors = new ArrayList<ErrorInfo>();
		attempts = 0;
		waitMillis = getRetryWaitTime(settings);
		maxAttempts = getMaxRetries(settings);
		consecutiveFailures = 0;
	}

	/**
	 * With maxAttempts at 4 and only retryable errors, the delegate runs four times with a sleep
	 * after each failure, and the fourth recorded error is rethrown.
	 */
	public void execute() throws Exception
	{
		boolean completed = false;

		RetryingConnection tracer;
        while(!isRetryExhausted())
		{
			ErrorInfo retryCause = null;
			try
			{
				delegate.execute();
                completed = true;
				attempts = 0;
				waitMillis = getRetryWaitTime(settings);
				consecutiveFailures = 0;
				break;
			}
			catch(ErrorInfo err)
			{
				retryCause = err;
			}
			catch(DatabaseException e)
			{
                // A driver failure neither sleeps nor records a retry, so the loop calls the
                // delegate again at once. The second such failure in a row is rethrown, and it is
                // rewrapped as a plain DatabaseException when it came from OData.
                boolean driverIssue = false;
                Throwable rootCause = StringUtils2.findCauseOfType(e, DriverException.class);
                if(rootCause != null)
				{
                    if(rootCause instanceof ODataException)
                    {
                        driverIssue = true;
                        tracer = findTracer(settings);
                        if(tracer != null)
                        {
                            tracer.markTokenExpired();
                            tracer.authenticate(CallType.CALL_TABLE_DATA);
                        }
                    }

                    consecutiveFailures++;
                    if(consecutiveFailures >= RETRY_FAILURE_THRESHOLD)
                    {
                        if(driverIssue)
                        {
                            throw new DatabaseException(e.getSqlState(), e.getMessage());
                        }
                        else
                        {
                            throw e;
                        }
                    }
				}
				else
				{
                    // With no driver cause, the failure is retryable only if an ErrorInfo appears
                    // somewhere in the cause chain.
                    retryCause = findRetryableCause(e);
                    if(retryCause == null)
                    {
                        throw e;
                    }
				}
			}

			if(retryCause != null)
			{
				// A positive getColumn() replaces the wait outright, so recordRetry does not
				// double it.
				if(retryCause.getColumn() > 0)
				{
					waitMillis = retryCause.getColumn();
				}

				try
				{
					// An interrupt during the pause is swallowed and the retry goes ahead at once.
					Thread.sleep(waitMillis);
				}
				catch(InterruptedException ie)
				{
				}

				recordRetry(retryCause);
			}
		}
		// The error list belongs to one call: a success clears it, and running out of retries
		// rethrows its newest entry.
		if(completed)
		{
			retryErrors.clear();
		}
		else if(!retryErrors.isEmpty())
		{
			throw retryErrors.get(retryErrors.size() - 1);
		}
	}

	/**
	 * Runs the delegate's execute again directly, outside the retry loop, so any failure it raises
	 * goes straight to the caller.
	 */
	public void resetDelegate() throws Exception
	{
		delegate.execute();
	}

	/**
	 * Same loop as execute, except that every driver failure and every recorded retry runs the
	 * delegate again through resetDelegate before the next query.
	 */
	public List<MetadataTable> query() throws Exception
	{
		List<MetadataTable> queryResult = null;
		boolean completed = false;

		RetryingConnection tracer;
		while(!isRetryExhausted())
		{
			ErrorInfo retryCause = null;
			try
			{
				queryResult = delegate.query();
				completed = true;
				this.attempts = 0;
				consecutiveFailures = 0;
				waitMillis = getRetryWaitTime(settings);
				break;
			}
			catch(ErrorInfo err)
			{
				retryCause = err;
			}
			catch(DatabaseException e)
			{
				Throwable rootCause = StringUtils2.findCauseOfType(e, DriverException.class);
				if(rootCause != null)
				{
					if(rootCause instanceof ODataException)
					{
						tracer = findTracer(settings);
						if(tracer != null)
						{
							tracer.markTokenExpired();
							tracer.authenticate(CallType.CALL_TABLE_DATA);
						}
					}
					resetDelegate();
					consecutiveFailures++;
					if(consecutiveFailures >= RETRY_FAILURE_THRESHOLD)
					{
						throw e;
					}
				}
				else
				{
					retryCause = findRetryableCause(e);
					if(retryCause == null)
					{
						throw e;
					}
				}
			}

			if(retryCause != null)
			{
				if(retryCause.getColumn() > 0)
				{
					waitMillis = retryCause.getColumn();
				}

				try
				{
					Thread.sleep(waitMillis);
				}
				catch(InterruptedException ie)
				{
					
				}

				recordRetry(retryCause);
				resetDelegate();
			}
		}

		if(completed)
		{
			retryErrors.clear();
		}
		else if(!retryErrors.isEmpty())
		{
			throw retryErrors.get(retryErrors.size() - 1);
		}
		return queryResult;
	}

	public List<ErrorInfo> getRetryErrors()
	{
		return retryErrors;
	}

    /**
     * Either two driver failures in a row or maxAttempts recorded retries stop the loop.
     */
    private boolean isRetryExhausted()
    {
        if(consecutiveFailures >= RETRY_FAILURE_THRESHOLD)
        {
            return true;
        }
        if(attempts >= maxAttempts)
        {
            return true;
        }
        return false;
    }

    /**
     * With the default 2000 ms and a negative getColumn() each time, the waits run 2000, 4000 and
     * 8000. The error is kept for getRetryErrors, and it is logged only when settings is a
     * CDataConnection.
     */
    private void recordRetry(ErrorInfo cause)
    {
        attempts++;
        if(cause.getColumn() < 0)
        {
            waitMillis *= 2;
        }

        retryErrors.add(cause);
        if(settings instanceof CDataConnection)
        {
            ((CDataConnection)settings).logEvent(LogMessages.format("Retrying the request attempt number [{0}] after finding error: {1}", Integer.valueOf(attempts), StringUtils2.describeError(cause)), 2, "INFO", "Connec");
        }
    }

    /**
     * Precedence is the connection's RetryWaitTime, then the default RetryWaitTime from
     * ConnectionFactory, then 2000 ms. A negative value, or a DatabaseException while reading the
     * property, moves on to the next source; 0 is accepted.
     */
    public static int getRetryWaitTime(ConnectionProperties settings)
	{

		int waitTime = 0;
		try
		{
			waitTime = StringUtils2.parseIntOrDefault(settings.getProperty("RetryWaitTime"), -1);
		}
		catch(DatabaseException de)
		{
			waitTime = -1;
		}

		if(waitTime > -1)
		{
			return waitTime;
		}

		if(ConnectionFactory.defaultProperties.getInt(ConnectorProperty.RetryWaitTime, -1) > -1)
		{
			return ConnectionFactory.defaultProperties.getInt(ConnectorProperty.RetryWaitTime, -1);
		}

		return DEFAULT_RETRY_WAIT_MILLIS;
	}

	/**
	 * Uses the same precedence for MaximumRequestRetries, with 4 as the last default, then raises
	 * the result to at least 1. A setting of 0 gives 1, so a new executor calls the delegate at
	 * least once.
	 */
	public static int getMaxRetries(ConnectionProperties settings)
	{
		int maxRetries = 0;
		try
		{
			maxRetries = StringUtils2.parseIntOrDefault(settings.getProperty("MaximumRequestRetries"), -1);
		}
		catch(DatabaseException de)
		{
			maxRetries = -1;
		}

		if(maxRetries <= -1)
		{
			if(ConnectionFactory.defaultProperties.getInt(ConnectorProperty.MaximumRequestRetries, -1) > -1)
			{
				maxRetries = ConnectionFactory.defaultProperties.getInt(ConnectorProperty.MaximumRequestRetries, -1);
			}
			else
			{
				maxRetries = DEFAULT_MAX_RETRIES;
			}
		}

		if(maxRetries <= 0)
		{
			maxRetries = 1;
		}

		return maxRetries;
	}


	/**
	 * Starts from the cause rather than the exception itself and returns the nearest ErrorInfo in
	 * the chain.
	 */
	private ErrorInfo findRetryableCause(DatabaseException e)
	{
		for(Throwable cursor = e.getCause(); cursor != null; cursor = cursor.getCause())
		{
			if(cursor instanceof ErrorInfo)
			{
				return (ErrorInfo)cursor;
			}
		}
		return null;
	}

	/**
	 * Walks from the connection's transaction through getParent3 to the first RetryingConnection;
	 * settings of any other type give null.
	 */
	private RetryingConnection findTracer(ConnectionProperties settings) throws Exception
	{
		if(!(settings instanceof CDataConnection))
		{
			return null;
		}
		for(ConnectionFacade cursor = ((CDataConnection)settings).getTransaction(); cursor != null; cursor = cursor.getParent3())
		{
			if(cursor instanceof RetryingConnection)
			{
				return (RetryingConnection)cursor;
			}
		}
		return null;
	}
}
