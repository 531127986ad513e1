package WelveVex;

/**
 * List of a folder's index entries; it keeps the plain list behaviour of ObjectList.
 */
class KaList extends ObjectList
{
}
