/*
 * Declares setters for host, port, database, user, password, charset, key and trust stores,
 * protocol, timeout, buffer size, row limit, listener, handler and filter. It also declares
 * lifecycle calls (open, begin, commit, reset, flush, close), byte-level read, write and
 * writeSlice, and status queries.
 */
package WelveVex;

interface ResultSink3 {
  public String config(String param);

  public void setFlag(boolean flag);

  public void setTimeout(int count);

  public void setSocketOption(int index, String cols, String values, String types);

  public void setProtocolName(String msg);

  public void setListener(ErrorSink ctx);

  public void setKeyStore(String info);

  public void setTrustStore(String msg);

  public void setHandler(BytesPredicate predicate);

  public void setFilter(StreamListener4 stmt);

  /**
   * The only method here declared to throw a checked exception.
   */
  public void write(byte[] bytes)
      throws DatabaseException;

  public void setUserName(String descriptor);

  public void setUserPassword(String name);

  public void setBufferSize(int w);

  public void setDatabase(String title);

  public void setCharset(String key);

  public void setMaxRows(int height);

  public boolean isConnected();

  public void setAutoCommit(boolean enabled);

  public void flush();

  public int read();

  public void open();

  public void close();

  public void setHost(String itemText);

  public void setPort(int index);

  public void reset();

  public void begin();

  public int getRowCount();

  public void commit();

  public String getMessage();

  public DatabaseException getSocketInfo();

  public void writeSlice(byte[] b, int off, int len);
}
