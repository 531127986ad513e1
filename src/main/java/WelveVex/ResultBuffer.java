/*
 * Collects rows together with a label, schema and catalog. reset, which the constructor also runs,
 * sets all three strings back to empty and starts a fresh row Vector, dropping any earlier rows.
 */
package WelveVex;

import java.util.Vector;

class ResultBuffer {
  private String schema;

  private String catalog;

  private String label;

  private Vector rows;

  public ResultBuffer() {
    reset();
  }

  public void reset() {
    label = "";
    schema = "";
    catalog = "";
    rows = new Vector();
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public void setCatalog(String catalog) {
    this.catalog = catalog;
  }

  public void addRow(TrustServiceEntry row) {
    rows.add(row);
  }
}
