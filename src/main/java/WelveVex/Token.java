/*
 * Holds one immutable token: text, a TokenType, a quoted flag and an optional qualifier and alias,
 * plus shared constants for common tokens. Equality and hashing compare text ignoring case and the
 * type, but ignore quoted, qualifier and alias; equals also accepts a String, compared by text
 * alone.
 */
package WelveVex;

public final class Token
{
	public final TokenType			type;
	public final String				text;
	public final boolean			quoted;
	public final String				qualifier;
	public final String				alias;

	/**
	 * Any Identifier token with empty text equals this, which is what isEmpty tests.
	 */
	public static final Token		EMPTY					= new Token("", TokenType.Identifier);
	/** NULL定数のトークン */
	public static final Token		NULL_TOKEN				= new Token("NULL", TokenType.Null);
	/** JDBCパラメータのトークン */
	public static final Token		PARAMETER				= new Token("?", TokenType.Parameter);
	/**  ESCの開始のトークン*/
	public static final Token		ESC_INITIATOR			= new Token("{", TokenType.ESCInitiator);
	/**  ESCの終了のトークン*/
	public static final Token		ESC_TERMINATOR			= new Token("}", TokenType.ESCTerminator);
	/**  開き括弧のトークン*/
	public static final Token		OPEN_PAREN				= new Token("(", TokenType.Open);
	/**  閉じ括弧のトークン*/
	public static final Token		CLOSE_PAREN				= new Token(")", TokenType.Close);
	/**  ドットのトークン*/
	public static final Token		DOT						= new Token(".", TokenType.Dot);

	public Token(String text, TokenType type)
	{
		this(text, false, null, null, type);
	}

	public Token(String text, boolean quoted, String qualifier, String alias, TokenType type)
	{
		this.type = type;
		this.text = text;
		this.quoted = quoted;
		this.qualifier = qualifier;
		this.alias = alias;
	}

	public boolean isEmpty()
	{
		return this.equals(EMPTY);
	}

	@Override
	public String toString()
	{
		return text;
	}

	public boolean isKeyword(String key)
	{
		// Only unquoted identifiers can be keywords, so a quoted "select" is not one.
		if (this.type != TokenType.Identifier) {
			return false;
		}

		if (this.quoted)
		{
			return false;
		}

		return this.text.equalsIgnoreCase(key);
	}

	public boolean isOperator(String key)
	{
		if (this.type != TokenType.Operator) {
			return false;
		}

		if (this.quoted) {
			return false;
		}

		return this.text.equalsIgnoreCase(key);
	}

	@Override
	public int hashCode()
	{
		// Lower-casing the text keeps the hash in line with equalsIgnoreCase, e.g. "SELECT" and
		// "select" hash alike.
		int c = 7;
		c = 97 * c + this.type.hashCode();
		c = 97 * c + this.text.toLowerCase().hashCode();

		return c;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if ((anObject instanceof Token))
		{
			Token t = (Token) anObject;

			return (text.equalsIgnoreCase(t.text)) & (t.type == this.type);
		}
		if ((anObject instanceof String))
		{
			return text.equalsIgnoreCase((String) anObject);
		}
		return false;
	}

	/**
	 * Whether this is the ';' that ends a statement.
	 */
	public boolean isDelimiter()
	{
		return this.type == TokenType.Operator && this.text.equals(";");
	}

	public boolean matchesText(String key)
	{
		return this.text.equalsIgnoreCase(key);
	}

	public boolean matches(Object anObject)
	{
		return equals(anObject);
	}

	public boolean isParameter()
	{
		return (this.equals(PARAMETER)) ||
			(this.type == TokenType.Parameter) ||
			(this.type == TokenType.Identifier) && (this.text.startsWith("@"));
	}

	public Object getValue()
	{
		// Any Null-type token with text "null" in any case yields null; a Bool yields true only
		// when its trimmed text is "true" ignoring case, e.g. " TRUE "; other tokens return their
		// text.
		if (this.equals(NULL_TOKEN)) return null;
		if (this.type == TokenType.Bool)
		{
			if (this.text == null) return false; 
			if (textEquals("true", this.text.trim()))
				return true;
			return false;
		}
		return this.text;
	}

	private static boolean textEquals(String str1, String str2)
	{
		return str1.equalsIgnoreCase(str2);
	}

}
