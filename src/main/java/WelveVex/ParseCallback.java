/*
 * Callback that receives a column metadata reader with a comparison condition.
 */
package WelveVex;

public interface ParseCallback {
	void process(ColumnMetadataReader mdLeft, ComparisonCondition parse) throws Exception;
}
