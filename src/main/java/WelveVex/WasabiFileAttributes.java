package WelveVex;

/**
 * File attributes of the row publisher.
 */
class WasabiFileAttributes extends FileAttributes
{
}
