package WelveVex;

public interface ResultSession2 extends ResultPage {
    /**
     * The session is opened before values are set; isReady reports whether it can be used.
     */
    void open() throws FunctionException;
    void setString(int offset, String value) throws FunctionException;
    boolean isReady();
    void reset();
}
