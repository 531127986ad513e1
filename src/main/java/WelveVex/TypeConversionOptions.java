package WelveVex;

/**
 * The options of a ValueTypeDetector: which types a column's values may be inferred as, and how
 * numbers and dates are read. By default every type may be inferred, lengths are tracked, numbers
 * and dates are read in the default (US) culture with any date format, and a trailing percent sign
 * is not part of a number.
 */
public class TypeConversionOptions
{
  /** Values may be inferred as boolean. */
  public boolean mapBitToBoolean = true;
  /** Values may be inferred as currency. */
  public boolean mapCurrency = true;
  /** Values may be inferred as time. */
  public boolean mapTime = true;
  /** Values may be inferred as date. */
  public boolean mapDate = true;
  /** Values may be inferred as datetime. */
  public boolean mapDateTime = true;
  /** Values may be inferred as double. */
  public boolean mapDouble = true;
  /** Values may be inferred as integer. */
  public boolean mapInt = true;
  /** Values may be inferred as long. */
  public boolean mapLong = true;
  /** Numbers with an exponent are inferred as decimal rather than double. */
  public boolean useUnicode = false;
  /** The longest value seen is tracked as the column length. */
  public boolean defaultMode = true;
  /** A trailing percent sign is accepted in a number. */
  public boolean useCompression = false;
  /** The date formats tried in order; empty for a generic parse. */
  public String[] typeNames = new String[0];
  /** The culture numbers and dates are read in: null or empty for US, "Current" for the JVM's. */
  public String dateFormat = null;

  public TypeConversionOptions()
  {
  }
}
