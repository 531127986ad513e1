/*
 * Abstract hook that builds column information from a table reference and a transform node.
 */
package WelveVex;

public abstract class ResultBuilder {
    public abstract ColumnInfo2 build(TableReference namedTable, NamedNode transform) throws Exception;
}
