/*
 * SQL-style INDEXOF function that checks its argument count and hands the work to one static
 * IndexOfFunction2 shared by all instances. The first argument becomes the value searched, and the
 * remaining one or two arguments become the delegate's format-info array. getInfo only supplies
 * descriptive markup for the function and its inputs.
 */
package WelveVex;

public class IndexOfFunction extends FormatterBase implements ConfigResolver {
  private static final IndexOfFunction2 delegate = new IndexOfFunction2();

  @Override
  public String getInfo()
  { return 
      "<rsb:info title='INDEXOF(expressionToSearch, expressionToFind [,start_location ])' " +
      "desc='Returns the starting position of the specified expression in the character string.'>" +
      "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />" +
      "<input name='expressionToSearch' desc='The character expression, typically a column, to search.' req=true/>" +
      "<input name='expressionToFind' desc='The character expression to find.' req=true/>" +
      "<input name='start_location' desc='The optional character position to start searching for expressionToFind in expressionToSearch.'/>" +
      "<output desc='The starting position if found. Otherwise, returns -1.' xs:type='int'/>" +
      "</rsb:info>"; }

  @Override
  public String evaluate(String[] paramList) throws DatabaseException
  {
    // Fewer than two or more than three arguments raise a format error named after this class
    // before the delegate is reached.
    if (paramList.length < 2) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "You must set at least two parameters.", new Object[0]);
    }
    if (paramList.length > 3) {
      throw ErrorFactory.formatError(StringUtil2.nameOf(this), "You can set at most three parameters.", new Object[0]);
    }

    // Two arguments give a one-element info array; three add the start location at index 1 after
    // the text to find.
    if (paramList.length == 2) {
      return this.delegate.formatSingle(paramList[0], new String[] { paramList[1] });
    }

    return this.delegate.formatSingle(paramList[0], new String[] { paramList[1], paramList[2] });
  }
}
