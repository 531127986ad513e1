/*
 * A mutable holder for statement and connection settings. It keeps twenty-one text settings in
 * TextBuffer objects and seven numeric or boolean settings in plain fields. The constructor calls
 * reset to bring everything to empty or zero. copyFrom transfers every setting from another
 * instance through the public accessors, while clone returns a shallow copy that shares the
 * buffers.
 */
package WelveVex;

public class StatementSettings implements Cloneable {
   /**
    * Each buffer is created once and reused; reset and the setters change its content instead of
    * replacing the object.
    */
   private TextBuffer catalog = new TextBuffer();
   private TextBuffer schema = new TextBuffer();
   private TextBuffer table = new TextBuffer();
   private TextBuffer column = new TextBuffer();
   private TextBuffer alias = new TextBuffer();
   private TextBuffer user = new TextBuffer();
   private TextBuffer host = new TextBuffer();
   private TextBuffer password = new TextBuffer();
   private TextBuffer url = new TextBuffer();
   private TextBuffer driver = new TextBuffer();
   private TextBuffer charset = new TextBuffer();
   private TextBuffer timezone = new TextBuffer();
   private TextBuffer sqlMode = new TextBuffer();
   private TextBuffer collation = new TextBuffer();
   private TextBuffer serverVersion = new TextBuffer();
   private TextBuffer dialect = new TextBuffer();
   /**
    * Plain primitive settings, set to zero or false by reset.
    */
   private int timeout;
   private boolean autoCommit;
   private TextBuffer comment = new TextBuffer();
   private TextBuffer logFile = new TextBuffer();
   private boolean verbose;
   private long startTime;
   private int retryCount;
   private TextBuffer label = new TextBuffer();
   private boolean secure;
   private TextBuffer description = new TextBuffer();
   private int maxRows;
   private TextBuffer prefix = new TextBuffer();

   public StatementSettings() {
      this.reset();
   }

   /**
    * Restores every field: numbers to 0, booleans to false, and each TextBuffer cleared in place.
    * Because the buffers are cleared rather than replaced, any object sharing them, such as a
    * clone, sees the change.
    */
   public void reset() {
      this.timeout = 0;
      this.autoCommit = false;
      this.verbose = false;
      this.startTime = 0L;
      this.retryCount = 0;
      this.secure = false;
      this.maxRows = 0;
      this.catalog.clear();
      this.schema.clear();
      this.table.clear();
      this.column.clear();
      this.alias.clear();
      this.user.clear();
      this.host.clear();
      this.password.clear();
      this.url.clear();
      this.driver.clear();
      this.charset.clear();
      this.timezone.clear();
      this.sqlMode.clear();
      this.collation.clear();
      this.serverVersion.clear();
      this.dialect.clear();
      this.comment.clear();
      this.logFile.clear();
      this.label.clear();
      this.description.clear();
      this.prefix.clear();
   }

   /**
    * Text getters and setters pass straight through to the buffer's getValue and setValue, with no
    * validation or trimming here.
    */
   public String getCatalog() {
      return this.catalog.getValue();
   }

   public void setCatalog(String value) {
      this.catalog.setValue(value);
   }

   public String getSchema() {
      return this.schema.getValue();
   }

   public void setSchema(String value) {
      this.schema.setValue(value);
   }

   public String getTable() {
      return this.table.getValue();
   }

   public void setTable(String value) {
      this.table.setValue(value);
   }

   public String getColumn() {
      return this.column.getValue();
   }

   public void setColumn(String value) {
      this.column.setValue(value);
   }

   public String getAlias() {
      return this.alias.getValue();
   }

   public void setAlias(String value) {
      this.alias.setValue(value);
   }

   public String getUser() {
      return this.user.getValue();
   }

   public void setUser(String value) {
      this.user.setValue(value);
   }

   public String getHost() {
      return this.host.getValue();
   }

   public void setHost(String value) {
      this.host.setValue(value);
   }

   /**
    * The password is stored like every other text setting, and copyFrom copies it along with the
    * rest.
    */
   public String getPassword() {
      return this.password.getValue();
   }

   public void setPassword(String value) {
      this.password.setValue(value);
   }

   public String getUrl() {
      return this.url.getValue();
   }

   public void setUrl(String value) {
      this.url.setValue(value);
   }

   public String getDriver() {
      return this.driver.getValue();
   }

   public void setDriver(String value) {
      this.driver.setValue(value);
   }

   public String getCharset() {
      return this.charset.getValue();
   }

   public void setCharset(String value) {
      this.charset.setValue(value);
   }

   public String getTimezone() {
      return this.timezone.getValue();
   }

   public void setTimezone(String value) {
      this.timezone.setValue(value);
   }

   public String getSqlMode() {
      return this.sqlMode.getValue();
   }

   public void setSqlMode(String value) {
      this.sqlMode.setValue(value);
   }

   public String getCollation() {
      return this.collation.getValue();
   }

   public void setCollation(String value) {
      this.collation.setValue(value);
   }

   public String getServerVersion() {
      return this.serverVersion.getValue();
   }

   public void setServerVersion(String value) {
      this.serverVersion.setValue(value);
   }

   public String getDialect() {
      return this.dialect.getValue();
   }

   public void setDialect(String value) {
      this.dialect.setValue(value);
   }

   /**
    * Numeric setters store any value, negatives included, without checks.
    */
   public int getTimeout() {
      return this.timeout;
   }

   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   public boolean isAutoCommit() {
      return this.autoCommit;
   }

   public void setAutoCommit(boolean autoCommit) {
      this.autoCommit = autoCommit;
   }

   public String getComment() {
      return this.comment.getValue();
   }

   public void setComment(String value) {
      this.comment.setValue(value);
   }

   public String getLogFile() {
      return this.logFile.getValue();
   }

   public void setLogFile(String value) {
      this.logFile.setValue(value);
   }

   public boolean isVerbose() {
      return this.verbose;
   }

   public void setVerbose(boolean verbose) {
      this.verbose = verbose;
   }

   /**
    * startTime is a long and is copied unchanged by copyFrom.
    */
   public long getStartTime() {
      return this.startTime;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public int getRetryCount() {
      return this.retryCount;
   }

   public void setRetryCount(int retryCount) {
      this.retryCount = retryCount;
   }

   public String getLabel() {
      return this.label.getValue();
   }

   public void setLabel(String value) {
      this.label.setValue(value);
   }

   public boolean isSecure() {
      return this.secure;
   }

   public void setSecure(boolean secure) {
      this.secure = secure;
   }

   public String getDescription() {
      return this.description.getValue();
   }

   public void setDescription(String value) {
      this.description.setValue(value);
   }

   public int getMaxRows() {
      return this.maxRows;
   }

   /**
    * maxRows accepts any int; reset sets it back to 0.
    */
   public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
   }

   public String getPrefix() {
      return this.prefix.getValue();
   }

   public void setPrefix(String value) {
      this.prefix.setValue(value);
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Copies all twenty-eight settings into this object's own buffers and fields, leaving the two
    * instances with separate buffers. A null argument throws a NullPointerException on the first
    * getter call.
    */
   public void copyFrom(StatementSettings other) {
      this.setCatalog(other.getCatalog());
      this.setSchema(other.getSchema());
      this.setTable(other.getTable());
      this.setColumn(other.getColumn());
      this.setAlias(other.getAlias());
      this.setUser(other.getUser());
      this.setHost(other.getHost());
      this.setPassword(other.getPassword());
      this.setUrl(other.getUrl());
      this.setDriver(other.getDriver());
      this.setCharset(other.getCharset());
      this.setTimezone(other.getTimezone());
      this.setSqlMode(other.getSqlMode());
      this.setCollation(other.getCollation());
      this.setServerVersion(other.getServerVersion());
      this.setDialect(other.getDialect());
      this.setTimeout(other.getTimeout());
      this.setAutoCommit(other.isAutoCommit());
      this.setComment(other.getComment());
      this.setLogFile(other.getLogFile());
      this.setVerbose(other.isVerbose());
      this.setStartTime(other.getStartTime());
      this.setRetryCount(other.getRetryCount());
      this.setLabel(other.getLabel());
      this.setSecure(other.isSecure());
      this.setDescription(other.getDescription());
      this.setMaxRows(other.getMaxRows());
      this.setPrefix(other.getPrefix());
   }
}
