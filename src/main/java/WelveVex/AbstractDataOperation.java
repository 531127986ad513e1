/*
 * Base for data operations holding a name, alias and ColumnStore config set through setters;
 * subclasses implement execute to return a placeholder result.
 */
package WelveVex;

abstract class AbstractDataOperation {
    protected String name;
    protected ColumnStore config;
    protected String alias;


    public void setConfig(ColumnStore config) {
        this.config = config;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }


    public abstract AbstractPlaceholder execute() throws Exception;
}
