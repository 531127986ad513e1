package WelveVex;

/**
 * Result metadata of the storage protocol provider (ProviderSeven).
 */
class StoreResultMeta extends ResultMeta
{
}
