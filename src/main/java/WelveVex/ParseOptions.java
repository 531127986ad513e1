package WelveVex;

/**
 * Plain flag holder: the first three flags default to true and the last two to false.
 */
class ParseOptions
{
  public boolean expandSchemas = true;
  public boolean includeSystem = true;
  public boolean includeHidden = true;
  public boolean showApiColumns = false;
  public boolean literal = false;
}
