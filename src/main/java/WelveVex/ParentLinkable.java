package WelveVex;

/**
 * An archive operation that can be attached to a parent.
 */
interface ParentLinkable extends ArchiveOperations {
    public void setParent(ArchiveOperations parent);
}
