/*
 * Wraps another result set and forwards every navigation, metadata and close call unchanged. Only
 * values read through either getValue overload are altered: non-finite doubles and floats come
 * back as null. The delegate owns the cursor position and the resources.
 */
package WelveVex;

class FiniteValueFilter implements ResultSet2 {

  private ResultSet2 delegate;

  public FiniteValueFilter(ResultSet2 delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean previous() throws Exception {
    return delegate.previous();
  }

  @Override
  public boolean next() throws Exception {
    return delegate.next();
  }

  @Override
  public boolean absolute(int index) throws Exception {
    return delegate.absolute(index);
  }

  @Override
  public void close() throws Exception {
    delegate.close();
  }

  @Override
  public ColumnInfo2[] getColumns() throws Exception {
    return delegate.getColumns();
  }

  @Override
  public Object getValue(int index) throws Exception {
    return nullIfNonFinite(delegate.getValue(index));
  }

  @Override
  public Object getValue(int index, int type) throws Exception {
    return nullIfNonFinite(delegate.getValue(index, type));
  }

  @Override
  public int getColumnCount() {
    return delegate.getColumnCount();
  }

  @Override
  public int getRowCount() throws Exception {
    return delegate.getRowCount();
  }

  @Override
  public void setListener(Options2 options) {
    delegate.setListener(options);
  }

  /**
   * Only boxed Double and Float values are checked. NaN and positive or negative infinity become
   * null. Every other value passes through as it is, including other numeric types and finite
   * values such as 1.5.
   */
  private Object nullIfNonFinite(Object val) {
    if (val instanceof Double) {
      Double d = (Double)val;
      if (Double.isInfinite(d.doubleValue()) || Double.isNaN(d.doubleValue())) {
        return null;
      }
    } else if (val instanceof Float) {
      Float f = (Float)val;
      if (Float.isInfinite(f.floatValue()) || Float.isNaN(f.floatValue())) {
        return null;
      }
    }
    return val;
  }
}
