package WelveVex;

/**
 * Possible levels of completeness.
 */
public enum Completeness {
    /**
     * Complete, None or Partial.
     */
    Complete,

    None,

    Partial
}
