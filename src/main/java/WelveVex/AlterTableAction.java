package WelveVex;

/**
 * An action of an ALTER TABLE statement (add, alter, drop or rename a column, a constraint or the
 * table) as the dialects parse it with getProcedure and write it with formatProcedure. The kinds
 * of action and their parts are in AbstractColumnExpression and its subclasses.
 */
public abstract class AlterTableAction {

    protected AlterTableAction() {
    }
}
