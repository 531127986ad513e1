/*
 * Names the query sections a part can belong to, from COLUMNS through VALUES, with NONE as a
 * separate value.
 */
package WelveVex;

public enum QueryClause {
    NONE, COLUMNS, TABLE, CRITERIA, GROUPBY, HAVING, ORDERBY, NESTED_QUERY, VALUES
}
