package WelveVex;

/**
 * Reads SQL text as a stream of tokens: identifiers (plain, "quoted", `quoted` or [bracketed]),
 * 'strings', numbers, parameters (?, @name, :name), operators, parentheses and comments. At the
 * end of the text next and peek return Token.EMPTY. The text read since the last clearBuffer,
 * whitespace included, is kept for getBuffered.
 */
public final class TokenStream
{
	private static final String TWO_CHAR_OPERATORS = "<= >= <> != || :: :=";

	private final String text;
	private final char escapeCharacter;
	private int position;
	private int bufferStart;
	private Token current = Token.EMPTY;
	private int tokenEnd;

	/**
	 * The escape character inside strings defaults to a backslash.
	 */
	public TokenStream(String text)
	{
		this(text, Character.valueOf('\\'));
	}

	/**
	 * Every quoting style of identifiers is read whatever the dialect, so the dialect's settings
	 * leave the tokens unchanged.
	 */
	public TokenStream(String text, SqlSyntax settings)
	{
		this(text);
	}

	public TokenStream(String text, Character escapeCharacter)
	{
		this.text = (text == null) ? "" : text;
		this.escapeCharacter = (escapeCharacter == null) ? '\\' : escapeCharacter.charValue();
	}

	/**
	 * True when only whitespace is left.
	 */
	public boolean isAtEnd()
	{
		return skipWhitespace(position) >= text.length();
	}

	public boolean atEnd()
	{
		return isAtEnd();
	}

	public boolean isEnd()
	{
		return isAtEnd();
	}

	/**
	 * Reads the next token and moves past it.
	 */
	public Token next() throws DatabaseException
	{
		Token token = scan(position);
		position = tokenEnd;
		current = token;
		return token;
	}

	public Token nextToken() throws DatabaseException
	{
		return next();
	}

	public Token read() throws DatabaseException
	{
		return next();
	}

	public Token advance() throws DatabaseException
	{
		return next();
	}

	/**
	 * The next token, without moving past it.
	 */
	public Token peek() throws DatabaseException
	{
		return scan(position);
	}

	public Token lookAhead() throws DatabaseException
	{
		return peek();
	}

	/**
	 * The next count tokens, without moving past them; Token.EMPTY fills the places past the end.
	 */
	public Token[] lookAhead(int count) throws DatabaseException
	{
		Token[] tokens = new Token[count];
		int at = position;
		for (int i = 0; i < count; i++)
		{
			tokens[i] = scan(at);
			at = tokenEnd;
		}
		return tokens;
	}

	/**
	 * The token read last, or Token.EMPTY before the first.
	 */
	public Token current()
	{
		return current;
	}

	/**
	 * Reads the next token, which must have the given text in any case.
	 */
	public Token expect(String expected) throws DatabaseException
	{
		Token token = next();
		if (!token.matchesText(expected))
			throw syntaxError("Syntax error near [" + token.text + "]. Expected [" + expected + "].");
		return token;
	}

	/**
	 * Reads the next token, which must be the given keyword and not a quoted identifier.
	 */
	public Token expectKeyword(String keyword) throws DatabaseException
	{
		Token token = next();
		if (!token.isKeyword(keyword))
			throw syntaxError("Syntax error near [" + token.text + "]. Expected [" + keyword + "].");
		return token;
	}

	/**
	 * An error at the current position; the caller throws it.
	 */
	public DatabaseException syntaxError(String message)
	{
		return new DatabaseException("SqlException", message + " (position " + position + ")");
	}

	public DatabaseException newError(String message)
	{
		return syntaxError(message);
	}

	/**
	 * A position to go back to with reset.
	 */
	public int mark()
	{
		return position;
	}

	public void reset(int mark)
	{
		position = mark;
	}

	/**
	 * The character offset just after the last token read.
	 */
	public int getPosition()
	{
		return position;
	}

	/**
	 * The text read since the stream began or since the last clearBuffer.
	 */
	public String getBuffered()
	{
		return text.substring(Math.min(bufferStart, position), position);
	}

	/**
	 * Starts a new buffer after the last token; a whitespace character that directly follows the
	 * token is taken as its separator and left out of the new buffer.
	 */
	public void clearBuffer()
	{
		bufferStart = position;
		if (bufferStart < text.length() && Character.isWhitespace(text.charAt(bufferStart)))
			bufferStart++;
	}

	/**
	 * A value written as a SQL literal: NULL, a bare number or boolean, or a quoted string with its
	 * quotes doubled.
	 */
	public static String formatValue(Value value)
	{
		if (value == null || value.getKind() == ValueType.NULL || value.getValue() == null)
			return "NULL";
		String s = value.getString("");
		if (value.getKind() == ValueType.NUMBER)
			return s;
		if (value.getKind() == ValueType.BOOLEAN)
			return s.trim().equalsIgnoreCase("true") ? "TRUE" : "FALSE";
		return "'" + s.replace("'", "''") + "'";
	}

	/**
	 * The literal syntax is the same whatever the identifier settings of the connection.
	 */
	public static String formatValue(Value value, SqlSyntax info)
	{
		return formatValue(value);
	}

	/**
	 * A token written back as SQL: strings and quoted identifiers are quoted again as they were read.
	 */
	public static String formatToken(Token token)
	{
		if (token.type == TokenType.Str)
			return "'" + token.text.replace("'", "''") + "'";
		if (token.quoted && token.qualifier != null && token.alias != null)
			return token.qualifier + token.text.replace(token.alias, token.alias + token.alias) + token.alias;
		return token.text;
	}

	/**
	 * The whole text being read.
	 */
	public String getSql()
	{
		return text;
	}

	public int position()
	{
		return position;
	}

	public void seek(int mark)
	{
		reset(mark);
	}

	public void setPosition(int mark)
	{
		reset(mark);
	}

	public Token peekToken() throws DatabaseException
	{
		return peek();
	}

	public Token[] peekTokens(int count) throws DatabaseException
	{
		return lookAhead(count);
	}

	public Token currentToken()
	{
		return current();
	}

	public Token getCurrentToken()
	{
		return current();
	}

	public Token lastToken()
	{
		return current();
	}

	public Token skip() throws DatabaseException
	{
		return next();
	}

	public Token skipToken() throws DatabaseException
	{
		return next();
	}

	public Token skipKeyword(String keyword) throws DatabaseException
	{
		return expectKeyword(keyword);
	}

	public Token expectToken(String expected) throws DatabaseException
	{
		return expect(expected);
	}

	/**
	 * Reads the next token, which must be an identifier, quoted or not.
	 */
	public Token readIdentifier() throws DatabaseException
	{
		Token token = next();
		if (token.type != TokenType.Identifier || token.isEmpty())
			throw syntaxError("Syntax error near [" + token.text + "]. Expected an identifier.");
		return token;
	}

	public DatabaseException error(String message)
	{
		return syntaxError(message);
	}

	public DatabaseException createError(String message)
	{
		return syntaxError(message);
	}

	private int skipWhitespace(int at)
	{
		while (at < text.length() && Character.isWhitespace(text.charAt(at)))
			at++;
		return at;
	}

	/**
	 * Reads one token starting at the given offset and leaves its end in tokenEnd.
	 */
	private Token scan(int from) throws DatabaseException
	{
		int i = skipWhitespace(from);
		int n = text.length();
		if (i >= n)
		{
			tokenEnd = i;
			return Token.EMPTY;
		}
		char c = text.charAt(i);
		char d = (i + 1 < n) ? text.charAt(i + 1) : '\0';

		if (c == '/' && d == '*')
		{
			int close = text.indexOf("*/", i + 2);
			if (close < 0)
				throw syntaxError("Unterminated comment.");
			tokenEnd = close + 2;
			return new Token(text.substring(i + 2, close), TokenType.Comment);
		}
		if (c == '-' && d == '-')
		{
			int eol = i + 2;
			while (eol < n && text.charAt(eol) != '\n' && text.charAt(eol) != '\r')
				eol++;
			tokenEnd = eol;
			return new Token(text.substring(i + 2, eol), TokenType.Comment);
		}
		if (c == '\'')
			return scanString(i);
		if (c == '"' || c == '`' || c == '[')
			return scanQuoted(i, c == '[' ? ']' : c);
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(d)))
			return scanNumber(i);
		if (c == '?')
		{
			tokenEnd = i + 1;
			return Token.PARAMETER;
		}
		if ((c == '@' || (c == ':' && isIdentifierStart(d))))
		{
			int end = i + 1;
			while (end < n && (isIdentifierPart(text.charAt(end)) || text.charAt(end) == '@'))
				end++;
			tokenEnd = end;
			return new Token(text.substring(i, end), TokenType.Parameter);
		}
		if (isIdentifierStart(c))
		{
			int end = i + 1;
			while (end < n && isIdentifierPart(text.charAt(end)))
				end++;
			tokenEnd = end;
			String word = text.substring(i, end);
			if (word.equalsIgnoreCase("NULL"))
				return new Token(word, TokenType.Null);
			if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
				return new Token(word, TokenType.Bool);
			return new Token(word, TokenType.Identifier);
		}
		tokenEnd = i + 1;
		switch (c)
		{
			case '(':
				return Token.OPEN_PAREN;
			case ')':
				return Token.CLOSE_PAREN;
			case '.':
				return Token.DOT;
			case '{':
				return Token.ESC_INITIATOR;
			case '}':
				return Token.ESC_TERMINATOR;
			default:
				break;
		}
		String pair = text.substring(i, Math.min(i + 2, n));
		if (pair.length() == 2 && (" " + TWO_CHAR_OPERATORS + " ").contains(" " + pair + " "))
		{
			tokenEnd = i + 2;
			return new Token(pair, TokenType.Operator);
		}
		return new Token(String.valueOf(c), TokenType.Operator);
	}

	/**
	 * A string literal; a doubled quote puts in a quote, the escape character the next character
	 * (see below for the backslash sequences).
	 */
	private Token scanString(int start) throws DatabaseException
	{
		StringBuilder sb = new StringBuilder();
		int i = start + 1;
		int n = text.length();
		while (i < n)
		{
			char c = text.charAt(i);
			if (c == escapeCharacter && i + 1 < n)
			{
				// As MySQL reads them: \0 \b \n \r \t \Z are control characters, \% and \_ keep
				// their backslash (for LIKE), any other character stands for itself.
				char next = text.charAt(i + 1);
				int control = (c == '\\') ? "0bnrtZ".indexOf(next) : -1;
				if (control >= 0)
					sb.append("\0\b\n\r\t\u001a".charAt(control));
				else
					sb.append((c == '\\' && (next == '%' || next == '_')) ? "\\" + next : String.valueOf(next));
				i += 2;
			}
			else if (c == '\'')
			{
				if (i + 1 < n && text.charAt(i + 1) == '\'')
				{
					sb.append('\'');
					i += 2;
				}
				else
				{
					tokenEnd = i + 1;
					return new Token(sb.toString(), TokenType.Str);
				}
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		throw syntaxError("Unterminated string literal.");
	}

	/**
	 * A quoted identifier; a doubled closing quote stands for itself.
	 */
	private Token scanQuoted(int start, char close) throws DatabaseException
	{
		StringBuilder sb = new StringBuilder();
		int i = start + 1;
		int n = text.length();
		while (i < n)
		{
			char c = text.charAt(i);
			if (c == close)
			{
				if (i + 1 < n && text.charAt(i + 1) == close)
				{
					sb.append(close);
					i += 2;
					continue;
				}
				tokenEnd = i + 1;
				// The quote characters are kept as qualifier and alias, so the token can be
				// written back as it was quoted.
				return new Token(sb.toString(), true, String.valueOf(text.charAt(start)), String.valueOf(close),
						TokenType.Identifier);
			}
			sb.append(c);
			i++;
		}
		throw syntaxError("Unterminated quoted identifier.");
	}

	private Token scanNumber(int start)
	{
		int i = start;
		int n = text.length();
		while (i < n && Character.isDigit(text.charAt(i)))
			i++;
		if (i < n && text.charAt(i) == '.')
		{
			i++;
			while (i < n && Character.isDigit(text.charAt(i)))
				i++;
		}
		if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E'))
		{
			int j = i + 1;
			if (j < n && (text.charAt(j) == '+' || text.charAt(j) == '-'))
				j++;
			if (j < n && Character.isDigit(text.charAt(j)))
			{
				i = j;
				while (i < n && Character.isDigit(text.charAt(i)))
					i++;
			}
		}
		tokenEnd = i;
		return new Token(text.substring(start, i), TokenType.Number);
	}

	private static boolean isIdentifierStart(char c)
	{
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#';
	}

	private static boolean isIdentifierPart(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
