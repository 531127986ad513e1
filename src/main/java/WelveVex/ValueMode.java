package WelveVex;

/**
 * How an empty or a null value is handed on: as an empty value or as null. The connection
 * properties EmptyValueMode and NullValueMode name the mode.
 */
enum ValueMode {
  EMPTY,
  NULL;

  /** By default an empty value stays empty. */
  public static final ValueMode DEFAULT_EMPTY = EMPTY;

  /** By default a null value stays null. */
  public static final ValueMode DEFAULT_NULL = NULL;

  public static ValueMode parseEmptyMode(String value) throws Exception {
    return parse(value, DEFAULT_EMPTY, "EmptyValueMode");
  }

  public static ValueMode parseNullMode(String value) throws Exception {
    return parse(value, DEFAULT_NULL, "NullValueMode");
  }

  private static ValueMode parse(String value, ValueMode defaultMode, String property) throws Exception {
    if (StringUtils2.isNullOrEmpty(value)) {
      return defaultMode;
    }
    String mode = value.trim();
    if (mode.equalsIgnoreCase("Empty") || mode.equalsIgnoreCase("EmptyAsEmpty") || mode.equalsIgnoreCase("NullAsEmpty")) {
      return EMPTY;
    }
    if (mode.equalsIgnoreCase("Null") || mode.equalsIgnoreCase("EmptyAsNull") || mode.equalsIgnoreCase("NullAsNull")) {
      return NULL;
    }
    throw new Exception(LogMessages.format("Invalid value for {0}: {1}", new Object[] { property, value }));
  }
}
