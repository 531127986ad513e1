package WelveVex;

/**
 * Cursor options; by default the connection cursor is enabled and the other options are off.
 */
class CursorOptions
{
  /** True if should use connection cursor. */
  public boolean enabled = true;
  /** True if forcing the cursor to refresh - or don't return from cache. */
  public boolean forceRefresh = false;
  /** True if declared cursor is read only */
  public boolean readOnly = false;
  /** True if declared cursor using strict update mode. */
  public boolean strict = false;
}
