package WelveVex;

/**
 * Result metadata of the storage protocol provider (WasabiProvider).
 */
class StoreResultMeta extends ResultMeta
{
}
