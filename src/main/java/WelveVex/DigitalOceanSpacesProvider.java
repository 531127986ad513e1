package WelveVex;

/**
 * The DigitalOcean Spaces provider of the cloud storage client (CloudProviderClient): S3 requests sent
 * to https://REGION.digitaloceanspaces.com, the region nyc3 until another is set.
 */
class DigitalOceanSpacesProvider extends S3Provider
{
    public DigitalOceanSpacesProvider(Object owner, Object context)
    {
        super(owner, context);
        config(new PropertyRequest("Region=nyc3"));
    }

    @Override
    protected String regionEndpoint(String region)
    {
        return "https://" + region + ".digitaloceanspaces.com";
    }
}
