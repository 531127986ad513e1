/*
 * Parses SQL type and column definitions from a token stream and formats them back to text.
 * parseDataType reads a type name, optionally matched against one- or multi-word extensions, plus
 * any bracketed values. parseColumnDefinition builds a ColumnInfo2 from a column name, that type
 * and an optional PRIMARY KEY, and formatColumnDefinition with formatType writes such a column
 * back out.
 */
package WelveVex;

import java.util.ArrayList;

/**
 * Provides static utility functions that work with various SQL components.
 *
 */
public class DataTypeUtils
{
  /**
   * Without extensions, any first token is accepted as the type name; with extensions, the name is
   * the matching extension's own spelling, and no match throws. Bracketed values are returned in
   * order, so "DECIMAL(10,2)" yields name DECIMAL and values "10" and "2".
   */
  public static NameAndValues parseDataType(TokenStream cursor, String[] extensions)
    throws Exception
  {
    String name = null;
    Token token = cursor.next();
    ArrayList valueArr;
    Token token1;

    // take care of extensions
    if (null != extensions)
    {
      String match = null;
      String word = null;

      cursor.peek();

      for (int i = 0; i < extensions.length; ++i)
      {
        int freeWordCount;
        String testWord = extensions[i];

        // The number of spaces in an extension is how many tokens beyond the current one it spans,
        // so "DOUBLE PRECISION" needs one more token.
        freeWordCount = countChar(testWord, ' ');

        if (freeWordCount <= 0)
        {
          // A one-word match is only remembered and the loop goes on, so a later multi-word match
          // still takes precedence through word.
          if (StringUtils2.equalsIgnoreCase(token.text, testWord))
          {
            // extension has only 1 word, check first
            match = testWord;
          }

          continue;
        }

        // The following tokens are only peeked here; they are consumed below only once the whole
        // phrase matches.
        String nextWords = joinTokens(cursor.peekTokens(freeWordCount));

        if (StringUtils2.equalsIgnoreCase(testWord, token.text + " " + nextWords))
        {
          word = testWord;
          // skip all free words
          for (int j = 0; j < freeWordCount; ++j)
          {
            cursor.next();
          }

          break;
        }
      }

      if (word != null || match != null)
      {
        name = (word == null ? match : word);
      }
    }
    else
    {
      name = token.text;
    }

    if (null == name)
    {
      // not a data type
      throw ErrorFactory.formatError("DialectUtilities",
                                   "Invalid data type formatter.", new Object[0]);
    }

    // check if values were specified
    token1 = cursor.peek();
    valueArr = new ArrayList();

    if (token1.matchesText("("))
    {
      cursor.next();

      // we have a number of values, scan everything inside brackets
      while (!cursor.isAtEnd())
      {
        Token t;

        t = cursor.next();

        if (t.type == TokenType.Null)
        {
          throw ErrorFactory.formatError("DialectUtilities",
                                       "Invalid data type formatter.", new Object[0]);
        }

        // A comma is skipped by reading the token after it, so "10,2" adds "10" and then "2".
        if (t.matchesText(","))
        {
          t = cursor.next();
        }

        // The closing bracket ends the list; running out of tokens first also ends it without an
        // error.
        if (t.matchesText(")"))
        {
          // read all values
          break;
        }

        valueArr.add(t.text);
      }
    }

    return new NameAndValues(name, (String[])valueArr.toArray(new String[valueArr.size()]));
  }

  /**
   * A length alone gives "TYPE(length)", and a length with decimals gives "TYPE(length,decimals)";
   * decimals without a length are dropped, so ("DECIMAL", null, "2") returns "DECIMAL".
   */
  public static String formatType(String type, String length, String decimals)
  {
    if (StringUtils2.isNullOrEmpty(length))
      return type;

    if (StringUtils2.isNullOrEmpty(decimals))
      return type + "(" + length + ")";

    return type + "(" + length + "," + decimals + ")";
  }

  /**
   * Each part is preceded by a space, so the result has a leading space; the type, PRIMARY KEY and
   * DEFAULT follow the quoted name in that order.
   */
  public static String formatColumnDefinition(ColumnInfo2 column, SqlSyntax info)
  {
    StringBuilder builder = new StringBuilder();
    String name = QuerySqlWriter.convert(column.name, info);

    // name
    builder.append(" ").append(info.quoteIdentifier(name));

    // type
    builder.append(" ").append(formatType(column.dataType, column.length, column.scale));

    // primary key
    if (column.primaryKey)
    {
      builder.append(" PRIMARY KEY");
    }

    // default value
    if (!StringUtils2.isNullOrEmpty(column.defaultValue))
    {
      builder.append(" DEFAULT ");
      builder.append(column.defaultValue);
    }

    return builder.toString();
  }

  /**
   * The first parsed value becomes the length and the second the scale; any further values are
   * discarded.
   */
  public static ColumnInfo2 parseColumnDefinition(TokenStream cursor,
    String[] extensions, SqlDialect dialect) throws Exception
  {
    ColumnInfo2 col = new ColumnInfo2();
    Token token = cursor.next();

    col.name = resolveColumnName(token, dialect);

    NameAndValues opts = parseDataType(cursor, extensions);

    col.dataType = opts.getName();
    if (opts.getValues().length >= 1)
      col.length = opts.getValues()[0];
    if (opts.getValues().length >= 2)
      col.scale = opts.getValues()[1];

    // primary key
    if (cursor.peek().matchesText("PRIMARY"))
    {
      cursor.next();
      cursor.expect("KEY");

      col.primaryKey = true;
    }

    return col;
  }

  /**
   * The dialect's formatting is preferred; a null dialect or an empty result falls back to the
   * token's raw text.
   */
  public static String resolveColumnName(Token token, SqlDialect dialect)
    throws Exception
  {
    String name = null;

    if (null != dialect)
    {
      name = dialect.formatExpression(token);
    }

    if (StringUtils2.isNullOrEmpty(name))
    {
      name = token.text;
    }

    return name;
  }

  public static String quoteName(String name, SqlSyntax info)
  {
    return info.quoteIdentifier(QuerySqlWriter.convert(name, info));
  }

  /**
   * Returns null when there are no arguments; otherwise each argument is formatted by the query
   * builder and wrapped, so arguments a and b give "-(a, b)".
   */
  public static String formatNegatedList(FunctionExpression expression,
    QueryBuilder queryBuilder) throws Exception
  {
    StringBuilder builder = new StringBuilder();
    CloneableArrayList list = expression.getArguments();

    if (list.size() == 0)
      return null;

    builder.append("-(");
    for (int i = 0; i < list.size(); ++i)
    {
      if (i > 0)
        builder.append(", ");

      builder.append(queryBuilder.formatValue((AbstractTaggedValue)list.get(i)));
    }

    builder.append(")");

    return builder.toString();
  }

  private static int countChar(String text, char ch)
  {
    if (text == null)
    {
      return 0;
    }

    int count = 0;

    for (int i = 0; i < text.length(); ++i)
    {
      if (ch == text.charAt(i))
      {
        ++count;
      }
    }

    return count;
  }

  /**
   * Joins the token texts with single spaces and returns "" for null or no tokens.
   */
  private static String joinTokens(Token[] tokens)
  {
    if (tokens == null || tokens.length == 0)
    {
      return "";
    }

    StringBuilder joinedText = new StringBuilder();

    for (int i = 0; i < tokens.length; ++i)
    {
      if (i != 0)
      {
        joinedText.append(" ");
      }

      joinedText.append(tokens[i].text);
    }

    return joinedText.toString();
  }
}
