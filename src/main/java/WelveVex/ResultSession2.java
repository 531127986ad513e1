/*
 * Adds opening, offset-based string setting, a readiness check and reset to ResultPage.
 */
package WelveVex;

public interface ResultSession2 extends ResultPage {
    void open() throws DatabaseException;
    void setString(int offset, String value) throws DatabaseException;
    boolean isReady();
    void reset();
}
