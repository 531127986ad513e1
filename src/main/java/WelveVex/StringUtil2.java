package WelveVex;

/**
 * The text helpers under the name most of the core calls them by: everything StringUtils2 has,
 * and the members only these callers use.
 */
public class StringUtil2 extends StringUtils2 {

	protected StringUtil2() {
	}
}
