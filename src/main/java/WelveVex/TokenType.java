package WelveVex;

/**
 * Kinds of SQL token read by TokenStream.
 */
public enum TokenType {
	Identifier,
	Str,
	Number,
	Null,
	Bool,
	Parameter,
	Operator,
	Open,
	Close,
	Dot,
	ESCInitiator,
	ESCTerminator,
	Comment;
}
