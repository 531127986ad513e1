/*
 * Renders column definitions and key constraints as SQL-standard DDL text. formatView maps a
 * column's data type to a category by case-insensitive lookup in the name lists, falling back to
 * JDBC_TYPE_ALIASES for names found in no list; the category decides whether precision and scale
 * are written. formatViewList gathers primary-key and unique columns into constraint clauses.
 * Column names are converted and quoted through the IdentifierQuoter given to setDialect, which is
 * used without a null check and so must be set before either method runs.
 */
package WelveVex;

public class SqlStandardTypeMapper extends DialectType
{
  /**
   * Category codes returned by categoryOf; UNKNOWN_TYPE means the name is in none of the lists.
   */
  private static final int UNKNOWN_TYPE = -1;
  private static final int CHARACTER_CATEGORY = 1;
  private static final int INTEGER_CATEGORY = 2;
  private static final int FLOAT_CATEGORY = 3;
  private static final int BIT_CATEGORY = 4;
  private static final int BLOB_CATEGORY = 5;
  private static final int DATE_CATEGORY = 6;

  private IdentifierQuoter dialect;

  private static final String[] CHARACTER_TYPE_NAMES =
  {
    "CHAR",
    "CHARACTER",
    "VARCHAR",
    "CHARACTER VARYING",
    "CHAR VARYING",
    "NCHAR",
    "NATIONAL CHAR",
    "NATIONAL CHARACTER",
    "NCHAR VARYING",
    "NATIONAL CHAR VARYING",
    "NATIONAL CHARACTER VARYING"
  };

  /**
   * REAL and DOUBLE PRECISION sit in this list, so they are written without precision or scale.
   */
  private static final String[] INTEGER_TYPE_NAMES =
  {
    "SMALLINT",
    "INT",
    "INTEGER",
    "REAL",
    "DOUBLE PRECISION",
    "BIGINT"
  };

  private static final String[] FLOAT_TYPE_NAMES =
  {
    "FLOAT",
    "DEC",
    "DECIMAL",
    "NUMERIC"
  };

  private static final String[] BIT_TYPE_NAMES =
  {
    "BIT",
    "BIT VARYING",
  };

  private static final String[] BLOB_TYPE_NAMES =
  {
    "BLOB",
    "BINARY LARGE OBJECT"
  };

  private static final String[] DATETIME_TYPE_NAMES =
  {
    "DATE",
    "TIME",
    "TIMESTAMP"
  };

  /**
   * Flat pairs: each even index holds a JDBC type name, and the next index holds the SQL-standard
   * name it maps to.
   */
  private static final String[] JDBC_TYPE_ALIASES =
  {
      "VARCHAR", "VARCHAR",
      "BIT", "BIT",
      "BINARY", "BLOB",
      "BIGINT", "BIGINT",
      "INTEGER", "INTEGER",
      "SMALLINT", "SMALLINT",
      "FLOAT", "FLOAT",
      "DOUBLE", "DOUBLE PRECISION",
      "DECIMAL", "DECIMAL",
      "DATE", "DATE",
      "TIME", "TIME",
      "TIMESTAMP", "TIMESTAMP"
      };

  public void setDialect( IdentifierQuoter dialect )
  {
    this.dialect = dialect;
  }

  @Override
  public IdentifierQuoter getDefaultParser()
  {
    return dialect;
  }

  @Override
  public String formatView( ColumnInfo2 column )
    throws Exception
  {
    String formatted = QuerySqlWriter.convert( column.name, this.dialect );
    formatted = dialect.quote( formatted );

    String type = column.dataType;
    String precision = column.precision;
    String scale = column.scale;

    String typeFormatted = "";
    int precisionValue = StringUtil2.toInt( precision, 0 );
    // Example: "DOUBLE" is in no list, maps to "DOUBLE PRECISION" and is written without
    // precision; "BINARY" with precision 16 maps to "BLOB" and becomes BLOB(16).
    int categoryType = categoryOf( type );
    if( UNKNOWN_TYPE == categoryType )
    {
      String convertedType = aliasOf( type );
      if( null != convertedType )
      {
        categoryType = categoryOf( convertedType );
      }
      // The type is replaced even when no alias exists, leaving it null; the category then stays
      // unknown, and the error below reports the original data type.
      type = convertedType;
    }

    if( CHARACTER_CATEGORY == categoryType )
    {
      // Precision is written only when StringUtil2.toInt yields a value above 0.
      if( precisionValue > 0 )
      {
        typeFormatted = formatType( type, precision, null );
      }
      else
      {
        typeFormatted = formatType( type, null, null );
      }
    }
    else if( INTEGER_CATEGORY == categoryType )
    {
      typeFormatted = formatType( type, null, null );
    }
    else if( FLOAT_CATEGORY == categoryType )
    {
      // Precision and scale are passed as given; formatType writes the scale only inside a
      // precision, so DECIMAL with 10 and 2 becomes DECIMAL(10, 2).
      typeFormatted = formatType( type, precision, scale );
    }
    else if( BIT_CATEGORY == categoryType )
    {
      if( precisionValue > 0 )
      {
        typeFormatted = formatType( type, precision, null );
      }
      else
      {
        typeFormatted = formatType( type, null, null );
      }
    }
    else if( BLOB_CATEGORY == categoryType )
    {
      if( precisionValue > 0 )
      {
        typeFormatted = formatType( type, precision, null );
      }
      else
      {
        typeFormatted = formatType( type, null, null );
      }
    }
    else if( DATE_CATEGORY == categoryType )
    {
      typeFormatted = formatType( type, null, null );
    }
    else
    {
      throw Messages3.create( "SQL Standard Dialect",
        "Unknown datatype: {0}.", new Object[] { column.dataType } );
    }

    String defValue = "";
    if( !StringUtil2.isNullOrEmpty( column.defaultValue ) )
    {
      defValue = "DEFAULT " + column.defaultValue;
    }

    String nullable = "";
    // Primary-key columns never get NOT NULL here, even when marked not nullable.
    if( !column.primaryKey && !column.nullable )
    {
      nullable = "NOT NULL";
    }

    StringBuilder s = new StringBuilder();
    s.append( formatted );
    s.append( " " ).append( typeFormatted );
    if( !StringUtil2.isNullOrEmpty( defValue ) )
    {
      s.append( " " ).append( defValue );
    }

    if( !StringUtil2.isNullOrEmpty( nullable ) )
    {
      s.append( " " ).append( nullable );
    }

    return s.toString();
  }

  /**
   * Example: a primary key id and unique columns email and code give PRIMARY KEY(id),
   * UNIQUE(email), UNIQUE(code), with names quoted by the dialect. A column that is both primary
   * key and unique appears in both parts. Returns null when no column is a key or unique.
   */
  @Override
  public String formatViewList( CloneableArrayList<ColumnInfo2> columns )
    throws Exception
  {
    StringBuilder indexViewPrimary = new StringBuilder();
    StringBuilder indexViewUnique = new StringBuilder();

    for( ColumnInfo2 column: columns )
    {
      if( !column.primaryKey && !column.unique )
      {
        continue;
      }

      String formatted = QuerySqlWriter.convert( column.name, this.dialect );
      formatted = dialect.quote( formatted );

      if( column.primaryKey )
      {
        if( indexViewPrimary.length() > 0 )
        {
          indexViewPrimary.append( ", " );
        }
        indexViewPrimary.append( formatted );
      }

      if( column.unique )
      {
        if( indexViewUnique.length() > 0 )
        {
          indexViewUnique.append( ", " );
        }
        indexViewUnique.append( "UNIQUE(" ).append( formatted ).append( ")" );
      }
    }

    StringBuilder s = new StringBuilder();
    if( indexViewPrimary.length() > 0 )
    {
      s.append( "PRIMARY KEY(" ).append( indexViewPrimary.toString() );
      s.append( ")" );
    }
    if( indexViewUnique.length() > 0 )
    {
      if( indexViewPrimary.length() > 0 )
      {
        s.append( ", " );
      }
      s.append( indexViewUnique.toString() );
    }

    return s.length() > 0 ? s.toString() : null;
  }

  /**
   * Lists are checked in a fixed order and the first list containing the name wins; a null type is
   * in none of them.
   */
  private static int categoryOf( String type )
  {
    if( containsType( CHARACTER_TYPE_NAMES, type ) )
    {
      return CHARACTER_CATEGORY;
    }
    else if( containsType( INTEGER_TYPE_NAMES, type ) )
    {
      return INTEGER_CATEGORY;
    }
    else if( containsType( FLOAT_TYPE_NAMES, type ) )
    {
      return FLOAT_CATEGORY;
    }
    else if( containsType( BIT_TYPE_NAMES, type ) )
    {
      return BIT_CATEGORY;
    }
    else if( containsType( BLOB_TYPE_NAMES, type ) )
    {
      return BLOB_CATEGORY;
    }
    else if( containsType( DATETIME_TYPE_NAMES, type ) )
    {
      return DATE_CATEGORY;
    }

    return UNKNOWN_TYPE;
  }

  /**
   * Case-insensitive lookup on the even entries; returns null for null, empty or unmatched names.
   */
  private static String aliasOf( String type )
  {
    if( !StringUtil2.isNullOrEmpty( type ) )
    {
      for( int i = 0; i < JDBC_TYPE_ALIASES.length; i += 2 )
      {
        if( StringUtil2.equalsIgnoreCase( type, JDBC_TYPE_ALIASES[ i ] ) )
        {
          return JDBC_TYPE_ALIASES[ i + 1 ];
        }
      }
    }
    return null;
  }

  /**
   * Produces TYPE, TYPE(p) or TYPE(p, s); a scale without a precision is dropped.
   */
  private static String formatType( String type, String precision, String scale )
  {
    StringBuilder s = new StringBuilder();
    s.append( type );
    if( !StringUtil2.isNullOrEmpty( precision ) )
    {
      s.append( "(" ).append( precision );
      if( !StringUtil2.isNullOrEmpty( scale ) )
      {
        s.append( ", " ).append( scale );
      }
      s.append( ")" );
    }
    return s.toString();
  }

  private static boolean containsType( String[] types, String type )
  {
    if( types == null
        || type == null )
    {
      return false;
    }
    for( String t : types )
    {
      if( StringUtil2.equalsIgnoreCase( t, type ) )
      {
        return true;
      }
    }
    return false;
  }
}
