/*
 * Supplies default display sizes, precisions and scales for each java.sql.Types code, with
 * settings-driven sizes for decimal, time, date, timestamp and boolean that are capped at built-in
 * maximums. A static block installs an instance with no settings as defaults.
 */
package WelveVex;

/**
 *  A source of default sizes of virtual columns of different data types.
 */
public class SqlTypeSizes extends AbstractTypeDescriptorProvider
{
  static 
  {
    defaults = new SqlTypeSizes(null);
  }
      
  public SqlTypeSizes(CDataConnection settings) 
  {
    super(settings);
  }
    
  public int computeMaxLength(int dataType, int length, boolean conformsToColumnSize)
  {
    int maxKeySize;

    switch (dataType)
    {
      // Integer widths are the digit count plus one for a sign: BIGINT has 19 digits, giving 20.
      case java.sql.Types.BIGINT:
        return 20;
      case java.sql.Types.INTEGER:
        return 11;
      case java.sql.Types.SMALLINT:
        return 6;
      case java.sql.Types.TINYINT:
        return 4;
      case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC:
        // A configured size is used only when it lies between 0 and the cap; -1 or anything larger
        // gives the cap, so 50 gives 40.
        if (defaultDecimalDisplaySize > -1 && defaultDecimalDisplaySize <= 40)
          return defaultDecimalDisplaySize;
        else
          return 40;
      case java.sql.Types.DOUBLE:
        return 22;
      case java.sql.Types.FLOAT:
        return 13;
      case java.sql.Types.VARCHAR:
        // An unknown length of -1 means 2000; with conformsToColumnSize the result is limited to
        // the maximum key column size, so 2000 with a 255 limit gives 255.
        int result = length == -1 ? 2000 : length;

        maxKeySize = getMaxKeyColumnSize();
        return conformsToColumnSize && maxKeySize < result ? maxKeySize : result;
      case java.sql.Types.TIME:
        if (timeColumnSize > -1 && timeColumnSize <= 12)
          return timeColumnSize;
        else
          return 12;
      case java.sql.Types.DATE:
        if (dateColumnSize > -1 && dateColumnSize <= 10)
          return dateColumnSize;
        else
          return 10;
      case java.sql.Types.TIMESTAMP:
        if (datetimeColumnSize > -1 && datetimeColumnSize <= 29)
          return datetimeColumnSize;
        else
          return 29;
      case java.sql.Types.BOOLEAN:
        if (booleanColumnSize > -1 && booleanColumnSize <= 5)
          return booleanColumnSize;
        else
          return 5;
      default:
        // Other types keep the length passed in, including -1.
        return length;
    }
  }

  protected int getDefaultPrecision(int sqlDataType)
  {
    switch (sqlDataType)
    {
      case java.sql.Types.BIGINT:
        return 19;
      case java.sql.Types.INTEGER:
        return 10;
      case java.sql.Types.SMALLINT:
        return 5;
      case java.sql.Types.TINYINT:
        return 3;
      case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC:
        return 38;
      case java.sql.Types.DOUBLE:
        return 15;
      case java.sql.Types.FLOAT:
        return 7;
      case java.sql.Types.VARCHAR:
      case java.sql.Types.TIME:
      case java.sql.Types.DATE:
      case java.sql.Types.TIMESTAMP:
        // Character and date-time types report 2000 here, unlike their display sizes above.
        return 2000;
      case java.sql.Types.BOOLEAN:
        return 1;
      default:
        return 0;
    }
  }

  protected int getDefaultScale(int sqlDataType)
  {
    switch (sqlDataType)
    {
      case java.sql.Types.SMALLINT:
      case java.sql.Types.INTEGER:
      case java.sql.Types.BIGINT:
      case java.sql.Types.TINYINT:
      case java.sql.Types.BOOLEAN:
        return 0;
      case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC:
        return 6;
      case java.sql.Types.DATE:
        return 0;
      case java.sql.Types.TIME:
        return 3;
      case java.sql.Types.TIMESTAMP:
        return 3;
      // Types not listed, such as VARCHAR, get scale 0.
      default:
        return 0;
    }
  }
}
