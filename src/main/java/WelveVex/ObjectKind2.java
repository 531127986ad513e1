package WelveVex;

/**
 * The kind of object a GRANT or REVOKE names after ON: a table (the default), a stored function or
 * a stored procedure.
 */
enum ObjectKind2
{
    TABLE,
    FUNCTION,
    PROCEDURE
}
