/*
 * Abstract base that stores the MergeMode given at construction and returns it from getSource.
 */
package WelveVex;

public abstract class ResultWrapper2 {
	MergeMode source;

	public ResultWrapper2(MergeMode source) {
		this.source = source;
	}

	public MergeMode getSource() {
		return this.source;
	}
}
