/*
 * Reads the custom comparison operators from the default connection properties and returns the
 * first one that the stream's current token matches, or null when none match or none are
 * configured.
 */
package WelveVex;

public class CustomCompareFinder extends SqlDialect
{
  @Override
  public String getSchemaName(TokenStream tokenSource)
    throws Exception
  {
    String[] operators = ConnectionFactory.defaultProperties.getStringArray(ConnectorProperty.SQLDialectCustomCompareOp);
    if (operators != null)
    {
      Token token = tokenSource.currentToken();
      for (String operator : operators) {
        if (token.matchesText(operator)) {
          return operator;
        }
      }
    }
    return null;
  }
}
