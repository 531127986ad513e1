/*
 * A named entry with an optional list of strings, which it exposes through the header lookup
 * methods of ColumnSource. Equality depends only on the name, compared ignoring case, and two null
 * names count as equal.
 */
package WelveVex;

import java.util.List;

public final class NameList extends Catalog implements ColumnSource {
  private final String name;
  private final List<String> values;

  public NameList(String name, List<String> values) {
    super(name, values);
    this.name = name;
    this.values = values;
  }

  /**
   * A null array gives null; otherwise each name becomes an entry with a null list.
   */
  public static NameList[] fromNames(String[] names) {
    if (names != null) {
      NameList[] lists = new NameList[names.length];
      for (int i = 0; i < names.length; ++i) {
        lists[i] = new NameList(names[i], null);
      }
      return lists;
    } else {
      return null;
    }
  }

  public String getName() {
    return this.name;
  }

  @Override
  public String getHeaderValue(String key) {
    return HeaderListUtil.getHeaderValue(this.values, key);
  }

  @Override
  public String[] getHeaders() {
    return HeaderListUtil.toArray(this.values);
  }

  public NameList copy() {
    // The copy refers to the same values list rather than a copy of it, and clone returns this
    // copy.
    return new NameList(this.name, this.values);
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof NameList other) {
      return namesEqual(this.getName(), other.getName());
    } else return false;
  }

  private boolean namesEqual(String first, String second) {
    if (first == null) {
      return second == null;
    } else {
      return first.equalsIgnoreCase(second);
    }
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }
}
