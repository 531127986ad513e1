/*
 * Holds three public string fields and has no behaviour of its own.
 */
package WelveVex;

public class UrlPair {
	public String first;
	public String second;
	public String third;
}
