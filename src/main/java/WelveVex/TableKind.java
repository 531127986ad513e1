/*
 * Seven kinds a table source can take, among them a simple table, a nested join or query, a join
 * part, a cross apply and a pivot.
 */
package WelveVex;

public enum TableKind {
    NestedJoin, NestedQuery, SimpleTable, JoinPart, CrossApply, Pivot, TVF
}
