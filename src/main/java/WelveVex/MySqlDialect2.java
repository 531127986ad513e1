/*
 * MySQL dialect that builds SQL with backquoted identifiers and the MySQL generator.
 */
package WelveVex;

class MySqlDialect2 extends DialectBase {

  public MySqlDialect2() {
    super(new MysqlBackquoteSqlBuilder());
    this.setGenerator(SqlSyntax.MYSQL.createGenerator());
  }

  @Override
  public String getDialectName() {
    return "MySQL";
  }

  @Override
  public DialectBase copy() {
    return new MySqlDialect2();
  }

  /**
   * Returns a fresh dialect from copy, so no state of this instance carries over.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    return copy();
  }
}
