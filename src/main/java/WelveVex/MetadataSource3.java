/*
 * Supplies properties, names, a summary and per-selection details, each of which may throw; close
 * ends its use.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.List;

public interface MetadataSource3{

	Hashtable<String, String> getProperties() throws Exception;

	List<String> getNames() throws Exception;
	String getSummary(boolean enumerate) throws Exception;
	
	String getDetail(String selection, boolean enumerate) throws Exception;

	void close();
	
}
