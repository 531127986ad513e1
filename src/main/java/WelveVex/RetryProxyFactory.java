/*
 * Wraps a ConnectionFacade in a dynamic proxy that retries failed calls, but only when the facade
 * also implements RetryPolicy. A retry happens only when the exception's cause chain holds an
 * ErrorInfo or a DriverException. Between attempts the handler waits, logs, and asks the policy
 * whether to go on. The retry limits come from the ConnectionProperties. The proxy is stored in
 * the inherited delegate field.
 */
package WelveVex;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class RetryProxyFactory extends DelegatingConnection
{

    public RetryProxyFactory (ConnectionProperties conn1, ConnectionFacade conn)
    {
        primary = conn;
        state = conn1;
        // initialize reads primary and state, so both must be assigned before this call.
        initialize();
    }

    @Override
    public void initialize()
    {
        if (primary instanceof RetryPolicy)
        {
            // getInterfaces returns only the interfaces the concrete class declares itself, not
            // those of its superclasses. The proxy implements just those, and the cast to
            // ConnectionFacade throws ClassCastException if ConnectionFacade is not among them.
            Class clazz = primary.getClass();
            handler = new RetryInvocationHandler (primary, (RetryPolicy)primary, state);
            delegate = (ConnectionFacade)Proxy.newProxyInstance(clazz.getClassLoader(),
                    clazz.getInterfaces(), handler);
            return;
        }
        else
        {
            // Without a RetryPolicy no proxy is built, and delegate is left as it was.
            handler = null;
            return;
        }
    }

    class RetryInvocationHandler implements InvocationHandler
    {

        public RetryInvocationHandler(ConnectionFacade conn, RetryPolicy retryPolicy, ConnectionProperties conn1)
        {
            target = conn;
            checker = retryPolicy;
            connectionProperties = conn1;
            // The wait time and the retry limit are read once here, so later changes to the
            // properties do not affect an existing handler.
            retryWaitTimeMs = RetryingExecutor.getRetryWaitTime(conn1);
            maxRetries = RetryingExecutor.getMaxRetries(conn1);
        }

        @Override
        public Object invoke(Object obj, Method method, Object aobj[])
                throws Throwable
        {
            Object obj2 = null;
            int tries = 0;
            // The wait starts at the configured value. Once an ErrorInfo supplies a positive
            // value, that value is used for the rest of this call.
            int i = retryWaitTimeMs;
            Exception failure = null;
            while (true)
            {
                try
                {
                    // tries counts the first call too, and a retry is allowed while tries <=
                    // maxRetries. With maxRetries 2, failures on calls 1 and 2 are retried, and a
                    // failure on call 3 is final: at most maxRetries+1 calls in all.
                    tries++;
                    obj2 = method.invoke(target,aobj);
                    failure = null;
                }
                catch (InvocationTargetException invocationException)
                {
                    // Unwraps reflection's wrapper so that the checks, and any rethrow, use the
                    // method's own exception.
                    Exception exception2 = (Exception)invocationException.getTargetException();
                    if (tries <= maxRetries && (StringUtil2.hasCause(exception2, ErrorInfo.class) ||
                                              StringUtil2.hasCause(exception2, DriverException.class)))
                    {
                        // ErrorInfo is looked for before DriverException, so its wait value is
                        // applied whenever both are in the chain.
                        Exception exception = (Exception)StringUtil2.findCause(exception2, ErrorInfo.class);
                        if (exception != null)
                        {
                            // The error may carry its own wait time before the next attempt.
                            if (((ErrorInfo)exception).getColumn() > 0)
                            {
                                // Used as milliseconds by Thread.sleep below; a value of 0 or less
                                // keeps the current wait.
                                i = ((ErrorInfo)exception).getColumn();
                            }
                        }
                        else
                        {
                            exception = (Exception)StringUtil2.findCause(exception2, DriverException.class);
                        }
                        if (exception == null)
                        {
                            checker.handleError(exception2);
                        }
                        else
                        {
                            if(connectionProperties.getLogger() != null)
                            {
                                connectionProperties.getLogger().log(1, "Core ", LogMessages.format("Retrying the request attempt number [{0}] after finding error: {1}", new Object[] {
                                        Integer.valueOf(tries), StringUtil2.describe(exception)
                                }));
                            }
                            try
                            {
                                // The wait always comes before shouldRetry is asked. An interrupt
                                // only ends the wait early and the loop carries on.
                                Thread.sleep(i);
                            }
                            catch (InterruptedException interruptedexception) { }
                            if (checker.shouldRetry(exception))
                            {
                                continue;
                            }
                            // When the policy declines, the original exception is thrown, not the
                            // cause that was found, and handleError is not called on this path.
                            failure = exception2;
                        }
                    }
                    else
                    {
                        // A non-retryable error, or one after the retries are used up, goes to
                        // handleError and is then rethrown as the target's own exception.
                        failure = exception2;
                        checker.handleError(exception2);
                    }
                }
                if (failure != null)
                {
                    throw failure;
                }
                return obj2;
            }
        }

        private ConnectionFacade target;
        private ConnectionProperties connectionProperties;
        private int maxRetries;
        private RetryPolicy checker;
        private int retryWaitTimeMs;
    }
}
