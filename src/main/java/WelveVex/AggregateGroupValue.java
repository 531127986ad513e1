package WelveVex;

class AggregateGroupValue extends DecimalValue {
	/**
	 * Not synchronized, so counts from several threads at once can be lost.
	 */
	private long count = 0;

	/**
	 * What an aggregate keeps for the group besides its value, such as the keys it has seen.
	 */
	private Object state;

	public AggregateGroupValue(Object support){
		super(support, -99, false);
	}

	public void increment(){
		count++;
	}

	public long getValueCount(){
		return count;
	}

	/**
	 * Takes the row's value as the value of the counter and counts it.
	 */
	public void addRow(Object row){
		setValue(row);
		increment();
	}

	public Object getState(){
		return state;
	}

	public void setState(Object state){
		this.state = state;
	}

	/**
	 * True while nothing has been counted.
	 */
	public boolean isEmpty(){
		return count == 0;
	}
}
