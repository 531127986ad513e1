package WelveVex;

/**
 * Sort direction.
 */
public enum SortOrder
{
  /**
   * Asc comes first, so its ordinal is 0.
   */
  Asc,
  Desc
}
