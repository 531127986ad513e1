package WelveVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * The pool of the sessions of one url and set of properties. Sessions are made as they are asked
 * for, up to the largest size, and a released session waits idle for the next caller; the reaper
 * closes those idle for longer than the idle timeout, keeping the smallest size.
 */
class ConnectionPool
{
    private final String providerName;
    private final String key;
    private final String url;
    private final Hashtable props;
    private final PoolSettings config;
    private final SessionResolver resolver;

    /*
     * The sessions waiting to be handed out, the oldest released first.
     */
    private final LinkedList<StatefulSession> idle = new LinkedList<StatefulSession>();

    /*
     * Every session of the pool, idle or handed out.
     */
    private final List<StatefulSession> all = new ArrayList<StatefulSession>();

    private boolean closed = false;

    public ConnectionPool(String providerName, String key, String url,
        Hashtable props, PoolSettings config, SessionResolver resolver)
    {
        this.providerName = providerName;
        this.key = key;
        this.url = url;
        this.props = props;
        this.config = config;
        this.resolver = resolver;
    }

    public synchronized boolean isClosed()
    {
        return closed;
    }

    /**
     * Hands out an idle session, or a new one while the pool is below its largest size; else
     * waits up to the wait time for one to be released. Returns null when the pool is closed or
     * the wait ends with none.
     */
    public synchronized StatefulSession getConnection()
        throws Exception
    {
        long deadline = System.currentTimeMillis() + config.waitTime;

        while(!closed)
        {
            while(!idle.isEmpty())
            {
                StatefulSession session = idle.removeFirst();

                if(isUsable(session))
                    return handOut(session);

                discard(session);
            }

            if(all.size() < config.maxSize)
            {
                StatefulSession session = createSession();
                all.add(session);
                return handOut(session);
            }

            long wait = (config.waitTime <= 0) ? 0 : deadline - System.currentTimeMillis();

            if(config.waitTime > 0 && wait <= 0)
                return null;

            wait(wait);
        }

        return null;
    }

    /**
     * Takes a session back; it waits idle for the next caller, unless the pool is closed or the
     * session outlived its lifetime, when it is closed.
     */
    public synchronized void releaseConnection(StatefulSession session)
        throws Exception
    {
        if(closed || isExpired(session) || session.getState() == StatefulSession.STATE_CLOSED)
        {
            discard(session);
        }
        else
        {
            session.setState(StatefulSession.STATE_NEW);
            session.setAccessTime(System.currentTimeMillis());
            idle.addLast(session);
        }

        notifyAll();
    }

    /**
     * Closes the sessions idle for longer than the idle timeout, or past their lifetime, keeping
     * the smallest size; returns the number of sessions left in the pool.
     */
    public synchronized int releaseIdle()
    {
        long now = System.currentTimeMillis();
        List<StatefulSession> kept = new ArrayList<StatefulSession>();

        for(StatefulSession session : idle)
        {
            boolean timedOut = config.idleTimeout > 0
                && now - session.getAccessTime() > config.idleTimeout;

            if((timedOut && all.size() > config.minSize) || isExpired(session))
                discard(session);
            else
                kept.add(session);
        }

        idle.clear();
        idle.addAll(kept);
        return all.size();
    }

    /**
     * Closes the pool and its idle sessions; the sessions handed out are closed when released.
     */
    public synchronized void close()
    {
        closed = true;

        while(!idle.isEmpty())
            discard(idle.removeFirst());

        notifyAll();
    }

    /**
     * Forgets every session of the pool.
     */
    public synchronized void dispose()
    {
        idle.clear();
        all.clear();
    }

    private StatefulSession createSession()
        throws Exception
    {
        StatefulSession session = (resolver == null)
            ? new StatefulSession(providerName) : resolver.lookup(providerName);

        session.setUrl(url);
        session.setPoolKey(key);
        session.setHolder(this);

        Enumeration e = props.keys();

        while(e.hasMoreElements())
        {
            String property = (String)e.nextElement();
            session.setPropertyValue(property, props.get(property));
        }

        session.open();
        session.connect();
        return session;
    }

    private StatefulSession handOut(StatefulSession session)
    {
        session.setState(StatefulSession.STATE_OPEN);
        session.setAccessTime(System.currentTimeMillis());
        return session;
    }

    /*
     * A session is usable when it is within its lifetime and, if the pool tests its sessions,
     * still connects.
     */
    private boolean isUsable(StatefulSession session)
    {
        if(isExpired(session))
            return false;

        if(config.testConnection)
        {
            try
            {
                session.connect();
            }
            catch(Exception ex)
            {
                return false;
            }
        }

        return true;
    }

    private boolean isExpired(StatefulSession session)
    {
        return config.lifetime > 0
            && System.currentTimeMillis() - session.getCreationTime() > config.lifetime;
    }

    private void discard(StatefulSession session)
    {
        all.remove(session);

        try
        {
            session.close2();
        }
        catch(Exception ex)
        {
            // a session that fails to close is dropped all the same
        }
    }
}
