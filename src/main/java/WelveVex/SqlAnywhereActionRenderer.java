/*
 * Renders ALTER TABLE action fragments and row-limit clauses in SQL Anywhere syntax, and quotes
 * identifiers with the "[%s]" pattern of the shared identifierQuoter. formatProcedure handles
 * column alter, drop and rename, and table rename, for AbstractColumnExpression actions. Any other
 * action goes to the parent dialect. formatJoin builds a TOP n START AT clause from the limit and
 * offset tags.
 */
package WelveVex;

class SqlAnywhereActionRenderer extends DialectType {

    public static final IdentifierQuoter identifierQuoter = new IdentifierQuoter("[%s]", "?", false, true, false, false,
            false);

    @Override
    public String formatProcedure(AlterTableAction action) throws Exception {
        if (action instanceof AbstractColumnExpression) {
            AbstractColumnExpression expr = (AbstractColumnExpression) action;
            AlterOperation operation = expr.getSource();
            CloneableArrayList args = ((AbstractColumnExpression) action).getArguments();

            if (expr.getSource() == AlterOperation.ALTER_COLUMN) {
                // Exactly one ColumnInfo2 argument is required, and any other count throws
                // DatabaseException.
                if (args.size() != 1)
                    throw new DatabaseException("SQLAnywhere", "Alter column action must have one column definition.");
                StringBuffer buffer = new StringBuffer();
                buffer.append(" ALTER");
                ColumnInfo2 column = (ColumnInfo2) args.get(0);
                buffer.append(" ").append(identifierQuoter.quote(QuerySqlWriter.normalize(column.name, identifierQuoter)));
                // The type is rendered from dataType, length and scale, so the result reads "
                // ALTER [name] type".
                buffer.append(" ").append(DataTypeUtils.formatType(column.dataType, column.length, column.scale));
                return buffer.toString();
            } else if (operation == AlterOperation.DROP_COLUMN) {
                if (args.size() != 1)
                    throw new DatabaseException("SQLAnywhere", "Drop column action must have one column definition.");
                StringBuffer buffer = new StringBuffer();
                buffer.append(" DROP");
                ColumnInfo2 column = (ColumnInfo2) args.get(0);
                buffer.append(" ").append(identifierQuoter.quote(QuerySqlWriter.normalize(column.name, identifierQuoter)));
                // Unlike ALTER, only the quoted name is emitted, with no type.
                return buffer.toString();
            } else if (operation == AlterOperation.RENAME_TABLE) {
                // The cast assumes every RENAME_TABLE action is a RenameTableOperation, and any
                // other class throws ClassCastException.
                RenameTableOperation renameTable = (RenameTableOperation) expr;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME ");
                buffer.append(renderName(renameTable.getNewName()));
                return buffer.toString();
            } else if (operation == AlterOperation.RENAME_COLUMN) {
                RenameColumnAction renameColumn = (RenameColumnAction) expr;
                StringBuffer buffer = new StringBuffer();
                buffer.append(" RENAME");
                buffer.append(" ").append(identifierQuoter.quote(
                        QuerySqlWriter.normalize(renameColumn.getColumn().getName(), identifierQuoter)));
                buffer.append(" TO ").append(
                        identifierQuoter.quote(QuerySqlWriter.normalize(renameColumn.getTarget().getName(), identifierQuoter)));
                return buffer.toString();
            }
        }
        // Reached for actions that are not AbstractColumnExpression and for any operation not
        // matched above.
        return super.formatProcedure(action);
    }

    @Override
    public String formatJoin(AbstractTaggedValue top, AbstractTaggedValue offset) throws Exception {
        // TOP n [START AT offset + 1]
        StringBuilder builder = new StringBuilder();
        // A null limit yields an empty string, and then any offset is ignored.
        if (top != null) {
            builder.append("TOP ").append(top.getTagValue().getString(""));
            if (offset != null) {
                // The offset text is parsed with 0 as the default.
                int startAt = StringUtil2.toInt(offset.getTagValue().getString(""), 0);
                if (startAt > 0) {
                    // START AT is one-based, so an offset of 10 gives "TOP n START AT 11 ", and an
                    // offset of 0 or less adds nothing.
                    builder.append(" START AT ").append(startAt + 1).append(" ");
                }
            }
        }
        return builder.toString();

    }

    /**
     * Builds a fresh default dialect with the SQL Anywhere quoter, so the new table name is quoted
     * the same way as columns.
     */
    private String renderName(TableReference name) throws Exception {
        DialectBase dialect = DialectBase.createDefault();
        dialect.setIdentifierQuoter(identifierQuoter);
        return dialect.format(name);
    }

}
