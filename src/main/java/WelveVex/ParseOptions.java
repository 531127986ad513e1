package WelveVex;

/**
 * Plain flag holder: the first three flags default to true and the last two to false.
 */
class ParseOptions
{
  public boolean optionA = true;
  public boolean optionB = true;
  public boolean optionC = true;
  public boolean optionD = false;
  public boolean optionE = false;
}
