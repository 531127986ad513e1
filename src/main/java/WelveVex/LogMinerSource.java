package WelveVex;

import java.util.ArrayList;

/*
 * The data source operations for Oracle LogMiner implementation
 *
 */
abstract class LogMinerSource implements SessionOperations2 {

    /**
     * A null store value maps to this start SCN, and a run starting here never attaches log files
     * or starts LogMiner.
     */
    private static String zeroScn = "0";

    protected static String scnColumn = "SCN";

    /**
     * Passed verbatim as the OPTIONS argument of every DBMS_LOGMNR.ADD_LOGFILE call built in
     * startLogMiner.
     */
    private static int addLogfileOption = 3;
    /**
     * Summed with startLogmnrFlag, so START_LOGMNR receives OPTIONS => 18.
     */
    private static int startLogmnrBase = 16;
    private static int startLogmnrFlag = 2;

    private RealDbDataAccess connector;
    private String startScn;
    private String endScn;
    private boolean firstRun = true;

    public LogMinerSource(RealDbDataAccess rootDataAccess) {
        this.connector = rootDataAccess;
    }

    /**
     * Resolves the SCN window for this run. endScn is set only when no mining is needed, and
     * LogMiner is started at most once until close() resets firstRun.
     */
    @Override
    public void setAttribute(Object storeValue, Object adaptor) throws Exception {

        if (storeValue == null) {
            // It is first time to query
            this.startScn = zeroScn;
        } else {
            // some log data needs to be skipped
            this.startScn = getStartPosition((String) storeValue);
        }

        // The three nulls are ignored; executeUpdate reads only the adaptor value and startScn, so
        // startScn must be assigned first.
        int result = this.executeUpdate(null, null, null, adaptor);

        // VERBOSITY_MEDIUM means there is nothing to mine: the adaptor is null or startScn is past
        // it.
        if (result == RealDbDataAccess.VERBOSITY_MEDIUM) {

            // Query current SCN.
            this.endScn = queryCurrentScn();
        } else {

            this.endScn = null;

            if (firstRun && !StringUtils2.isEqual(startScn, zeroScn)) // New query
            {
                // Start query for changes

                // Check the database log mode.
                this.checkArchiveLogMode();

                // Get all redo log files
                String[] logFiles = getRedoLogFiles(startScn);
                // The new SCN needs to greater than the original one
                long numStartScn = StringUtils2.toLong(startScn, 0) + 1;
                startLogMiner(logFiles, numStartScn + "");
                firstRun = false;
            }
        }
    }

    @Override
    public void setParameter(String alias, String table, String storeValue, Object adaptor) throws Exception {

    }

    @Override
    public String getValue(String alias, String table, String value) throws Exception {
        return startScn;
    }

    @Override
    public String getFormat(String alias, String table, String value) throws Exception {
        return endScn;
    }

    @Override
    public String getName(String alias, String table, String value) throws Exception {
        return scnColumn;
    }

    /**
     * With no reader, context, session or query, recordResult stays null and the schema and table
     * names stay null, yet a ConvertedResultSet is still built around them.
     */
    @Override
    public ResultSet2 openStream(CdcReader reader, ParamList parameters) throws Exception {

        ResultSet2 recordResult = null;
        String schemaName = null, tableName = null;

        if (reader != null &&
                reader.getContext() != null &&
                reader.getContext().getSession() != null &&
                reader.getContext().getSession().asSelect() != null)
        {
             Query srcQuery = reader.getContext().getSession().asSelect();

            CloneableArrayList<NamedNode> selectItems = srcQuery.getSelectList();

            TableReference srcTable = srcQuery.getTableName();
            // A lone wildcard is replaced in place inside the query's own select list, so later
            // readers of that query see the expanded columns.
            if (selectItems.size() == 1 && selectItems.get(0) instanceof WildcardSelectItem) {
                // The wild card needs to convert to actual columns
                // Get all columns of this table
                ColumnInfo2[] collection = this.connector.getColumns2(
                        srcTable.getCatalog(), srcTable.getSchema(), srcTable.getTable());

                selectItems.clear();

                for (ColumnInfo2 ci : collection) {
                    selectItems.add(new ParameterExpression(ci.getName()));
                }
            }

            // Verify the table name

            TableInfo2[] pkList = this.connector.getProcedures2(
                    srcTable.getCatalog(), srcTable.getSchema(), srcTable.getTable(), new String[]{"table"});

            // Exactly one match is required. Zero or several matches are both reported as a
            // missing table.
            if (pkList == null || pkList.length != 1) {
                throw new DatabaseException(
                        "[Oracle CDC]",
                        StringUtils2.format("The table {0} does not exist.", srcTable.getTable()));
            }

            // Get real name of the table
            schemaName = pkList[0].getSchema();
            tableName = pkList[0].getName();

            AbstractExpression where = srcQuery.getWhere();
            ParamList srcParams = new ParamList();

            if (where != null) {
                // Build a param to hold the SCN value
                ValueExpression expSrc = (ValueExpression) Converters.convertExpression(where, scnColumn, false);
                // The same value is added twice, so the generated select must carry exactly two
                // placeholders for it.
                ColumnValue cv = Converters.convertParam(parameters, expSrc);
                srcParams.add(cv);
                srcParams.add(cv);
            }

            // Check supplemental logging
            if (isTableSupplementalLogged(schemaName, tableName) == false) {
                throw new DatabaseException(
                        "[Oracle CDC]",
                        StringUtils2.format("The table {0} need to enable the ALL COLUMNS SUPPLEMENTAL LOG.", tableName));
            }

            // The table needs to have primary key
            PrimaryKeyInfo[] pks = this.connector.getIndexes3(null, schemaName, tableName);
            if (pks == null || pks.length == 0) {
                throw new DatabaseException(
                        "[Oracle CDC]",
                        StringUtils2.format("The CDC does not support the table {0} without primary keys", tableName));
            }

            String selectSql = this.buildSelectSql(schemaName, tableName, selectItems, pks);
            // The SQL is translated to '?' placeholders before binding, so it matches the
            // positional srcParams.
            reader.addBinding(new Binding(ParsedStatement.parse(this.translateSql(selectSql)), 1));

            // Add current and destination SCN to the parameter
            recordResult = this.connector.executeStatement(reader, srcParams, 0);
        }

        ResultSet2 result2 = new ConvertedResultSet(recordResult, connector.getColumns2(null, schemaName, tableName));
        return result2;
    }

    @Override
    public int executeUpdate(String alias, String table, String value, Object adaptor) throws Exception {

        if (adaptor == null) {
            return RealDbDataAccess.VERBOSITY_MEDIUM;
        }

        // Adaptor is cast to String. An unparsable SCN on either side is treated as
        // Long.MAX_VALUE.
        long result = this.compareScn(startScn, (String) adaptor);
        if (result > 0) {
            // The destination SCN < starting SCN, no need to query
            return RealDbDataAccess.VERBOSITY_MEDIUM;
        }

        // VERBOSITY_LOW tells setAttribute to mine, since the target SCN is at or beyond startScn.
        return RealDbDataAccess.VERBOSITY_LOW;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * A failure to end LogMiner is only logged, so the state below is always reset and the next
     * setAttribute can start mining again.
     */
    @Override
    public void close() {

        // Clear the state
        try {
            this.endLogMiner();
        } catch (Exception exp) {
            this.connector.logMessage(StringUtils2.stackTraceOf(exp), 2);
        }

        this.firstRun = true;
        this.startScn = null;
        this.endScn = null;
    }

    /*
     Abstract functions that needs to be implemented by sub-types
     */

    /**
     * Build the SQL for select command
     * @param schemaName Schema name
     * @param tableName  Table Name
     * @param selectItems All select items i.e columns
     * @param pks Primary key(s) of the table
     * @return Select SQL
     */
    public abstract String buildSelectSql(String schemaName, String tableName, CloneableArrayList<NamedNode> selectItems, PrimaryKeyInfo[] pks) throws Exception;

    /*
     Private functions
     */

    /***
     Check the archive log mode and supplemental logging on target Oracle database
     ***/
    private void checkArchiveLogMode() throws DatabaseException {

        // Any failure below, including the two specific checks, is rewrapped as "Failed to check
        // the database log mode".
        ResultSet2 rs = null;
        CdcReader reader = null;

        try {
            // Check if the database is running at ARCHIVELOG log mode
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                    "SELECT LOG_MODE, SUPPLEMENTAL_LOG_DATA_MIN FROM V$DATABASE"), 1));

            rs = this.connector.executeStatement(reader, null, 0);

            // It should return only one row
            if (rs.next()) {
                if (StringUtils2.isEqual((String) rs.getValue(0), "ARCHIVELOG") == false) {
                    throw new DatabaseException(
                            "[Oracle CDC]",
                            "It is necessary to enable the ARCHIVELOG");
                }

                // Need supplemental logging to record all changes
                if (StringUtils2.isEqual((String) rs.getValue(1), "YES") == false) {
                    throw new DatabaseException(
                            "[Oracle CDC]",
                            "It is necessary to enable the SUPPLEMENTAL LOG");
                }
            }

        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to check the database log mode", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Check the supplemental log status of target table
     * @param schemaName Schema name
     * @param table Table name
     * @return If the table was configured at the table-level supplemental logging
     */
    private boolean isTableSupplementalLogged(String schemaName, String table) throws Exception {
        CdcReader reader = null;
        ResultSet2 rs = null;

        try {
            // Query the log groups of the table
            String sqlLog = "SELECT LOG_GROUP_TYPE FROM DBA_LOG_GROUPS WHERE OWNER = ? AND TABLE_NAME = ?";

            ParamList params = new ParamList();
            params.add(new ColumnValue("@1", schemaName));
            params.add(new ColumnValue("@2", table));

            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(sqlLog), 1));
            rs = this.connector.executeStatement(reader, params, 0);

            while (rs.next()) {
                String logType = (String) rs.getValue(0);

                // There is supplemental log on ALL columns
                if (StringUtils2.isEqual(logType, "ALL COLUMN LOGGING")) {
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to check the table-level SUPPLEMENTAL logging", e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Attach all redo log files to Log Miner and start Miner engine
     *
     * @param redoLogFiles Redo log files
     * @param startScn The starting System Change Number for the Miner
     */
    private void startLogMiner(String[] redoLogFiles, String startScn) throws Exception {

        CdcReader reader = null;
        StringBuilder sb = new StringBuilder();

        sb.append("BEGIN ");

        // An empty array still produces a valid block that calls START_LOGMNR with no files added.
        for (int i = 0; i < redoLogFiles.length; i++) {

            // File names are spliced into the PL/SQL text and are not bound, so a quote character
            // inside a name breaks the block.
            sb.append("DBMS_LOGMNR.ADD_LOGFILE(LOGFILENAME => '").append(redoLogFiles[i]).append("'");
            sb.append(" , OPTIONS => ").append(addLogfileOption).append(" );");
        }

        sb.append("DBMS_LOGMNR.START_LOGMNR(OPTIONS => ");
        sb.append(startLogmnrBase + startLogmnrFlag);
        // The start SCN is also spliced in as text, so it must be numeric.
        sb.append(", STARTSCN => ").append(startScn).append(");");
        sb.append("END;");

        try {
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(sb.toString()), 1));
            this.connector.executeStatement(reader, null, 0);
        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to start the LogMiner", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void endLogMiner() throws Exception {
        String sql = "BEGIN DBMS_LOGMNR.END_LOGMNR(); END;";
        CdcReader reader = null;

        try {
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(sql), 1));
            this.connector.executeStatement(reader, new ParamList(), 0);
        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to end the LogMiner", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Query all redo log files
     * @param startSCN Start SCN.
     * @return All redo log file paths
     */
    private String[] getRedoLogFiles(String startSCN) throws Exception {
        ArrayList<String> list = new ArrayList<>();
        CdcReader reader = null;
        ResultSet2 rs = null;

        try {
            // Get all archive log files would contain target SCN
            ParamList params = new ParamList();
            params.add(new ColumnValue("@1", startSCN));

            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                    "SELECT NAME FROM V$ARCHIVED_LOG WHERE STATUS = 'A' and NEXT_CHANGE# > ? order by SEQUENCE#"),
                    1));

            rs = this.connector.executeStatement(reader, params, 0);

            while (rs.next()) {
                list.add((String) rs.getValue(0));
            }

            // Get the current redo log file that has not been archived
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                    "SELECT b.MEMBER,a.FIRST_CHANGE# from V$LOG a left join V$LOGFILE b on a.GROUP# = b.GROUP# where a.ARCHIVED = 'NO'"),
                    1));

            rs = this.connector.executeStatement(reader, null, 0);

            // Only the first unarchived member is used, even when several are present.
            if (rs.next()) {
                list.add((String) rs.getValue(0));
            }

        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to get the redo log files", e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (reader != null) {
                reader.close();
            }
        }

        return StringUtils2.toArray(list);
    }

    /**
     * Compare two SCN. if scn1 > scn2, return positive value
     * @param scn1 Source SCN
     * @param scn2 Destination SCN
     */
    private long compareScn(String scn1, String scn2) throws DatabaseException {
        // SCN Looks like '654321'
        return StringUtils2.toLong(scn1, Long.MAX_VALUE) - StringUtils2.toLong(scn2, Long.MAX_VALUE);
    }

    /**
     * Query current SCN of the database system
     * @return SCN value
     */
    private String queryCurrentScn() throws Exception {
        CdcReader reader = null;
        ResultSet2 rs = null;

        try {
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                    "SELECT a.FIRST_CHANGE# from V$LOG a left join V$LOGFILE b on a.GROUP# = b.GROUP# where a.ARCHIVED = 'NO'"),
                    1));

            rs = this.connector.executeStatement(reader, null, 0);

            if (rs.next()) {
                return StringUtils2.asString(rs.getValue(0));
            } else {
                return null;
            }

        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to get the end SCN", e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Get the appropriate starting SCN for log miner
     * @param startSCN Start SCN.
     * @return Real starting SCN
     */
    private String getStartPosition(String startSCN) throws Exception {

        String realSCN = null;
        CdcReader reader = null;
        ResultSet2 rs = null;
        try {
            ParamList params = new ParamList();
            params.add(new ColumnValue("@1", startSCN));

            // Try to find appropriate start SCN from Archived logs...
            reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                    "SELECT MIN(FIRST_CHANGE#) FROM V$ARCHIVED_LOG WHERE STATUS = 'A' and NEXT_CHANGE# > ?"),
                    1));

            rs = this.connector.executeStatement(reader, params, 0);

            if (rs.next()) {
                // An aggregate row always comes back. When MIN is null, compareScn treats it as
                // MAX, so realSCN becomes that null and the fallback below runs.
                String foundScn = (String) rs.getValue(0, 12);
                // Use the later of the two SCNs
                if (this.compareScn(startSCN, foundScn) < 0) {
                    realSCN = foundScn;
                } else {
                    realSCN = startSCN;
                }
            }

            // The second reader overwrites the first one, which is then never closed.
            if (StringUtils2.isBlank(realSCN)) {
                // Try to find appropriate start SCN from current redo log file
                reader = this.connector.prepareQuery(new Binding(ParsedStatement.parse(
                        "SELECT a.FIRST_CHANGE# from V$LOG a left join V$LOGFILE b on a.GROUP# = b.GROUP# where a.ARCHIVED = 'NO'"),
                        1));

                rs = this.connector.executeStatement(reader, null, 0);

                if (rs.next()) {
                    String foundScn = (String) rs.getValue(0, 12);
                    // Use the later of the two SCNs
                    if (this.compareScn(startSCN, foundScn) < 0) {
                        realSCN = foundScn;
                    } else {
                        realSCN = startSCN;
                    }
                }
            }
        } catch (Exception e) {
            throw new DatabaseException(
                    "[Oracle CDC]",
                    "Failed to get the Start Position", e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (reader != null) {
                reader.close();
            }
        }

        return realSCN;
    }

    private String translateSql(String srcSql) throws Exception {

        // This mutates the shared DEFAULT instance, so the '?' placeholder setting leaks to every
        // other user of it.
        SqlSyntax conn = SqlSyntax.DEFAULT;
        conn.setPlaceholder("?");
        QueryBuilder q = QueryBuilder.createDefault();
        q.setGenerator(conn);

        return q.translate(ParsedStatement.parse(srcSql).getNode());
    }
}
