package WelveVex;

/**
 * How a clause of a pushed query can be served by the source: the kind of access, and a level
 * that bounds it (the number of values per IN list, or the number of vertical slices); a level of
 * zero or less means no bound.
 */
class AccessLevel {

    /**
     * The kinds of access: values evaluated by the engine, a query sliced vertically, or a clause
     * the source serves in full.
     */
    public enum AccessKind {
        Evaluative,
        Vertical,
        Ultimate
    }

    private final AccessKind kind;
    private final int level;

    public AccessLevel(AccessKind kind, int level) {
        this.kind = kind;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * True when a kind of access is given at all.
     */
    public boolean hasKind() {
        return kind != null;
    }

    public boolean isEvaluative() {
        return kind == AccessKind.Evaluative;
    }

    public boolean isVertical() {
        return kind == AccessKind.Vertical;
    }

    /**
     * True when the level bounds the access.
     */
    public boolean isLimited() {
        return level > 0;
    }
}
