package WelveVex;

/**
 * The base of the script XML parser (XmlParser3): the settings of BaseControl, and the errors of a
 * parse. An error the parser tolerates is reported through setStatus and the parse goes on; an
 * error kept with setError is thrown by throwPending when the parser next checks for one.
 */
public class ScriptParserBase extends BaseControl {
    private Exception pendingError = null;

    public ScriptParserBase(Object owner) {
        super(owner);
    }

    /**
     * The length of a text; 0 for null.
     */
    protected int stringLength(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Keeps an error until throwPending; null forgets it.
     */
    protected void setError(Exception error) {
        pendingError = error;
    }

    /**
     * Throws the kept error, if any, and forgets it.
     */
    protected void throwPending() throws SqlException2 {
        Exception error = pendingError;
        if (error == null) {
            return;
        }
        pendingError = null;
        if (error instanceof RuntimeException) {
            throw (RuntimeException) error;
        }
        throw new SqlException2(error);
    }

    /**
     * Reports an error that the parse tolerates.
     */
    protected void applyError(SqlException2 error) {
        setStatus(error.getErrorCode(), error.getMessage());
    }

    /**
     * Receives a status or error message of the parser; the base hands it to notifyListener.
     */
    public void setStatus(int code, String message) {
        notifyListener(code, message);
    }
}
