package WelveVex;

import java.sql.Types;

/**
 * A row set that reads forward through another result set. Every call goes to the wrapped set;
 * subclasses that make their own rows pass none and override what they answer. The columns are
 * the wrapped set's unless a subclass sets its own.
 */
public class ForwardOnlyRowSet implements ResultSet2 {
    protected SessionContext connection;
    protected ResultSet2 resultSet;
    protected ColumnInfo2[] columns;
    protected boolean closed;
    protected Logger3 logger;
    /**
     * The converters of the columns' values from their text, by column index; see initConverters.
     */
    protected ValueConverter2[] converters;
    /**
     * Whether a value that fails to convert raises the detailed conversion error rather than the
     * original one.
     */
    protected boolean strictConversion;
    /**
     * Whether the values are left out of conversion error messages.
     */
    protected boolean maskValues;
    private boolean replaceInvalidTypes;
    private boolean replaceInvalidDates;
    /**
     * Starts at -1, before the first row; each next() that finds a row adds one.
     */
    private int rowIndex = -1;

    public ForwardOnlyRowSet(SessionContext connection, ResultSet2 resultSet) {
        this.connection = connection;
        this.resultSet = resultSet;
        if (connection != null) {
            this.logger = connection.getLog();
            this.replaceInvalidTypes = StringUtils2.toBoolean(connection.getProperty("ReplaceInvalidTypesWithNull"), false);
            this.replaceInvalidDates = StringUtils2.toBoolean(connection.getProperty("replaceinvaliddateswithnull"), false);
        }
    }

    /**
     * Builds a converter for each column, set up from the connection's options for values read
     * from the source.
     */
    protected void initConverters() throws Exception {
        ColumnInfo2[] cols = getColumns();
        int count = cols == null ? 0 : cols.length;
        ValueConverter2 converter = this.connection == null ? ValueConverter2.template.copy()
                : ValueConverter2.fromServerConfig(this.connection);
        this.converters = new ValueConverter2[count];
        for (int i = 0; i < count; i++) {
            this.converters[i] = converter;
        }
    }

    /**
     * Whether a value that fails to convert to the java.sql.Types code given is read as null
     * (with a warning) instead of failing: with ReplaceInvalidTypesWithNull for any type, and with
     * ReplaceInvalidDatesWithNull for dates and times.
     */
    protected boolean ignoresConversionErrors(int type) {
        switch (type) {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return this.replaceInvalidTypes || this.replaceInvalidDates;
            default:
                return this.replaceInvalidTypes;
        }
    }

    @Override
    public boolean next() throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.next()) {
            return false;
        }
        this.rowIndex++;
        return true;
    }

    @Override
    public boolean previous() throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.previous()) {
            return false;
        }
        this.rowIndex--;
        return true;
    }

    @Override
    public boolean absolute(int index) throws Exception {
        if (this.closed || this.resultSet == null || !this.resultSet.absolute(index)) {
            return false;
        }
        this.rowIndex = index;
        return true;
    }

    /**
     * The 0-based index of the current row; -1 before the first.
     */
    public int getRowIndex() throws Exception {
        return this.rowIndex;
    }

    @Override
    public void close() throws Exception {
        if (this.closed) {
            return;
        }
        this.closed = true;
        if (this.resultSet != null) {
            this.resultSet.close();
        }
    }

    @Override
    public ColumnInfo2[] getColumns() throws Exception {
        if (this.columns == null && this.resultSet != null) {
            this.columns = this.resultSet.getColumns();
        }
        return this.columns;
    }

    @Override
    public Object getValue(int index) throws Exception {
        return this.resultSet == null ? null : this.resultSet.getValue(index);
    }

    @Override
    public Object getValue(int index, int type) throws Exception {
        return this.resultSet == null ? null : this.resultSet.getValue(index, type);
    }

    @Override
    public int getColumnCount() {
        if (this.columns != null) {
            return this.columns.length;
        }
        return this.resultSet == null ? 0 : this.resultSet.getColumnCount();
    }

    @Override
    public int getRowCount() throws Exception {
        return this.resultSet == null ? -1 : this.resultSet.getRowCount();
    }

    @Override
    public void setListener(Options2 listener) {
        if (this.resultSet != null) {
            this.resultSet.setListener(listener);
        }
    }
}
