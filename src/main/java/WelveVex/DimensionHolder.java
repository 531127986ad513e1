/*
 * Holds the one DimensionHolder instance, built in the static initializer for the enum's only
 * kind; the constructor is private.
 */
package WelveVex;

public class DimensionHolder
{
	public static DimensionHolder analyticDimension;
	private DimensionKind kind;

	static {
		DimensionHolder.analyticDimension = new DimensionHolder(DimensionKind.AnalyticDimension);
	}

	private DimensionHolder(final DimensionKind kind) {
		this.kind = kind;
	}

	public enum DimensionKind
	{
		AnalyticDimension
	}
}
