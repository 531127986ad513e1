package WelveVex;

/**
 * The parts of an item name of the form prefix:name#index, as Utils.parseItemName splits it. A
 * leading '@' marks an alias and a '*' in the name a wildcard.
 */
class QueryParams {
	/** The name without prefix and index; an alias keeps its '@'. */
	String name = null;
	/** The namespace prefix before ':', or null. */
	String prefix = null;
	/** The index text after '#', or null. */
	String indexText = null;
	/** The index as a number, 0 when there is none. */
	int index = 0;
	boolean hasIndex = false;
	boolean isWildcard = false;
	boolean isAlias = false;
	/** prefix:name, or the name alone when there is no prefix. */
	String qualifiedName = null;
	/** prefix:name#index, leaving out the parts that are absent. */
	String fullName = null;
}
