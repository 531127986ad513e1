/*
 * Streams rows from a source cursor into a target table through one prepared statement. A subclass
 * supplies the SQL through buildSql, prepare turns it into a statement, and processBatch drives
 * the row loop. For each row, the mapped source values are read, converted to the target type,
 * checked against target lengths, and folded into a key string used to skip duplicates. Each row
 * is then either queued with addRow and sent in groups by flushBatch, or run at once with
 * executeRow. When the transfer is transactional, auto-commit is suspended first, commit2 runs at
 * transaction-size boundaries and at the end, rollback2 runs on failure, and auto-commit is
 * restored in a finally block.
 */
package WelveVex;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Executes bulk operations over a source cursor using a prepared statement.
 * Implements the generic row-processing pipeline with batching, column
 * conversion, truncation checks, key de-duplication, and progress logging.
 */
abstract class AbstractBulkExecutor {

    /**
     * Supplies the connection, statement settings, value conversion, log text, and the version
     * string that prefixes every log line.
     */
    protected BaseDatabase session;
    /**
     * May be null; every logging call in this class checks for null before use.
     */
    protected ErrorSink logger;
    /**
     * A message at level n is written only when logLevel is at least n, but the level-2 commit and
     * finish summaries are written whenever logger is non-null.
     */
    protected int logLevel = 0;
    protected TableSyncTask listener;
    /**
     * Recreated at the start of each processBatch call; maps every key seen to null, or to a copy
     * of a later duplicate row's parameters.
     */
    protected HashMap<String,Object> rowKeys;
    /**
     * Only whether this is null matters here: when set, convertValue adds bit 4 to its mapping
     * flags.
     */
    protected RowCollector converter;

    protected AbstractBulkExecutor(BaseDatabase session, ErrorSink logger, int logLevel)
    {
        this.session = session;
        this.logger = logger;
        this.logLevel = logLevel;
    }

    /**
     * Abstract entry point; it takes the same inputs as processBatch plus the target table
     * reference that buildSql and prepare also receive.
     */
    public abstract ResultAccumulator runBatch(ResultSet2 reader, TableReference cmd, ColumnInfo2[] cols, Integer[] colMap,
                                               TableTransferSettings meta) throws Exception;

    public void setListener(TableSyncTask listener)
    {
        this.listener = listener;
    }

    /**
     * Generic batch processing loop shared by provider-specific executors.
     *
     * Iterates over source rows, converts values to target types,
     * accumulates batch parameters, validates string lengths, tracks
     * duplicate keys, and reports progress at configurable intervals.
     *
     * @param ps         prepared statement with parameter placeholders
     * @param reader     cursor over the source data
     * @param cols       target column descriptors
     * @param colMap     mapping from target parameter index to source column index
     * @param meta       metadata controlling batch size, transactions, and display settings
     * @return accumulated result from all executed rows
     * @throws Exception on fatal processing errors
     */
    protected ResultAccumulator processBatch(PreparedStatement ps, ResultSet2 reader, ColumnInfo2[] cols, Integer[] colMap,
                                             TableTransferSettings meta) throws Exception
    {
        ResultAccumulator result = new ResultAccumulator();
        // Rows per flushBatch call; zero or less disables intermediate flushes, so all queued rows
        // are sent once after the loop.
        int totalRows = meta.batchSize;
        int txSize = meta.transactionSize;

        // A positive transaction size below the batch size is raised to it, so commits are never
        // more frequent than flushes; batchSize 500 with transactionSize 100 gives txSize 500.
        if( txSize > 0 && txSize < totalRows ){
            txSize = totalRows;
        }

        ColumnInfo2[] srcCols = reader.getColumns();
        // String length checks run only when validation flag 2 is set, target columns exist, and
        // the session options report batch support.
        boolean stringTruncation = meta.hasValidationFlag(2) && cols != null && cols.length > 0
                                   && session.getOptions().supportsBatch();

        this.session.applySettings(ps, meta.statementSettings);

        // Records whether this call itself turned auto-commit off, so the finally block restores
        // it only then and leaves an already-manual connection as it was.
        boolean silentmode = false;
        if( meta.transactional == true ){
            silentmode = this.suspendAutoCommit();
        }

        // Build a packed params array:  non-null colMap entries packed to front
        int nparams = 0;
        // A value of -1 marks a column with no source. For colMap {0,-1,2}, nparams is 2 and
        // params is filled in order, so statement positions follow the mapped columns only.
        for( int ii = 0; ii < colMap.length; ii++ ){
            if( colMap[ii] != -1 ){
              nparams++;
            }
        }

        Object[] params = new Object[nparams];
        boolean[] truncWarned = null;
        // A fresh map per call, so duplicates are detected only within one run.
        rowKeys = new HashMap<String,Object>();

        int totalProcessedRowCount = 0;
        StringBuilder keyBuilder = null;
        boolean hasKeyColumn = hasKeyColumns(cols);

        // Keys are collected only with collectRowKeys set, a "RealDB" driver-info entry other than
        // "TRUE" (ignoring case), and at least one key column; otherwise keyBuilder stays null and
        // every key step below is skipped.
        if( meta.collectRowKeys && !StringUtils2.equalsIgnoreCase(
                DriverConstants.getDriverInfo("RealDB"), "TRUE") && hasKeyColumn ){
            keyBuilder = new StringBuilder();
        }

        Object objValue;

        // colArr gives each target column's position among the source columns, matched by name
        // under the identifier-case setting. In the row loop colMap[i] is a target index and
        // colArr[colMap[i]] the source index.
        Integer[] colArr = new Integer[cols.length];
        for( int i = 0; i < colMap.length; i++ ){
            colArr[i] = TableBuilder.findColumnIndex( reader.getColumns(), cols[i].getName(), meta.identifierCase );
        }

        // Converters are built once per mapped column from its source and target descriptors; a
        // null slot means convertValue is used for that column on every row.
        ValueCast[] selectTypeConverter = new ValueCast[colMap.length];
        for( int i = 0; i < colMap.length; i++ ){
            if( colMap[i] != -1 ){
                selectTypeConverter[i] = ConverterFactory.create(srcCols[colArr[colMap[i]]], cols[colMap[i]]);
            }
        }

        // Read once per source column from the "isUnsigned" attribute, defaulting to false;
        // unsigned columns are later read with TableBuilder.mapType of their JDBC type.
        boolean[] selectIsUnsigned = new boolean[srcCols.length];
        for( int i = 0; i < srcCols.length; i++ ){
            selectIsUnsigned[i] = StringUtils2.toBoolean(srcCols[i].getAttribute("isUnsigned"), false);
        }

        // CDATA SYNC feature
        int indexActive = 0;
        int indexStart = 0;
        int indexEnd = 0;
        int indexSync = 0;
        // Taken once, so every row that needs a generated start value gets the same timestamp.
        DateTimeValue nowArray = DateTimeValue.now();
        // The special columns are matched against the source column index, not the colMap index i,
        // in the row loop.
        if( meta.cdataSync ){
            // Positions of the sync columns among the source columns; a column gets special
            // handling only when its source index equals one of them.
            indexActive = TableBuilder.findColumnIndex(srcCols, "_cdatasync_active", meta.identifierCase);
            indexStart = TableBuilder.findColumnIndex(srcCols, "_cdatasync_start", meta.identifierCase);
            indexEnd = TableBuilder.findColumnIndex(srcCols, "_cdatasync_end", meta.identifierCase);
            indexSync = TableBuilder.findColumnIndex(srcCols, meta.syncColumn, meta.identifierCase);
        }

        try {

            long thisRoundProcessedRowCount = 0;
            long thisRoundFetchTime = 0;
            long thisRoundProcessTime = 0;
            long thisRoundCommintTime = 0;
            long totalFetchTime = 0;
            long totalProcessTime = 0;
            long totalCommitTime = 0;

            // start marks the last checkpoint. Time until reader.next returns counts as fetch, row
            // work as process, flushes as commit, and each step moves start forward so no interval
            // is counted twice.
            long start = System.currentTimeMillis();

            for(; reader.next(); ){

                long end = System.currentTimeMillis();
                thisRoundFetchTime += (end - start);
                start = end;

                thisRoundProcessedRowCount++;
                totalProcessedRowCount++;

                // Checked on rows 1, 101, 201 and so on. A disabled connection aborts the loop
                // with an exception that goes through the catch below: rollback, log, rethrow.
                if( meta.connectionId != null && (totalProcessedRowCount-1) % 100 == 0 ){
                    if( !ConnectionRegistry.isEnabled(meta.connectionId) ){
                        throw new Exception("Operation interrupted.");
                    }
                }

                StringBuilder strbDebugParamMap = null;
                int ndx = 0;
                int ndxKeyBuilder = 0;
                boolean keyHasValue = false;

                for( int i = 0; i < colMap.length; i++ ){
                    if( colMap[i] != -1 )
                    {
                        ColumnInfo2 dataColumn = srcCols[colArr[colMap[i]]];

                        // The unsigned read takes precedence, so an unsigned column gets no sync
                        // handling.
                        if( selectIsUnsigned[colArr[colMap[i]]] ){
                            objValue = reader.getValue(colArr[colMap[i]], TableBuilder.mapType(dataColumn.getJdbcType()));
                        } else {
                            if( meta.cdataSync ){
                                // The active column keeps its source value only when both preserve
                                // flags are set; otherwise it becomes TRUE.
                                if( colArr[colMap[i]] == indexActive ){
                                    if( meta.preserveStart && meta.preserveEnd ){
                                        objValue = reader.getValue(colArr[colMap[i]], dataColumn.getJdbcType());
                                    } else {
                                        objValue = Boolean.TRUE;
                                    }
                                } else if( colArr[colMap[i]] == indexStart ){
                                    // Start column: both flags keep the source value,
                                    // preserveStart alone uses the run timestamp, and without
                                    // preserveStart the sync column's value is read with this
                                    // column's JDBC type.
                                    if( meta.preserveStart ){
                                        if( meta.preserveEnd ){
                                            objValue = reader.getValue(colArr[colMap[i]], dataColumn.getJdbcType());
                                        } else {
                                            objValue = nowArray;
                                        }
                                    } else {
                                        objValue = reader.getValue(indexSync, dataColumn.getJdbcType());
                                    }
                                } else if( colArr[colMap[i]] == indexEnd ){
                                    // In sync mode the end column is always sent as null.
                                    objValue = null;
                                } else {
                                    objValue = reader.getValue(colArr[colMap[i]], dataColumn.getJdbcType());
                                }
                            } else {
                                objValue = reader.getValue(colArr[colMap[i]], dataColumn.getJdbcType());
                            }
                        }

                        // Exceptions from a built converter reach the outer catch and end the run,
                        // but a convertValue failure is only logged at level 1 and the value
                        // becomes null, so the row is still sent.
                        if( selectTypeConverter[i] != null ){
                            objValue = selectTypeConverter[i].convert( objValue, meta );
                        }
                        else {
                            try{
                                objValue = convertValue(objValue, dataColumn, meta);
                            }catch(Exception ex){
                                if( logger != null && logLevel >= 1 ){
                                    logger.log(1, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                                        SqlErrors.format("The value [{0}] for column [{1}] is not suitable for type: [{2}].",
                                            new Object[]{ (objValue == null?"<NULL>":objValue + ""), dataColumn.getName(), dataColumn.getTypeName() }),
                                              "SQL ", "Bulk  " );
                                }

                                objValue = null;
                            }
                        }

                        // Truncation checks
                        if( stringTruncation && ( objValue != null) && (dataColumn.getJdbcType() == 12) &&
                            !dataColumn.isKey() )
                        {
                            // JDBC type 12 (Types.VARCHAR), non-key columns only. The limit is the
                            // target length divided by charWidth: length 100 with charWidth 2
                            // allows 50 characters, and -1 means no limit.
                            ColumnInfo2 col = cols[colMap[i]];
                            String value = objValue.toString();
                            if( col.getLength() != -1 && value.length() > col.getLength()/meta.charWidth )
                            {
                                boolean truncated = false;

                                // With option flag 2 the string is cut to the limit; otherwise it
                                // is sent whole.
                                if( meta.hasOptionFlag( 2 ) ){
                                    objValue = value.substring(0, col.getLength() / meta.charWidth);
                                    truncated = true;
                                }

                                if( logger != null ){
                                    // The warning is written at most once per column index per
                                    // call; the flag array is created on first need.
                                    if( truncWarned == null ){ truncWarned = new boolean[cols.length]; }
                                    if( !truncWarned[i] ){
                                        truncWarned[i] = true;
                                        if( logLevel >= 2 ){
                                            logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                                                       "Warning: The size of data for the column '"+col.getName()+"' with size '"+value.length()+"' is too large and " +
                                                       (truncated?"is":"may be")+" truncated to '"+col.getLength()+"'.",
                                                       "SQL ", "Bulk  " );
                                        }
                                    }
                                }

                                // Extra flag 1 makes an overlong string that was not cut a fatal
                                // error for the run.
                                if( !truncated && meta.hasExtraFlag( 1 ) ){
                                    throw new Exception("Warning: The size of string data for the column '" + col.getName() + "' with size '" + value.length() + "' is too large.");
                                }
                            }
                        }
                        // Truncation checks
                        else if( (objValue != null) && (dataColumn.getJdbcType() == -2) && !dataColumn.isKey() &&
                                 (objValue instanceof byte[]) )
                        {
                            // JDBC type -2 (Types.BINARY) is checked even without
                            // stringTruncation. Byte length is compared with the target length
                            // without charWidth, and the bytes are never cut.
                            ColumnInfo2 col = cols[colMap[i]];
                            byte[] value = (byte[])objValue;
                            if( col.getLength() != -1 && value.length > col.getLength() ){
                                if( logger != null ){
                                    if( truncWarned == null ){ truncWarned = new boolean[cols.length]; }
                                    if( !truncWarned[i] ){
                                        truncWarned[i] = true;
                                        if( logLevel >= 2 ){
                                            logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                                                       "Warning: The size of data for the column '"+col.getName()+"' with size '"+value.length+"' is too large and " +
                                                       "may be truncated to '"+col.getLength()+"'.",
                                                       "SQL ", "Bulk  " );
                                        }
                                    }
                                }

                                if( meta.hasExtraFlag( 1 ) ){
                                    throw new Exception("Warning: The size of binary data for the column '"+col.getName()+"' with size '"+value.length+"' is too large.");
                                }
                            }
                        }

                        // The key is built from key column values joined by '\0'. A null key value
                        // adds only its separator, so null and empty strings give the same key.
                        if( dataColumn.isKey() && keyBuilder != null ){
                            // Example: key values "A" and null give "A\0\0". If every key value is
                            // null, keyHasValue stays false and the builder is cleared below, so
                            // such rows are never treated as duplicates.
                            if( objValue != null ){ keyBuilder.append( objValue.toString() ); keyHasValue = true; }
                            keyBuilder.append('\0');
                            ndxKeyBuilder++;
                        }

                        // The level-5 parameter list is built here and written after the row is
                        // queued or run.
                        if( logger != null && logLevel >= 5 ){
                            if( strbDebugParamMap == null ){ strbDebugParamMap = new StringBuilder(); }
                            else { strbDebugParamMap.append(", "); }
                            strbDebugParamMap.append( SqlErrors.format( "[Parameter Column:{0}, DataType:{1}, Value:{2}]", new Object[]{ dataColumn.getLabel(), dataColumn.getJdbcType(), objValue == null ? "<NULL>" : objValue } ) );
                        }

                        // params is reused across rows; every mapped slot is overwritten on each
                        // row.
                        params[ndx] = objValue;
                        ndx++;
                    }
                }

                if( keyBuilder != null && !keyHasValue ){ keyBuilder.setLength(0); }
                if( keyBuilder != null && keyBuilder.length() > 0 ){
                    String key = keyBuilder.toString(); keyBuilder.setLength(0);
                    // A duplicate is not sent and is subtracted from totalProcessedRowCount, so
                    // batch and transaction boundaries count only sent rows. continue also skips
                    // the process-time checkpoint, so that row's time is added to the next row's
                    // fetch time.
                    if( rowKeys.containsKey( key ) ){
                        totalProcessedRowCount--;

                        // When there are more parameters than key columns, the entry is replaced
                        // with a copy of this row's values; otherwise it stays null.
                        if( params.length > ndxKeyBuilder ){
                            rowKeys.put( key, params.clone() );
                        }

                        if( logger != null && logLevel >= 2 ){
                            logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ", "The current row with key = '"+key+"' is a duplicate.", "SQL ", "Bulk  " );
                        }

                        continue;
                    }

                    // A first occurrence is stored with a null value.
                    rowKeys.put( key, null);
                }

                if( meta.useBatch )
                {
                    // Queue the row for batch execution...
                    addRow(ps, params);
                }
                else
                {
                    // Update the server, row by row...
                    ResultAccumulator currentResult = executeRow(ps, params);
                    result.merge(currentResult);
                }

                // The registry counter rises by one for each row sent.
                if( meta.connectionId != null ){
                    ConnectionRegistry.addBytes( meta.connectionId, 1);
                }

                if( logger != null && logLevel >= 5 ){
                    logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                               SqlErrors.format("Prepared Parameters: {0}.", new Object[]{ strbDebugParamMap.toString() }),
                               "SQL ", "Bulk  " );
                }

                // Commit batch data.
                if( meta.useBatch ){
                    // Flushes when the count reaches a multiple of the batch size, for example
                    // after rows 500 and 1000 with batchSize 500.
                    if( totalRows > 0 && (totalProcessedRowCount % totalRows) == 0 ){
                        long commitStart = System.currentTimeMillis();

                        ResultAccumulator currentResult = flushBatch(ps);
                        result.merge(currentResult);

                        long commitEnd = System.currentTimeMillis();
                        long commitTime = commitEnd - commitStart;
                        thisRoundCommintTime += commitTime;

                        // Moving start past the flush keeps commit time out of this row's process
                        // time.
                        start = commitEnd;

                        if( logger != null ){
                            logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                                      totalProcessedRowCount + " rows are committed. Elapsed time: " + (thisRoundFetchTime + thisRoundProcessTime + thisRoundCommintTime) + "ms" + ", " +
                                      "Next time: " + thisRoundFetchTime + "ms" + ", Process time: " + thisRoundProcessTime + "ms" + ", Commit time: " + thisRoundCommintTime + "ms",
                                      "SQL ", "Bulk  " );
                        }

                        totalFetchTime += thisRoundFetchTime;
                        totalProcessTime += thisRoundProcessTime;
                        totalCommitTime += thisRoundCommintTime;

                        thisRoundProcessedRowCount = 0;
                        // Timing is measured incrementally before/after processing each row,
                        // so the accumulators already reflect only the current batch.
                        thisRoundFetchTime = 0;
                        thisRoundProcessTime = 0;
                        thisRoundCommintTime = 0;
                    }
                }

                // Commit the transaction at each transaction-size boundary.
                if( meta.transactional && txSize > 0 && (totalProcessedRowCount % txSize) == 0 ){
                    // Runs after the flush check, so rows queued up to a shared boundary are
                    // executed before they are committed.
                    commit2();

                    if( logger != null && logLevel >= 5 ){
                        logger.log(5, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                                   SqlErrors.format("Ended transaction"), "SQL ", "Bulk  " );
                    }
                }

                end = System.currentTimeMillis();
                thisRoundProcessTime += (end - start);
                start = end;
            }

            // Sends whatever is still queued; it runs even when the queue is empty.
            if( meta.useBatch ){
                long commitStart = System.currentTimeMillis();

                ResultAccumulator currentResult = flushBatch(ps);
                result.merge(currentResult);

                long commitTime = (System.currentTimeMillis() - commitStart);
                thisRoundCommintTime += commitTime;

                if( logger != null ){
                     logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                               totalProcessedRowCount + " rows are committed. Elapsed time: " + (thisRoundFetchTime + thisRoundProcessTime + thisRoundCommintTime) + "ms" + ", " +
                               "Next time: " + thisRoundFetchTime + "ms" + ", Process time: " + thisRoundProcessTime + "ms" + ", Commit time: " + thisRoundCommintTime + "ms",
                               "SQL ", "Bulk  " );
                }

                totalFetchTime += thisRoundFetchTime;
                totalProcessTime += thisRoundProcessTime;
                totalCommitTime += thisRoundCommintTime;
            }

            if( meta.transactional ){
                commit2();
            }

            if( logger != null ){
                logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                           "The transfer is finished. Elapsed time: " + (totalFetchTime + totalProcessTime + totalCommitTime) + "ms" + ", " +
                           "Next time: " + totalFetchTime + "ms" + ", Process time: " + totalProcessTime + "ms" + ", Commit time: " + totalCommitTime + "ms",
                           "SQL ", "Bulk  " );
            }
        }
        catch( Exception ex)
        {
            StringBuilder strbDesc = new StringBuilder();

            if( ex instanceof BatchUpdateException )
            {
                // For batch failures the message reports rows affected so far. Example: earlier
                // flushes merged 1000 and the failed batch returns {1,1,-3}, giving 1002, since
                // countAffected ignores -3.
                int [] updateCounts = ((BatchUpdateException)ex).getUpdateCounts();
                int processedRowCount = countAffected(updateCounts) + result.count;
                strbDesc.append( StringUtils2.format("Updating Row is failed. ERROR: {0}, AffectedCount: {1} ", new String[]{ ex.getMessage(), String.valueOf(processedRowCount) }) );
            }
            else
            {
                // Other failures use the session's log text when present, otherwise the number of
                // the row that was being processed.
                if( !StringUtils2.isEmpty( this.session.getLogText() ) ){
                    strbDesc.append ( this.session.getLogText() ).append ( StringUtils2.getProperty("line.separator", "\r\n") );
                } else {
                    strbDesc.append( "Failed to cache row [" ).append( totalProcessedRowCount ).append( "] " )
                            .append( StringUtils2.describeException( ex ) ).append( StringUtils2.getProperty("line.separator", "\r\n") );
                }
            }

            strbDesc.append ( "StackTrace:\r\n" ).append( StringUtils2.toStackTrace( ex ) );

            // The error is built from the text at this point, so a rollback failure appended below
            // appears only in the logged description.
            result.error = new Exception( strbDesc.toString(), ex );

            if( meta.transactional ){
                try{
                    // A rollback failure is recorded but does not replace the original error.
                    rollback2();
                } catch(Exception exRollback){
                    strbDesc.append( "Failed to rollback transaction " ).append( StringUtils2.describeException( exRollback ) ).append( StringUtils2.getProperty("line.separator", "\r\n") );
                }
            }

            if( logger != null ){
                logger.log(0, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Bulk  " + "] ",
                           strbDesc.toString(),
                           "SQL ", "Bulk  " );
            }

            // Rethrown, so callers receive an exception rather than a result that carries the
            // error.
            throw result.error;
        }
        finally
        {
            // Restores auto-commit only when this call suspended it, whether the run ended
            // normally or by exception.
            if( meta.transactional == true && silentmode == true ){ resumeAutoCommit(); }
        }

        return result;
    }


    /**
     * Provider specific hook to build the SQL text for the prepared statement.
     */
    protected abstract String buildSql(TableReference cmd, ColumnInfo2[] cols, Integer[] colMap, TableTransferSettings meta) throws Exception;

    /**
     * Create a prepared statement.
     */
    protected PreparedStatement prepare(TableReference cmd, ColumnInfo2[] cols, Integer[] colMap, TableTransferSettings meta) throws Exception
    {
        // Create text
        String sql = buildSql(cmd, cols, colMap, meta);
        // Log it
        if ( logger != null ) logger.log(4, "[" + session.getVersion() + "|Q-Id]\t[" + "EXEC" + "|" + "Orignl" + "] ", "Preparing statement: [" + sql + "].", "EXEC", "Orignl");
        // Prepare and return
        return session.getConnection().prepareStatement(sql);
    }

    /**
     * Add a row to the prepared statement.
     */
    protected void addRow(PreparedStatement ps, Object[] params) throws Exception
    {
        // Set parameters
        for (int ps1 = 0; ps1 < params.length; ++ps1) ps.setObject(ps1 + 1, params[ps1]);
        // Add this batch
        ps.addBatch();
    }

    /**
     * Flush batched updates.
     */
    protected ResultAccumulator flushBatch(PreparedStatement ps) throws Exception
    {
        ResultAccumulator result = new ResultAccumulator();

        int[] affectedRows;

        // The BatchUpdateException passes through unchanged to processBatch, and the finally block
        // clears the batch on both paths, so failed rows are not resent.
        try {
            // Send batch to server
            affectedRows = ps.executeBatch();
        }
        catch(BatchUpdateException ex)
        {
            // Fall down here if any row failed.
            throw ex;
        }
        finally {
            ps.clearBatch();
        }

        // Only the affected count is returned; the caller merges it into the run total.
        result.count = countAffected(affectedRows);

        return result;
    }

    protected void setup() throws Exception
    {
    }

    /**
     * Commits the session connection; processBatch calls it only when meta.transactional is set.
     */
    protected void commit2() throws Exception{
        this.session.getConnection().commit();
    }

    /**
     * Called only from processBatch's catch block when the transfer is transactional.
     */
    protected void rollback2() throws Exception{
        this.session.getConnection().rollback();
    }

    /**
     * Builds mapping flags: option flag 4 sets bit 1 and a non-null converter sets bit 4, so both
     * give 5. The flags go to session.convertValue with the column's JDBC type.
     */
    protected Object convertValue(Object value, ColumnInfo2 col, TableTransferSettings xs) throws Exception {

        int mapping = 0;
        if( xs.hasOptionFlag( 4 ) ){
            mapping = 1;
        }

        if( this.converter != null ){
            mapping |= 4;
        }

        return this.session.convertValue(value, col.getJdbcType(), mapping);
    }

    /**
     * Binds positions 1 to n in the same order as addRow, then runs the statement immediately.
     */
    protected ResultAccumulator executeRow(PreparedStatement ps, Object[] params) throws SQLException
    {
        // Set parameters
        for (int i = 0; i < params.length; ++i) ps.setObject(i + 1, params[i]);
        // Execute and return
        ResultAccumulator result = new ResultAccumulator();
        // Counts 1 when execute() returns true, which in JDBC means the first result is a
        // ResultSet. A plain update counts its update count.
        boolean rc = ps.execute();
        result.count = rc ? 1 : Math.max(ps.getUpdateCount(), 0);
        return result;
    }

    /**
     * Returns the map from the latest processBatch call; it is null before the first call.
     */
    protected HashMap<String,Object> getRowKeys(){
        return this.rowKeys;
    }

    /**
     * Count the affected rows.
     */
    private int countAffected(int[] rows) {
        // Positive counts are added, SUCCESS_NO_INFO counts one row, and zero or EXECUTE_FAILED
        // add nothing; {3,-2,0,-3} gives 4, and a null array gives 0.
        int count = 0;
        if( rows != null ){
            for (int ii=0; ii<rows.length; ii++) {
                if( rows[ii] > 0 ){
                    count += rows[ii];
                } else if( rows[ii] == Statement.SUCCESS_NO_INFO ){
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Returns true only when this call switched auto-commit from on to off. It returns false when
     * auto-commit was already off, or when the switch fails, which is logged at level 2.
     */
    protected boolean suspendAutoCommit(){

        boolean rc = false;
        try{
            Connection conn = this.session.getConnection();
            if( !conn.getAutoCommit() ){
                return rc;
            }

            conn.setAutoCommit( false );
            rc = true;
        }catch(Exception ex){
            if( logger != null ){
                logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ",
                           "Unable to suspend the AutoCommit.",
                           "SQL ", "Transc" );
            }
        }

        return rc;
    }

    /**
     * Sets auto-commit on without checking its prior state; failures are only logged, so an
     * exception already leaving processBatch is not replaced.
     */
    protected void resumeAutoCommit(){
        try{
            Connection conn = this.session.getConnection();
            conn.setAutoCommit( true );
        } catch(Exception ex){
            if( logger != null ){
                logger.log(2, "[" + session.getVersion() + "|Q-Id]\t[" + "SQL " + "|" + "Transc" + "] ",
                           "Unable to resume the AutoCommit.",
                           "SQL ", "Transc" );
            }
         }
    }

    /**
     * True when any column is a key; a null or empty array gives false.
     */
    private boolean hasKeyColumns(ColumnInfo2[] cols){

        if( cols != null ){
            for (int ii=0; ii<cols.length; ii++) {
                if( cols[ii].isKey() ){
                    return true;
                }
            }
        }

        return false;
    }
}
