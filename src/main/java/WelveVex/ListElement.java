package WelveVex;

/**
 * An item of an ElementList: the list hands its items out as this type, and nothing in the tree
 * calls a member on them, so it asks for none.
 */
interface ListElement
{
}
