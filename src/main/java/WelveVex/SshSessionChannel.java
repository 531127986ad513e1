/*
 * Tracks the result of one SSH session channel. onEvents records an exit status or an exit signal,
 * onEvent forwards its payload to notifyStdErr, and onMessage forwards type-1 data to
 * notifyStdOut. onReset marks the channel done, notifies on its handle and detaches it. onStart
 * clears all state, while onChild copies text, line separator and encoding from a parent, which
 * must itself be a SshSessionChannel. readExitStatus throws when a signal was recorded.
 */
package WelveVex;

import java.io.InputStream;

class SshSessionChannel
  extends SshClientChannel
{
  /**
   * Set by onReset and setDone, and read through isDone.
   */
  private boolean done = false;
  private int exitStatus = 0;
  /**
   * onStart resets every field.
   */
  protected long position = 0L;
  protected String text = "";
  private String lineSeparator = "\n";
  /**
   * Becomes non-empty once an exit-signal event arrives, which makes readExitStatus throw.
   */
  private String exitSignal = "";
  protected String encoding = "";
  protected InputStream inputStream = null;
  
  public SshSessionChannel(String testName)
  {
    super(testName);
  }
  
  @Override
  public void onStart()
  {
    this.done = false;
    this.exitStatus = 0;
    this.exitSignal = "";
    this.position = 0L;
    
    this.state = 0;
    this.text = "";
    this.lineSeparator = "\n";
    this.encoding = "";
    
    this.inputStream = null;
  }
  
  @Override
  public void onChild(SshClientChannel parentTest)
  {
    // The cast throws ClassCastException if the parent is any other channel type.
    this.text = ((SshSessionChannel)parentTest).text;
    this.lineSeparator = ((SshSessionChannel)parentTest).lineSeparator;
    this.encoding = ((SshSessionChannel)parentTest).encoding;
  }
  
  public void setDone(boolean closed)
  {
    this.done = closed;
  }
  
  public void setLineSeparator(String lineSeparator)
  {
    this.lineSeparator = lineSeparator;
  }
  
  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }
  
  public boolean isDone() {
    return this.done;
  }
  
  public int getExitStatus() {
    return this.exitStatus;
  }
  
  /**
   * The exit status the command ended with; a command that was ended by a signal fails with 1001.
   */
  public int readExitStatus()
  {
    if (!StringUtil.isNullOrEmpty(this.exitSignal)) {
      throw new SqlException(1001, "Command execution failed: " + this.exitSignal);
    }
    return this.exitStatus;
  }

  public String getText() {
    return this.text;
  }
  
  public String getLineSeparator()
  {
    return this.lineSeparator;
  }
  
  public String getEncoding()
  {
    return this.encoding;
  }
  
  public void setText(String text)
  {
    // Non-empty text gets the current line separator appended unless it already ends with it, so
    // 'ls' becomes 'ls\n'; null and empty text are stored as given. Call setLineSeparator first,
    // since the separator is applied here.
    if (!StringUtil.isNullOrEmpty(text))
    {
      if (!text.endsWith(this.lineSeparator))
        text = new StringBuilder().append(text).append(this.lineSeparator).toString();
    }
    this.text = text;
  }
  
  public void dispatchData(byte[] b)
  {
    // Output is dropped when no connection is attached, and the same holds for dispatchErrorData.
    if (this.connection != null)
      this.connection.notifyStdOut(
        this.label, 
        this, 
        b);
  }
  
  public void dispatchErrorData(byte[] b)
  {
    if (this.connection != null) {
      this.connection.notifyStdErr(
        this.label, 
        this, 
        b);
    }
  }
  
  @Override
  public void onReset() {
    // done is set before notifyAllOn runs on handle, so a woken waiter reads it as true; detach
    // runs last.
    this.done = true;
    CoreUtils.notifyAllOn(this.handle);
    

    detach();
  }
  
  @Override
  public void onEvent(SshPacketBuffer eventData)
  {
    // The payload is a single length-prefixed byte block.
    byte[] data = eventData.readLengthPrefixedBytes();
    dispatchErrorData(data);
  }
  
  @Override
  public void onMessage(SshPacketBuffer message)
  {
    // Only type 1 is forwarded; any other type produces a progress notice with code 304, and its
    // data is left unread.
    int type = message.readInt4();
    if (type == 1)
    {
      dispatchData(message.readLengthPrefixedBytes());
    } else {
      this.connection.notifyProgress(
        this.label, 
        304, 
        
        new StringBuilder()
        .append("Unexpected channel extended data type: ").append(type).append(".").toString());
    }
  }
  
  @Override
  public void onEvents(String eventName, SshPacketBuffer eventData, boolean[] isReported)
  {
    if (eventName.equals("exit-status")) {
      // The exit-status payload is a single 4-byte integer.
      this.exitStatus = eventData.readInt4();
    }
    else if (eventName.equals("exit-signal"))
    {
      // The exit-signal payload is read field by field to reach the message; the leading string,
      // the boolean and the trailing string are read and discarded.
      eventData.readLengthPrefixedString();
      eventData.readBoolean();
      
      this.exitSignal = eventData.readStringWithCharset("UTF8");
      eventData.readLengthPrefixedString();
    }
    else if (this.connection.isKeepAliveEnabled())
    {
      // With keep-alive enabled, a keepalive request is marked not reported and the method returns
      // early; every other request is marked reported.
      if (eventName.equals("keepalive@openssh.com"))
      {
        isReported[0] = false;
        return;
      }
    }
    isReported[0] = true;
  }
}
