package WelveVex;

/**
 * A rewrite rule that the rewrite chains run: RowFilter, whose accepts tells whether build can
 * handle an expression, under the name the rules implement.
 */
interface FunctionBuilderFactory extends RowFilter {
}
