package WelveVex;

/**
 * Answers one request on a connection: the request's binding is set as the reader and its
 * parameter values as the writer, then createResponse builds the result.
 */
abstract class RequestHandler {
    protected CDataConnection config;
    protected Binding reader;
    protected ParamList writer;

    protected RequestHandler(CDataConnection connection) {
        this.config = connection;
    }

    public void setReader(Binding reader) {
        this.reader = reader;
    }

    public void setWriter(ParamList writer) {
        this.writer = writer;
    }

    /**
     * The result of the request; the flags say what is asked for (2: the schema only).
     */
    public abstract ResultSet2 createResponse(int type) throws Exception;
}
