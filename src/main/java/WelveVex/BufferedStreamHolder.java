package WelveVex;

/**
 * Sets the EdiParser mode to 4 when constructed.
 */
public class BufferedStreamHolder
  extends EdiParser
{
  public BufferedStreamHolder(Object mediator, Object leafNames)
  {
    super(mediator, leafNames);
    setMode(4);
  }
}
