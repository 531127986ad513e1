package WelveVex;

/**
 * File attributes of the Wasabi file publisher (WasabiAdapter).
 */
class WasabiFileAttributes extends FileAttributes
{
}
