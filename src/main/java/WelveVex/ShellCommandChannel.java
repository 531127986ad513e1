/*
 * Runs one command on an SSH exec channel rather than a shell, and forwards output, exit and error
 * events to a CharSink2 listener when the context is one. execute works under the shared lock: it
 * appends the line ending, connects if needed, opens a session channel, sends the exec request,
 * writes any stdin text, sends EOF, and with a positive timeout waits in waitForExit until the
 * exit is seen. With a timeout of zero it returns without waiting, and a later CloseStdIn config
 * request then waits for the exit and ends blocking.
 */
package WelveVex;

public class ShellCommandChannel extends SshCommandClient
{
  private CharSink2 listener = null;

  public ShellCommandChannel(Object context, Object session)
  {
    super(context, session);
    // Only a CharSink2 context becomes the listener; without one, the fire methods do nothing.
    if ((context instanceof CharSink2))
      this.listener = ((CharSink2)context);
    setManualChannel(true);
    setBlocking(true);
    this.requestShell = false;
  }

  @Override
  public void reset()
  {
    super.reset();
    this.requestShell = false;
  }

  @Override
  public void setContext(Object context)
  {
    if ((context instanceof CharSink2))
      this.listener = ((CharSink2)context);
    super.setContext(context);
  }

  @Override
  protected String handleConfig(PropertyRequest propertyRequest)
  {
    if (propertyRequest.matchesName("CommandHasExited"))
      return this.exited + "";
    if (propertyRequest.matchesName("CloseStdIn"))
    {
      try {
        waitForExit();
      } finally {
        endBlocking();
      }
      return "";
    }
    return super.handleConfig(propertyRequest);
  }

  @Override
  public void execute(String command)
    throws SqlException
  {
    synchronized (this.lock) {
      // This is computed before connecting, so the finally block closes only a connection that
      // this call opened, and only with a positive timeout.
      boolean disconnectWhenDone = !isConnected() && this.timeout > 0;
      // A null or empty command returns before the try block, so finishOperation is not called.
      if ((command == null) || (command.length() <= 0)) {
        return;
      }
      try {
        checkReady();

        if (!command.endsWith(getLineEnding())) {
          command = command + getLineEnding();
        }

        this.command = command;

        if (!isConnected()) {
          setConnected(true);
        }

        // Pumps events until the connection requested above is up.
        while (!isConnected()) {
          processEvents();
        }

        if (this.timeout == 0) {
          endBlocking();
        }

        this.channel = openChannel("session");
        sendChannelRequest(this.channel, "exec", this.command);

        awaitReply();

        if (!TextCodec.isNullOrEmpty(this.stdinText)) {
          sendStdin(this.stdinText);
        }
        this.channel.sendEof();

        if (this.timeout > 0)
          waitForExit();
      }
      catch (Exception err) {
        String errorMessage = "Error executing command: " + SqlException.getMessageText(err);
        // Errors with code 301 keep their own message, without the "Error executing command"
        // prefix.
        if (((err instanceof SqlException)) && (((SqlException)err).getErrorCode() == 301))
        {
          errorMessage = SqlException.getMessageText(err);
        }
        // Failures are passed to reportException as code 1033 instead of being thrown.
        reportException(new SqlException(err, 1033, errorMessage));
      } finally {
        if (disconnectWhenDone) {
          setConnected(false);
        }
        if (this.timeout > 0) endBlocking();
        finishOperation();
      }
    }
  }

  /**
   * Pumps events until the exit flag is set, failing with code 1001 if the connection drops first,
   * then closes the channel. A close failure goes to fireError, and the channel field is cleared
   * either way.
   */
  private void waitForExit() {
    synchronized (this.lock) {
      while (!this.exited) {
        processEvents();
        if (this.exited) {
          break;
        }
        if (!isConnected()) {
          this.channel = null;
          throw new SqlException(1001, "Command execution failed: server disconnected before the process exited.");
        }

      }

      try
      {
        if (this.channel != null)
          this.channel.close();
      } catch (SqlException exception) {
        fireError(exception.getErrorCode(), exception.getMessage());
      } finally {
        this.channel = null;
      }
    }
  }

  /**
   * Each fire method hands its data to a different listener write method and does nothing when
   * there is no listener.
   */
  @Override
  public void fireConnected(int exitCode, String stdout)
  {
    if (this.listener != null)
      this.listener.writeEntry(exitCode, stdout);
  }

  @Override
  public void fireDisconnected(int exitCode, String stderr)
  {
    if (this.listener != null)
      this.listener.writeLine(exitCode, stderr);
  }

  @Override
  public void fireError(int type, String text)
  {
    if (this.listener != null)
      this.listener.writeBlock(type, text);
  }

  @Override
  public void fireChannelData(byte[] data)
  {
    if (this.listener != null)
      this.listener.writeBytes(data);
  }

  @Override
  public void fireExtendedData(byte[] data)
  {
    if (this.listener != null)
      this.listener.writeChunk(data);
  }
}
