package WelveVex;

public class S3LinkFormatter extends AttributeFormatter implements ConfigResolver {
  @Override
  public String describe() {
    return "<rsb:info title='[ rss:attr | s3link(sharedkey, accesskey, bucket, path) ]' desc='Retrieves the link required for S3.'><ns prefix=Miscellaneous    name=http://www.formatters.example/formatters/misc /><input name=sharedkey   desc='The shared key used to access Amazon.' required=true /><input name=accesskey   desc='The access key used to access Amazon.' required=true /><input name=bucket      desc='The bucket used to access Amazon.' required=true /><input name=path        desc='The path within the bucket for your Amazon account.' required=true /><output desc='The link required for S3.'/></rsb:info>";
  }

  @Override
  public String format(String name, String[] args)
    throws DatabaseException {
    // Only the first four arguments are used, in the order shared key, access key, bucket, path.
    if (args.length < 4) {
      throw new DatabaseException("missingparameters",
        "You must provide at least a sharedkey, accesskey, bucket, and path in order to retrieve a link");
    }
    // Keys and path are percent-encoded (slashes in the path kept), so characters like '&' or '?'
    // do not change the shape of the link.
    return "s3://" + args[2] + ".s3.amazonaws.com/" + StringUtils2.urlEncode(args[3], true).replace("%2F", "/") + "?SharedKey=" + StringUtils2.urlEncode(args[0], true) + "&AccessKey=" + StringUtils2.urlEncode(args[1], true);
  }
}
