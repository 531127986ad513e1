/*
 * Reads cluster settings from the connection config and builds one RetryBackoff per distinct
 * server and port, with the primary first and then the alternates. It moves the current channel
 * among them through a selection strategy, after a failure or, in load-balance mode, after a
 * commit. Calls must go in order: setConfig, then configure, setListener and initDefaultChannel.
 * Only then can handleFailure, balanceAfterCommit or switchChannel run, because they read
 * currentChannel and channels. Subclasses create the actual channels and react to each switch.
 */
package WelveVex;

import java.util.ArrayList;

public abstract class FailoverChannelManager
{
    protected Connection2 config;
    protected ConnectionFacade listener;

    /**
     * Index 0 always holds the primary server, which initDefaultChannel opens first.
     */
    private RetryBackoff[] channels;
    private RetryBackoff currentChannel;

    private String switchMode;
    private ExceptionAwareSelector switchStrategy;
    private boolean replication;
    private int masterSize;

    public void setConfig(Connection2 config)
    {
        this.config = config;
    }

    public void configure() throws Exception
    {
        // A missing or unrecognized SwitchMode falls back to "failover", so failures still switch
        // channels by default.
        String switchMode = config.quoteIdentifier("SwitchMode");
        if (StringUtil2.equalsText(switchMode, "none"))
        {
            this.switchMode = "none";
        }
        else if (StringUtil2.equalsText(switchMode, "failover"))
        {
            this.switchMode = "failover";
        }
        else if (StringUtil2.equalsText(switchMode, "loadBalance"))
        {
            this.switchMode = "loadBalance";
        }
        else
        {
            this.switchMode = "failover";
        }

        // An unrecognized strategy defaults to sequential selection.
        String switchStrategy = config.quoteIdentifier("SwitchStrategy");
        if (StringUtil2.equalsText(switchStrategy, "sequence"))
        {
            this.switchStrategy = new SequenceSelector();
        }
        else if (StringUtil2.equalsText(switchStrategy, "random"))
        {
            this.switchStrategy = new RandomSelector();
        }
        else if (StringUtil2.equalsText(switchStrategy, "bestResponse"))
        {
            this.switchStrategy = new OldestItemSelector();
        }
        else
        {
            this.switchStrategy = new SequenceSelector();
        }

        // Only the text "true" enables replication; anything else leaves it false.
        String replication = config.quoteIdentifier("Replication");
        if (StringUtil2.equalsText(replication, "true"))
        {
            this.replication = true;
        }
        else if (StringUtil2.equalsText(replication, "false"))
        {
            this.replication = false;
        }
        else
        {
            this.replication = false;
        }

        // Both a value that will not parse and an exception give a master size of 1.
        String masterSize = config.quoteIdentifier("MasterSize");
        try
        {
            this.masterSize = StringUtil2.parseIntOr(masterSize, 1);
        }
        catch (Exception e)
        {
            this.masterSize = 1;
        }

        // 主服务器
        String server = null;

        String valueOfAttr = config.quoteIdentifier("host");
        if (!StringUtil2.isBlank(valueOfAttr))
        {
            server = valueOfAttr;
        }

        // When both are set, "server" is read after "host" and overrides it.
        valueOfAttr = config.quoteIdentifier("server");
        if (!StringUtil2.isBlank(valueOfAttr))
        {
            server = valueOfAttr;
        }

        if (StringUtil2.isBlank(server))
        {
            throw new Exception("The server/host setting cannot be null");
        }

        String portStr = config.quoteIdentifier("port");
        int port;

        if (StringUtil2.isBlank(portStr))
        {
            throw new Exception("The port setting cannot be null");
        }

        // A non-numeric port parses to -1 and is rejected below; 0 is accepted.
        port = StringUtil2.parseIntOr(portStr, -1);

        if (port < 0)
        {
            throw new Exception(StringUtil2.format("The port setting '{0}' is invalid.", portStr));
        }

        ArrayList<NamedIndex> candidates = new ArrayList<NamedIndex>();
        candidates.add(new NamedIndex(server, port));

        // 备份服务器
        String alternateServers = config.quoteIdentifier("AlternateServers");
        if (!StringUtil2.isBlank(alternateServers))
        {
            HostListParser hostListParser = new HostListParser(alternateServers, port);
            hostListParser.parse();

            NamedIndex[] list = hostListParser.getHosts();

            for (int i = 0; i < list.length; i++)
            {
                NamedIndex pair = list[i];
                boolean match = false;

                // Skips an alternate whose name and port equal an existing candidate. If db1:1521
                // is already the primary, an alternate db1:1521 is dropped and db2:1521 is
                // appended.
                for (int j = 0; j < candidates.size(); j++)
                {
                    NamedIndex next = candidates.get(j);

                    if (StringUtil2.equalsText(pair.name, next.name)
                        && pair.index == next.index)
                    {
                        match = true;
                        break;
                    }
                }

                if (!match)
                {
                    candidates.add(pair);
                }
            }
        }

        RetryBackoff[] channels = new RetryBackoff[candidates.size()];

        for (int i = 0; i < candidates.size(); i++)
        {
            channels[i] = new RetryBackoff(createChannel(candidates.get(i).name, candidates.get(i).index));
        }

        this.channels = channels;
    }

    public void setListener(ConnectionFacade listener)
    {
        this.listener = listener;
    }

    /**
     * The exception goes to the strategy before anything else so that the next selection can take
     * it into account. In "none" mode the original exception is rethrown unchanged. Otherwise the
     * failed channel is advanced, and any error from that is only logged. Then a different channel
     * is chosen and made current.
     */
    public void handleFailure(Exception exception, String function) throws Exception
    {
        switchStrategy.setException(exception);
        RetryBackoff current = currentChannel;

        if (StringUtil2.equalsText(switchMode, "none"))
        {
            throw exception;
        }

        try
        {
            current.advance();
        }
        catch (Exception e)
        {
            config.writeLog(StringUtil2.formatMessage("Failed to close current channel, error message: {0}",
                new String[] { StringUtil2.describe(e) }), 3);
        }

        config.writeLog(StringUtil2.formatMessage("Failed to execute method {0}, trying to do failover switch, error message: {1}",
            new String[] { function, StringUtil2.describe(exception) }), 1);

        // Passing the current channel as notIn makes the strategy pick some other channel.
        RetryBackoff newCurrent = selectOpenChannel(currentChannel);
        switchChannel(newCurrent);

    }

    /**
     * Switches only in load-balance mode; other modes leave the current channel in place after a
     * commit.
     */
    public void balanceAfterCommit() throws Exception
    {
        if (StringUtil2.equalsText(switchMode, "loadBalance"))
        {
            config.writeLog("Commit successfully, trying to do load balancing switch", 1);
            RetryBackoff newCurrent = selectOpenChannel(currentChannel);
            switchChannel(newCurrent);
        }
    }

    /**
     * A channel that is not idle is returned as it is. An idle one is activated first, and if
     * activation throws, that channel is advanced and selection recurses with it excluded.
     */
    private RetryBackoff selectOpenChannel(RetryBackoff notIn) throws Exception
    {
        RetryBackoff channel = switchStrategy.select(channels, notIn);

        if (channel.isIdle())
        {
            try
            {
            	channel.activate();
            }
            catch (Exception e)
            {
                config.writeLog("Failed to open the selected transport channel, try to select another", 3);

                try
                {
                    channel.advance();
                }
                catch (Exception e1)
                {
                    config.writeLog(StringUtil2.formatMessage("Failed to close the selected channel, error message: {0}",
                        new String[] { StringUtil2.describe(e1) }), 3);
                 }

                channel = selectOpenChannel(channel);
            }
        }

        return channel;
    }

    public RetryBackoff[] getChannels()
    {
        return channels;
    }

    public RetryBackoff getCurrentChannel()
    {
        return currentChannel;
    }

    /**
     * If the primary fails to open, failover only happens when the cause chain holds a
     * ClusterException or ConnectionClosedException; any other error propagates to the caller.
     */
    public void initDefaultChannel() throws Exception
    {
        currentChannel = channels[0];
        try {
        	currentChannel.activate();
        	// 工作通道
            onSwitch(listener, null, currentChannel.getSource());
        } catch (Exception e){
            logMessage(3, "[Cluster] ", "Failed to open the default transport channel");
            Exception clusterException = findRecoverableException(e);
            if (clusterException != null){
                handleFailure(clusterException, "initDefaultChannel");
            }else{
                throw e;
            }
        }

        // Applies to whichever channel is current once this method is done, including a channel
        // chosen by failover.
        currentChannel.markAborted();
    }

    /**
     * The old source is read before the field changes, so onSwitch receives both the previous
     * source and the new one.
     */
    public void switchChannel(RetryBackoff selected)
    {
        Stopwatch current = currentChannel.getSource();
        currentChannel = selected;
        onSwitch(listener, current, selected.getSource());
    }

    /**
     * Walks the cause chain and returns the first cluster or closed-connection exception, or null
     * if there is none.
     */
    public Exception findRecoverableException(Exception exception)
    {
        Exception clusterException = null;
        Throwable current = exception;
        while (current != null){
            if(current instanceof ClusterException || current instanceof ConnectionClosedException){
                clusterException = (Exception)current;
                break;
            }
            current = current.getCause();
        }
        return clusterException;
    }

    /**
     * Deactivates only active channels; a failure is logged and the loop moves on to the rest.
     */
    public void closeChannels()
    {
        RetryBackoff[] list = channels;

        for (int i = 0; i < list.length; i++)
        {
            RetryBackoff next = list[i];

            if (next.isActive())
            {
                try
                {
                    next.deactivate();
                }
                catch (Exception e)
                {
                    logMessage(3, "[Cluster] ", "Failed to close this transport channel");
                }
            }
        }
    }

    /**
     * Messages are dropped when the config has no error listener.
     */
    private void logMessage(int type, String prefix, String message)
    {
        if (config.getErrorListener() != null)
        {
            config.getErrorListener().onMessage(prefix + ": " + message, type);
        }
    }

    /**
     * Splits a comma-separated setting; a blank or missing setting gives an empty array.
     */
    private String[] getConfigList(Connection2 config, String key)
    {
        String config2 = config.quoteIdentifier(key);
        if (!StringUtil2.isBlank(config2))
        {
            return StringUtil2.splitText(config2, true, ",");
        }
        return new String[0];
    }

    protected abstract Stopwatch createChannel(String server, int port);
    protected abstract void onSwitch(ConnectionFacade listener, Stopwatch oldChannel, Stopwatch newChannel);

}
