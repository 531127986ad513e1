/*
 * Callback interface for parse events: names of objects, tables, columns and qualified forms,
 * aliases, parameters and their values, keywords, column definitions, errors and a reset. The
 * parameters are positional and have no descriptive names.
 */
package WelveVex;

public interface ParseEventListener {

	public void onObjectName(String s1, String s2, String s3); 

	public void onParameter(String s1, String s2, int i, String s3); 

	public void onParameterValue(String s1, String s2, int i, String s3); 

	public void onQualifiedName(String s1, String s2, String s3, String s4); 

	public void onReset(); 

	public void onTable(String s1, String s2, String s3); 

	public void onAlias(String s1, String s2); 

	public void onColumn(String s1, String s2, String s3); 

	public void onError(int i, String s1); 

	public void onQualifiedColumn(String s1, String s2, String s3, String s4); 

	public void onKeyword(String s); 

	public void onColumnDefinition(int i, String s1, int i2, String s2, String s3, 
		String s4, String s5, int i3); 
}
