package WelveVex;

/**
 * Adds nothing to PowerFunction2.
 */
public class SqliteSupport extends PowerFunction2 {}
