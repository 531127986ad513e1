package WelveVex;

/**
 * The result metadata of the storage configuration LinodeStorageBase (Linode).
 */
class LinodeResultMeta extends ResultMeta
{
}
