package WelveVex;

/**
 * The SQL a connection accepts: ENHANCED, the engine's full SQL, evaluated by the engine where
 * the source lacks it (SupportEnhancedSql, the default), or BASIC, only what the source supports.
 */
public enum SqlMode {
    ENHANCED,
    BASIC
}
