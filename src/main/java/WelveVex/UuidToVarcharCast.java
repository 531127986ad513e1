package WelveVex;

import java.util.Locale;

class UuidToVarcharCast implements ValueCast {
  @Override
  public Object convert(Object source, TableTransferSettings s) throws Exception {
    // Null stays null and is not converted to text.
    if (source == null)
      return source;
    try {
      // The locale is set on a shared template before every use, holding its lock so concurrent
      // calls cannot change each other's locale.
      synchronized (ValueConverter2.template) {
        ValueConverter2.template.setLocale(new Locale(s.localeName));

        return ValueConverter2.template.formatValue(source).toUpperCase();
      }
    } catch (Exception e) {
      throw new DatabaseException("UUID2VarcharCast", e.getMessage());
    }
  }
}
