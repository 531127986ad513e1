package WelveVex;

/**
 * Each setter pairs with a getter except setOutputPath, which has none.
 */
interface StreamState {
	public int getState();
	public void setLog(String eventLog, int fileLog) ;

	public long getInputSize();
	public void setInputSize(long inputSize);
	
	public int getMargin();
	public void setMargin(int margin);
	
	public int getDataPath();
	public void setDataPath(int dpath);
	
	/**
	 * The configure methods take their sizes as separate arguments, and flags is passed through as
	 * given.
	 */
	public void configure(long inputSize, int margin, int sizes_maxNumItems, int sizes_inSize, int sizes_outSize, boolean[] flags);
	public void configureSizes(int sizes_maxNumItems, int sizes_inSize, boolean[] flags);
	public void configureInput(long inputSize, int sizes_inSize, boolean[] flags);
	
	public boolean isComplete();
	public boolean isClosed();
	
	public void setIgnoreIf(boolean ignoreIf);
	public boolean isIgnoreIf();
	
	public boolean isDropUnmatching();
	public void setDropUnmatching(boolean dropUnmatching);
	
	public void setPath(String path);
	public String getPath();
	public void setOutputPath(String path);

	/*
	 * The callbacks of the XML processors: input and output handlers, progress and logging.
	 */

	/** Whether input is pulled from the handler through reportPosition events. */
	public boolean getReadFromProgressEvent();
	/** Whether output is pushed to the handler through reportPosition events. */
	public boolean getWriteToProgressEvent();

	/** Whether the handler has reported the end of its input. */
	public boolean copyCharTable();
	public void closeElement(boolean inputDone);

	/** Whether output is still being pushed to the handler. */
	public boolean compactBuffer();
	public void openElement(boolean outputActive);

	public int emitCdata();

	/** The log level, as emitCdata. */
	default int getLevel() {
		return emitCdata();
	}

	/** The running cursor, the start of the progress range and its end. */
	public long emitDoctype();
	public void setMaxRecords(long cursor);
	public int emitXmlDecl();
	public void scanUpTo(int rangeStart);
	public int emitComment();
	public void onState(int rangeEnd);

	/** Logs a message at the given level. */
	public void logAtLevel(String message, int level);

	/**
	 * Sets cursor and progress range, then reports the point at percent of that range. flags[0]
	 * is the handler's end-of-data flag.
	 */
	public void updateProgress(long cursor, int rangeStart, int rangeEnd, int percent, int event, boolean[] flags);
	public void reportPosition(int position, int event, boolean[] flags);
	public void reportProgress(long cursor, int event, boolean[] flags);

	/** The data exchanged with the input and output handlers. */
	public void processTransform(String inputData);
	public String emitEmptyElement();
	public void processOptions(String outputData);
}
