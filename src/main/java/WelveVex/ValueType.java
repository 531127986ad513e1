package WelveVex;

/**
 * The kinds of value.
 */
public enum ValueType {
  /**
   * Declaration order fixes ordinal values, so reordering changes ordinals.
   */
  UNKNOWN, NULL, STRING, BOOLEAN, NUMBER, DATETIME, BINARY
}
