package WelveVex;

interface ResultSink3 {
  public String fetchValue(String param);

  public void setFlag(boolean flag);

  public void setCount(int count);

  public void addRecord(int index, String cols, String values, String types);

  public void onWarning(String msg);

  public void setErrorSink(ErrorSink ctx);

  public void onInfo(String info);

  public void onDebug(String msg);

  public void setPredicate(BytesPredicate predicate);

  public void setListener(StreamListener4 stmt);

  public void writeBytes(byte[] bytes)
      throws FunctionException;

  public void setDescription(String descriptor);

  public void setName(String name);

  public void setWidth(int w);

  public void setTitle(String title);

  public void setKey(String key);

  public void setHeight(int height);

  public boolean isClosed();

  public void setEnabled(boolean enabled);

  public void flush();

  public int getSize();

  public void clear();

  public void reset();

  public void setLabel(String itemText);

  public void setIndex(int index);

  public void begin();

  public void end();

  public int getCount();

  public void close();

  public String getMessage();

  public FunctionException getError();

  public void write(byte[] b, int off, int len);
}
