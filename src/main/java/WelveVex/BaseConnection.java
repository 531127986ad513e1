/*
 * Provides Connection-style methods over a CDataConnection, which holds the real session and its
 * options. Statements, prepared and callable statements and metadata come from the subclass's
 * createClassFactory, after checkCursorOptions has checked the cursor settings. Transaction calls
 * reach the data connection only when the SupportTransaction option is on; otherwise commit,
 * rollback and isolation changes do nothing there, and auto-commit reads as true. With the
 * TransactionAsBatch property set, turning auto-commit off opens a batch statement. Commit, or
 * turning auto-commit back on, executes that batch; rollback and close discard it.
 */
package WelveVex;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public abstract class BaseConnection {
    
    /**
     * Public and set once by the constructor. Most methods use it without a null check, but
     * isClosed, isValid and getSchema treat null as a closed or absent connection.
     */
    public CDataConnection dataConnection;

    private String url;
    
    public RuntimeException lastException;
    
    /**
     * Stays TRANSACTION_NONE until setTransactionIsolation runs while SupportTransaction is on;
     * calls made without that option do not change it.
     */
    private int transactionIsolation = Connection.TRANSACTION_NONE;
    
    /**
     * Kept only in memory and never sent to the data connection; setClientInfo(Properties) can
     * replace the whole object.
     */
    private Properties clientInfo = new Properties();
    
    public BaseConnection(CDataConnection connectionSettings) {
        this.dataConnection = connectionSettings;
    }

    public void clearWarnings() throws SQLException {
    }

    /**
     * Only discards a pending batch, clearing it without executing it; the data connection itself
     * stays connected here.
     */
    public void close() throws SQLException {
        if(batchStatement!=null) closeBatchStatement();
    }

    public void setDriver(BaseDriver driver, Properties dbProperties) {
    }

    public void commit() throws SQLException {
        // Runs the pending batch first, so its statements are part of the transaction being
        // committed; the batch is closed even if executing it throws.
        if(batchStatement!=null) flushBatch();
        // Without the SupportTransaction option nothing more happens. Any failure from the data
        // connection is rethrown through SqlErrors.toSqlException as a SQLException.
        if (dataConnection.getBooleanOption(ConnectorProperty.SupportTransaction,false)) {
            try {
                dataConnection.commitTransaction();
            } catch (Exception ex) {
                throw SqlErrors.toSqlException(ex);
            }
        }
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public Blob createBlob() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public abstract StatementFactory createClassFactory();
    

    public Clob createClob() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public NClob createNClob() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public SQLXML createSQLXML() throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public Statement createStatement() throws SQLException {
        // Defaults to forward-only, read-only cursors closed at commit, which always pass
        // checkCursorOptions.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, 
                 ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        // Invalid cursor options are rejected before the factory is asked for a statement.
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        return createClassFactory().createStatement(this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public boolean getAutoCommit() throws SQLException {
        if (dataConnection.getBooleanOption(ConnectorProperty.SupportTransaction,false)) {
            try {
                return dataConnection.isAutoCommit();
            } catch (Exception ex) {
                throw SqlErrors.toSqlException(ex);
            }
        }
        // Without transaction support every statement counts as committed at once, so auto-commit
        // always reads as true.
        return true;
    }

    public String getCatalog() throws SQLException {
        return dataConnection.getCatalog();
    }

    public Properties getClientInfo() throws SQLException {
        // Returns the stored object itself, so changes the caller makes to it change this
        // connection's client info.
        return clientInfo;
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public int getHoldability() throws SQLException {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return createClassFactory().createDatabaseMetaData(this);
    }

    public int getTransactionIsolation() throws SQLException {
        return transactionIsolation;
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        throw SqlErrors.createSqlException("getTypeMap() is not supported.");
    }

    public String getURL() {
        return url;
    }

    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public boolean isClosed() throws SQLException {
        // A missing data connection counts as closed.
        return (dataConnection!=null ? !dataConnection.isConnected() : true);
    }

    public boolean isReadOnly() throws SQLException {
        return true;
    }

    public boolean isValid(int timeout) throws SQLException {
        // the timeout is not used
        if(dataConnection==null || !dataConnection.isConnected()) return false;
        try
        {
            // Only reached for a connection that already reports connected. Any exception from
            // connect() makes the result false instead of propagating.
            dataConnection.connect();
            return true;
        } catch (Exception ex)
        {
            return false;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public String nativeSQL(String sql) throws SQLException {
        return sql;
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        return createClassFactory().createCallableStatement(sql, this, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(sql,ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        // Plain prepared statements never ask for generated keys; the overload taking a kind
        // passes the caller's value instead.
        return createClassFactory().createPreparedStatement(sql, this, Statement.NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkCursorOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
        return createClassFactory().createPreparedStatement(sql, this, kind, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int kind) throws SQLException {
        return prepareStatement(sql,kind,ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    }

    public void rollback() throws SQLException {
    	// A pending batch is cleared and closed without being executed, so batched work is lost
    	// before the transaction is rolled back.
    	if(batchStatement != null) closeBatchStatement();
    	if (dataConnection.getBooleanOption(ConnectorProperty.SupportTransaction,false)) {            
	        try{ 
	            dataConnection.rollbackTransaction();
	        } catch (Exception ex) {
	            throw SqlErrors.toSqlException(ex);
	        }
	    }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        // Rolls back the whole transaction; the savepoint argument is not used.
        rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Batch handling runs before the data connection's auto-commit changes. Example:
        // setAutoCommit(false) creates one statement and stores it in batchStatement. A later
        // setAutoCommit(true) executes it, then closes it and sets the field back to null.
        if(dataConnection.getBooleanProperty("TransactionAsBatch", false)) {
	        if(autoCommit) {
	            if(batchStatement != null) flushBatch();
	        } else {
	            if(batchStatement == null) {
	                // The factory's statement must be a BaseStatement, or this cast throws
	                // ClassCastException. An existing batch is kept, so repeated false calls do
	                // not replace it.
	                batchStatement = (BaseStatement)createStatement(); 
	            }
	        }
        }
        // Runs whether or not TransactionAsBatch is set, so both mechanisms can be active
        // together.
        if (dataConnection.getBooleanOption(ConnectorProperty.SupportTransaction,false)) {
            try {
                dataConnection.setAutoCommit(autoCommit);
            } catch (Exception ex) {
                throw SqlErrors.toSqlException(ex);
            }
        }
    }

    public void setCatalog(String catalogName) throws SQLException {
        try {
            dataConnection.setCatalog(catalogName);
        } catch (Exception ex) {
            throw SqlErrors.toSqlException(ex);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        // Replaces the stored set with the caller's object as is; the keys are not normalized as
        // they are in the single-value setter.
        this.clientInfo = properties;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        // The normalized key is used both for the OEMKey check and as the stored key, so
        // getClientInfo(name) must be given the normalized form to find the value.
        String realKey = StringUtils2.normalizeKey(name);
        if(StringUtils2.equalsIgnoreCase(realKey, "OEMKey")){
            // The value also goes to the reporter returned by DriverConstants.getLicenseInfo, when
            // that returns one, before it is stored.
            VersionCheckReporter licenseInfo = DriverConstants.getLicenseInfo();
            if(licenseInfo!=null) licenseInfo.setConfig(1, value);            
        }        
        clientInfo.put(realKey, value);
    }

    public void setHoldability(int holdability) throws SQLException {
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
    }

    public Savepoint setSavepoint() throws SQLException {
        throw SqlErrors.createSqlException("This operation is not supported.");
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw SqlErrors.createSqlException("This operation is not supported.");
    }

    public void setTransactionIsolation(int level) throws SQLException {
        if (dataConnection.getBooleanOption(ConnectorProperty.SupportTransaction,false)) {            
            // The level is recorded only inside this branch, so getTransactionIsolation reflects
            // only levels set while transactions are supported.
            transactionIsolation = level;
            try {
                // isolation level codes expected by the data connection
                int libreLevel = -1;
                // Example: TRANSACTION_SERIALIZABLE sends 1048576. Any level not listed, including
                // TRANSACTION_NONE, leaves -1.
                switch (transactionIsolation) {
                    case Connection.TRANSACTION_READ_COMMITTED:
                        libreLevel = 4096;
                        break;
                    case Connection.TRANSACTION_READ_UNCOMMITTED:
                        libreLevel = 256;
                        break;
                    case Connection.TRANSACTION_REPEATABLE_READ:
                        libreLevel = 65536;
                        break;
                    case Connection.TRANSACTION_SERIALIZABLE:
                        libreLevel = 1048576;
                        break;
                }                
                // Exceptions from the data connection come back as SQLException through
                // SqlErrors.toSqlException.
                dataConnection.setIsolationLevel(libreLevel);
            } catch (Exception ex) {
                throw SqlErrors.toSqlException(ex);
            }
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw SqlErrors.createSqlException(Messages3.getMessage("Feature is not supported."));
    }

    public void setSchema(String schema) throws SQLException {
        if(dataConnection.getBooleanOption(ConnectorProperty.SupportsMultipleSchemas, false)){
            
        } else return;
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getSchema() throws SQLException {
        // Returns null when there is no data connection, instead of throwing.
        return dataConnection!=null ? dataConnection.getSchema() : null;
    }

    public void abort(Executor executor) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public CDataConnection getDataConnection() {
        return dataConnection;
    }
    
    /**
     * Accepts TYPE_FORWARD_ONLY and TYPE_SCROLL_INSENSITIVE, and only CLOSE_CURSORS_AT_COMMIT
     * holdability; concurrency is not checked. Example: TYPE_SCROLL_SENSITIVE, or
     * HOLD_CURSORS_OVER_COMMIT, throws a SQLException before any statement is built.
     */
    private void checkCursorOptions(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        if(!(resultSetType==ResultSet.TYPE_FORWARD_ONLY || resultSetType==ResultSet.TYPE_SCROLL_INSENSITIVE))
            throw SqlErrors.createSqlException("This driver only supports TYPE_FORWARD_ONLY cursors.");        
        
        if(resultSetHoldability!=ResultSet.CLOSE_CURSORS_AT_COMMIT)
            throw SqlErrors.createSqlException("This driver only supports closing cursors at commit.");
    }  
    
    /**
     * Passes the connection's pool key to the shared PooledSessionFactory. A null connection or a
     * null data connection does nothing, and failures come back as SQLException.
     */
    public static void clearPool(BaseConnection con) throws SQLException {
        try {
            if (con != null && con.getDataConnection() != null) {
                PooledSessionFactory.getInstance().selectDatabase(con.getDataConnection().getPoolKey());        
            }
        } catch (Exception ex) {
            throw SqlErrors.toSqlException(ex);
        }        
    }
    
    public static void clearAllPools() throws SQLException {
        try {            
            // Acts on the shared PooledSessionFactory instance, not on one connection.
            PooledSessionFactory.getInstance().disconnect();
        } catch (Exception ex) {
            throw SqlErrors.toSqlException(ex);
        }        
    }
    
   /**
     * Statement that collects the batched work while auto-commit is off
     * and the TransactionAsBatch option is set.
     */
    private BaseStatement batchStatement;
    
    protected BaseStatement getBatchStatement() {
        // Null whenever no TransactionAsBatch batch is pending.
        return batchStatement;
    }
    
    /**
     * Executes the pending batch and then always closes it through closeBatchStatement. If
     * executeBatch throws, the batch is still discarded and the exception propagates.
     */
    protected void flushBatch() throws SQLException {
        if(batchStatement != null) {
            try {
                batchStatement.executeBatch();
            } finally {
                closeBatchStatement();
            }
        }
    } 

    /**
     * The nested finally blocks set the field to null even if clearBatch or close throws, so a
     * failed statement is never reused as the batch. Calling this with no batch does nothing.
     */
    protected void closeBatchStatement() throws SQLException {
    	if(batchStatement != null) {
            try {
                batchStatement.clearBatch();
            } finally {
            	try{
            		batchStatement.close();
            	} finally {
            		batchStatement = null;
            	}
            }
        }
    }    
}
