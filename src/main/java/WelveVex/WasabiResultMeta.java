package WelveVex;

/**
 * Result metadata of the Wasabi file publisher (WasabiAdapter).
 */
class WasabiResultMeta extends ResultMeta
{
}
