/*
 * EDI parser preset to mode 4; everything else is inherited from EdiParser.
 */
package WelveVex;

public class OdetteReader
  extends EdiParser
{
  public OdetteReader(Object mediator, Object leafNames)
  {
    super(mediator, leafNames);
    setMode(4);
  }
}
