package WelveVex;

/**
 * One grant of an access control list, as the S3 client (CloudStorageCore) reads it: the grantee's
 * id (a canonical user) or URI (a group) and display name, and the permission granted (its type:
 * FULL_CONTROL, READ, WRITE, READ_ACP or WRITE_ACP).
 */
public class AclGrant extends Statement2
{
    private String id = "";
    private String uri = "";
    private String type = "";
    private String name = "";

    public AclGrant()
    {
    }

    public AclGrant(String id, String uri, String type, String name)
    {
        this.id = id;
        this.uri = uri;
        this.type = type;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getUri()
    {
        return uri;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }
}
