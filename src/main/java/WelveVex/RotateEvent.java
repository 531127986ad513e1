package WelveVex;

/**
 * A ROTATE_EVENT (type 4) of a binlog: the server goes on in another file, at the position given.
 */
class RotateEvent extends BoundedCursor
{
  public static final int TYPE = 4;

  public long position;
  public String nextFileName;

  public RotateEvent()
  {
    super(TYPE);
  }
}
