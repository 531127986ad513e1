package WelveVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Metadata layer that adds the tables of a PseudoTableLoader to those of the connection it wraps.
 * The columns of a pseudo table come from the loader; every other call goes to the delegate.
 */
public class PseudoTableConnection extends DelegatingConnection2 {
  private PseudoTableLoader loader;

  public PseudoTableConnection(ConnectionProperties properties, ConnectionFacade delegate, PseudoTableLoader loader) {
    super(properties, delegate);
    this.loader = loader;
  }

  @Override
  public TableInfo2[] getProcedures2(String catalog, String schema, String table, String[] types) throws Exception {
    List<TableInfo2> tables = new ArrayList<>();
    TableInfo2[] real = this.delegate.getProcedures2(catalog, schema, table, types);
    if (real != null) {
      tables.addAll(Arrays.asList(real));
    }
    TableInfo2[] pseudo = this.loader.getTables(catalog, schema, table, types);
    if (pseudo != null) {
      tables.addAll(Arrays.asList(pseudo));
    }
    return tables.toArray(new TableInfo2[tables.size()]);
  }

  @Override
  public ColumnInfo2[] getColumns2(String catalog, String schema, String table) throws Exception {
    ColumnInfo2[] columns = this.loader.getColumns(catalog, schema, table);
    return (columns != null) ? columns : this.delegate.getColumns2(catalog, schema, table);
  }
}
