/*
 * Declares a type that reports two lists of names: key names and value names.
 */
package WelveVex;

public abstract interface ColumnNames
{
  public abstract String[] getKeyNames();

  public abstract String[] getValueNames();
}
