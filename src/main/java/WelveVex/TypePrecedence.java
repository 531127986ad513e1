package WelveVex;

import java.sql.Types;

/**
 * The order of the SQL types when several values are brought to one type: booleans, then the
 * integer types by width, DECIMAL, the floating types, the date and time types, and the character
 * types last.
 */
final class TypePrecedence
{
  private TypePrecedence()
  {
  }

  /**
   * True when the candidate type ranks above the current one, so it becomes the common type.
   */
  public static boolean ranksAbove(int current, int candidate)
  {
    return rank(candidate) > rank(current);
  }

  private static int rank(int type)
  {
    switch (type)
    {
      case Types.NULL:
        return 0;
      case Types.BIT:
      case Types.BOOLEAN:
        return 1;
      case Types.TINYINT:
        return 2;
      case Types.SMALLINT:
        return 3;
      case Types.INTEGER:
        return 4;
      case Types.BIGINT:
        return 5;
      case Types.DECIMAL:
      case Types.NUMERIC:
        return 6;
      case Types.REAL:
        return 7;
      case Types.FLOAT:
      case Types.DOUBLE:
        return 8;
      case Types.DATE:
        return 9;
      case Types.TIME:
        return 10;
      case Types.TIMESTAMP:
        return 11;
      case Types.CHAR:
      case Types.NCHAR:
        return 12;
      case Types.VARCHAR:
      case Types.NVARCHAR:
        return 13;
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return 14;
      default:
        return 13;
    }
  }
}
