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
}
