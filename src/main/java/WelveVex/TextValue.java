package WelveVex;

/**
 * One text value of an XML writer's list of pending text items.
 */
class TextValue
{
  private String value;

  public TextValue()
  {
    this("");
  }

  public TextValue(String value)
  {
    this.value = value;
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
