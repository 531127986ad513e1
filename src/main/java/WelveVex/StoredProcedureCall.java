/*
 * Runs a stored procedure by building its SQL text itself: parameters of type 6 are kept aside as
 * assignment targets while all others go to the base class, and resolveSql turns the procedure
 * name and parameters into a CALL or SET statement. After the base execution, a result reporting
 * zero affected rows makes it read one more response.
 */
package WelveVex;

import java.util.Vector;

class StoredProcedureCall extends StatementBase {
    // List of parameters assigned to the procedure call
    private Vector<ParameterInfo> assignments = new Vector<ParameterInfo>();

    public StoredProcedureCall() {
    }

    // Overrides StatementBase
    @Override
	public void addParameter(int type, int index, String name, String value) {
        // Type 6 parameters never reach the base parameter list, so they never appear inside the
        // argument parentheses.
        if (type == 6) // target of the SET assignment
            assignments.add(new ParameterInfo(name, type, index, value));
        else
            super.addParameter(type, index, name, value);
    }

    // Overrides StatementBase
    @Override
	public void executeStatement(QueryResultSet resultSet, boolean resultRequested) throws Exception {
        super.executeStatement(resultSet, resultRequested);

        if (0 == resultSet.readAffectedRows())
            resultSet.readNextResponse();
    }

    // Builds a CALL statement, or a SET statement when an assignment target exists
    @Override
    protected void resolveSql(boolean unicode) throws Exception {
        TextBuffer recv = new TextBuffer();
        recv.setText(sql);
        TextBuffer str = new TextBuffer();
        // The procedure name held in sql is passed through quoteIdentifier before it is placed in
        // the statement.
        PacketUtils.quoteIdentifier(recv);
        str.append(recv.getText());
        ParameterInfo targetParameter = null;
        // Only the first assignment target is used; any further ones are ignored.
        if (assignments.size() > 0)
            targetParameter = assignments.get(0);
        TextBuffer command = new TextBuffer();
        // Example: with target r and parameters x (output) and v holding it's, the text is SET
        // r=<quoted name>(@x, 'it\'s'); without a target it begins CALL <quoted name>( instead.
        if (null == targetParameter) {
            command.append("CALL ");
            command.append(str.getText());
            command.append("(");
        } else {
            command.append("SET ");
            command.append(targetParameter.getName());
            command.append("=");
            command.append(str.getText());
            command.append("(");
        }
        for (int i = 0; i < parameters.size(); i++) {
            ParameterInfo parameter = parameters.get(i);
            String name = parameter.getName();
            if (i > 0)
                command.append(", ");
            // Name-only parameters are written bare, output parameters as @name, and all others as
            // escaped literals.
            if (parameter.isNameOnly()) {
                command.append(parameter.getName());
            } else if (parameter.isOutput()) {
                command.append("@");
                command.append(name);
            } else if (parameter.isNumeric()) {
                appendLiteral(command, parameter.getDefaultValue());
            } else {
                appendLiteral(command, parameter.getDefaultValue());
            }
        }
        command.append(");");
        // The generated text replaces whatever sqlBuilder held before.
        sqlBuilder.clear();
        sqlBuilder.append(command.getText());
    }

    private static void appendLiteral(TextBuffer command, String value) {
        // A null value is written as the unquoted keyword NULL, not as a quoted string.
        if (null == value) {
            command.append("NULL");
            return;
        }
        StringBuilder escaped = new StringBuilder(value.length() + 2);
        escaped.append('\'');
        // Quotes, backslashes, NUL, newline, carriage return and the 0x1A character each become a
        // backslash escape, so a'b\c is written as 'a\'b\\c'.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\'': escaped.append("\\'"); break;
                case '\\': escaped.append("\\\\"); break;
                case '\0': escaped.append("\\0"); break;
                case '\n': escaped.append("\\n"); break;
                case '\r': escaped.append("\\r"); break;
                case '\u001a': escaped.append("\\Z"); break;
                default: escaped.append(c); break;
            }
        }
        escaped.append('\'');
        command.append(escaped.toString());
    }

    /**
     * Returns the first parameter whose matchesName accepts the name, or null when none does.
     */
    private ParameterInfo findParameter(String name) {
        for (int i = 0; i < parameters.size(); i++) {
            ParameterInfo parameter = parameters.get(i);
            if (parameter.matchesName(name))
                return parameter;
        }
        return null;
    }
}
