package WelveVex;

/**
 * supported schema item kinds
 */
enum RoutineKind{
    /**
     * Kinds of schema routines that can be looked up.
     */
    ST_STORED_PROCEDURE,
    ST_TABLE,
    /** table derived from other tables */
    ST_VIEW
}
