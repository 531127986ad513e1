/*
 * Declares two query callbacks: one that passes a result to a BatchListener, one that returns rows
 * as MetadataTable objects.
 */
package WelveVex;

public interface ResultListener2 {
	public void onResult(String query, MetadataTable info, BatchListener listener);
	public MetadataTable[] fetchRows(String query, MetadataTable info);
}
