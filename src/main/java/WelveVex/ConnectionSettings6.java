/*
 * Holds the settings for one database connection: server, database, user name, password, schema
 * and catalog, each in its own TextBuffer, plus an int timeout. Every getter and setter passes
 * straight through to its buffer or field.
 */
package WelveVex;

public class ConnectionSettings6 implements Cloneable {

    private TextBuffer server = new TextBuffer();


    private TextBuffer database = new TextBuffer();


    private TextBuffer username = new TextBuffer();


    private TextBuffer password = new TextBuffer();


    private TextBuffer schema = new TextBuffer();

    private TextBuffer catalog = new TextBuffer();


    private int timeout = 0;

    public String getServer() {
        return server.getText();
    }

    public String getDatabase() {
        return database.getText();
    }

    public String getUsername() {
        return username.getText();
    }

    public String getPassword() {
        return password.getText();
    }

    public String getSchema() {
        return schema.getText();
    }

    public String getCatalog() {return catalog.getText();}

    public int getTimeout() {
        return timeout;
    }

    public void setServer(String value) {
        server.setText(value);
    }

    public void setDatabase(String value) {
        database.setText(value);
    }

    public void setUsername(String value) {
        username.setText(value);
    }

    public void setPassword(String value) {
        password.setText(value);
    }

    public void setSchema(String value) {
        schema.setText(value);
    }

    public void setCatalog(String value) {catalog.setText(value);}

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Object.clone copies field references, so a clone shares the same TextBuffer objects with the
     * original: a setter called on either changes both, while timeout is copied by value.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
