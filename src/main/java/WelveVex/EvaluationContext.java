package WelveVex;

import java.util.Hashtable;

/**
 * What a function is described and run in: the connection settings, the read and write converters,
 * the matcher, the lookup of columns and functions by name, and attributes a function keeps
 * between rows.
 */
public abstract class EvaluationContext
{
  private Hashtable<String, Object> options = new Hashtable<String, Object>();

  public abstract ConnectionProperties getSchema();

  /**
   * The converter for values read from the source.
   */
  public abstract ValueConverter getMetadata();

  /**
   * The converter for values written to the source.
   */
  public abstract ValueConverter getColumns();

  public abstract Matcher2 getMatcher();

  public abstract ColumnInfo2 resolve(NamedNode node) throws Exception;

  public abstract Invocable resolveSource(FunctionExpression functionCall) throws Exception;

  public abstract boolean isCacheable();

  /**
   * The attributes functions keep in this context; a nested context shares its parent's.
   */
  public Hashtable<String, Object> getOptions()
  {
    return options;
  }

  public Object getAttribute(String name)
  {
    return name == null ? null : getOptions().get(name);
  }

  /**
   * A null value removes the attribute.
   */
  public void setAttribute(String name, Object value)
  {
    if (value == null) {
      getOptions().remove(name);
    } else {
      getOptions().put(name, value);
    }
  }

  /**
   * Results are converted as values read from the source.
   */
  public ValueConverter getConverter()
  {
    return getMetadata();
  }

  /**
   * The settings the type sizes are looked up in.
   */
  public ConnectionProperties getSettings()
  {
    return getSchema();
  }
}
