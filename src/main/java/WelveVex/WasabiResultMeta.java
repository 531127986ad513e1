package WelveVex;

/**
 * Result metadata of the row publisher.
 */
class WasabiResultMeta extends ResultMeta
{
}
