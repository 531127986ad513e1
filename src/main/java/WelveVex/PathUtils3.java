/*
 * Slash-path helpers: tailPath drops the last level segments, and the extractName overloads return
 * the last segment, using the parent segment instead when it equals the wildcard.
 */
package WelveVex;

public class PathUtils3
{
  /**
   * Default escape segment used by the shorter extractName overloads.
   */
  public static String wildcard = "%";

  public static String tailPath( String path, int level )
  {
    String[] parts = StringUtil2.split( path, true, "/" );
    StringBuilder s = new StringBuilder();
    for( int i = 0; i < parts.length - level; i++ )
    {
      s.append( "/" ).append( parts[ i ] );
    }
    return s.toString();
  }

  public static String extractName( String path, String type, boolean child )
    throws Exception
  {
    return extractName( path, type, child, false );
  }

  public static String extractName( String path, String type, boolean child, boolean hrefId )
    throws Exception
  {
    return extractName( path, type, child, hrefId, wildcard );
  }

  public static String extractName( String path, String type, boolean child, boolean hrefId, String esc )
    throws Exception
  {
    int pos = path.lastIndexOf( '/' );
    String name = path.substring( pos + 1 );
    // Example: "/a/b/%" with child set gives "b", and with hrefId and type "x" it gives "bxchild".
    if( child && name.equals( esc ) )
    {
      String final_path = path.substring( 0, pos );
      name = final_path.substring( final_path.lastIndexOf( '/' ) + 1 );
      if( hrefId )
      {
        name += type + "child";
      }
    }
    return name;
  }
}
