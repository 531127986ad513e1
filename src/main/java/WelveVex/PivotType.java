/*
 * Names the two kinds of pivot operation, PIVOT and UNPIVOT.
 */
package WelveVex;

public enum PivotType {
	PIVOT, UNPIVOT;
}
