package WelveVex;

class RequestCounter extends DecimalValue {
	/**
	 * Not synchronized, so counts from several threads at once can be lost.
	 */
	private long count = 0;

	public RequestCounter(Object support){
		super(support, -99, false);
	}

	public void increment(){
		count++;
	}

	public long getCount(){
		return count;
	}
}
