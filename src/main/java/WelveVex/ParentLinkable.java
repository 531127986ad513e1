/*
 * ArchiveInterface that can be given another ArchiveInterface as its parent.
 */
package WelveVex;

interface ParentLinkable extends ArchiveInterface {
    public void setParent(ArchiveInterface parent);
}
