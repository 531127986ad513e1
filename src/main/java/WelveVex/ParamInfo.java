/*
 * Public-field holder for a parameter's kind, name, precision and scale.
 */
package WelveVex;

class ParamInfo extends BoundedCursor
{
  public int kind;
  public String name;
  public int precision;
  public int scale;

  public ParamInfo()
  {
    super(1);
  }

}
