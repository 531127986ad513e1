package WelveVex;

/**
 * The Amazon S3 provider of the cloud storage client (CloudProviderClient): the S3 requests of
 * CloudStorageBase sent to the endpoint of the region (regionEndpoint) until an Endpoint of its
 * own is set.
 */
class S3Provider extends CloudStorageBase
{
    private boolean customEndpoint = false;

    public S3Provider(Object owner, Object context)
    {
        super(owner, context);
        setEndpoint(regionEndpoint("us-east-1"));
    }

    /** Amazon's endpoint for a region: https://s3.REGION.amazonaws.com, s3.amazonaws.com for us-east-1. */
    protected String regionEndpoint(String region)
    {
        return "us-east-1".equals(region) ? "https://s3.amazonaws.com" : "https://s3." + region + ".amazonaws.com";
    }

    @Override
    protected String config(AttributeParser p)
        throws SqlException
    {
        String answer = super.config(p);
        if (!p.isValueless())
        {
            if (p.matchesName("Endpoint"))
                customEndpoint = true;
            else if (p.matchesName("Region") && !customEndpoint)
                setEndpoint(regionEndpoint(p.getValue()));
        }
        return answer;
    }
}
