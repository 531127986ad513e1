package WelveVex;

/**
 * The result metadata of the Linode storage protocol (LinodeStorageBase).
 */
class LinodeResultMeta extends ResultMeta
{
}
