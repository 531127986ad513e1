package WelveVex;

import java.util.Vector;

/**
 * A format string of a script: static text with expressions in square brackets, such as
 * "Hello [_input.name | toupper | def('nobody')]". An expression names an attribute, either
 * "item.attr" (read from the named item) or "attr" (read from the current item), or gives a quoted
 * value, and pipes it through formatters, each "name" or "name(param, ...)". A parameter is a
 * quoted value, a nested "[...]" expression or bare text taken as written. "\[" and "\]" stand for
 * the bracket characters themselves.
 *
 * The text is parsed once, when the parser is built; evaluateToString then joins the static
 * parts and the values of the expressions against the given context.
 */
class FormatStringParser
{
	/** The format string as written. */
	private final String text;

	/** The element the string belongs to, for the location of errors; may be null. */
	private final TreeNode element;

	/** The parsed parts in order: a String for static text, an Expression for "[...]". */
	private final Vector parts = new Vector();

	/** True when the string holds at least one expression. */
	private boolean dynamic = false;

	/** An expression in square brackets: the value it starts from and its formatters. */
	private static final class Expression
	{
		/** The attribute reference, or the value itself when quoted is set. */
		String reference;
		boolean quoted;
		/** The formatters, in the order they run. */
		Vector calls = new Vector();
	}

	/** A formatter of an expression with its parameters. */
	private static final class FormatterCall
	{
		String name;
		/** Each a String taken as written or a FormatStringParser evaluated at run time. */
		Vector params = new Vector();
	}

	/**
	 * Parses the value of an attribute; an expression left open is an error.
	 */
	public FormatStringParser(String text, TreeNode element) throws CodeLocationException
	{
		this(text, element, true);
	}

	/**
	 * Parses a format string. With strict false (the content of an element), a "[" that is never
	 * closed is kept as text; with strict true (an attribute value) it is an error.
	 */
	public FormatStringParser(String text, TreeNode element, boolean strict) throws CodeLocationException
	{
		this.text = text == null ? "" : text;
		this.element = element;
		parse(strict);
	}

	private void parse(boolean strict) throws CodeLocationException
	{
		StringBuffer literal = new StringBuffer();
		int i = 0;
		int length = text.length();
		while (i < length)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < length && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']'))
			{
				literal.append(text.charAt(i + 1));
				i += 2;
				continue;
			}
			if (c != '[')
			{
				literal.append(c);
				i++;
				continue;
			}
			int end = findClose(text, i);
			if (end < 0)
			{
				if (strict)
					throw new CodeLocationException("rsb:format", "The expression starting at position " + i + " of \"" + text + "\" is not closed with ']'.", element);
				literal.append(text.substring(i));
				break;
			}
			if (literal.length() > 0)
			{
				parts.addElement(literal.toString());
				literal.setLength(0);
			}
			parts.addElement(parseExpression(text.substring(i + 1, end)));
			dynamic = true;
			i = end + 1;
		}
		if (literal.length() > 0)
			parts.addElement(literal.toString());
	}

	/**
	 * The index of the "]" that closes the "[" at start, skipping quoted values and nested
	 * brackets; -1 when there is none.
	 */
	private static int findClose(String s, int start)
	{
		int depth = 0;
		char quote = 0;
		for (int i = start; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (quote != 0)
			{
				if (c == '\\' && i + 1 < s.length())
					i++;
				else if (c == quote)
					quote = 0;
				continue;
			}
			if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '[' || s.charAt(i + 1) == ']'))
			{
				i++;
				continue;
			}
			// Quotes open a value only inside an expression, after its "[".
			if ((c == '\'' || c == '"') && i > start)
				quote = c;
			else if (c == '[')
				depth++;
			else if (c == ']')
			{
				depth--;
				if (depth == 0)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Splits s at each separator that is outside quotes, parentheses and brackets.
	 */
	private static Vector split(String s, char separator)
	{
		Vector pieces = new Vector();
		int depth = 0;
		char quote = 0;
		int from = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (quote != 0)
			{
				if (c == '\\' && i + 1 < s.length())
					i++;
				else if (c == quote)
					quote = 0;
				continue;
			}
			if (c == '\'' || c == '"')
				quote = c;
			else if (c == '(' || c == '[')
				depth++;
			else if ((c == ')' || c == ']') && depth > 0)
				depth--;
			else if (c == separator && depth == 0)
			{
				pieces.addElement(s.substring(from, i));
				from = i + 1;
			}
		}
		pieces.addElement(s.substring(from));
		return pieces;
	}

	private static boolean isQuoted(String s)
	{
		return s.length() >= 2 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0);
	}

	/** The value inside the quotes, with a backslash taking the next character as written. */
	private static String unquote(String s)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < s.length() - 1; i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() - 1)
				c = s.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}

	private Expression parseExpression(String body) throws CodeLocationException
	{
		Vector pieces = split(body, '|');
		Expression expr = new Expression();
		String reference = ((String) pieces.elementAt(0)).trim();
		if (isQuoted(reference))
		{
			expr.reference = unquote(reference);
			expr.quoted = true;
		}
		else
		{
			if (reference.length() == 0)
				throw new CodeLocationException("rsb:format", "An attribute name is missing in the expression [" + body + "] of \"" + text + "\".", element);
			expr.reference = reference;
		}
		for (int p = 1; p < pieces.size(); p++)
		{
			String piece = ((String) pieces.elementAt(p)).trim();
			FormatterCall call = new FormatterCall();
			int open = piece.indexOf('(');
			if (open < 0)
			{
				call.name = piece;
			}
			else
			{
				if (!piece.endsWith(")"))
					throw new CodeLocationException("rsb:format", "The formatter " + piece + " in \"" + text + "\" is missing ')'.", element);
				call.name = piece.substring(0, open).trim();
				String args = piece.substring(open + 1, piece.length() - 1);
				if (args.trim().length() > 0)
				{
					Vector params = split(args, ',');
					for (int a = 0; a < params.size(); a++)
					{
						String param = ((String) params.elementAt(a)).trim();
						if (isQuoted(param))
							call.params.addElement(unquote(param));
						else if (param.startsWith("[") && param.endsWith("]"))
							call.params.addElement(new FormatStringParser(param, element, true));
						else
							call.params.addElement(param);
					}
				}
			}
			if (call.name.length() == 0)
				throw new CodeLocationException("rsb:format", "A formatter name is missing in the expression [" + body + "] of \"" + text + "\".", element);
			expr.calls.addElement(call);
		}
		return expr;
	}

	/**
	 * True when the string holds an expression, so that its value depends on the context.
	 */
	public boolean hasFormatters()
	{
		return dynamic;
	}

	/**
	 * The static text of the string: its parts outside the expressions, joined.
	 */
	public String getStaticText()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
		{
			if (parts.elementAt(i) instanceof String)
				sb.append((String) parts.elementAt(i));
		}
		return sb.toString();
	}

	/**
	 * Same as evaluateToString.
	 */
	public String evaluate(ScriptRunContext context) throws DatabaseException
	{
		return evaluateToString(context);
	}

	/**
	 * The string with each expression replaced by its value in the context. A string without
	 * expressions may be evaluated with a null context.
	 */
	public String evaluateToString(ScriptRunContext context) throws DatabaseException
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.size(); i++)
		{
			Object part = parts.elementAt(i);
			if (part instanceof String)
				sb.append((String) part);
			else
				sb.append(evaluateExpression((Expression) part, context));
		}
		return sb.toString();
	}

	private String evaluateExpression(Expression expr, ScriptRunContext context) throws DatabaseException
	{
		if (context == null)
			throw error("The format string \"" + text + "\" can not be evaluated without a context.");

		String value;
		if (expr.quoted)
			value = expr.reference;
		else
			value = readAttribute(expr.reference, context);

		for (int i = 0; i < expr.calls.size(); i++)
		{
			FormatterCall call = (FormatterCall) expr.calls.elementAt(i);
			String[] params = new String[call.params.size()];
			for (int p = 0; p < params.length; p++)
			{
				Object param = call.params.elementAt(p);
				params[p] = param instanceof FormatStringParser ? ((FormatStringParser) param).evaluateToString(context) : (String) param;
			}
			Function2 formatter;
			try
			{
				formatter = context.getFunctionOrNull(call.name);
			}
			catch (FunctionException ex)
			{
				throw ex;
			}
			catch (DatabaseException ex)
			{
				throw error("The formatter " + call.name + " could not be loaded. " + SqlException2.messageOf(ex));
			}
			if (formatter == null)
				throw error("The formatter '" + call.name + "' could not be found.");
			value = formatter.evaluate(new String[]{value}, params);
			if (value == null)
				value = "";
		}
		return value;
	}

	/**
	 * Reads "item.attr" from the named item, or "attr" from the current item; an attribute that
	 * is not set reads as "".
	 */
	private String readAttribute(String reference, ScriptRunContext context) throws DatabaseException
	{
		Appender item;
		String attr;
		int dot = reference.indexOf('.');
		if (dot > 0)
		{
			String itemName = reference.substring(0, dot);
			attr = reference.substring(dot + 1);
			item = context.findItem(itemName);
			if (item == null)
				throw error("Item " + itemName + " specified in the formatter, does not exist.");
		}
		else
		{
			attr = reference;
			item = context.currentContext();
			if (item == null)
				throw error("There is no current item to read the attribute " + attr + " from.");
		}
		String value = item.getAttribute(attr);
		return value == null ? "" : value;
	}

	private DatabaseException error(String message)
	{
		return new DatabaseException("rsb:format", message, message + CodeLocationException.describeLocation(element));
	}

	/**
	 * The format string as written.
	 */
	@Override
	public String toString()
	{
		return text;
	}
}
