package WelveVex;

/**
 * File attributes of the row publisher.
 */
class RowAttributes extends FileAttributes
{
}
