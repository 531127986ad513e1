package WelveVex;

/**
 * Escapes names written between MySQL backquotes.
 */
final class NameEscaper
{
  /**
   * The name with each backquote doubled, to stand between backquotes.
   */
  public static String escapeName( String name )
  {
    if( name == null )
    {
      return null;
    }
    return name.replace( "`", "``" );
  }
}
