/*
 * Builds an SslEventListener as an anonymous TlsConnectionHandler whose callbacks forward to the
 * given ServerConnection. onRecord and onRecordRepeat both call handleRecord with the same
 * arguments, so the connection gets no sign of a repeat. Any Throwable thrown while the handler is
 * built makes create return null, so callers must check for null.
 */
package WelveVex;

class ResultSetFactory {

    public static SslEventListener create(final ServerConnection connection,
                                                           final Object statement_) {
        return createHandler(connection, statement_);
    }

    private static SslEventListener createHandler(ServerConnection connection, Object statement_) {

        try {
            // Only construction runs inside the try; exceptions thrown later from the callbacks
            // are not caught here.
            return new TlsConnectionHandler(connection, statement_) {
                @Override
                public void onRecord(byte[] row, String accountPath, String department, String accountName, boolean[] failedLastSyncInfo) {
                    connection.handleRecord(row, accountPath, department, accountName, failedLastSyncInfo);
                }

                @Override
                public void onRecordRepeat(byte[] row, String accountPath, String department, String accountName, boolean[] failedLastSyncInfo) {
                    connection.handleRecord(row, accountPath, department, accountName, failedLastSyncInfo);
                }

                @Override
                public void onMessage(String name) {
                    connection.handleMessage(name);
                }

                @Override
                public void onError(SqlException exception, Object row, Object account) {
                    connection.handleError(exception, row, account);
                }
            };
        } catch (Throwable err) {
            return null;
        }
    }
}
