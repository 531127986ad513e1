/*
 * Walks a Binding array in order by index; next past the end throws
 * ArrayIndexOutOfBoundsException, and getParameters always returns null.
 */
package WelveVex;

class QueryArrayIterator {
	private Binding[] queries;
	private int index = 0;
	
	public QueryArrayIterator(Binding[] list) {
		this.queries = list;
	}
	
	public boolean hasNext() {
		if(index<queries.length) {
			return true;
		} else {
			return false;
		}
	}
	
	public Binding next() {
		return queries[index++];
	}
	
	public boolean isDone() {
		return index==queries.length;
	}
	
	public ParamList getParameters() {
		return null;
	}
}
