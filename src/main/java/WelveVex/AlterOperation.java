/*
 * Kinds of change an ALTER operation can make to a table.
 */
package WelveVex;

public enum AlterOperation
{
    ADD_COLUMN, 
    ALTER_COLUMN, 
    DROP_COLUMN, 
    RENAME_COLUMN, 
    RENAME_TABLE, 
    ADD_FOREIGN_KEY, 
    DROP_CONSTRAINT, 
    ADD_CONSTRAINT;
}
