package WelveVex;

/**
 * Kinds of join between two table sources; COMMA is the implicit join of a FROM list.
 */
public enum JoinType {
	NONE,
	INNER,
	LEFT,
	RIGHT,
	FULL,
	CROSS,
	NATURAL,
	COMMA,
	LEFT_SEMI;
}
