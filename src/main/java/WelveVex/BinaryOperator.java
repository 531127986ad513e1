/*
 * Names the binary operators, from string concatenation through bitwise AND.
 */
package WelveVex;

public enum BinaryOperator {
	CONCAT,
	PLUS,
	MINUS,
	MULTIPLY,
	DIVIDE,
	MODULUS,
	INTEGER_DIVIDE,
	BitwiseAND;
}
