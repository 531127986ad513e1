package WelveVex;

/**
 * Result metadata of the row publisher.
 */
class RowResult extends ResultMeta
{
}
