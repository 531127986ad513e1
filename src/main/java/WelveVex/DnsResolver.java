/*
 * Sends DNS queries for a name and parses each reply into three record lists: answers, authority
 * records and additional records. lookup picks UDP or TCP from connectionMode, and sendQuery2
 * builds the wire-format query. When a timeout is set, sendQuery2 waits under the shared lock
 * until onDataReceived fills the lists or sets an error. A reply is either a binary DNS message,
 * whose compressed names readDomainName decodes, or, when proxyMode is 3 and dohMethod is 2, JSON
 * turned into records. busy, errorMessage and recordLists are shared by the sending and receiving
 * paths; open returns the list chosen by setRecordSource, and an optional protocol log keeps a
 * readable trace of each reply.
 */
package WelveVex;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class DnsResolver implements the DNS (Domain Name System) protocol.
 */

public class DnsResolver
    extends MxLookup
{
    /**
     * Name actually sent in the last query; reverse lookups replace the caller's address here with
     * its arpa form, and a TCP retry after truncation resends this value.
     */
    private String queryName = "";
    /**
     * Query type written into the question; 100 is handled locally as a reverse lookup and goes on
     * the wire as 12 (PTR).
     */
    private int queryType = 1;
    private boolean recursionDesired = true;
    private int stage = 1;
    /**
     * Index 0 to 2 into recordLists, read by open and getRecordText.
     */
    private int recordSource = 0;
    /**
     * Response code of the last reply, taken from the header's low four bits or from the JSON
     * Status field, and replaced by 100 when the reply holds no records.
     */
    private int responseCode = 0;
    /**
     * Empty while there is no error; sendQuery2's wait loop ends as soon as it becomes non-empty.
     */
    private String errorMessage = "";
    private boolean truncated = false;
    private ByteBuilder buffer = new ByteBuilder();
    /**
     * Slot 0 holds answer records, slot 1 authority records and slot 2 additional records of the
     * last reply; clearState empties them before each query.
     */
    private Vector[] recordLists = new Vector[3];
    /**
     * True while onDataReceived is calling the listener; sendQuery2 waits for it to drop, so a new
     * query does not clear lists the listener is still reading.
     */
    private boolean busy = false;
    private boolean protocolLogEnabled = false;
    private StringBuffer protocolLog = new StringBuffer();
    private ResultHandler2 listener = null;
    private ServerConnection connection = null;
    private PacketSender transport = null;
    /**
     * Whether the current query goes over TCP; lookup sets it from connectionMode, and a truncated
     * reply can turn it on when connectionMode is 0.
     */
    private boolean tcpMode = false;
    /**
     * 2 forces TCP, 0 starts on UDP and moves to TCP after a truncated reply, and any other value
     * stays on UDP.
     */
    private int connectionMode = 1;
    /**
     * Any nonzero value routes the UDP-style traffic through a DohHandler; 3 also forces request
     * ID 0 and, together with dohMethod 2, makes replies parse as JSON.
     */
    private int proxyMode = 0;
    private DohHandler dohHandler = null;
    private String dohUrl = "";
    private int dohMethod = 0;
    private boolean pending = false;
    private boolean searchDomain = false;

    public DnsResolver(Object l,
        Object lk)
    {
        super(l, lk);

        // The listener is set only when l is a ResultHandler2; otherwise replies still fill the
        // record lists, but nothing is called back.
        if (l instanceof ResultHandler2)
            listener = (ResultHandler2)l;
        initState();
    }

    @Override
    public void reset()
    {
        initState();
    }

    /**
     * Restores every setting to its default and builds fresh transport objects, for both
     * construction and reset.
     */
    private void initState()
    {
        queryName = "";
        queryType = 1;
        recursionDesired = true;
        stage = 1;
        recordSource = 0;
        responseCode = 0;
        errorMessage = "";
        buffer = new ByteBuilder();
        recordLists = new Vector[3];
        busy = false;
        protocolLogEnabled = false;
        protocolLog = new StringBuffer();
        connection = null;
        transport = null;
        tcpMode = false;
        connectionMode = 1;
        setProxyMode(0);
        dohUrl = "";
        dohMethod = 0;
        searchDomain = false;
        // The connection and its PacketSender refer to each other, so the connection is built
        // first and is given the sender afterwards.
        connection = new ServerConnection(null, lock);
        transport = new PacketSender(this, connection);
        connection.setPacketSender(transport);

        // Each slot must hold a Vector before clearState runs, because clearState calls clear on
        // all three.
        for (int i = 0; i < recordLists.length; i++)
            recordLists[i] = new Vector();

        setRecursionDesired(true);
        clearState();

        // An ApiException from switching on the connection is swallowed, so it does not abort
        // construction or reset.
        try
        {
            setUseConnection(true);
        }
        catch (ApiException ex)
        {
        }
    }

    /**
     * Resets the per-query results; it runs at the start of every query and from initState.
     */
    private void clearState()
    {
        responseCode = 0;
        errorMessage = "";
        stage = 1;
        truncated = false;

        for (int i = 0; i < recordLists.length; i++)
            recordLists[i].clear();

        // The trace is wiped on each query only while logging is on, so it holds just the latest
        // exchange.
        if (protocolLogEnabled)
            protocolLog.setLength(0);
    }

    @Override
    public void setHost(String host)
        throws ApiException
    {
        // An active connection is dropped first, so the next query reopens it with the new
        // settings.
        if (isActive())
            setActive(false);

        // an https URL selects DNS over HTTPS
        if (!StringUtil.isNullOrEmpty(host) &&
            host.toLowerCase().startsWith("https://"))
            dohUrl = host;
        else
            super.setHost(host);
    }

    /**
     * Returns the list itself, not a copy, so its contents change when the next query clears and
     * refills it.
     */
    public Vector open()
    {
        return recordLists[recordSource];
    }

    public String getRecordText(int index,
        String format)
    {
        Vector records = open();

        // The index is checked against the list picked by recordSource; an index out of range
        // throws code 220.
        if (index < 0 || index >= records.size())
            throw new ApiException(220,
                "Invalid record index (out of range).");

        return StringUtil.bytesToString(((DnsRecord)records.elementAt(
            index)).getFieldBytes(format));
    }

    public void setQueryType(int dt)
    {
        queryType = dt;
    }

    public int getQueryType()
    {
        return queryType;
    }

    public String getQueryName()
    {
        return queryName;
    }

    public void setRecursionDesired(boolean rd)
    {
        recursionDesired = rd;
    }

    public boolean getRecursionDesired()
    {
        return recursionDesired;
    }

    @Override
    public int getRetryCount()
    {
        return responseCode;
    }

    @Override
    public String getStatusMessage()
    {
        return errorMessage;
    }

    public void setProxyMode(int mode)
    {
        proxyMode = mode;
        dohHandler = (proxyMode == 0 ? null
                                     : new DohHandler(
                listener, lock, this));
    }

    public int getProxyMode()
    {
        return proxyMode;
    }

    public String getDohUrl()
    {
        return dohUrl;
    }

    public int getDohMethod()
    {
        return dohMethod;
    }

    public int getRecordSource()
    {
        return recordSource;
    }

    public void setRecordSource(int md)
        throws ApiException
    {
        // Only 0, 1 and 2 are valid, matching the three record lists; any other value throws code
        // 222.
        if (md < 0 || md > 2)
            throw new ApiException(222, "Invalid record source.");

        recordSource = md;
    }

    /**
     * Shuts down the UDP or DoH side, then closes the TCP connection only if the last query used
     * TCP and the connection is still open.
     */
    public void close()
        throws ApiException
    {
        shutdownConnection();

        if (tcpMode && connection.isOpen())
            connection.close();
    }

    /**
     * The wait time goes to both the base transport and the TCP connection, so both paths use the
     * same value.
     */
    @Override
    void setWaitTime(int msec)
        throws ApiException
    {
        super.setWaitTime(msec);
        connection.setWaitTime(msec);
    }

    /**
     * This helper and the next five use the DohHandler when proxyMode created one and the base UDP
     * methods otherwise, so their callers need not know which transport is in use.
     */
    private boolean isConnectionOpen()
    {
        return ((dohHandler == null) ? isActive()
                                     : dohHandler.isConnected());
    }

    private void setConnected(boolean connected)
    {
        if (dohHandler != null)
            dohHandler.setConnected(connected);

        else

            setActive(connected);
    }

    private void sendPlain(byte[] packet)
    {
        if (dohHandler != null)
            dohHandler.send(packet, packet.length);

        else

            sendBytes(packet);
    }

    /**
     * Called inside wait loops that hold the lock; each call handles pending events and, on the
     * UDP path, then waits briefly.
     */
    private void awaitReady()
    {
        if (dohHandler != null)
            dohHandler.processEvents();

        else
        {
            processEvents();
            // the lock is let go while waiting, so the receive thread can hand over the answer
            waitForEvent(100);
        }
    }

    private void finishSend()
    {
        if (dohHandler != null)
            dohHandler.prepareSend();

        else

            prepareSend();
    }

    private void shutdownConnection()
    {
        if (dohHandler != null)
            dohHandler.shutdown();

        else

            setActive(false);
    }

    /**
     * Clears the last connection error, then opens the transport this query needs only if it is
     * not already open, so a TCP connection is reused across queries.
     */
    private void prepareConnection()
    {
        connection.setLastError((Exception)null);

        if (tcpMode)
        {
            if (!connection.isOpen())
            {
                // The TCP connection takes the current timeout and the remote and local addresses
                // when it opens; later changes apply only once it has been closed.
                connection.setTimeout(getTimeout());
                connection.setRemoteHost(getRemoteHost());
                connection.setRemotePort(getRemotePort());
                connection.setLocalHost(getLocalHost());
                connection.setLocalPort(getLocalPort());
                connection.setConnected(true, true);
            }
        }
        else if (!isConnectionOpen())
            setConnected(true);
    }

    /**
     * Sets both the UDP or DoH side and the TCP connection to disconnected.
     */
    private void disconnect()
    {
        setConnected(false);
        connection.setConnected(false, true);
    }

    /**
     * Builds a wire-format query for name and sends it over TCP or over UDP or DoH. When a timeout
     * is set, it then blocks until onDataReceived reports results or an error.
     */
    private void sendQuery2(String name)
    {
        // The whole exchange runs under lock, the same object onDataReceived signals through
        // notifyAllOn when it finishes.
        synchronized (lock)
        {
            // A previous reply's listener callback must finish before clearState empties the lists
            // that callback may be reading.
            while (busy)
                awaitReady();

            clearState();
            queryName = StringUtil.nullToEmpty(name);

            // A null or empty name sends nothing; the call only disconnects and returns with
            // cleared results.
            if (queryName.length() == 0)
            {
                disconnect();

                return;
            }

            // Without a server address no query can be sent, so code 224 is thrown after the
            // results were cleared but before any transport opens.
            if (getRemoteHost().length() == 0)
                throw new ApiException(224,
                    "Could not determine DNS Server address. Please supply in DNSServer property.");

            prepareConnection();

            // qt is the type put on the wire; it differs from queryType only in the reverse-lookup
            // case.
            int qt = queryType;

            switch (queryType)
            {
            case 100:
                // reverse lookup of an address
                queryName = toArpaName(queryName);
                qt = 12;

                break;

            default:
                break;
            }

            // With proxyMode 3 the ID is forced to 0 before the header is built; the increment
            // below still advances requestId afterwards.
            if (proxyMode == 3)
                requestId = 0;

            // The 12-byte header holds the ID as high byte then low byte, a flags byte whose low
            // bit is the recursion-desired flag, a zero flags byte, a question count of 1, and
            // zero answer, authority and additional counts. Example: requestId 0x1234 is sent as
            // 0x12, 0x34.
            ByteBuilder frame = new ByteBuilder();

            frame.append((byte)(((requestId & 0xff00) >> 8) & 0xff));
            frame.append((byte)(requestId & 0x00ff));
            frame.append((byte)(recursionDesired ? 1 : 0));
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)0x01);
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)0x00);

            int first, last;
            byte[] nameBytes = StringUtil.stringToPlatformBytes(queryName);

            // When searchDomain is set, a non-ASCII name is converted to ASCII domain form before
            // encoding.
            if (searchDomain && !StringUtil.isAscii(queryName))
                nameBytes = StringUtil.stringToPlatformBytes(StringUtil.toAsciiDomain(queryName));

            // each label is written as a length byte followed by its bytes
            for (first = last = 0; first < nameBytes.length; first = last)
            {
                for (; (last < nameBytes.length) && (nameBytes[last] != '.'); last++)
                    ;

                frame.append((byte)(last - first));
                frame.appendBytes(nameBytes, first, last);

                // Steps over the dot, so the next label starts after it; a trailing dot ends the
                // loop without adding an empty label.
                if (last < nameBytes.length)
                    last++;
            }

            // A zero byte ends the name. Next comes the type, as a zero byte plus the low byte of
            // qt, and then class 1 as two bytes.
            frame.append((byte)0x00);
            frame.append((byte)0x00);
            frame.append((byte)qt);
            frame.append((byte)0x00);
            frame.append((byte)0x01);
            // The ID advances and wraps within 15 bits, so 0x7fff is followed by 0.
            requestId++;
            requestId &= 0x7fff;
            finishSend();
            connection.prepareSend();
            sendBytes2(frame.getBytes());

            // With a positive timeout the call blocks until an error message is set or any list
            // has a record, and no callback is running. A reply with no records still ends the
            // wait, because it sets an error message. With a timeout of zero the call returns at
            // once, and results reach the caller only through the listener.
            if (getTimeout() > 0)
                while (((errorMessage.length() == 0) && (recordLists[0].size() + recordLists[1].size() + recordLists[2].size() == 0)) || busy)
                    awaitReady();
        }
    }

    /**
     * TCP queries go through the PacketSender; all others go through the UDP or DoH path.
     */
    private void sendBytes2(byte[] pw)
    {
        if (tcpMode)
            transport.sendPacket(pw);
        else
            sendPlain(pw);
    }

    /**
     * tcpMode is reset on every lookup; only connectionMode 2 starts on TCP, while mode 0 can move
     * to TCP after a truncated reply.
     */
    public void lookup(String name)
        throws ApiException
    {
        tcpMode = false;

        if (connectionMode == 2)
            tcpMode = true;

        sendQuery2(name);
    }

    /**
     * Turns an address into its reverse-lookup name, trying IPv4 first and IPv6 if that fails; if
     * neither works it throws code 225.
     */
    private String toArpaName(String name)
        throws ApiException
    {
        StringTokenizer tokens = new StringTokenizer(name, ".");
        String tag = "";

        try
        {
            // Reads exactly four dotted numbers and prepends each one, which reverses their order:
            // a.b.c.d becomes d.c.b.a.in-addr.arpa. With too few parts, nextToken throws; that or
            // any other exception empties tag and moves on to IPv6. Parts after the fourth are not
            // read.
            for (int i = 0; i < 4; i++)
            {
                int oct = StringUtil.parsePositiveInt(tokens.nextToken());
                tag = oct + "." + tag;
            }

            tag = tag + "in-addr.arpa";
        }
        catch (Exception ex)
        {
            tag = "";
        }

        if (tag.length() == 0)
        {
            String[] hextets = StringUtil.splitString(name, ":", true,
                    true);

            try
            {
                // nz counts the non-empty pieces, so an empty piece between others stands for 8 -
                // nz groups of zeros.
                int nz = 0;

                for (int i = 0; i < hextets.length; i++)
                    if (hextets[i].length() > 0)
                        nz++;

                for (int j = 0; j < hextets.length; j++)
                {
                    String hex = hextets[j];

                    if (hex.length() == 0)
                    {
                        // Only an empty piece that is neither first nor last expands into zero
                        // groups.
                        if ((j != 0) && (j < (hextets.length - 1)))
                            for (int i = 0; i < (8 - nz); i++)
                                tag = "0.0.0.0." + tag;
                    }
                    else
                    {
                        // Each piece is padded to four digits and its digits are prepended one by
                        // one, so the nibbles come out reversed. Example: ab:c::d gives d.0.0.0,
                        // then twenty zeros for the five missing groups, then c.0.0.0.b.a.0.0,
                        // then ip6.arpa.
                        for (int i = 4 - hex.length(); i > 0; i--)
                            tag = "0." + tag;

                        for (int i = 0; i < hex.length(); i++)
                            tag = hex.charAt(i) + "." + tag;
                    }
                }

                tag = tag + "ip6.arpa";
            }
            catch (Exception ex)
            {
                tag = "";
            }
        }

        if (tag.length() == 0)
            throw new ApiException(225, "Could not parse address <" + name +
                ">.");

        return tag;
    }

	/**
	 * True only when the path exists and getErrorText then returns exactly "true"; a missing key
	 * counts as false.
	 */
	private boolean getJsonBoolean(JsonStreamWriter obj, String key){
		if (obj.isValidPath(key)){
			return obj.getErrorText().equals("true");
		}
		return false;
	}

	/**
	 * A missing array gives an empty node, so callers can count its children without a null check.
	 */
	private PathNode getJsonArray(JsonStreamWriter obj, String key){
		if (obj.isValidPath(key)){
			return obj.getRootNode();
		}
		return new PathNode();
	}

	/**
	 * Turns one JSON record array into DnsRecord objects. The section title both heads the log and
	 * selects the target list; any title other than the three known ones adds no records.
	 */
	private void addJsonRecords(PathNode records, String text){
		// An empty or missing section adds nothing and logs no heading.
		if (records.getChildCount() <= 0) return;
		appendLog("\t" + text + ":")
		.appendLog("\r\n");
		for (int j = 0; j < records.getChildCount(); j++)
		{
			 PathNode record = records.getChildAt(j);

			 // TTL and type arrive as decimal text and are narrowed to int.
			 int ttl = (int)StringUtil.parseDecimalLong(record.findChildByName("TTL").getText());
			 int type =  (int)StringUtil.parseDecimalLong(record.findChildByName("type").getText());

			 DnsRecord dnsRecord = new DnsRecord(
								StringUtil.trimChars(record.findChildByName("name").getText(), new char[] {}),
								type,
								ttl ,
								record.findChildByName("data").getText()
			);

			 if (text.equals("ANSWERS"))
	                recordLists[0].add(dnsRecord);
	            else if (text.equals("AUTHORITY RECORDS"))
	                recordLists[1].add(dnsRecord);
	            else if (text.equals("ADDITIONAL RECORDS"))
	                recordLists[2].add(dnsRecord);

	            if (protocolLogEnabled)
	                logRecord(dnsRecord);
		}

	}

    /**
     * Decodes one reply, fills the record lists, sets responseCode and errorMessage, and calls the
     * listener. A JSON reply is handled first and returns early; a binary reply goes through the
     * try block, whose finally wakes the waiting sender.
     */
    @Override
    public void onDataReceived(byte[] data,
        String host,
        int port)
    {
        // Only proxyMode 3 with dohMethod 2 is read as JSON; every other reply is parsed as a
        // binary DNS message.
        if (proxyMode == 3 && dohMethod == 2)
        {
            errorMessage = "";

            // parse the JSON response of the DoH server
            JsonStreamWriter json = new JsonStreamWriter(this, lock);
            json.setCurrentName(StringUtil.bytesToString(data));
            json.setBuildDom(true);
            json.setStackNameMode(1);

            json.readInput();
            // The Status field becomes responseCode.
            json.setRootName("/json/Status");
            responseCode = Integer.parseInt(json.getErrorText());

            appendLog("Go answer:")
                .appendLog("\r\n");
            appendLog("\tHEADER:")
                .appendLog("\r\n");

            appendLog("rcode = ")
                .appendLog(rcodeName(responseCode))
                .appendLog("\r\n");
            appendLog("\t\theader flags: ").appendLog("response");

            if (getJsonBoolean(json, "/json/AD"))
                appendLog(", answer was verified with DNSSEC");

            if (getJsonBoolean(json, "/json/TC"))
                appendLog(", response truncated");

            if (getJsonBoolean(json, "/json/RD"))
                appendLog(", recursion desired");

            if (getJsonBoolean(json, "/json/RA"))
                appendLog(", recursion available");

            appendLog(".").appendLog("\r\n");

            // Keys missing from the JSON give empty nodes, so their counts are logged as 0.
            PathNode Questions = getJsonArray(json, "/json/Question");
            PathNode Answers   = getJsonArray(json, "/json/Answer");
            PathNode Additional = getJsonArray(json, "/json/Additional");
            PathNode Authorities = getJsonArray(json, "/json/authority");

            appendLog("\t\tquestions = ").appendLog("" + Questions.getChildCount());
            appendLog(", answers = ").appendLog("" + Answers.getChildCount());
            appendLog(", authority records = ").appendLog("" + Authorities.getChildCount());
            appendLog(", additional = ").appendLog("" + Additional.getChildCount());

            String qname = "";

            for (int k = 0; k < Questions.getChildCount(); k++)
            {
                if (k == 0)
                    appendLog("\tQUESTIONS:")
                        .appendLog("\r\n");

                PathNode question = Questions.getChildAt(k);
                qname = StringUtil.trimChars(question.findChildByName("name").getText(), new char[] {});

                appendLog("\t\t").appendLog(qname)
                    .appendLog(", type = ")
                    .appendLog(question.findChildByName("type").getText())
                    .appendLog("\r\n");
            }

            // A nonzero status sets the message from rcodeName; for example, 3 gives "Name error".
            if (responseCode != 0)
                errorMessage = rcodeName(responseCode);

            // With no answer and no additional entries, the code becomes 100 and the message "No
            // records were found.", replacing any status message; authority records alone do not
            // count here.
            if ((Answers.getChildCount() + Additional.getChildCount()) == 0)
            {
                responseCode = 100;
                errorMessage = "No records were found.";
            }

            // Answers
            addJsonRecords(Answers,"ANSWERS");

            // Authorities
            addJsonRecords(Authorities,"AUTHORITY RECORDS");

            // Additional
            addJsonRecords(Additional,"ADDITIONAL RECORDS");

            // Comment
            if (json.isValidPath("/json/Comment"))
                appendLog("\tComment: " + json.getErrorText())
                    .appendLog("\r\n");

            // notify
            busy = true;
            // busy stays set during the callback, so sendQuery2 waits until it returns; qname is
            // the name of the last question listed.
            notifyListener(requestId, qname,
                responseCode, errorMessage, false);
            busy = false;

            return;
        }

        try
        {
            errorMessage = "";

            ByteBuilder dn = new ByteBuilder();
            int pos = 0;

            // A reply shorter than the 12-byte header is ignored; because this return sits inside
            // try, the finally block still runs and wakes waiters.
            if (data.length < 12)
                return;

            appendLog("Got answer:")
                .appendLog("\r\n");
            appendLog("\tHEADER:")
                .appendLog("\r\n");

            // Each header field is a big-endian 16-bit value, the high byte times 256 plus the low
            // byte. Example: bytes 0x81 0x80 give flags 0x8180.
            int qid = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);
            int flags = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);
            // Bit 0x0400 marks an authoritative answer, which is passed on to the listener.
            boolean authoritative = ((flags & 0x0400) >> 10) != 0;

            // rcode is the low four bits of the flags; bit 0x200 marks a truncated reply.
            responseCode = flags & 0x000f;
            truncated = (flags & 0x200) == 0x200;

            // a truncated answer is asked for again over TCP
            if (connectionMode == 0)
                if ((flags & 0x200) != 0)
                    tcpMode = true;
                else
                    tcpMode = false;

            appendLog("\t\topcode = ")
                .appendLog(opcodeName((flags &
                    0x7800) >> 16));

            appendLog("")
                .appendLog("" + qid);

            appendLog(", rcode = ")
                .appendLog(rcodeName(responseCode))
                .appendLog("\r\n");

            appendLog("\t\theader flags: ")
                .appendLog(headerFlagsText(flags))
                .appendLog("\r\n");

            // The counts of questions, answers, authority records and additional records, read in
            // that order.
            int qu = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);
            int an = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);
            int ns = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);
            int ar = ((data[pos++] & 0xff) * 256) +
                (data[pos++] & 0xff);

            appendLog("\t\tquestions = ")
                .appendLog("" + qu);

            appendLog(", answers = ")
                .appendLog("" + an);

            appendLog(", authority records = ")
                .appendLog("" + ns);

            appendLog(", additional = ")
                .appendLog("" + ar)
                .appendLog("\r\n")
                .appendLog("\r\n");

            int[] counts = new int[] { an, ns, ar };
            // The whole message is kept in buffer, because compressed names point back to
            // arbitrary earlier offsets.
            buffer.setBytes(data, data.length);

            // Each question is a name followed by a two-byte type and a two-byte class; dn ends up
            // holding the last question's name, which is what the listener receives.
            for (int i = 0; i < qu; i++)
            {
                pos = readDomainName(buffer, pos, dn);

                int qt = ((data[pos++] & 0xff) * 256) +
                    (data[pos++] & 0xff);
                int qc = ((data[pos++] & 0xff) * 256) +
                    (data[pos++] & 0xff);

                if (i == 0)
                    appendLog("\tQUESTIONS:").appendLog("\r\n");

                appendLog("\t\t").appendLog(dn.toString())
                    .appendLog(", type = ")
                    .appendLog(recordTypeName(qt))
                    .appendLog(", class = ")
                    .appendLog(recordClassName(qc))
                    .appendLog("\r\n");
            }

            if (responseCode != 0)
                errorMessage = rcodeName(responseCode);

            // With no answer and no authority records, the code becomes 100 with "No records were
            // found."; additional records alone do not count.
            if ((an + ns) == 0)
            {
                responseCode = 100;
                errorMessage = "No records were found.";
            }
            int ci = 0;

            // Each record is a name, type, class, a four-byte TTL, a two-byte data length and the
            // data; at most 256 records are read, whatever the counts say. A message shorter than
            // its counts claim makes an array read throw out of this loop, and the finally block
            // still runs.
            for (int i = 0; (i < (an + ns + ar)) && (i < 256); i++)
            {
                ByteBuilder rn = new ByteBuilder();
                pos = readDomainName(buffer, pos, rn);
                int type =  ((data[pos++] & 0xff) * 256) +
                    ((data[pos++] & 0xff));

                long clz =  ((data[pos++] & 0xff) * 256) +
                    ((data[pos++] & 0xff));

                int ttl = (((data[pos++] & 0xff) * 256 *256 * 256) +
                    ((data[pos++] & 0xff) * 256) * 256 +
                    ((data[pos++] & 0xff) * 256) +
                    ((data[pos++] & 0xff)));

                int dl = (((data[pos++] & 0xff) * 256) +
                    (data[pos++] & 0xff));

                // The running index picks the section. Example: with an 2, ns 1 and ar 3, records
                // 0 and 1 are answers, record 2 is authority and records 3 to 5 are additional.
                if (i < an)
                    ci = 0;
                else if (i < (an + ns))
                    ci = 1;
                else if (i < (an + ns + ar))
                    ci = 2;

                // DnsRecord gets the whole message together with the data offset and length; pos
                // then skips the data to reach the next record.
                recordLists[ci].add(new DnsRecord(
                        data, pos, dl, rn.toString(), ttl, type));
                pos += dl;
            }

            // The trace is built from the filled lists, with one heading per non-empty section,
            // and only while logging is on.
            for (int i = 0; i < 3 && protocolLogEnabled; i++)
                if (recordLists[i].size() > 0)
                {
                    if (i == 0)
                        appendLog("\tANSWERS:").appendLog("\r\n");
                    else if (i == 1)
                        appendLog("\tAUTHORITY RECORDS:")
                            .appendLog("\r\n");
                    else if (i == 2)
                        appendLog("\tADDITIONAL RECORDS:")
                            .appendLog("\r\n");

                    for (int j = 0; j < recordLists[i].size(); j++)
                        logRecord((DnsRecord)recordLists[i].get(j));
                }

            // busy is set across the callback and cleared in the finally block.
            busy = true;
            notifyListener(qid, dn.toString(), responseCode,
                errorMessage, authoritative);
        }
        finally
        {
            // When errorDisconnectMode is positive, any error message disconnects both transports;
            // an ApiException from that is ignored.
            if ((errorDisconnectMode > 0) && (errorMessage.length() > 0))
            {
                try
                {
                    disconnect();
                }
                catch (ApiException ex)
                {
                }
            }

            // busy must be cleared before the TCP retry below, or that call's sendQuery2 would
            // keep waiting on this reply's flag.
            busy = false;

            // In connectionMode 0, a truncated reply left tcpMode on, so the same name is queried
            // again over TCP; an error there is stored with setErrorCode rather than thrown.
            if ((connectionMode == 0) && tcpMode)
            {
                try
                {
                    sendQuery2(queryName);
                }
                catch (ApiException ex)
                {
                    setErrorCode(ex.getErrorCode());
                }
            }

            // Wakes every thread waiting on lock, including a sendQuery2 blocked in its wait loop.
            PlatformUtils.notifyAllOn(lock);
        }
    }

    /**
     * Returns the offset just after the name as it appears at start, which for a compressed name
     * is right after its first pointer.
     */
    private int readDomainName(ByteBuilder in,
        int start,
        ByteBuilder data)
    {
        data.clear();

        return readNameRecursive(in, start, data);
    }

    private int readNameRecursive(ByteBuilder in,
        int pos,
        ByteBuilder data)
    {
        int length = in.length();
        byte[] pw = in.getBytes();
        int next = -1;
        int segmentStart = pos;

        while (true)
        {
            // Running off the message ends the name; the result is the saved resume point, or else
            // the message length.
            if ((pos < 0) || (pos >= length))
                return (next >= 0) ? next : length;

            // A zero length byte ends the name; when no pointer was followed, the next field
            // starts just after it.
            if (pw[pos] == 0)
                return (next >= 0) ? next : (pos + 1);

            // a compression pointer refers to a name earlier in the message
            if ((pw[pos] & 0xc0) != 0)
            {
                if ((pos + 1) >= length)
                    return (next >= 0) ? next : length;

                // The pointer target is the low six bits of the first byte times 256, plus the
                // second byte.
                int target = (256 * (pw[pos] & 0x3f)) + (pw[pos + 1] & 0xff);

                // Only the first pointer sets next, since the caller resumes after that pointer
                // however many jumps follow.
                if (next < 0)
                    next = pos + 2;

                // A target must lie before the segment being read; a pointer forward or to itself
                // stops decoding, which keeps pointer chains from looping.
                if (target >= segmentStart)
                    return next;

                pos = target;
                segmentStart = target;
            }
            else
            {
                // A label is a length byte followed by that many bytes; a label that runs past the
                // end stops decoding.
                int end = pos + 1 + (pw[pos] & 0xff);

                if (end > length)
                    return (next >= 0) ? next : length;

                // Byte 46 is the dot placed between labels.
                if (data.length() > 0)
                    data.append((byte)46);

                data.appendBytes(pw, pos + 1, end);
                pos = end;
            }
        }
    }

    /**
     * Does nothing without a listener; otherwise it passes the ID, name, code, message and
     * authoritative flag to onColumn.
     */
    public void notifyListener(int requestId,
        String name,
        int code,
        String message,
        boolean authoritative)
    {
        if (listener != null)
            listener.onColumn(requestId, name, code, message, authoritative);
    }

    /**
     * Forwards the level and text to the listener's onStatus, if a listener is set.
     */
    @Override
    public void onError(int level,
        String errm)
    {
        if (listener != null)
            listener.onStatus(level, errm);
    }

    /**
     * Handles this class's own properties: a get returns the current value as text, and a set
     * stores the value and returns an empty string; unrecognised names go to the base class.
     */
    @Override
    protected String handleProperty(PropertyRequest rq)
        throws ApiException
    {
        // Turning the log on or off keeps any existing text; it is cleared at the next query while
        // logging is on.
        if (rq.matches("DNSProtocolLog"))
        {
            if (rq.isGet())
                return protocolLog.toString();

            protocolLogEnabled = rq.getBooleanValue();
        }
        else if (rq.matches("ConnectionMode"))
        {
            if (rq.isGet())
                return "" + connectionMode;

            // The mode is stored without a range check; lookup gives meaning to 2 and
            // onDataReceived to 0.
            connectionMode = rq.getIntValue();
        }
        else if (rq.matches("DoHMethod"))
        {
            if (rq.isGet())
                return "" + dohMethod;

            // Only the value 2, together with proxyMode 3, changes how replies are parsed.
            dohMethod = rq.getIntValue();
        }
        else if (rq.matches("ResponseTruncated") && rq.isGet())
            return "" + truncated;
        else if (rq.matches(""))
        {
            if (rq.isGet())
                return "" + searchDomain;

            searchDomain = rq.getBooleanValue();
        }
        else
        {
            return super.handleProperty(rq);
        }

        return "";
    }

    /**
     * Returns this so that calls chain; text is dropped while logging is off, so callers can log
     * without checking first.
     */
    private DnsResolver appendLog(String message)
    {
        if (protocolLogEnabled)
            protocolLog.append(message);

        return this;
    }

    /**
     * Writes the record's name, type and TTL, then each field by index; selectField moves the
     * cursor that getFieldName and getFieldValue read.
     */
    private DnsResolver logRecord(DnsRecord record)
    {
            appendLog("\t->\t")
                           .appendLog(record.getName())
                           .appendLog("\r\n");
            appendLog("\t\ttype\t= ")
                           .appendLog("" + record.getType())
                           .appendLog("\r\n");
        appendLog("").appendLog("" + record.getTtl())
                       .appendLog("\r\n");

        for (int j = 0; j < record.getFieldCount(); j++)
        {
            record.selectField(j);

            appendLog("\t\t")
                   .appendLog(record.getFieldName())
                   .appendLog("\t= ");
            appendLog(record.getFieldValue()).appendLog("\r\n");
        }

        return this;
    }

    /**
     * Opcode names for the log; any other value gives "UNKNOWN".
     */
    private static String opcodeName(int c)
    {
        switch (c)
        {
        case 0:
            return "QUERY";

        case 1:
            return "IQUERY";

        case 2:
            return "STATUS";
        }

        return "UNKNOWN";
    }

    /**
     * Names response codes 0 to 5 for errorMessage and the log; any other value, including the
     * local code 100, gives "Unknown Error".
     */
    private static String rcodeName(int c)
    {
        switch (c)
        {
        case 0:
            return "No error";

        case 1:
            return "Format error";

        case 2:
            return "Server failure";

        case 3:
            return "Name error";

        case 4:
            return "Not implemented";

        case 5:
            return "Refused";
        }

        return "Unknown Error";
    }

    /**
     * Lists the AA, TC, RD and RA bits after a leading word taken from bit 0x8000. Example: 0x0580
     * gives "response, authoritative answer, recursion desired, recursion available."
     */
    private static String headerFlagsText(int flags)
    {
        String text = (((flags & 0x8000) != 0) ? "query" : "response");

        if ((flags & 0x0400) != 0)
            text += ", authoritative answer";

        if ((flags & 0x0200) != 0)
            text += ", response truncated";

        if ((flags & 0x0100) != 0)
            text += ", recursion desired";

        if ((flags & 0x0080) != 0)
            text += ", recursion available";

        return text + ".";
    }

    /**
     * Type names used only in the question log; codes not listed give "UNKNOWN".
     */
    private static String recordTypeName(int c)
    {
        switch (c)
        {
        case 1:
            return "";

        case 2:
            return "";

        case 3:
            return "";

        case 4:
            return "";

        case 5:
            return "CNAME";

        case 6:
            return "";

        case 7:
            return "";

        case 8:
            return "";

        case 9:
            return "";

        case 10:
            return "NULL";

        case 11:
            return "";

        case 12:
            return "PTR";

        case 13:
            return "HINFO";

        case 14:
            return "MINFO";

        case 15:
            return "";

        case 16:
            return "TXT";

        case 17:
            return "";

        case 18:
            return "";

        case 19:
            return "";

        case 20:
            return "";

        case 21:
            return "";

        case 28:
            return "AAAA";

        case 33:
            return "";

        case 35:
            return "NAPTR";

        case 37:
            return "CERT";

        case 38:
            return "";

        case 39:
            return "DNAME";

        case 252:
            return "";

        case 253:
            return "MAILB";

        case 254:
            return "MAILA";

        case 255:
            return "*";
        }

        return "UNKNOWN";
    }

    /**
     * Class names for the question log; 255 gives "*" and unlisted codes give "UNKNOWN".
     */
    private static String recordClassName(int c)
    {
        switch (c)
        {
        case 1:
            return "";

        case 2:
            return "";

        case 3:
            return "";

        case 4:
            return "";

        case 255:
            return "*";
        }

        return "UNKNOWN";
    }

}
